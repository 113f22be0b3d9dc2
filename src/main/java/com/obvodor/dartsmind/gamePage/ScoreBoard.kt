/*
 * Draws one player's panel with a large score, the player's name pulled up under it, and an
 * optional key statistic in the top-right corner. The init block creates the four text views and
 * positions them with one constraint set. update chooses the player through the 1-based playerFlag
 * and decides whether the score animates or jumps. It also refreshes the name and statistic, then
 * passes each Overkill or Bust flag to showUIFlag, which does nothing here and is left for
 * subclasses to override.
 */
package com.obvodor.dartsmind.gamePage

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.ConstraintSet.BOTTOM
import androidx.constraintlayout.widget.ConstraintSet.LEFT
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import androidx.constraintlayout.widget.ConstraintSet.RIGHT
import androidx.constraintlayout.widget.ConstraintSet.TOP
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.statsValueStringFromKey
import com.obvodor.dartsmind.coins.ViewHelpers
import com.obvodor.dartsmind.gameLogic.logicHelper.GameContext
import com.obvodor.dartsmind.gameLogic.logicHelper.GameSettings
import com.obvodor.dartsmind.gameLogic.logicHelper.LogicSignal
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlag
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.ZLTextView
import com.obvodor.dartsmind.zlSupport.setMainFont
import java.util.Locale

open class ScoreBoard(context: Context, gameContext: GameContext) : ConstraintLayout(context) {
    val gameName = gameContext.gameName
    val scoreView = ZLTextView(context)
    private val nameView = TextView(context)
    private val keyStatsName = TextView(context)
    val keyStatsValue = TextView(context)
    init {
        scoreView.run {
            layoutParams = LayoutParams(0, WRAP_CONTENT)
            id = generateViewId()
            gravity = Gravity.CENTER
            maxLines = 1
            setTextColor(ZLColor.blackSoft)
            // Starts as a number because animateScoreTo parses the shown text as an integer.
            text = "0"
            setMainFont(120f)
            this@ScoreBoard.addView(this)
        }
        nameView.run {
            layoutParams = LayoutParams(MATCH_PARENT, WRAP_CONTENT)
            id = generateViewId()
            gravity = Gravity.CENTER
            maxLines = 1
            setTextColor(ZLColor.blackSoft)
            ViewHelpers.setUpperCaseText("Player Name", Locale.ROOT, "toUpperCase(...)", this)
            setMainFont(32f)
            this@ScoreBoard.addView(this)
        }

        keyStatsName.run {
            layoutParams = LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
            id = generateViewId()
            gravity = Gravity.RIGHT
            setTextColor(ZLColor.graySoft)
            text = ""
            setMainFont(20f)
            this@ScoreBoard.addView(this)
        }
        keyStatsValue.run {
            layoutParams = LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
            id = generateViewId()
            gravity = Gravity.RIGHT
            setTextColor(ZLColor.blackSoft)
            text = ""
            setMainFont(32f)
            this@ScoreBoard.addView(this)
        }

        ConstraintSet().apply {
            clone(this@ScoreBoard)
            connect(scoreView.id, LEFT, PARENT_ID, LEFT, dpToPxS(20))
            connect(scoreView.id, RIGHT, PARENT_ID, RIGHT, dpToPxS(20))
            connect(scoreView.id, TOP, PARENT_ID, TOP)
            // The 24 dp bottom margin leaves room inside the board for the name below the score.
            connect(scoreView.id, BOTTOM, PARENT_ID, BOTTOM, dpToPxS(24))

            // The negative margin pulls the name 22 dp up into the score's bottom margin, so the
            // two sit close together.
            connect(nameView.id, TOP, scoreView.id, BOTTOM, -dpToPxS(22))

            connect(keyStatsName.id, TOP, PARENT_ID, TOP, dpToPxS(12))
            connect(keyStatsName.id, RIGHT, PARENT_ID, RIGHT, dpToPxS(8))
            // The value overlaps the label by 4 dp, and both are right-aligned 8 dp from the edge.
            connect(keyStatsValue.id, TOP, keyStatsName.id, BOTTOM, -dpToPxS(4))
            connect(keyStatsValue.id, RIGHT, PARENT_ID, RIGHT, dpToPxS(8))
            applyTo(this@ScoreBoard)
        }
    }
    /**
     * Uses the number currently shown as the start value, so the view must hold a plain integer;
     * when start and target are equal, no animation runs.
     */
    private fun animateScoreTo(targetValue: Int) {
        val startValue = scoreView.text.toString().toInt()
        if (startValue != targetValue) { scoreView.animateText(startValue, targetValue) }
    }
    open fun showUIFlag(uiFlagInfo: UIFlagInfo, signal: LogicSignal) {}
    open fun update(gameContext: GameContext, signal: LogicSignal) {
        val playerIndex = gameContext.playerFlag - 1
        // Throwing a dart, going back one dart and accepting an input score animate the change.
        // Any other signal stops the view's timer and sets the score at once. For example, scores
        // [301, 250] with playerFlag 2 give index 1, so 250 is shown.
        if (signal in listOf(LogicSignal.ShootDart, LogicSignal.BackToPreviousDart, LogicSignal.InputScoreAccepted)) {
            animateScoreTo(gameContext.scores[playerIndex])
        } else {
            scoreView.stopTimer()
            scoreView.text = gameContext.scores[playerIndex].toString()
        }
        ViewHelpers.setUpperCaseText(gameContext.playerNames[playerIndex], Locale.ROOT, "toUpperCase(...)", nameView)
        // Name and value of the statistic are both hidden when the bar statistics setting is off,
        // and both shown when it is on.
        keyStatsName.visibility = if(!GameSettings.showBarStats) GONE else VISIBLE
        keyStatsValue.visibility = if(!GameSettings.showBarStats) GONE else VISIBLE

        // Runs only when a statistics key is set, and then needs keyStatsValueArray to be
        // non-null. The player's value is wrapped in a one-entry map for the formatter.
        gameContext.keyStatsKey?.let { statsKey ->
            keyStatsName.text = statsKey.displayText(context)
            keyStatsValue.text = statsValueStringFromKey(statsKey, mutableMapOf(statsKey to gameContext.keyStatsValueArray!![playerIndex]))
        }
        with(gameContext) {
            // Only Overkill and Bust flags are passed on, one showUIFlag call each, in the set's
            // iteration order.
            uiFlagInfoSet.filter { it.flag == UIFlag.Overkill || it.flag == UIFlag.Bust}.forEach { showUIFlag(it, signal) }
        }
    }
}
