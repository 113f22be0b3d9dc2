/*
 * Builds a white card with a 60dp coin picture above a 40dp dark price strip, for use as a
 * tappable purchase option. The outer view takes its width from its constraints. An inner
 * container holds both children, and a ConstraintSet pins the price's top to the image's bottom.
 * coinImage and price are public, so code holding a CoinButton can swap the picture and replace
 * the "$ ..." placeholder.
 */
package com.obvodor.dartsmind.coins

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.createRippleDrawable
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.setMainFont

class CoinButton(context: Context) : ConstraintLayout(context) {

  val coinImage = ImageView(context)
  val price = TextView(context)

  init {
    // MATCH_CONSTRAINT has zero width, so the button only gets a width once a parent
    // ConstraintLayout constrains both of its sides.
    layoutParams = LayoutParams(LayoutParams.MATCH_CONSTRAINT, LayoutParams.WRAP_CONTENT)
    val container = ConstraintLayout(context).apply {
      layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
      background = createRippleDrawable(
        Color.WHITE, ZLColor.grayRipple_deep, dpToPxS(6).toFloat(),
        dpToPxS(1), ZLColor.blackSoft
      )
      id = View.generateViewId()
      // Clipping to the outline keeps the image and the price strip's background inside the
      // container's drawn shape.
      clipChildren = true
      clipToOutline = true
    }
    addView(container)
    coinImage.apply {
      layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, dpToPxS(60))
      // Generated ids are needed because the ConstraintSet below connects views by id.
      id = View.generateViewId()
      scaleType = ImageView.ScaleType.CENTER_INSIDE
      ViewHelpers.setImageFromResources(context, resources, R.drawable.coins_100, this)
    }
    container.addView(coinImage)
    price.apply {
      layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, dpToPxS(40))
      id = View.generateViewId()
      background = createRippleDrawable(ZLColor.blackSoft, ZLColor.grayRipple_deep)
      setPadding(dpToPxS(12), dpToPxS(2), dpToPxS(12), 0)
      gravity = Gravity.CENTER
      setMainFont(24f, bold = true)
      setTextColor(Color.WHITE)
      text = "$ ..."
    }
    container.addView(price)
    val priceConstraints = ConstraintSet().apply {
      // The clone has to come after both addView calls so that the set includes both children
      // before applyTo rewrites their layout params.
      clone(container)
      connect(price.id, ConstraintSet.TOP, coinImage.id, ConstraintSet.BOTTOM)
    }
    priceConstraints.applyTo(container)
  }
}
