/*
 * Builds a tappable coin-pack tile: a bordered card with a coin image above a price bar, and a
 * small caption line below the card. The card and the caption are children of this
 * ConstraintLayout, while the image and the price bar sit inside the card. Each level therefore
 * gets its own ConstraintSet, cloned only after all of its children are added. The price and
 * pricePerLeg views are public so a caller can fill in their text after construction.
 */
package com.obvodor.dartsmind.zoomVideo

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.google.common.base.a_2
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.createRippleDrawable
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.setMainFont

class CoinButton(context: Context) : ConstraintLayout(context) {
    val coinImage = ImageView(context)
    val price = TextView(context)
    val pricePerLeg = TextView(context)

    init {
        // In ConstraintLayout params a width of 0 means the width comes from constraints, so the
        // hosting layout has to constrain both sides of this button.
        layoutParams = LayoutParams(0, LayoutParams.WRAP_CONTENT)
        val linearLayout = ConstraintLayout(context)
        linearLayout.layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
        )
        linearLayout.background= createRippleDrawable(Color.WHITE, ZLColor.grayRipple_deep, 6.dpToPxS().toFloat(), 1.dpToPxS(), ZLColor.blackSoft)
        linearLayout.id = View.generateViewId()
        // clipToOutline clips the coin image and the price bar to the outline of the ripple
        // background set above.
        linearLayout.clipChildren = true
        linearLayout.clipToOutline = true
        addView(linearLayout)


        coinImage.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT,60.dpToPxS())
        coinImage.id = View.generateViewId()
        coinImage.scaleType = ImageView.ScaleType.CENTER_INSIDE
        a_2.w(context, coinImage.resources, R.drawable.coins_100, coinImage)

        linearLayout.addView(coinImage)


        price.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, 40.dpToPxS())
        price.id = View.generateViewId()
        price.background = createRippleDrawable(ZLColor.blackSoft, ZLColor.grayRipple_deep)
        price.setPadding(12.dpToPxS(),2.dpToPxS(),12.dpToPxS(),0)
        price.gravity = Gravity.CENTER
        setMainFont(price, 24f, isBold = true)
        price.setTextColor(Color.WHITE)
        // Placeholder shown until a caller writes the real price.
        price.text = "$ ..."
        linearLayout.addView(price)

        val cl1 = ConstraintSet()
        // Cloning must come after both addView calls, because the set captures only the children
        // present at clone time and relies on their generated ids.
        cl1.clone(linearLayout)
        cl1.connect(price.id, ConstraintSet.TOP, coinImage.id, ConstraintSet.BOTTOM)

        cl1.applyTo(linearLayout)


        pricePerLeg.layoutParams = LayoutParams(0,LayoutParams.WRAP_CONTENT)
        pricePerLeg.id = View.generateViewId()
        pricePerLeg.gravity = Gravity.CENTER
        setMainFont(pricePerLeg, 12f, isBold = true)
        pricePerLeg.setTextColor(ZLColor.blackSoft)
        pricePerLeg.text = ""

        addView(pricePerLeg)

        val cl2 = ConstraintSet()
        cl2.clone(this)
        // Id 0 in these connects is ConstraintSet.PARENT_ID, so the caption is tied to this button
        // and spans 98% of its width, 4dp below the card.
        cl2.constrainPercentWidth(pricePerLeg.id, 0.98f)
        cl2.connect(pricePerLeg.id, ConstraintSet.START, 0, ConstraintSet.START)
        cl2.connect(
            a_2.d(pricePerLeg, cl2, ConstraintSet.END, 0, ConstraintSet.END), ConstraintSet.TOP, linearLayout.id, ConstraintSet.BOTTOM, 4.dpToPxS()
        )

        cl2.applyTo(this)
    }
}
