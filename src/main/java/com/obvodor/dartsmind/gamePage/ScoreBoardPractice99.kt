/*
 * Adds to the target-zone score board a right-aligned, three-line count of single, double and
 * triple hits for the player whose turn it is. The label is built on the first update that arrives
 * in section mode 4, and every update after that refills it from leg stats. Its anchors are
 * rebuilt only when the global bar-stats setting differs from the copy cached in showBarStats.
 */
package com.obvodor.dartsmind.gamePage

import android.content.Context
import android.view.Gravity
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintSet
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.coins.ViewHelpers
import com.obvodor.dartsmind.gameLogic.logicHelper.GameContext
import com.obvodor.dartsmind.gameLogic.logicHelper.GameSettings
import com.obvodor.dartsmind.gameLogic.logicHelper.LogicSignal
import com.obvodor.dartsmind.gameLogic.logicHelper.StatsKey
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.setMainFont

class ScoreBoardPractice99(context: Context, gameContext: GameContext): ScoreBoardHasTargetZone(context, gameContext) {
    private var sdtHitsLabel: TextView? = null
    /**
     * Copy of the global setting taken at construction; update compares against it so constraints
     * are rebuilt only when the setting has been toggled.
     */
    private var showBarStats = GameSettings.showBarStats
    /**
     * Strips every edge anchor of the label first, because the centred layout sets a BOTTOM anchor
     * that the bar-stats layout never overwrites; requires sdtHitsLabel to exist.
     */
    private fun clearSDTConstraints() {
        val clearConstraints = ConstraintSet()
        clearConstraints.clone(this)
        clearConstraints.clear(sdtHitsLabel!!.id, ConstraintSet.TOP)
        clearConstraints.clear(sdtHitsLabel!!.id, ConstraintSet.BOTTOM)
        clearConstraints.clear(sdtHitsLabel!!.id, ConstraintSet.LEFT)
        clearConstraints.clear(sdtHitsLabel!!.id, ConstraintSet.RIGHT)
        clearConstraints.applyTo(this)
    }
    private fun createSDTHitView() {
        sdtHitsLabel = TextView(context).apply {
            // -2 is LayoutParams.WRAP_CONTENT, used for both width and height.
            ViewHelpers.setupTextView(-2, -2, this)
            setMainFont(24F)
            setTextColor(ZLColor.blackSoft)
            gravity = Gravity.RIGHT
            text = "S: 0\nD: 0\nT: 0"
            maxLines = 3
            this@ScoreBoardPractice99.addView(this@apply)
        }
        updateSDTConstraints()
    }
    private fun updateSDTConstraints() {
        if (showBarStats) {
            ConstraintSet().apply {
                clone(this@ScoreBoardPractice99)
                // With bar stats shown, the label hangs below keyStatsValue with a -2 dp margin
                // and keeps 8 dp from the right edge.
                connect(sdtHitsLabel!!.id, ConstraintSet.TOP, keyStatsValue.id, ConstraintSet.BOTTOM, -dpToPxS(2))
                connect(sdtHitsLabel!!.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, dpToPxS(8))
            }.applyTo(this)
        }
        else {
            ConstraintSet().apply {
                clone(this@ScoreBoardPractice99)
                // Anchoring both top and bottom to the parent centres the label vertically.
                connect(sdtHitsLabel!!.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                connect(sdtHitsLabel!!.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
                connect(sdtHitsLabel!!.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, dpToPxS(8))
            }.applyTo(this)
        }
    }

    override fun update(gameContext: GameContext, signal: LogicSignal) {
        super.update(gameContext, signal)
        // the S/D/T hit counter is only created in section mode 4
        if (gameContext.sectionMode == 4) {
            // Built once and never removed, so a later update in another mode still refreshes the
            // existing label.
            if (sdtHitsLabel == null) {
                createSDTHitView()
            }
        }
        if (sdtHitsLabel != null) {
            if (GameSettings.showBarStats != showBarStats) {
                showBarStats = GameSettings.showBarStats
                clearSDTConstraints()
                updateSDTConstraints()
            }
            // playerFlag is 1-based, so player 1 reads index 0; each !! throws if that count is
            // missing from the stats.
            val stats = gameContext.legStatsArray[gameContext.playerFlag - 1]
            val itemS = stats[StatsKey.SingleHits]!!.toInt()
            val itemD = stats[StatsKey.DoubleHits]!!.toInt()
            val itemT = stats[StatsKey.TripleHits]!!.toInt()
            sdtHitsLabel!!.text = "S: ${itemS}\nD: ${itemD}\nT: $itemT"
        }
    }
}
