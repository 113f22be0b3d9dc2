/*
 * Shows the coin balance as a dark rounded label, with a coin icon overlapping its left end,
 * inside a transparent ripple button, with every size scaled by navRatio. Kotlin runs the init
 * blocks and the amountLabel initializer in source order, so the label is built and added before
 * the icon. The icon is added last and therefore draws above the label. The text is read from
 * AppVars.coinsAmount once, at construction, so updateAmount must be called to show a changed
 * balance.
 */
package com.obvodor.dartsmind.coins

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.appSupport.createRippleDrawable
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.navRatio
import com.obvodor.dartsmind.appSupport.withAlpha
import com.obvodor.dartsmind.appSupport.xDecimalStr
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.setMainFont

class CoinsAmountButton(context: Context) : ConstraintLayout(context) {

  init {
    layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, dpToPxS(36, navRatio))
    background = createRippleDrawable(
      Color.TRANSPARENT, ZLColor.grayRipple_soft,
      dpToPxS(6, navRatio).toFloat()
    )
  }

  private val amountLabel = TextView(context).apply {
    layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, dpToPxS(24, navRatio))
    id = View.generateViewId()
    background = GradientDrawable().apply {
      setColor(ZLColor.blackDeep.withAlpha(0.8f))
      cornerRadius = dpToPxS(6, navRatio).toFloat()
      setStroke(dpToPxS(1, navRatio) + 1, ZLColor.blackDeep.withAlpha(0.9f))
    }
    clipToOutline = true
    setMainFont(20f, navRatio)
    ViewHelpers.setPaddingWithNavRatio(this, 7, dpToPxS(23, navRatio), dpToPxS(1, navRatio), 0)
    setTextColor(ZLColor.greenSoft)
    gravity = Gravity.CENTER
    text = AppVars.coinsAmount.xDecimalStr()
  }

  init {
    addView(amountLabel)
  }

  init {
    val coinImage = ImageView(context).apply {
      layoutParams = LayoutParams(dpToPxS(46, navRatio), dpToPxS(46, navRatio))
      id = View.generateViewId()
      // FIT_XY stretches the drawable to the full 46dp square, ignoring its aspect ratio.
      scaleType = ImageView.ScaleType.FIT_XY
      ViewHelpers.setImageFromResources(context, resources, R.drawable.coin_icon, this)
    }
    addView(coinImage)

    ConstraintSet().apply {
      // Cloning this@CoinsAmountButton, not the apply receiver, captures the button's own
      // children.
      clone(this@CoinsAmountButton)

      // Raw ints are the library's ConstraintSet constants: 3 is TOP, 4 is BOTTOM, 1 is LEFT and 0
      // is PARENT_ID. The icon is therefore centred vertically and pinned to the parent's left
      // edge.
      connect(coinImage.id, 3, 0, 3)
      connect(coinImage.id, 4, 0, 4)
      connect(coinImage.id, 1, 0, 1)

      connect(amountLabel.id, 3, 0, 3)
      connect(amountLabel.id, 4, 0, 4)
      // The label starts 20dp from the left edge, so the 46dp icon covers its first 26dp.
      connect(amountLabel.id, 1, 0, 1, dpToPxS(20, navRatio))
    }.applyTo(this)
  }

  /**
   * This reads the same AppVars.coinsAmount source as the initializer and only replaces the text;
   * the layout is left unchanged.
   */
  fun updateAmount() {
    amountLabel.text = AppVars.coinsAmount.xDecimalStr()
  }
}
