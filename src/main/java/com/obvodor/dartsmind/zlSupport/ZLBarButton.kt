/*
 * Builds a nav-bar tap target that is as tall as the bar and 5dp wider, holding one icon that
 * defaults to the back arrow. The icon is exposed as iconImage, sized at 28dp scaled by navRatio,
 * and carries its own rounded ripple background. The container itself sets no click handling; the
 * icon is centered by pinning it to the parent on all four sides.
 */
package com.obvodor.dartsmind.zlSupport

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.createRippleDrawable
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.navRatio
import com.obvodor.dartsmind.coins.ViewHelpers

class ZLBarButton(context: Context, iconId: Int = R.drawable.nav_back): ConstraintLayout(context) {
    val iconImage: ImageView
    init {
        layoutParams = LayoutParams(ZLNavBar.navBarH + dpToPxS(5), ZLNavBar.navBarH)

        iconImage = ImageView(context).apply {
            layoutParams = LayoutParams(dpToPxS(28, navRatio), dpToPxS(28, navRatio))
            id = View.generateViewId()
            background = createRippleDrawable(Color.TRANSPARENT, ZLColor.grayRipple_deep, dpToPxS(6).toFloat())
            scaleType = ImageView.ScaleType.CENTER_INSIDE
            adjustViewBounds = true

            ViewHelpers.setImageFromResources(context, resources, iconId, this)
        }


        addView(iconImage)

        val set = ConstraintSet()
        set.clone(this)

        // connectImageView links one side in the set and returns an id whose opposite side is then
        // pinned to the parent. With both sides pinned, the icon is centered horizontally; the
        // next call does the same vertically.
        set.connect(ViewHelpers.connectImageView(iconImage, set, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
        set.connect(ViewHelpers.connectImageView(iconImage, set, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
        set.applyTo(this)
    }
}
