/*
 * Builds a scoreboard panel on top of the checkout scoreboard that adds two right-aligned stat
 * pairs: darts thrown and checkout percentage. The constructor creates and adds the four labels,
 * then anchors them with a ConstraintSet cloned from the panel. After the parent class refreshes,
 * update fills the two values from the first map of the main leg stats.
 */
package com.obvodor.dartsmind.gamePage

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.statsValueStringFromKey
import com.obvodor.dartsmind.gameLogic.logicHelper.GameContext
import com.obvodor.dartsmind.gameLogic.logicHelper.LogicSignal
import com.obvodor.dartsmind.gameLogic.logicHelper.StatsKey
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.setMainFont

class ScoreBoardCheckout41to60(context: Context, gameContext: GameContext): ScoreBoardCanCheckout(context, gameContext) {

    // Stats
    private val subStatsName1 = TextView(context)
    private val subStatsName2 = TextView(context)

    private val subStatsValue1 = TextView(context)
    private val subStatsValue2 = TextView(context)

    /**
     * The layout matches the stats column of the Catch 40 board, with darts thrown in place of the
     * main score.
     */
    init {
        var temConstraintSet1: ConstraintSet
        var temParam1: ConstraintLayout.LayoutParams

        subStatsName1.apply {
            temParam1 = ConstraintLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
            layoutParams = temParam1
            id = View.generateViewId()
            gravity = Gravity.RIGHT // Text is right-aligned
            setMainFont(20f)
            setTextColor(ZLColor.graySoft)
            text = StatsKey.DartsThrown.displayText(context)
        }

        addView(subStatsName1)

        subStatsValue1.apply {
            temParam1 = ConstraintLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
            layoutParams = temParam1
            id = View.generateViewId()
            gravity = Gravity.RIGHT // Text is right-aligned
            setMainFont(32f)
            setTextColor(ZLColor.blackSoft)
            text = ""
        }

        addView(subStatsValue1)

        subStatsName2.apply {
            temParam1 = ConstraintLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
            layoutParams = temParam1
            id = View.generateViewId()
            gravity = Gravity.RIGHT // Text is right-aligned
            setMainFont(20f)
            setTextColor(ZLColor.graySoft)
            text = StatsKey.CheckoutPct.displayText(context)
        }

        addView(subStatsName2)

        // The second value gets a fixed 100 dp height, while the first wraps its content.
        subStatsValue2.apply {
            temParam1 = ConstraintLayout.LayoutParams(LayoutParams.WRAP_CONTENT, dpToPxS(100))
            layoutParams = temParam1
            id = View.generateViewId()
            gravity = Gravity.RIGHT // Text is right-aligned
            setMainFont(28f)
            setTextColor(ZLColor.blackSoft)
            text = ""
        }

        addView(subStatsValue2)

        // The names sit 12 dp and 64 dp from the top and 8 dp from the right. Each value hangs
        // from its name's bottom with a margin of minus 4 dp.
        temConstraintSet1 = ConstraintSet().apply {
            clone(this@ScoreBoardCheckout41to60)
            connect(subStatsName1.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, dpToPxS(12))
            connect(subStatsName1.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, dpToPxS(8))
            connect(subStatsValue1.id, ConstraintSet.TOP, subStatsName1.id, ConstraintSet.BOTTOM, -dpToPxS(4))
            connect(subStatsValue1.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT,dpToPxS(8))
            connect(subStatsName2.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, dpToPxS(64))
            connect(subStatsName2.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, dpToPxS(8))
            connect(subStatsValue2.id, ConstraintSet.TOP, subStatsName2.id, ConstraintSet.BOTTOM, -dpToPxS(4))
            connect(subStatsValue2.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT,dpToPxS(8))
        }
        // This is applied only after all four labels are added, because clone records just the
        // children already present.
        temConstraintSet1.applyTo(this)
    }

    /**
     * The parent refreshes first; both values start empty until this runs.
     */
    override fun update(gameContext: GameContext, signal: LogicSignal) {
        super.update(gameContext, signal)
        // A null mainLegStatsArray throws on the force-unwrap before either label changes.
        subStatsValue1.text = statsValueStringFromKey(StatsKey.DartsThrown, gameContext.mainLegStatsArray!![0] as MutableMap<StatsKey, Double?>)
        subStatsValue2.text = statsValueStringFromKey(StatsKey.CheckoutPct, gameContext.mainLegStatsArray!![0] as MutableMap<StatsKey, Double?>)
    }
}
