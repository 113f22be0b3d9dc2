/*
 * Builds the side panel shown during nine-dart practice: two labelled boxes for the base number
 * and the current number, plus a button that ends practice. The constructor creates both boxes in
 * one loop and keeps each value TextView in a lateinit field. It then lays the three children out
 * right to left in a single ConstraintSet. update must run after construction, and it copies the
 * two numbers from the first leg stats entry into those fields. Tapping the button only sends a
 * broadcast, so whatever listens for that action decides how practice ends.
 */
package com.obvodor.dartsmind.gamePage

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.text.Layout
import android.view.Gravity
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.IntentActionName
import com.obvodor.dartsmind.appSupport.createRippleDrawable
import com.obvodor.dartsmind.appSupport.dpToPx
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.sendBroadcast
import com.obvodor.dartsmind.appSupport.withAlpha
import com.obvodor.dartsmind.coins.ViewHelpers
import com.obvodor.dartsmind.gameLogic.logicHelper.GameContext
import com.obvodor.dartsmind.gameLogic.logicHelper.StatsKey
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.setMainFont

class ExtraSectionFor9Darts(context: Context) : ConstraintLayout(context) {
    private lateinit var currentBaseNumberView: ConstraintLayout
    private lateinit var currentBaseNumberValueView: TextView
    private lateinit var currentNumberView: ConstraintLayout
    private lateinit var currentNumberValueView: TextView
    private val finishPracticeButton = TextView(context)

    init {
        setBackgroundColor(ZLColor.graySoft)
        val margin = dpToPxS(6)
        setPadding(margin, margin, margin, margin)

        // two number boxes: base number and current number
        repeat(2) { i ->
            val box = ConstraintLayout(context)
            // Width 0 lets the later constrainPercentWidth calls size the box, and height fills
            // the panel.
            box.layoutParams = LayoutParams(0, LayoutParams.MATCH_PARENT)
            box.id = generateViewId()
            box.background = GradientDrawable().apply {
                cornerRadius = dpToPxS(3).toFloat()
                setColor(ZLColor.grayLight)
                setStroke(1, ZLColor.grayDeep)
            }
            box.clipChildren = true
            box.clipToOutline = true
            addView(box)

            val indexTextView = TextView(context)
            ViewHelpers.setupTextView(
                LayoutParams.MATCH_PARENT,
                0,
                indexTextView
            )
            indexTextView.setPadding(dpToPxS(4), dpToPx(1), dpToPxS(4), 0)
            indexTextView.setBackgroundColor(ZLColor.grayDeep)
            indexTextView.setMainFont(16.0f, 0.0f, true)
            indexTextView.setTextColor(ZLColor.grayLight)
            indexTextView.gravity = Gravity.CENTER
            // The first pass (i = 0) builds the BASE box and the second builds the CURRENT box;
            // the same test at the end of the loop decides which fields the views go into.
            indexTextView.text = if (i + 1 == 1) "BASE" else "CURRENT"
            box.addView(indexTextView)

            val valueTextView = TextView(context)
            ViewHelpers.setupTextView(
                LayoutParams.MATCH_PARENT,
                0,
                valueTextView
            )
            valueTextView.setPadding(dpToPxS(6), dpToPxS(1), dpToPxS(6), 0)
            valueTextView.setMainFont(40.0f, 0.0f, true)
            valueTextView.setTextColor(ZLColor.blackSoft)
            valueTextView.gravity = Gravity.CENTER
            // Shows "121" until the first update call replaces it.
            valueTextView.text = "121"
            // The label takes 32% of the box height, with its top tied to the box top (side 3 is
            // TOP, id 0 is the parent); the value text fills the space from the label's bottom to
            // the box bottom.
            val ratio = 0.32f
            val set = ViewHelpers.addViewAndCloneConstraints(box, valueTextView, box)
            set.constrainPercentHeight(
                ViewHelpers.connectTextView(indexTextView, set, startSide = 3, endID = 0, endSide = 3),
                ratio
            )
            set.connect(valueTextView.id, 3, indexTextView.id, 4)
            set.connect(valueTextView.id, 4, ConstraintSet.PARENT_ID, 4)
            set.applyTo(box)

            // Both lateinit pairs are assigned here in the constructor, so update can read them
            // without an uninitialised-property error.
            if (i + 1 == 1) {
                currentBaseNumberView = box
                currentBaseNumberValueView = valueTextView
            } else {
                currentNumberView = box
                currentNumberValueView = valueTextView
            }
        }
        ViewHelpers.setupTextView(
            0, LayoutParams.MATCH_PARENT, view = finishPracticeButton
        )
        finishPracticeButton.background = createRippleDrawable(
            ZLColor.zoneDeep,
            ZLColor.grayRipple_soft,
            cornerRadius = dpToPxS(3),
            strokeWidth = 1
        )
        finishPracticeButton.setMainFont(28f, 0f, true)
        finishPracticeButton.setTextColor(ZLColor.blackSoft)
        finishPracticeButton.breakStrategy = Layout.BREAK_STRATEGY_SIMPLE
        // Every space in the string becomes a line break and maxLines caps the text at two lines,
        // so any words after the second are not shown.
        finishPracticeButton.text =
            context.getString(R.string.finishPractice).uppercase().replace(" ", "\n")
        finishPracticeButton.maxLines = 2
        finishPracticeButton.setPadding(dpToPxS(8), dpToPxS(2), dpToPxS(8), 0)
        finishPracticeButton.gravity = Gravity.CENTER
        // Only sends a broadcast; the panel itself keeps no state about finishing.
        finishPracticeButton.setOnClickListener {
            sendBroadcast(IntentActionName.FinishPracticeBroadcast)
        }
        addView(finishPracticeButton)

        // Side 1 is LEFT and side 2 is RIGHT: the current box sits at the right edge, the base box
        // sits 4 dp to its left, and each box is 28% wide. The button spans from the left edge to
        // 4 dp short of the base box, taking about 44% of the width minus margins.
        val set = ConstraintSet()
        set.clone(this)
        set.connect(currentNumberView.id, 2, ConstraintSet.PARENT_ID, 2)
        set.constrainPercentWidth(currentNumberView.id, 0.28f)
        set.connect(currentBaseNumberView.id, 2, currentNumberView.id, 1, dpToPxS(4))
        set.constrainPercentWidth(currentBaseNumberView.id, 0.28f)
        set.connect(finishPracticeButton.id, 2, currentBaseNumberView.id, 1, dpToPxS(4))
        set.connect(finishPracticeButton.id, 1, ConstraintSet.PARENT_ID, 1)
        set.applyTo(this)

    }

    /**
     * Reads entry 0 of mainLegStatsArray; a null array or a missing key throws at the !!, and
     * toInt drops any fraction, so 120.7 is shown as "120".
     */
    fun update(gameContext: GameContext) {
        currentBaseNumberValueView.text =
            (gameContext.mainLegStatsArray!![0][StatsKey.BaseNumber]!!.toInt().toString())
        currentNumberValueView.text =
            (gameContext.mainLegStatsArray!![0][StatsKey.StartScore]!!.toInt().toString())
    }
}
