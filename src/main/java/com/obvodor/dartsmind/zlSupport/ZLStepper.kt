/*
 * Builds a horizontal number stepper: a minus button, a centred value label and a plus button
 * inside a rounded white ripple container. A tap calls minusTapped or plusTapped, which keep the
 * step within minValue..maxValue and assign currentValue. Its setter then dims the button at a
 * reached bound, refreshes the label and calls onValueChanged. Both buttons are created in init
 * before the container's constraint set is applied, because the label is chained to their ids.
 */
package com.obvodor.dartsmind.zlSupport

import android.content.Context
import android.graphics.Color
import android.util.StateSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.colorStateListOf
import com.obvodor.dartsmind.appSupport.createRippleDrawable
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.navRatio
import com.obvodor.dartsmind.appSupport.withAlpha
import com.obvodor.dartsmind.coins.ViewHelpers

class ZLStepper (
    context: Context,
    private val minValue: Int,
    private val maxValue: Int,
    private val stepperValue: Int,
    private val titleFormatStringId: Int?,
    val maxRatio: Float
): ConstraintLayout(context) {

    /**
     * Defaults to a no-op; it fires for every value set through currentValue, including direct
     * assignments from outside, not only taps.
     */
    var onValueChanged: (Int) -> Unit = {
        // ignore value changed...
    }

    /**
     * Starts one step above minValue, e.g. minValue 0 and stepperValue 5 give 5; a property
     * initializer bypasses the custom setter, so at construction no button is dimmed and
     * onValueChanged is not called.
     */
    var currentValue: Int = minValue + stepperValue
        set(value) {
            field = value
            currentValueUpdated()
        }

    var currentValueView: TextView
    private val translucentAlpha: Float = 0.25f
    private lateinit var  minusButton: ZLButton
    private lateinit var  plusButton: ZLButton

    init {
        // Clips children to the background's outline so they follow its rounded 6 dp corners.
        clipToOutline = true
        background = createRippleDrawable(Color.WHITE, ZLColor.grayRipple_soft, dpToPxS(6))

        /*
        * current value
        * */
        currentValueView = TextView(context).apply {
            // Full-height label of wrapped width; the constraints at the end of init place it
            // between the two buttons.
            layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.MATCH_PARENT)
            id = View.generateViewId()
            setPadding(0, dpToPxS(1, maxRatio), 0, 0)
            gravity = Gravity.CENTER
            setTextColor(ZLColor.blackSoft)
            maxLines = 1
            addView(this)
        }


        /*
        * plus or minus buttons
        * */
        for (i in 1..2) {
            ZLButton(context).apply {
                // Zero width and height mean match-constraint, so the size comes from the
                // top/bottom pinning and the 1.05:1 ratio set later.
                layoutParams = ConstraintLayout.LayoutParams(0, 0)
                id = generateViewId()
                addPaddingBox(
                    left = dpToPxS(3, maxRatio),
                    top = dpToPxS(3, maxRatio),
                    right = dpToPxS(3, maxRatio),
                    bottom = dpToPxS(3, maxRatio),
                    radius = dpToPxS(3, navRatio).toFloat(),
                    color = withAlpha(ZLColor.grayDeep, .3f)
                )
            }.apply button@{
                ImageView(context).apply {
                    layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT)
                    id = View.generateViewId()
                    setPadding(0, dpToPxS(8, maxRatio), 0, dpToPxS(8, maxRatio))
                    // A ColorStateList takes the first matching entry, so disabled wins over
                    // pressed and the wild card covers every other state.
                    imageTintList = colorStateListOf(
                        intArrayOf(-android.R.attr.state_enabled) to withAlpha(Color.WHITE, .3f),
                        intArrayOf(android.R.attr.state_pressed) to withAlpha(ZLColor.blackSoft, .6f),
                        StateSet.WILD_CARD to ZLColor.blackSoft
                    )
                    scaleType = ImageView.ScaleType.CENTER_INSIDE
                    adjustViewBounds = true
                    maxWidth = dpToPxS(22, maxRatio)
                    if( i == 1) {
                        ViewHelpers.setImageFromResources(context, resources, R.drawable.ic_minus, this )
                    } else {
                        ViewHelpers.setImageFromResources(context, resources, R.drawable.ic_plus, this )
                    }
                    // With no addView on ImageView, this call resolves to the enclosing ZLButton,
                    // a ConstraintLayout, as the clone below requires.
                    addView(this)
                }.apply {
                    ConstraintSet().let { cs ->
                        cs.clone(this@button)
                        // Sides 1 and 2 are LEFT and RIGHT, 3 and 4 are TOP and BOTTOM, and 0 is
                        // the parent, so the icon is tied to opposite edges on both axes and sits
                        // centred.
                        cs.connect(ViewHelpers.connectImageView(this, cs, 1,0,1), 2, 0, 2)
                        cs.connect(ViewHelpers.connectImageView(this, cs, 3,0,3), 4, 0, 4)
                        cs.applyTo(this@button)
                    }
                }
            }.also {
                if ( i == 1) {
                    minusButton = it
                    it.setOnClickListener { minusTapped() }
                    addView(minusButton)
                } else {
                    plusButton = it
                    it.setOnClickListener { plusTapped() }
                    addView(plusButton)
                }
            }
        }


        /* set constraints */
        ConstraintSet().let { cs ->
            cs.clone(this)
            // Chaining the label between the inner edges of the two buttons centres it in the
            // leftover width.
            cs.connect(currentValueView.id, ConstraintSet.LEFT, minusButton.id, ConstraintSet.RIGHT)
            cs.connect(currentValueView.id, ConstraintSet.RIGHT, plusButton.id, ConstraintSet.LEFT)
            cs.connect(minusButton.id, ConstraintSet.LEFT, 0, ConstraintSet.LEFT)
            cs.connect(minusButton.id, ConstraintSet.TOP, 0, ConstraintSet.TOP)
            cs.connect(minusButton.id, ConstraintSet.BOTTOM, 0, ConstraintSet.BOTTOM)
            // Width to height 1.05:1, so each button, as tall as the stepper, is slightly wider
            // than tall.
            cs.setDimensionRatio(minusButton.id, "1.05:1")
            cs.connect(plusButton.id, ConstraintSet.RIGHT, 0, ConstraintSet.RIGHT)
            cs.connect(plusButton.id, ConstraintSet.TOP, 0, ConstraintSet.TOP)
            cs.connect(plusButton.id, ConstraintSet.BOTTOM, 0, ConstraintSet.BOTTOM)
            cs.setDimensionRatio(plusButton.id, "1.05:1")

            cs.applyTo(this)
        }

        /* initialize button title */
        updateButtonTitle()
    }

    /**
     * Bounds are tested by equality, which the clamping in minusTapped and plusTapped reaches
     * exactly; if minValue equals maxValue only the first branch runs.
     */
    private fun currentValueUpdated() {
        if (currentValue == minValue) {
            minusButton.alpha = translucentAlpha
            plusButton.alpha = 1f
        } else if (currentValue == maxValue) {
            minusButton.alpha = 1f
            plusButton.alpha = translucentAlpha
        } else {
            minusButton.alpha = 1f
            plusButton.alpha = 1f
        }
        updateButtonTitle()
        onValueChanged(currentValue)
    }

    private fun minusTapped() {
        // Returns at once at the bound, so no repeated onValueChanged fires. Example: minValue 0,
        // stepperValue 5, currentValue 3 gives 3 − 5 = −2, which fails the check, so the value
        // snaps to 0.
        if (currentValue <= minValue) return
        if ( currentValue - stepperValue >= minValue ) {
            currentValue -= stepperValue
        } else {
            currentValue = minValue
        }
    }

    private fun plusTapped() {
        // Mirror of minusTapped: with maxValue 20, stepperValue 5 and value 18, 23 exceeds 20, so
        // the value becomes 20.
        if (currentValue >= maxValue) return
        if ( currentValue + stepperValue <= maxValue ) {
            currentValue += stepperValue
        } else {
            currentValue = maxValue
        }
    }

    private fun updateButtonTitle() {
        (titleFormatStringId?.let {
            context.getString(it, currentValue.toString())
                .uppercase(LanguageManager.locale)
        } ?: run {
            currentValue.toString().uppercase()
        }).also {
            currentValueView.text = it
        }
    }

}
