/*
 * A fixed 46dp-tall row with a 60dp-wide image on the left, a replaceable segmented control
 * filling the rest, and a 1px divider along the bottom. The constructor places only the divider.
 * The image gets its horizontal constraints when updateSegmentedControl runs, because the image
 * and the control are anchored to each other. Every call to updateSegmentedControl discards the
 * previous control and builds a new one from the given strings.
 */
package com.obvodor.dartsmind.virtualBoard

import android.content.Context
import android.view.View
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.ConstraintSet.BOTTOM
import androidx.constraintlayout.widget.ConstraintSet.LEFT
import androidx.constraintlayout.widget.ConstraintSet.RIGHT
import androidx.constraintlayout.widget.ConstraintSet.TOP

import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.coins.ViewHelpers
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.ZLSegmentedControl

class CheckoutChanceSection(context: Context): ConstraintLayout(context) {

    /**
     * Kept as a field so updateSegmentedControl can anchor it against each new control.
     */
    private val imageView: ImageView

    /**
     * Holds the control currently in the layout, or null before the first updateSegmentedControl
     * call.
     */
    var segmentedControl: ZLSegmentedControl? = null

    init {
        layoutParams = LayoutParams(0, 46.dpToPxS())
        id = View.generateViewId()

        // The height of -1 is MATCH_PARENT, so the image spans the row's full height.
        val imageView = ImageView(context).also {
            ViewHelpers.setImageFromResources(
                context,
                ViewHelpers.applyImageLayoutParams(it, LayoutParams(60.dpToPxS(), -1)),
                R.drawable.ic_checkout_chance_txt,
                it)
            it.scaleType = ImageView.ScaleType.CENTER_INSIDE
        }
        this.imageView = imageView
        addView(imageView)

        val divider = View(context).also {
            it.layoutParams = LayoutParams(0, 1)
            it.id = View.generateViewId()
            it.setBackgroundColor(ZLColor.blackSoft)
        }
        addView(divider)


        ConstraintSet().apply {
            clone(this@CheckoutChanceSection)
            connect(divider.id, LEFT, this@CheckoutChanceSection.id, LEFT, 6.dpToPxS())
            connect(divider.id, RIGHT, this@CheckoutChanceSection.id, RIGHT, 6.dpToPxS())
            // Only left, right and bottom are tied, so the 1px line hugs the bottom edge with a
            // 6dp inset on each side.
            connect(divider.id, BOTTOM, this@CheckoutChanceSection.id, BOTTOM)

            applyTo(this@CheckoutChanceSection)
        }
    }

    fun updateSegmentedControl(chanceArray: List<String>, selectedIndex: Int) {
        // Removes the old control first so repeated calls replace it rather than stacking
        // controls.
        this.segmentedControl?.let { removeView(it) }

        val control = ZLSegmentedControl(
            context = context,
            itemTextArray = chanceArray,
            heightFlag = 28,
            selectedTextColor = ZLColor.blackDeep,
            selectedItemColor = ZLColor.greenSoft,
            rippleColor = ZLColor.grayRipple_deep

        ).also {
            it.layoutParams = LayoutParams(0, 34.dpToPxS())
            it.id = generateViewId()
            it.bgColor = ZLColor.grayRipple_deep
            it.fontSize = 22.dpToPxS()
        }

        // Assigned before the ConstraintSet below, which reads the control back through this
        // field.
        this.segmentedControl = control

        control.currentIndex = selectedIndex
        addView(control)

        ConstraintSet().apply {
            clone(this@CheckoutChanceSection)

            // Image-right to control-left and control-left to image-right form a two-way
            // horizontal chain. The image keeps its fixed 60dp width and the zero-width control
            // takes the remaining space.
            connect(imageView.id, LEFT, this@CheckoutChanceSection.id, LEFT)
            connect(imageView.id, RIGHT, segmentedControl!!.id, LEFT)

            connect(segmentedControl!!.id, LEFT, imageView.id, RIGHT)
            connect(segmentedControl!!.id, RIGHT, this@CheckoutChanceSection.id, RIGHT, 6.dpToPxS())
            // Tying both top and bottom centers the 34dp control vertically in the 46dp row.
            connect(segmentedControl!!.id, TOP, this@CheckoutChanceSection.id, TOP)
            connect(segmentedControl!!.id, BOTTOM, this@CheckoutChanceSection.id, BOTTOM)

            applyTo(this@CheckoutChanceSection)
        }
    }
}
