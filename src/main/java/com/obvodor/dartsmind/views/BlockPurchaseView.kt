/*
 * Fills its area with a light gray panel holding one bold message, which shows why purchasing is
 * unavailable. On a device flagged by ZLDevice.isInvalidDevice the message is a left-aligned
 * incompatibility notice. Otherwise it is a centred cannot-purchase notice built from
 * AppVars.blockAdrPurchaseTime.
 */
package com.obvodor.dartsmind.views

import android.content.Context
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.ZLDevice
import com.obvodor.dartsmind.zlSupport.setFixedFontSize

class BlockPurchaseView(context: Context) : ConstraintLayout(context) {
    init {
        setBackgroundColor(ZLColor.grayLight)

        val label = TextView(context)
        // A zero size makes the label match its constraints, so it stretches to the parent minus
        // the 20 dp side margins and 30 dp top and bottom margins set below.
        label.layoutParams = LayoutParams(0, 0)
        label.id = View.generateViewId()
        label.setTextColor(ZLColor.blackSoft)
        label.setTypeface(null, Typeface.BOLD)
        label.setFixedFontSize(16f)

        if (ZLDevice.isInvalidDevice) {
            label.text = context.getString(R.string.appNotCompatibleOnThisDevice)
            label.gravity = Gravity.LEFT
        }
        else {
            // The string resource is formatted with blockAdrPurchaseTime as its argument.
            label.text = context.getString(R.string.cannotPurchaseNow, AppVars.blockAdrPurchaseTime)
            label.gravity = Gravity.CENTER
        }

        addView(label)

        val constraintSet = ConstraintSet()
        constraintSet.clone(this)

        constraintSet.connect(label.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, dpToPxS(20))
        constraintSet.connect(label.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, dpToPxS(20))
        constraintSet.connect(label.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, dpToPxS(30))
        constraintSet.connect(label.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, dpToPxS(30))

        constraintSet.applyTo(this)
    }
}
