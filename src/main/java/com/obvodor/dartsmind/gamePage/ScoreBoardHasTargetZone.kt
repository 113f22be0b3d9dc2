/*
 * Extends the base scoreboard with a "TO HIT" caption and a target zone view stacked in the
 * top-left corner. Update passes the game context on to that view after the parent refresh.
 */
package com.obvodor.dartsmind.gamePage

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.gameLogic.logicHelper.GameContext
import com.obvodor.dartsmind.gameLogic.logicHelper.LogicSignal
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.setMainFont

open class ScoreBoardHasTargetZone(context: Context, gameContext: GameContext): ScoreBoard(context, gameContext) {

    // To Hit
    private val targetZoneView = TargetZoneView(context, gameContext.gameName)

    init {
        var temConstraintSet1: ConstraintSet

        val label = TextView(context).apply {
            layoutParams = ConstraintLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
            id = View.generateViewId()
            setTextColor(ZLColor.graySoft)
            text = "TO HIT"
            setMainFont(20f)
        }

        addView(label)

        // To Hit View
        addView(targetZoneView)

        // The caption sits 12 dp down and 8 dp in from the left. The target zone view aligns with
        // its left edge 3 dp below it.
        temConstraintSet1 = ConstraintSet().apply {
            clone(this@ScoreBoardHasTargetZone)
            connect(label.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, dpToPxS(12))
            connect(label.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, dpToPxS(8))
            connect(targetZoneView.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, dpToPxS(8))
            connect(targetZoneView.id, ConstraintSet.TOP, label.id, ConstraintSet.BOTTOM, dpToPxS(3))
        }
        temConstraintSet1.applyTo(this)
    }

    /**
     * Subclasses that call super.update get the target zone refreshed along with their own labels.
     */
    override fun update(gameContext: GameContext, signal: LogicSignal) {
        super.update(gameContext, signal)
        targetZoneView.update(gameContext)
    }
}
