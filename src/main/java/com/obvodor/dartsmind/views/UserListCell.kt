/*
 * Builds a list row 76 scaled dp tall that holds one full-size box with a ripple background.
 * Inside the box is an avatar view constrained to the left edge, 60% wide and vertically centred.
 * The class is open, and box is exposed so subclasses can add their own views to it.
 */
package com.obvodor.dartsmind.views

import android.content.Context
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.obvodor.dartsmind.appSupport.createRippleDrawable
import com.obvodor.dartsmind.appSupport.dpToPx
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.navRatio
import com.obvodor.dartsmind.coins.ViewHelpers
import com.obvodor.dartsmind.zlSupport.ZLColor

open class UserListCell(context: Context): ConstraintLayout(context) {
    val comAvatarView = ComAvatarView(context, navRatio, false)
    val box: ConstraintLayout

    init {
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, dpToPxS(76, navRatio))
        id = View.generateViewId()

        // The local box shadows the property and is assigned to it after setup, so the val is
        // initialised inside init.
        val box = ConstraintLayout(context)
        ViewHelpers.setupLayoutSize(box, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        box.background = createRippleDrawable(ZLColor.grayLight, ZLColor.grayRipple_soft, dpToPx(6))

        // Clipping is turned off so children of the box can draw outside its bounds.
        box.clipChildren = false
        box.clipToOutline = false
        this.box = box
        addView(box)

        box.addView(comAvatarView)
        val cons = ConstraintSet()
        cons.clone(box)
        cons.connect(comAvatarView.id, ConstraintSet.LEFT, box.id, ConstraintSet.LEFT, dpToPxS(12, navRatio))
        // The width is 60% of the box; the top and bottom links below centre the avatar
        // vertically.
        cons.constrainPercentWidth(comAvatarView.id, 0.6f)
        cons.connect(comAvatarView.id, ConstraintSet.TOP, box.id, ConstraintSet.TOP)
        cons.connect(comAvatarView.id, ConstraintSet.BOTTOM, box.id, ConstraintSet.BOTTOM)
        cons.applyTo(box)
    }
}
