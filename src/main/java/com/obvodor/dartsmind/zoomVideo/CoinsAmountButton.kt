/*
 * Shows the user's coin balance as a pill-shaped label with a coin icon overlapping its left end.
 * The transparent ripple background lets the whole view react to taps. Every size passes navRatio
 * to dpToPxS, so the parts scale together. The label reads AppVars.coinsAmount only at
 * construction and in updateAmount, so callers have to call updateAmount after the balance
 * changes.
 */
package com.obvodor.dartsmind.zoomVideo

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.google.common.base.a_2
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.appSupport.createRippleDrawable
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.navRatio
import com.obvodor.dartsmind.appSupport.withAlpha
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.setMainFont

class CoinsAmountButton(context: Context) : ConstraintLayout(context) {
    private val amountLabel = TextView(context)

    /**
     * Re-reads the shared balance. Nothing here observes it, so the shown value stays stale until
     * this runs.
     */
    fun updateAmount() {
        amountLabel.text = AppVars.coinsAmount.toString()
    }

    init {
        background =  createRippleDrawable(Color.TRANSPARENT, ZLColor.grayRipple_soft, 6.dpToPxS(navRatio).toFloat())

        amountLabel.layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, 24.dpToPxS(navRatio))
        amountLabel.id = View.generateViewId()
        val backgroundDrawable = GradientDrawable()
        backgroundDrawable.setColor(ZLColor.blackDeep.withAlpha(0.8f))
        backgroundDrawable.cornerRadius = 6.dpToPxS(navRatio).toFloat()
        // inc() adds one pixel to the scaled 1dp stroke, so 3 px becomes 4 px.
        backgroundDrawable.setStroke(1.dpToPxS(navRatio).inc(), ZLColor.blackDeep.withAlpha(0.9f))

        amountLabel.background = backgroundDrawable
        amountLabel.clipToOutline = true
        setMainFont(amountLabel, 20f, navRatio, isBold = true)
        a_2.x(amountLabel, 8, 18.dpToPxS(navRatio), 1.dpToPxS(navRatio), 0)
        amountLabel.setTextColor(ZLColor.greenSoft)
        amountLabel.gravity = Gravity.CENTER
        amountLabel.text = AppVars.coinsAmount.toString()

        addView(amountLabel)



        val icon = ImageView(context)
        icon.layoutParams = LayoutParams(48.dpToPxS(navRatio), 48.dpToPxS(navRatio))
        icon.id = View.generateViewId()
        icon.scaleType = ImageView.ScaleType.FIT_XY
        a_2.w(context, icon.resources, R.drawable.coin_icon, icon)

        // The icon is added after the label, so it is drawn on top where the two overlap.
        addView(icon)

        val cl = ConstraintSet()
        cl.clone(this)

        cl.connect(a_2.c(icon, cl, ConstraintSet.TOP, 0, ConstraintSet.TOP), ConstraintSet.BOTTOM, 0, ConstraintSet.BOTTOM)
        cl.connect(icon.id, ConstraintSet.START, 0, ConstraintSet.START)
        cl.connect(a_2.d(amountLabel, cl, ConstraintSet.TOP, 0, ConstraintSet.TOP), ConstraintSet.BOTTOM, 0, ConstraintSet.BOTTOM)
        // The 26dp start margin shifts the label right so that its left part sits under the 48dp
        // icon. Both views are centred vertically by tying top and bottom to the parent, id 0.
        cl.connect(amountLabel.id, ConstraintSet.START, 0, ConstraintSet.START,  26.dpToPxS(navRatio))

        cl.applyTo(this)
    }
}
