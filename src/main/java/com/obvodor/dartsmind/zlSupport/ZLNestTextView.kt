/*
 * Builds a fixed-size ConstraintLayout of w × h that holds one TextView 1.4 times as tall as the
 * container. The text's bottom edge is pinned to the container's bottom, and the gap between them
 * is a fraction of h, so changing textShiftFactor moves the text vertically.
 */
package com.obvodor.dartsmind.zlSupport

import android.content.Context
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

import com.obvodor.dartsmind.coins.ViewHelpers

class ZLNestTextView : ConstraintLayout {
    public val textView: TextView

    constructor(context: Context, w: Int, h: Int, textShiftFactor: Float) : super(context) {
        textView = TextView(context)
        var layoutParams = ConstraintLayout.LayoutParams(w, h)
        setLayoutParams(layoutParams)
        setId(View.generateViewId())
        // The text is made taller than its parent. With h = 100 it is 140 px tall, so it spills
        // past the container's bounds.
        layoutParams =
            ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, (h * 1.4f).toInt())
        textView.layoutParams = layoutParams
        textView.id = View.generateViewId()
        addView(textView)

        val cs = ConstraintSet()
        // The set is cloned after addView so that it already includes the TextView.
        cs.clone(this)
        // The id returned by ViewHelpers.connectTextView is then tied bottom-to-parent-bottom (3
        // and 4 are ConstraintSet TOP and BOTTOM). The margin is textShiftFactor × h, for example
        // 0.2 × 100 = 20 px.
        cs.connect(
            ViewHelpers.connectTextView(textView, cs, 3, 0, 3),
            4, ConstraintSet.PARENT_ID, 4, (textShiftFactor * h).toInt(),
        )
        cs.applyTo(this)
    }
}
