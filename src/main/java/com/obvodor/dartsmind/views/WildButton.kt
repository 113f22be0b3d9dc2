/*
 * Makes a ZLButton labelled "WILD" on a blackDeep background with a small downward triangle
 * hanging just below its bottom edge. The triangle is tinted the same blackDeep as the background,
 * so it looks like a pointer attached to the button.
 */
package com.obvodor.dartsmind.views

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.res.ResourcesCompat
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.dpToPx
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.withAlpha
import com.obvodor.dartsmind.coins.ViewHelpers
import com.obvodor.dartsmind.zlSupport.ZLButton
import com.obvodor.dartsmind.zlSupport.ZLColor

class WildButton(context: Context, maxRatio: Float): ZLButton(context) {

    var indicator: ImageView

    init{
        // Clipping is turned off because the indicator sits outside the button's bottom bound and
        // would otherwise be cut off.
        clipChildren = false
        clipToOutline = false

        bgColor = ZLColor.blackDeep
        rippleColor = withAlpha(ZLColor.grayLight, 0.5f)

        textView.setTextColor(Color.WHITE)
        // The horizontal padding scales with maxRatio, while the 1 dp top padding uses plain
        // dpToPx.
        textView.setPadding(dpToPxS(4, maxRatio), dpToPx(1), dpToPxS(4, maxRatio), 0)
        textView.text = "WILD"

        val indicator = ImageView(context)
        // The triangle is 12 by 6 dp, scaled by maxRatio.
        ViewHelpers.applyImageLayoutParams(indicator, LayoutParams(dpToPxS(12, maxRatio), dpToPxS(6, maxRatio)))
        indicator.setImageDrawable(ResourcesCompat.getDrawable(indicator.resources,
            R.drawable.ic_triangle_down, context.theme))
        indicator.imageTintList = ColorStateList.valueOf(ZLColor.blackDeep)
        indicator.scaleType = ImageView.ScaleType.CENTER_INSIDE
        this.indicator = indicator
        addView(indicator)

        val cons = ConstraintSet()
        cons.clone(this)
        // The indicator's top is tied to the parent's bottom with a -2 px overlap, and linking
        // both its left and right to the parent centres it horizontally.
        cons.connect(indicator.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, -2)
        cons.connect(indicator.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
        cons.connect(indicator.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
        cons.applyTo(this)
    }
}
