/*
 * Hosts one score board, chosen from the game name at construction and stretched to fill this
 * layout; update calls go straight through to it.
 */
package com.obvodor.dartsmind.gamePage

import android.content.Context
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.gameLogic.logicHelper.GameContext
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.GameType
import com.obvodor.dartsmind.gameLogic.logicHelper.LogicSignal

class ScoreSection(context: Context, gameContext: GameContext): ConstraintLayout(context) {
    /**
     * Branches are tested in order, so a game matching several checks gets the first one:
     * Practice170 gets the X01 board, only Practice99 among target-zone games gets its own
     * subclass, and unmatched games fall back to the base ScoreBoard.
     */
    private val scoreBoard: ScoreBoard = when {
        (GameType.x01Types.contains(gameContext.gameName) || gameContext.gameName == GameName.Practice170) -> ScoreBoardX01(context, gameContext)
        gameContext.gameName == GameName.AroundTheClock -> ScoreBoardATC(context, gameContext)
        gameContext.gameName == GameName.Checkout41to60 -> ScoreBoardCheckout41to60(context, gameContext)
        gameContext.gameName == GameName.Catch40 -> ScoreBoardCatch40(context, gameContext)
        gameContext.gameName == GameName.NineDartsDoubleOut -> ScoreBoard9DartsOut(context, gameContext)
        GameType.hasTargetZoneTypes.contains(gameContext.gameName) -> {
            if (gameContext.gameName == GameName.Practice99) {
                ScoreBoardPractice99(context, gameContext)
            }
            else {
                ScoreBoardHasTargetZone(context, gameContext)
            }
        }
        else -> ScoreBoard(context, gameContext)
    }
    /**
     * update data of UI by the new game context and signals
     * @param gameContext new game context
     * @param signal signals
     */
    fun update(gameContext: GameContext, signal: LogicSignal) = scoreBoard.update(gameContext, signal)
    companion object {
        // A getter, so dpToPxS(150) is evaluated on each read rather than once.
        val sectionH get() = dpToPxS(150)
    }
    init {
        scoreBoard.run {
            // -1 is MATCH_PARENT in both directions.
            layoutParams = ConstraintLayout.LayoutParams(-1, -1)
            id = View.generateViewId()
            this@ScoreSection.addView(this)
        }
    }
}
