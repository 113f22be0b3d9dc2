/*
 * A room card variant that covers its inner box with a near-opaque white rounded overlay showing a
 * message string. It keeps the game name and small avatar drawn above that overlay, relabels the
 * right button with the uppercase delete string, and adds a faded uppercase "(full)" caption
 * inside that button. All setup runs once in init and works on views supplied by RoomCard (box,
 * innerBox, gameNameView, smallAvatarBox, rightButton). Each view gets an id and is added to its
 * parent before the ConstraintSet that positions it is cloned and applied.
 */
package com.obvodor.dartsmind.lobby

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.navRatio
import com.obvodor.dartsmind.appSupport.withAlpha
import com.obvodor.dartsmind.coins.ViewHelpers
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.setMainFont

@SuppressLint("ViewConstructor")
class SelfRoomCard(context: Context) : RoomCard(context) {

    val topMask = TextView(context)
    val fullLabel = TextView(context)

    init {
        // Overlay stretched over the inner box
        topMask.layoutParams = ConstraintLayout.LayoutParams(0, 0)
        // ConstraintSet.connect targets views by id, so an id is needed before the constraints are
        // built.
        topMask.id = View.generateViewId()
        topMask.background = GradientDrawable().also {
            it.cornerRadius = dpToPxS(6, navRatio).toFloat()
            it.setColor(withAlpha(Color.WHITE, 0.95f))
        }
        ViewHelpers.setUniformAutoSize(topMask, 12, dpToPxS(42, navRatio), dpToPxS(1, navRatio), 0)
        // 17 is Gravity.CENTER (CENTER_VERTICAL 16 plus CENTER_HORIZONTAL 1), which centres the
        // text both ways.
        topMask.gravity = 17
        setMainFont(topMask, 18f, navRatio, true)
        topMask.setTextColor(ZLColor.grayDeep)
        topMask.text = context.getString(R.string.yourGameIsFromAnotherDevice)
        box.addView(topMask)
        // A newly added child draws above the existing children, so these two views are moved to
        // the end of the child order to stay visible over the overlay.
        box.bringChildToFront(gameNameView)
        box.bringChildToFront(smallAvatarBox)

        // Cloning copies the constraints box already has, so applying the set does not drop them.
        // It must run after addView, so that topMask is part of box.
        ConstraintSet().also {
            it.clone(box)
            it.connect(topMask.id, ConstraintSet.LEFT, innerBox.id, ConstraintSet.LEFT)
            it.connect(topMask.id, ConstraintSet.RIGHT, innerBox.id, ConstraintSet.RIGHT)
            it.connect(topMask.id, ConstraintSet.TOP, innerBox.id, ConstraintSet.TOP)
            it.connect(topMask.id, ConstraintSet.BOTTOM, innerBox.id, ConstraintSet.BOTTOM)
            it.applyTo(box)
        }

        rightButton.textView.text = context.getString(R.string.delete).uppercase()

        // The -2 values are WRAP_CONTENT for width and height.
        setMainFont(fullLabel, 14f, ViewHelpers.setupTextViewLayout(-2, -2, fullLabel, 17), false)
        fullLabel.setTextColor(withAlpha(Color.WHITE, 0.5f))
        // For example, a string "Full" becomes "(FULL)".
        fullLabel.text = "(${context.getString(R.string.full)})".uppercase()
        rightButton.addView(fullLabel)

        ConstraintSet().also {
            it.clone(rightButton)
            it.connect(fullLabel.id, ConstraintSet.LEFT, rightButton.id, ConstraintSet.LEFT)
            it.connect(fullLabel.id, ConstraintSet.RIGHT, rightButton.id, ConstraintSet.RIGHT)
            // With a 7 dp margin, the caption's bottom edge sits 7 dp above the bottom edge of the
            // button's text view.
            it.connect(fullLabel.id, ConstraintSet.BOTTOM, rightButton.textView.id, ConstraintSet.BOTTOM, dpToPxS(7, navRatio))
            it.applyTo(rightButton)
        }
    }
}
