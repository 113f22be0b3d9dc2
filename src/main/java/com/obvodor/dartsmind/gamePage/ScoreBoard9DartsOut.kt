/*
 * Builds a scoreboard for a checkout practice mode: two boxed tiles for a base number and a
 * current number, a button that broadcasts a request to finish practice, and two right-aligned
 * stat rows for darts thrown and checkout percentage. Every view is built once in init; the tiles
 * and the button are placed with absolute x/y, while the stat rows are placed by a ConstraintSet.
 * Each update first runs ScoreBoardCanCheckout.update, which hides any bust overlay and then runs
 * the base board's update. It then refreshes the four values from the first entry of
 * gameContext.mainLegStatsArray, which must already hold BaseNumber and StartScore.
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
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.IntentActionName
import com.obvodor.dartsmind.appSupport.createRippleDrawable
import com.obvodor.dartsmind.appSupport.dpToPx
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.sendBroadcast
import com.obvodor.dartsmind.appSupport.statsValueStringFromKey
import com.obvodor.dartsmind.appSupport.withAlpha
import com.obvodor.dartsmind.gameLogic.logicHelper.GameContext
import com.obvodor.dartsmind.gameLogic.logicHelper.LogicSignal
import com.obvodor.dartsmind.gameLogic.logicHelper.StatsKey
import com.obvodor.dartsmind.zlSupport.LanguageManager
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.setMainFont
import java.util.Locale

class ScoreBoard9DartsOut(context: Context, gameContext: GameContext) : ScoreBoardCanCheckout(context, gameContext) {
    /**
     * These are var because init swaps these placeholder TextViews for the number views built in
     * the loop; the placeholders themselves are never added to the layout.
     */
    private var baseNumLabel: TextView = TextView(context)
    private var currentNumLabel: TextView = TextView(context)

    private val subStatsName1: TextView = TextView(context)
    private val subStatsName2: TextView = TextView(context)

    private val subStatsValue1: TextView = TextView(context)
    private val subStatsValue2: TextView = TextView(context)
    private val finishPracticeButton = TextView(context)

    init {
        // Base & Current Number
        val outNumLabBoxes = mutableListOf<ConstraintLayout>()
        // Index 0 builds the BASE tile at x 8dp and index 1 the CURRENT tile at x 60dp, which is
        // the 48dp tile width plus a 4dp gap.
        for (i in 0..1) {
            val baseCurrentLabBox = ConstraintLayout(context)
            baseCurrentLabBox.layoutParams = ConstraintLayout.LayoutParams(dpToPxS(48), dpToPxS(53))
            baseCurrentLabBox.id = View.generateViewId()
            val boardDrawable = GradientDrawable()
            boardDrawable.setCornerRadius(dpToPxS(3).toFloat())
            boardDrawable.setStroke(1, ZLColor.grayDeep)
            baseCurrentLabBox.setBackground(boardDrawable)
            // Clipping to the outline of the 3dp rounded background keeps the square corners of
            // the gray header band inside the rounded stroke.
            baseCurrentLabBox.setClipChildren(true)
            baseCurrentLabBox.setClipToOutline(true)
            baseCurrentLabBox.setX((if (i == 0) dpToPxS(8) else dpToPxS(60)).toFloat())
            baseCurrentLabBox.setY(dpToPxS(12).toFloat())
            outNumLabBoxes.add(baseCurrentLabBox)
            addView(baseCurrentLabBox)

            val baseCurrentLab = TextView(context)
            // -1 is MATCH_PARENT, so the header band spans the full 48dp tile width and is 19dp
            // tall.
            baseCurrentLab.layoutParams = ConstraintLayout.LayoutParams(-1, dpToPxS(19))
            baseCurrentLab.id = View.generateViewId()
            baseCurrentLab.setPadding(dpToPxS(1), dpToPx(1), dpToPxS(1), 0)
            baseCurrentLab.setBackgroundColor(ZLColor.graySoft)
            baseCurrentLab.setMainFont(16f, bold = true)
            baseCurrentLab.setTextColor(Color.WHITE)
            baseCurrentLab.setGravity(Gravity.CENTER)
            baseCurrentLab.setText(if (i == 0) "BASE" else "CURRENT")
            baseCurrentLabBox.addView(baseCurrentLab)

            val baseCurrentNum = TextView(context)
            // -2 is WRAP_CONTENT; the number view is then centered by its left and right
            // constraints.
            baseCurrentNum.layoutParams = ConstraintLayout.LayoutParams(-2, -2)
            baseCurrentNum.id = View.generateViewId()
            baseCurrentNum.setPadding(dpToPxS(2), 0, dpToPxS(2), 0)
            baseCurrentNum.setMainFont(34f, bold = true)
            baseCurrentNum.setTextColor(ZLColor.blackSoft)
            baseCurrentNum.setGravity(Gravity.CENTER)
            // This text only shows until the first update overwrites both tiles.
            baseCurrentNum.setText("121")
            // This keeps a reference to the number view so update can write into the matching
            // tile.
            if (i == 0) {
                baseNumLabel = baseCurrentNum
            } else {
                currentNumLabel = baseCurrentNum
            }

            baseCurrentLabBox.addView(baseCurrentNum)
            val cSet1 = ConstraintSet()
            // The clone happens after both children are added, so the set knows their ids before
            // the constraints are applied.
            cSet1.clone(baseCurrentLabBox)
            cSet1.connect(baseCurrentLab.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
            cSet1.connect(baseCurrentNum.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
            cSet1.connect(baseCurrentNum.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
            // The number starts 17dp from the tile top, which overlaps the bottom 2dp of the 19dp
            // header band.
            cSet1.connect(baseCurrentNum.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, dpToPxS(17))
            cSet1.applyTo(baseCurrentLabBox)
        }
        // Finish Practice
        finishPracticeButton.layoutParams = ConstraintLayout.LayoutParams(dpToPxS(100), dpToPxS(36))
        finishPracticeButton.id = View.generateViewId()
        finishPracticeButton.setBackground(createRippleDrawable(ZLColor.yellowSoft, ZLColor.grayRipple_soft, dpToPxS(3), 1, withAlpha(ZLColor.blackSoftWarm, 0.5f)))
        finishPracticeButton.setMainFont(18f, bold = true)
        finishPracticeButton.setTextColor(ZLColor.blackSoft)
        // For languages flagged by LanguageManager.isSquareLanguage, all spaces are removed from
        // the label. Both branches uppercase with Locale.ROOT, so casing does not depend on the
        // device locale.
        if (LanguageManager.isSquareLanguage) {
            val squaredText = context.getString(R.string.finishPractice).uppercase(Locale.ROOT)
            finishPracticeButton.text = squaredText.replace(" ", "")
        } else {
            finishPracticeButton.text = context.getString(R.string.finishPractice).uppercase(Locale.ROOT)
        }
        finishPracticeButton.maxLines = 1

        finishPracticeButton.setPadding(dpToPxS(2), dpToPxS(1), dpToPxS(2), 0)
        finishPracticeButton.gravity = Gravity.CENTER
        finishPracticeButton.x = dpToPxS(8).toFloat()
        // For y, the 12dp tile top plus the 53dp tile height plus a 4dp gap puts the button just
        // under the tiles. With x 8dp and a width of 100dp, it spans from the BASE tile's left
        // edge to the CURRENT tile's right edge (8dp to 108dp).
        finishPracticeButton.y = dpToPxS(12).toFloat() + dpToPxS(53) + dpToPxS(4)
        finishPracticeButton.setOnClickListener {
            // The click only sends FinishPracticeBroadcast; ending the practice is left to
            // whatever receives that broadcast.
            sendBroadcast(IntentActionName.FinishPracticeBroadcast)
        }
        addView(finishPracticeButton)

        // Sub Stat
        subStatsName1.layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT)
        subStatsName1.id = View.generateViewId()
        subStatsName1.gravity = Gravity.RIGHT
        subStatsName1.setTextColor(ZLColor.graySoft)
        // The name labels are set once here from StatsKey display text; only the value labels
        // change in update.
        subStatsName1.text = StatsKey.DartsThrown.displayText(context)
        subStatsName1.setMainFont(20f)
        addView(subStatsName1)

        subStatsValue1.layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT)
        subStatsValue1.id = View.generateViewId()
        subStatsValue1.gravity = Gravity.RIGHT
        subStatsValue1.setTextColor(ZLColor.blackSoft)
        // The value stays empty until the first update fills it.
        subStatsValue1.text = ""
        subStatsValue1.setMainFont(32f)
        addView(subStatsValue1)

        subStatsName2.layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT)
        subStatsName2.id = View.generateViewId()
        subStatsName2.gravity = Gravity.RIGHT
        subStatsName2.setTextColor(ZLColor.graySoft)
        subStatsName2.text = StatsKey.CheckoutPct.displayText(context)
        subStatsName2.setMainFont(20f)
        addView(subStatsName2)

        subStatsValue2.layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, dpToPxS(100))
        subStatsValue2.id = View.generateViewId()
        subStatsValue2.gravity = Gravity.RIGHT
        subStatsValue2.setTextColor(ZLColor.blackSoft)
        subStatsValue2.text = ""
        subStatsValue2.setMainFont(28f)
        addView(subStatsValue2)

        // Cloning this captures the constraints of every child added so far, including the base
        // board's views, so applying the set keeps their placement while adding the stat
        // constraints.
        val clsStat = ConstraintSet()
        clsStat.clone(this)
        clsStat.connect(subStatsName1.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, dpToPxS(12))
        clsStat.connect(subStatsName1.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, dpToPxS(8))
        clsStat.connect(subStatsValue1.id, ConstraintSet.TOP, subStatsName1.id, ConstraintSet.BOTTOM, -dpToPxS(4))
        clsStat.connect(subStatsValue1.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, dpToPxS(8))
        // The second pair is pinned at a fixed 64dp from the top rather than chained under the
        // first value, so the first value's height does not move it.
        clsStat.connect(subStatsName2.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, dpToPxS(64))
        clsStat.connect(subStatsName2.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, dpToPxS(8))
        clsStat.connect(subStatsValue2.id, ConstraintSet.TOP, subStatsName2.id, ConstraintSet.BOTTOM, -dpToPxS(4))
        clsStat.connect(subStatsValue2.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, dpToPxS(8))
        clsStat.applyTo(this)
    }

    /**
     * The super call runs first, so any bust overlay is hidden and the base board is refreshed
     * before these labels change.
     */
    override fun update(gameContext: GameContext, signal: LogicSignal) {
        super.update(gameContext, signal)
        // Only index 0 of mainLegStatsArray is read; the map is cast so statsValueStringFromKey
        // can format the value for the given key.
        subStatsValue1.text = statsValueStringFromKey(StatsKey.DartsThrown, gameContext.mainLegStatsArray!![0] as MutableMap<StatsKey, Double?>)
        subStatsValue2.text = statsValueStringFromKey(StatsKey.CheckoutPct, gameContext.mainLegStatsArray!![0] as MutableMap<StatsKey, Double?>)
        // BaseNumber and StartScore are stored as Double and truncated with toInt, so 121.0 shows
        // as "121"; a missing key or a null array throws at the non-null assertions.
        baseNumLabel.text = gameContext.mainLegStatsArray!![0][StatsKey.BaseNumber]!!.toInt().toString()
        currentNumLabel.text = gameContext.mainLegStatsArray!![0][StatsKey.StartScore]!!.toInt().toString()
    }
}
