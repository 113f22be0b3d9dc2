/*
 * Shows a guide for an empty list: a centred message with an outlined button under it that is
 * labelled with the add-friends string. The caller's color is used for both texts, and both views
 * are public so callers can set the message and the button's click handling. The layout uses
 * constraints: the message is pinned to the top between 16dp side margins, and the button sits 6dp
 * below it, centred.
 */
package com.obvodor.dartsmind.views

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.ConstraintSet.BOTTOM
import androidx.constraintlayout.widget.ConstraintSet.LEFT
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import androidx.constraintlayout.widget.ConstraintSet.RIGHT
import androidx.constraintlayout.widget.ConstraintSet.TOP
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.zlSupport.ZLButton
import com.obvodor.dartsmind.zlSupport.ZLButtonSize
import com.obvodor.dartsmind.zlSupport.ZLButtonStyle
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.setMainFont

class EmptyListGuideView(context: Context,color: Int , private val maxRatio : Float) : ConstraintLayout(context) {
    var guideMsg: TextView = TextView(context)
    var guideButton: ZLButton = ZLButton(context, ZLButtonSize.Small,maxRatio)
    init {
        // A width of 0 lets the left and right constraints set the width, so long messages wrap
        // between the margins. The FrameLayout params are turned into constraint params when the
        // view is added.
        guideMsg.layoutParams = FrameLayout.LayoutParams(0,FrameLayout.LayoutParams.WRAP_CONTENT)
        guideMsg.id = View.generateViewId()
        guideMsg.setMainFont(18f,maxRatio)
        guideMsg.gravity = Gravity.CENTER
        guideMsg.setTextColor(color)
        addView(guideMsg)

        // The height comes from the button's recommendedH for the small size, scaled by maxRatio.
        guideButton.layoutParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,guideButton.recommendedH)
        guideButton.id = View.generateViewId()
        guideButton.rippleColor = ZLColor.grayRipple_soft
        guideButton.textView.setPadding(dpToPxS(14, maxRatio), 0, dpToPxS(14, maxRatio), 0)
        guideButton.textView.text =context.getString(R.string.addFriends).uppercase()
        guideButton.textView.setMainFont(18f,maxRatio)
        guideButton.textView.setTextColor(color)
        guideButton.style = ZLButtonStyle.Outlined
        addView(guideButton)

        val constraintSet = ConstraintSet()
        // Cloned after both addView calls, so the set already knows the two children and their
        // ids.
        constraintSet.clone(this)

        constraintSet.connect(guideMsg.id, TOP, PARENT_ID, TOP)
        constraintSet.connect(guideMsg.id, LEFT, PARENT_ID, LEFT, dpToPxS(16, maxRatio))
        constraintSet.connect(guideMsg.id, RIGHT, PARENT_ID, RIGHT, dpToPxS(16, maxRatio))

        constraintSet.connect(guideButton.id, TOP, guideMsg.id, BOTTOM, dpToPxS(6, maxRatio))
        // With both sides tied to the parent and no margins, the button stays centred at its
        // wrapped width.
        constraintSet.connect(guideButton.id, LEFT, PARENT_ID, LEFT)
        constraintSet.connect(guideButton.id, RIGHT, PARENT_ID, RIGHT)

        constraintSet.applyTo(this)
    }
}
