/*
 * Draws a white-text account badge that reads PRO on purple or BASIC on soft blue. It is 15 scaled
 * units high, takes its content width and keeps its text centred. Init shows the BASIC state until
 * updateUI is called.
 */
package com.obvodor.dartsmind.views

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.navRatio
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.setMainFont

class AccountTypeLabel(context: Context, maxRatio: Float = 0F) : androidx.appcompat.widget.AppCompatTextView(context) {

    init {
        layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, dpToPxS(15, maxRatio))
        setPadding(dpToPxS(3, maxRatio), 0, dpToPxS(3, maxRatio), 0)
        setTextColor(Color.WHITE)
        setMainFont(13F, maxRatio)
        gravity = Gravity.CENTER
        updateUI(false)
    }

    /**
     * Each call builds a new rounded GradientDrawable in the chosen colour and sets the matching
     * text.
     */
    fun updateUI(isPro: Boolean) {
        if (isPro) {
            text = "PRO"
            val shape = GradientDrawable()
            shape.cornerRadius = dpToPxS(2, navRatio).toFloat()
            shape.setColor(ZLColor.purple)
            background = shape
        } else {
            text = "BASIC"
            val shape = GradientDrawable()
            shape.cornerRadius = dpToPxS(2, navRatio).toFloat()
            shape.setColor(ZLColor.blueSoft)
            background = shape
        }
    }
}
