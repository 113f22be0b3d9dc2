/*
 * Shows one statistic as a small rounded tile in translucent white. An uppercase name strip runs
 * along the top and a larger value sits below, starting as "-". Both text views are public, so
 * callers update the value by setting text on valueView directly. On pad-size devices the value's
 * side insets widen.
 */
package com.obvodor.dartsmind.views

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.ConstraintSet.BOTTOM
import androidx.constraintlayout.widget.ConstraintSet.LEFT
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import androidx.constraintlayout.widget.ConstraintSet.RIGHT
import androidx.constraintlayout.widget.ConstraintSet.TOP
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.withAlpha
import com.obvodor.dartsmind.zlSupport.ZLDevice
import com.obvodor.dartsmind.zlSupport.setMainFont
import java.util.Locale

/**
 * statsText is used only once, as the uppercased name label, so changing it later means writing to
 * nameView.
 */
class MiniStatsView(
    context: Context,
    statsText: String
) : ConstraintLayout(context) {

    val valueView = TextView(context)
    val nameView = TextView(context)

    init {
        this.background = GradientDrawable().apply {
            cornerRadius = 3.dpToPxS().toFloat()
            setColor(Color.WHITE.withAlpha(0.2F))
        }
        nameView.apply {
            // A width of 0 lets the strip stretch between the left and right connections, each
            // inset 8 scaled dp. The height is fixed at 18 scaled dp.
            layoutParams = LayoutParams(0, 18.dpToPxS())
            id = View.generateViewId()
            setMainFont(14F, 0f, true)
            gravity = Gravity.CENTER
            maxLines = 1
            setTextColor(Color.WHITE)
            text = statsText.uppercase(Locale.ROOT)
            this@MiniStatsView.addView(this)
        }
        valueView.apply {
            // Both sizes come from constraints, so the value spans the width and runs from 14
            // scaled dp below the top down to the bottom.
            layoutParams = LayoutParams(0, 0)
            id = View.generateViewId()
            setMainFont(34F, 0f, true)
            gravity = Gravity.CENTER
            maxLines = 1
            setTextColor(Color.WHITE)
            text = "-"
            this@MiniStatsView.addView(this)
        }

        // The clone runs after both addView calls so the set includes both views. valueView's top
        // edge, 14 scaled dp down, falls inside the 18 scaled dp name strip, so the two overlap
        // slightly.
        ConstraintSet().also {
            it.clone(this)
            it.connect(nameView.id, TOP, PARENT_ID, TOP)
            it.connect(nameView.id, LEFT, PARENT_ID, LEFT, 8.dpToPxS())
            it.connect(nameView.id, RIGHT, PARENT_ID, RIGHT, 8.dpToPxS())

            // The side inset is 8 scaled dp on pad-size devices and 5 otherwise, and the left
            // connection below repeats the same choice.
            it.connect(
                valueView.id,
                RIGHT,
                PARENT_ID,
                RIGHT,
                if (ZLDevice.isPadSize) 8.dpToPxS() else 5.dpToPxS()
            )
            it.connect(
                valueView.id,
                LEFT,
                PARENT_ID,
                LEFT,
                if (ZLDevice.isPadSize) 8.dpToPxS() else 5.dpToPxS()
            )
            it.connect(valueView.id, TOP, PARENT_ID, TOP, 14.dpToPxS())
            it.connect(valueView.id, BOTTOM, PARENT_ID, BOTTOM)

            it.applyTo(this)
        }

    }
}
