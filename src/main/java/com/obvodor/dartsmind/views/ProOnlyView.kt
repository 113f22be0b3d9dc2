/*
 * Builds a small fixed-height label showing the upper-cased pro-only string. In
 * ProOnlyLabelSize.Normal it is white 10.5 text on a purple badge with rounded corners; in Tiny it
 * is dark 6-size text with no background. Both use 2 dp side padding and centred text.
 */
package com.obvodor.dartsmind.views

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.setMainFont
import java.util.Locale

class ProOnlyView(context: Context, proOnlyLabelSize: ProOnlyLabelSize, maxRatio: Float = 0f)
    : AppCompatTextView(context) {
    /**
     * Public so callers can read the height: 12 dp for Normal or 8 dp for Tiny, scaled through
     * dpToPxS with maxRatio.
     */
    val viewHeight = when (proOnlyLabelSize) {
        ProOnlyLabelSize.Normal -> dpToPxS(12, maxRatio)
        ProOnlyLabelSize.Tiny -> dpToPxS(8, maxRatio)
    }

    init {
        layoutParams = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.WRAP_CONTENT,
            viewHeight
        )
        id = View.generateViewId()
        when (proOnlyLabelSize) {
            ProOnlyLabelSize.Normal -> {
                setPadding(dpToPxS(2, maxRatio), 0, dpToPxS(2, maxRatio), 0)
                background = GradientDrawable().apply {
                    setColor(ZLColor.purple)
                    cornerRadius = dpToPxS(2, maxRatio).toFloat()
                }
                setMainFont(10.5f, maxRatio)
                setTextColor(Color.WHITE)
            }
            ProOnlyLabelSize.Tiny -> {
                setPadding(dpToPxS(2, maxRatio), 0, dpToPxS(2, maxRatio), 0)
                setMainFont(6f, maxRatio)
                setTextColor(ZLColor.blackSoft)
            }
        }
        // Centres the text within the fixed height set above.
        gravity = Gravity.CENTER
        // Locale.ROOT makes the upper-casing independent of the device locale.
        text = context.getString(R.string.proOnly).uppercase(Locale.ROOT)
    }
}
