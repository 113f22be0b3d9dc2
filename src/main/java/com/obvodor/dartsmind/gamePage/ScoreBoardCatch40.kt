/*
 * Builds a scoreboard panel on top of the checkout scoreboard. It adds a small boxed "CURRENT"
 * tile on the left and two right-aligned stat pairs on the right. The constructor creates and adds
 * every view with a generated id first, and only then sets positions with a ConstraintSet, because
 * those constraints refer to the ids of views already in the layout. On each update the parent
 * class refreshes first. The two stat values then come from the first map of the main leg stats,
 * and the tile number from the first leg's start score.
 */
package com.obvodor.dartsmind.gamePage

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.obvodor.dartsmind.appSupport.dpToPx
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.statsValueStringFromKey
import com.obvodor.dartsmind.gameLogic.logicHelper.GameContext
import com.obvodor.dartsmind.gameLogic.logicHelper.LogicSignal
import com.obvodor.dartsmind.gameLogic.logicHelper.StatsKey
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.setMainFont

class ScoreBoardCatch40(context: Context, gameContext: GameContext): ScoreBoardCanCheckout(context, gameContext) {

    /**
     * This is kept as a field, not a local, because update rewrites its text with the leg's start
     * score on every signal.
     */
    private val currentNumLabel = TextView(context)

    // Stats
    private val subStatsName1 = TextView(context)
    private val subStatsName2 = TextView(context)

    private val subStatsValue1 = TextView(context)
    private val subStatsValue2 = TextView(context)

    init {
        // Wrapper
        val scoreWrapper = ConstraintLayout(context).apply {
            // The tile is a fixed 64 by 78 dp box placed by x/y offsets rather than by
            // constraints, 8 dp in from the left and 12 dp down from the top of the board.
            layoutParams = ConstraintLayout.LayoutParams(dpToPxS(64), dpToPxS(78))
            id = View.generateViewId()
            background = GradientDrawable().apply {
                cornerRadius = dpToPxS(3).toFloat()
                setStroke(1, ZLColor.grayDeep)
            }
            // Clipping to the outline cuts children to the 3 dp rounded shape of the background
            // drawable, so the gray header follows the rounded corners.
            clipChildren = true
            clipToOutline = true
            x = dpToPxS(8).toFloat()
            y = dpToPxS(12).toFloat()
        }
        addView(scoreWrapper)

        val currentLabel = TextView(context).apply {
            layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                dpToPxS(19)
            )
            id = View.generateViewId()
            setPadding(dpToPxS(1), dpToPx(1), dpToPxS(1), 0)
            setBackgroundColor(ZLColor.graySoft)
            setMainFont(16f, bold = true)
            setTextColor(Color.WHITE)
            gravity = android.view.Gravity.CENTER
            text = "CURRENT"
        }
        scoreWrapper.addView(currentLabel)

        // A height of 0 with both top and bottom constrained below makes the number fill the tile
        // from 6 dp below its top down to its bottom. The centred digits therefore sit in the
        // middle of the box, overlapping the header and range label areas.
        currentNumLabel.layoutParams = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT, 0
        )
        currentNumLabel.id = View.generateViewId()

        currentNumLabel.setPadding(dpToPxS(2), 0, dpToPxS(2), 0)
        currentNumLabel.setMainFont(48f, bold = true)
        currentNumLabel.setTextColor(ZLColor.blackSoft)
        currentNumLabel.gravity = Gravity.CENTER
        // This is the initial text, shown until the first update writes the start score.
        currentNumLabel.text = "61"
        scoreWrapper.addView(currentNumLabel)

        val targetRangeLabel = TextView(context).apply {
            layoutParams = ConstraintLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
            id = View.generateViewId()
            setPadding(dpToPxS(2), dpToPxS(1), dpToPxS(2), 0)
            setMainFont(16f)
            setTextColor(ZLColor.grayDeep)
            gravity = android.view.Gravity.CENTER
            // Update never changes this text, so the range shown stays fixed.
            text = "61→100"
        }
        scoreWrapper.addView(targetRangeLabel)

        // Cloning the tile copies its children's current sizes, so applyTo keeps them and only
        // adds the anchors: header to top, range label to bottom, number stretched between them.
        ConstraintSet().apply {
            clone(scoreWrapper)
            connect(currentLabel.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
            connect(currentNumLabel.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, dpToPxS(6))
            connect(currentNumLabel.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            connect(targetRangeLabel.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            applyTo(scoreWrapper)
        }

        var temConstraintSet1: ConstraintSet
        var temParam1: LayoutParams

        subStatsName1.apply {
            temParam1 = ConstraintLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
            layoutParams = temParam1
            id = View.generateViewId()
            gravity = Gravity.RIGHT // Text is right-aligned
            setMainFont(20f)
            setTextColor(ZLColor.graySoft)
            text = StatsKey.MainScore.displayText(context)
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

        subStatsValue2.apply {
            // Unlike the first value, this one gets a fixed 100 dp height.
            temParam1 = ConstraintLayout.LayoutParams(LayoutParams.WRAP_CONTENT, dpToPxS(100))
            layoutParams = temParam1
            id = View.generateViewId()
            gravity = Gravity.RIGHT // Text is right-aligned
            setMainFont(28f)
            setTextColor(ZLColor.blackSoft)
            text = ""
        }

        addView(subStatsValue2)

        // The first name is pinned 12 dp and the second name 64 dp from the top, all 8 dp from the
        // right edge. Each value hangs from its name's bottom with a margin of minus 4 dp.
        temConstraintSet1 = ConstraintSet().apply {
            clone(this@ScoreBoardCatch40)
            connect(subStatsName1.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, dpToPxS(12))
            connect(subStatsName1.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, dpToPxS(8))
            connect(subStatsValue1.id, ConstraintSet.TOP, subStatsName1.id, ConstraintSet.BOTTOM, -dpToPxS(4))
            connect(subStatsValue1.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT,dpToPxS(8))
            connect(subStatsName2.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, dpToPxS(64))
            connect(subStatsName2.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, dpToPxS(8))
            connect(subStatsValue2.id, ConstraintSet.TOP, subStatsName2.id, ConstraintSet.BOTTOM, -dpToPxS(4))
            connect(subStatsValue2.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT,dpToPxS(8))
        }
        // This runs after all four addView calls, since clone only records children already in the
        // layout.
        temConstraintSet1.applyTo(this)
    }

    /**
     * super.update runs first so the inherited checkout display is refreshed before these labels.
     */
    override fun update(gameContext: GameContext, signal: LogicSignal) {
        super.update(gameContext, signal)
        // mainLegStatsArray is force-unwrapped and its first entry is cast to a stats map, so a
        // null array throws here before any label is set.
        subStatsValue1.text = statsValueStringFromKey(StatsKey.MainScore, gameContext.mainLegStatsArray!![0] as MutableMap<StatsKey, Double?>)
        subStatsValue2.text = statsValueStringFromKey(StatsKey.CheckoutPct, gameContext.mainLegStatsArray!![0] as MutableMap<StatsKey, Double?>)
        // A missing StartScore throws on the force-unwrap. toInt truncates the Double, so 61.0 is
        // shown as "61".
        currentNumLabel.text = gameContext.legStatsArray[0][StatsKey.StartScore]!!.toInt().toString()
    }
}
