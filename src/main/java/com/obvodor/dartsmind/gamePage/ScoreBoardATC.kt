/*
 * Replaces the inherited score display with an ATCProgressView centered in the board, built once
 * from the game context's zones, hit amount and section mode. On each update the base board
 * refreshes first, then the progress view receives the current player's zone progress along with
 * two flags taken from the signal.
 */
package com.obvodor.dartsmind.gamePage

import android.content.Context
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.gameLogic.logicHelper.GameContext
import com.obvodor.dartsmind.gameLogic.logicHelper.LogicSignal
import com.obvodor.dartsmind.views.ATCProgressView
import com.obvodor.dartsmind.zlSupport.ZLColor

class ScoreBoardATC(context: Context, gameContext: GameContext) : ScoreBoard(context, gameContext) {
    /**
     * amountShouldHit and sectionMode are asserted non-null here, so building this board from a
     * context without them throws.
     */
    private val progressView: ATCProgressView = ATCProgressView(context, gameContext.changeableCommonZones, gameContext.amountShouldHit!!, gameContext.sectionMode!!, ZLColor.blackSoft)

    init {
        // Setting INVISIBLE rather than GONE keeps scoreView's space in the layout while hiding
        // it.
        scoreView.visibility = View.INVISIBLE

        progressView.layoutParams = ConstraintLayout.LayoutParams(dpToPxS(96), dpToPxS(96))
        progressView.id = View.generateViewId()
        progressView.boardImage.alpha = 1.0f
        addView(progressView)

        val cls = ConstraintSet()
        cls.clone(this)
        cls.connect(progressView.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
        cls.connect(progressView.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
        cls.connect(progressView.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
        // The 32dp bottom margin shrinks the vertical span, so the 96dp view centers 16dp above
        // the board's true middle.
        cls.connect(progressView.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, dpToPxS(32))
        cls.applyTo(this)
    }

    override fun update(gameContext: GameContext, signal: LogicSignal) {
        super.update(gameContext, signal)

        // playerFlag is used 1-based, hence the -1: player 1 reads index 0 of zoneProgressArray.
        val current = gameContext.playerFlag
        // The second argument is true only for ShootDart or BackToPreviousDart; the third is false
        // only for BackToPreviousDart.
        progressView.updateProgress(gameContext.zoneProgressArray!![current - 1], signal in setOf(LogicSignal.ShootDart, LogicSignal.BackToPreviousDart), signal != LogicSignal.BackToPreviousDart)
    }
}
