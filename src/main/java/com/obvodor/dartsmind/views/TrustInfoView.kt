/*
 * Shows two icon-and-label pairs in one row, a coin amount and a percentage, each dimmed to a low
 * alpha while it has no value. The constructor builds all four views, sizes them with dpToPxS and
 * maxRatio, and places them with a single ConstraintSet. After that, update fills both pairs from
 * a list of nullable numbers and sets their alpha and, if enabled, their colour.
 * updateDefaultColor retints whatever update does not colour, so the two methods share the colour
 * state and can be called in any order.
 */
package com.obvodor.dartsmind.views

import android.content.Context
import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.xDecimalStr
import com.obvodor.dartsmind.coins.ViewHelpers
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.setMainFont

/**
 * showCoins hides the coin pair with INVISIBLE, and showAlertColor decides whether update or
 * updateDefaultColor controls the colour of the percentage pair.
 */
class TrustInfoView(context: Context,
                    private val maxRatio: Float,
                    showCoins: Boolean = true,
                    private val showAlertColor: Boolean = true): ConstraintLayout(context) {

    private val icon1 = ImageView(context)
    private val icon2 = ImageView(context)
    private val coinsLabel = TextView(context)
    private val goodPctLabel = TextView(context)
    /**
     * Dim level for a pair that has no value; init uses the same 0.25 literal for the starting
     * state.
     */
    private val lowAlpha: Float = 0.25f
    /**
     * Mutable because updateDefaultColor replaces it; alertColor is fixed at construction.
     */
    private var defaultColor: Int = ZLColor.grayDeep
    private val alertColor: Int = ZLColor.grayDeep

    init{
        val imageSize = dpToPxS(16, maxRatio)

        // The whole view is exactly one icon high, so the labels are clamped to that height.
        layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, imageSize)

        icon1.layoutParams = LayoutParams(imageSize, imageSize)
        icon1.id = View.generateViewId()
        icon1.scaleType = ImageView.ScaleType.FIT_XY
        ViewHelpers.setImageFromResources(context, icon1.resources, R.drawable.trust_coin, icon1)
        icon1.imageTintList = ColorStateList.valueOf(defaultColor)
        if(!showCoins){
            icon1.visibility = INVISIBLE
        }
        addView(icon1)

        coinsLabel.layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, imageSize)
        coinsLabel.id = View.generateViewId()
        coinsLabel.setMainFont(16f, maxRatio)
        coinsLabel.setTextColor(defaultColor)
        coinsLabel.text = "-"
        if(!showCoins){
            coinsLabel.visibility = INVISIBLE
        }
        addView(coinsLabel)

        icon2.layoutParams = LayoutParams(imageSize, imageSize)
        icon2.id = View.generateViewId()
        icon2.scaleType = ImageView.ScaleType.FIT_XY
        ViewHelpers.setImageFromResources(context, icon2.resources, R.drawable.trust_goodpct, icon2)
        icon2.imageTintList = ColorStateList.valueOf(defaultColor)
        addView(icon2)

        ViewHelpers.setupTextView(LayoutParams.WRAP_CONTENT, imageSize, goodPctLabel)
        goodPctLabel.setMainFont(16f, maxRatio)
        goodPctLabel.setTextColor(defaultColor)
        goodPctLabel.text = "-"
        addView(goodPctLabel)

        val cons = ConstraintSet()
        // Cloning after every addView lets the set see all four children before connections are
        // added.
        cons.clone(this)
        cons.connect(ViewHelpers.connectImageView(icon1, cons, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
        // The -2 margin is in raw pixels and is not scaled by maxRatio.
        cons.connect(coinsLabel.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, -2)
        cons.connect(coinsLabel.id, ConstraintSet.LEFT, icon1.id, ConstraintSet.RIGHT, dpToPxS(2, maxRatio))

        // The percentage pair starts 48 scaled dp from the left edge, so the coin pair must fit in
        // that width; with showCoins off the offset is 0 and it takes the hidden coin pair's
        // place.
        cons.connect(ViewHelpers.connectImageView(icon2, cons, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, dpToPxS(if(showCoins) 48 else 0, maxRatio))
        cons.connect(goodPctLabel.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, -2)
        cons.connect(goodPctLabel.id, ConstraintSet.LEFT, icon2.id, ConstraintSet.RIGHT, dpToPxS(2, maxRatio))

        cons.applyTo(this)

        // All pairs start dimmed until update supplies values.
        icon1.alpha = 0.25f
        coinsLabel.alpha = 0.25f
        icon2.alpha = 0.25f
        goodPctLabel.alpha = 0.25f
    }

    fun update(trustInfo: List<Double?>?){
        // Index 1 holds the coins and index 2 the good fraction. A null list or a null entry shows
        // "-", while a non-null list needs at least three elements or get throws.
        val coins = trustInfo?.get(1)
        if(coins == null) {
            coinsLabel.text = "-"
            icon1.alpha = lowAlpha
            coinsLabel.alpha = lowAlpha
        } else {
            // Amounts above 99 are capped, so 150.0 shows "99+" and 99.0 is still formatted with
            // one decimal.
            if(coins <= 99){
                coinsLabel.text = coins.xDecimalStr(1)
            } else {
                coinsLabel.text = "99+"
            }
            icon1.alpha = 1f
            coinsLabel.alpha = 1f
        }

        val goodPart = trustInfo?.get(2)
        if(goodPart == null){
            goodPctLabel.text = "-"
            icon2.alpha = lowAlpha
            goodPctLabel.alpha = lowAlpha
            if(showAlertColor){
                // Resetting to grayDeep here stops a green tint from an earlier call from staying
                // on a missing value.
                icon2.imageTintList = ColorStateList.valueOf(ZLColor.grayDeep)
                goodPctLabel.setTextColor(ZLColor.grayDeep)
            }

        } else {
            // goodPart is a fraction, so 0.9 becomes 90.0 before formatting and gets a "%" suffix.
            goodPctLabel.text = (100*goodPart).xDecimalStr(1) + "%"
            icon2.alpha = 1f
            goodPctLabel.alpha = 1f

            if(showAlertColor){
                // The threshold is strict: 0.84 gets alertColor and 0.85 gets greenSoft.
                if(goodPart < 0.85){
                    icon2.imageTintList = ColorStateList.valueOf(alertColor)
                    goodPctLabel.setTextColor(alertColor)
                } else {
                    icon2.imageTintList = ColorStateList.valueOf(ZLColor.greenSoft)
                    goodPctLabel.setTextColor(ZLColor.greenSoft)
                }
            }
        }
    }

    /**
     * The coin pair is always retinted. The percentage pair is retinted only when showAlertColor
     * is off, because otherwise update sets its colour.
     */
    fun updateDefaultColor(newColor: Int) {
        defaultColor = newColor
        icon1.imageTintList = ColorStateList.valueOf(newColor)
        coinsLabel.setTextColor(defaultColor)
        if(!showAlertColor){
            icon2.imageTintList = ColorStateList.valueOf(defaultColor)
            goodPctLabel.setTextColor(defaultColor)
        }
    }

}
