/*
 * Shows a compact three-column stat strip for one player: an X01 average (per dart or per round),
 * a coin count and a good-result percentage, each as a tinted icon with a text label beneath it.
 * The constructor builds and positions all six child views once, with every label starting as "-".
 * update(playerId) fills the labels from the cached X01AvgManager and TrustInfoManager data, and
 * starts a small download when no average is cached yet. updateDefaultColor retints the neutral
 * parts, leaving the percentage column alone whenever showAlertColor lets update colour it by
 * threshold.
 */
package com.obvodor.dartsmind.views

import android.content.Context
import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import cn.leancloud.LCUser
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.TrustInfoManager
import com.obvodor.dartsmind.appSupport.X01AvgManager
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.downloadX01ppdInfo_smallAmount
import com.obvodor.dartsmind.appSupport.xDecimalStr
import com.obvodor.dartsmind.coins.ViewHelpers
import com.obvodor.dartsmind.gameLogic.logicHelper.GameSettings
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.setMainFont
import java.lang.ref.WeakReference

class AvgTrustInfoView(context: Context, private val maxRatio: Float, private val showAlertColor: Boolean = true, smaller: Boolean = false) : ConstraintLayout(context) {
    private val icon1 = ImageView(context)
    private val icon2 = ImageView(context)
    private val icon3 = ImageView(context)
    private val avgLabel = TextView(context)
    private val coinsLabel = TextView(context)
    private val goodPctLabel = TextView(context)

    /**
     * Neutral tint for all icons and labels; updateDefaultColor changes it. Icon3 and goodPctLabel
     * keep it only while showAlertColor is false.
     */
    private var defaultColor: Int = ZLColor.grayDeep
    private val alertGreen = ZLColor.greenSoft
    /**
     * Below-threshold colour for the percentage column, set to the same grayDeep that defaultColor
     * starts with.
     */
    private val alertRed = ZLColor.grayDeep

    init {
        // Fixed 80 x 28 dp box, scaled through dpToPxS by maxRatio, as are all the sizes and
        // margins below.
        layoutParams = LayoutParams(dpToPxS(80, maxRatio), dpToPxS(28, maxRatio))
        id = View.generateViewId()
        
        val imageWH = dpToPxS(if (smaller) 12 else 14, maxRatio)

        // The average icon is wider than tall, at a 1.328125 width-to-height ratio. For example, a
        // 64 px imageWH gives an 85 x 64 px icon, while icon2 and icon3 stay square.
        icon1.layoutParams = LayoutParams((imageWH * 1.328125f).toInt(), imageWH)
        icon1.id = View.generateViewId()
        icon1.scaleType = ImageView.ScaleType.FIT_XY
        // The icon follows the same GameSettings.usePPD flag that update uses to pick per-dart or
        // per-round values.
        val resId1 = if(GameSettings.usePPD) R.drawable.ppd_icon else R.drawable.ppr_icon
        ViewHelpers.setImageFromResources(context, icon1.resources, resId1, icon1)
        icon1.imageTintList = ColorStateList.valueOf(defaultColor)
        addView(icon1)

        icon2.layoutParams = LayoutParams(imageWH, imageWH)
        icon2.id = View.generateViewId()
        icon2.scaleType = ImageView.ScaleType.FIT_XY
        ViewHelpers.setImageFromResources(context, icon2.resources, R.drawable.trust_coin, icon2)
        icon2.imageTintList = ColorStateList.valueOf(defaultColor)
        addView(icon2)

        icon3.layoutParams = LayoutParams(imageWH, imageWH)
        icon3.id = View.generateViewId()
        icon3.scaleType = ImageView.ScaleType.FIT_XY
        ViewHelpers.setImageFromResources(context, icon3.resources, R.drawable.trust_goodpct, icon3)
        icon3.imageTintList = ColorStateList.valueOf(defaultColor)
        addView(icon3)

        ViewHelpers.setupTextView(ConstraintSet.WRAP_CONTENT, ConstraintSet.WRAP_CONTENT, avgLabel)
        avgLabel.setMainFont(if (smaller) 14f else 16f, maxRatio)
        avgLabel.setTextColor(defaultColor)
        avgLabel.text = "-"
        addView(avgLabel)

        ViewHelpers.setupTextView(ConstraintSet.WRAP_CONTENT, ConstraintSet.WRAP_CONTENT, coinsLabel)
        coinsLabel.setMainFont(if (smaller) 14f else 16f, maxRatio)
        coinsLabel.setTextColor(defaultColor)
        coinsLabel.text = "-"
        addView(coinsLabel)

        ViewHelpers.setupTextView(ConstraintSet.WRAP_CONTENT, ConstraintSet.WRAP_CONTENT, goodPctLabel)
        goodPctLabel.setMainFont(if (smaller) 14f else 16f, maxRatio)
        goodPctLabel.setTextColor(defaultColor)
        goodPctLabel.text = "-"
        addView(goodPctLabel)

        val constraintSet = ConstraintSet()
        constraintSet.clone(this)

        // horizontal center
        constraintSet.connect(ViewHelpers.connectImageView(icon2, constraintSet, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT) // center view
        constraintSet.connect(icon2.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT) // center view

        // Each label hangs below its icon, and its left and right edges are tied to the icon's
        // edges, which centres the wrap-content text under the icon.
        constraintSet.connect(coinsLabel.id, ConstraintSet.TOP, icon2.id, ConstraintSet.BOTTOM) // align img
        constraintSet.connect(coinsLabel.id, ConstraintSet.LEFT, icon2.id, ConstraintSet.LEFT) // align img
        constraintSet.connect(coinsLabel.id, ConstraintSet.RIGHT, icon2.id, ConstraintSet.RIGHT) // align img

        constraintSet.connect(ViewHelpers.connectImageView(icon1, constraintSet, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP), ConstraintSet.RIGHT, icon2.id, ConstraintSet.LEFT, dpToPxS(if (smaller) 10 else 12, maxRatio)) // align end to img
        constraintSet.connect(avgLabel.id, ConstraintSet.TOP, icon1.id, ConstraintSet.BOTTOM) // align img
        constraintSet.connect(avgLabel.id, ConstraintSet.LEFT, icon1.id, ConstraintSet.LEFT) // align img
        constraintSet.connect(avgLabel.id, ConstraintSet.RIGHT, icon1.id, ConstraintSet.RIGHT) // align img

        constraintSet.connect(ViewHelpers.connectImageView(icon3, constraintSet, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP), ConstraintSet.LEFT, icon2.id, ConstraintSet.RIGHT, dpToPxS(if (smaller) 12 else 14, maxRatio)) // align start to img
        constraintSet.connect(goodPctLabel.id, ConstraintSet.TOP, icon3.id, ConstraintSet.BOTTOM) // align img
        constraintSet.connect(goodPctLabel.id, ConstraintSet.LEFT, icon3.id, ConstraintSet.LEFT) // align img
        constraintSet.connect(goodPctLabel.id, ConstraintSet.RIGHT, icon3.id, ConstraintSet.RIGHT) // align img

        constraintSet.applyTo(this)
    }

    /**
     * The placeholder "selfGeneralId" is swapped for the signed-in LeanCloud user's objectId. It
     * stays unchanged when nobody is signed in, and in that case the download below is skipped.
     */
    fun update(playerId: String) {
        val playerIdWithInfo = if (playerId == "selfGeneralId") LCUser.currentUser()?.objectId ?: playerId else playerId

        val ppdData = X01AvgManager.getData(playerIdWithInfo)
        // Index 1 must be positive for the cached average at index 0 to count. Otherwise the entry
        // is treated as having no data.
        if (ppdData != null && ppdData[1] > 0) { // existed X01 avg player
            // The cached value is per dart, and multiplying by 3 gives the per-round figure. For
            // example, 20.5 becomes 61.5 when usePPD is false.
            val ppd_ppr = if (GameSettings.usePPD) ppdData[0] else ppdData[0] * 3
            avgLabel.text = ppd_ppr.xDecimalStr(1)
        }
        else { // temp player or no data synced yet
            avgLabel.text = "-"

            // Placeholder ids are never sent for download.
            if (!listOf("emptyPlayerId", "selfGeneralId").contains(playerIdWithInfo)) {
                // The callback does not use the download's result directly. It re-reads
                // X01AvgManager and repeats the same index 1 check and PPD/PPR conversion before
                // replacing the "-".
                downloadX01ppdInfo_smallAmount(listOf(playerIdWithInfo)) {
                    WeakReference(this).get()?.let { self ->
                        X01AvgManager.getData(playerIdWithInfo)?.let { data ->
                            if (data[1] > 0) { // existed X01 avg data
                                val ppd_ppr = if (GameSettings.usePPD) data[0] else data[0] * 3
                                self.avgLabel.text = ppd_ppr.xDecimalStr(1)
                            }
                        }
                    }
                }
            }
        }

        val trustInfo = TrustInfoManager.getData(playerIdWithInfo)
        // Index 1 of the trust entry is the coin count and index 2 is the good fraction. A missing
        // entry leaves both labels at "-".
        val coins = trustInfo?.get(1)
        if (coins != null) {
            // Counts up to and including 99 are formatted with xDecimalStr(1). Anything larger
            // collapses to the fixed text " 99+" so the narrow column keeps its width.
            if (coins <= 99) {
                coinsLabel.text = coins.xDecimalStr(1)
            }
            else {
                coinsLabel.text = " 99+"
            }
        } else {
            coinsLabel.text = "-"
        }

        val goodPct = trustInfo?.get(2)
        if (goodPct != null) {
            // The value is stored as a fraction and shown as a percentage. For example, 0.9 is
            // multiplied to 90 before formatting and gets a leading space and a trailing "%".
            goodPctLabel.text = (" " + (goodPct * 100).xDecimalStr(1) + "%")

            if (showAlertColor) {
                // Below 0.85 the column turns alertRed, and at 0.85 or above it turns green. For
                // example, 0.84 gives red and 0.85 gives green.
                if (goodPct < 0.85) {
                    icon3.imageTintList = ColorStateList.valueOf(alertRed)
                    goodPctLabel.setTextColor(alertRed)
                } else {
                    icon3.imageTintList = ColorStateList.valueOf(alertGreen)
                    goodPctLabel.setTextColor(alertGreen)
                }
            }
        } else {
            goodPctLabel.text = "-"
            if (showAlertColor) {
                icon3.imageTintList = ColorStateList.valueOf(ZLColor.grayDeep)
                goodPctLabel.setTextColor(ZLColor.grayDeep)
            }
        }
    }

    /**
     * Only the alert-free parts are retinted here, so a later update() call can still override the
     * percentage column when showAlertColor is true.
     */
    fun updateDefaultColor(newColor: Int) {
        defaultColor = newColor

        icon1.imageTintList = ColorStateList.valueOf(defaultColor)
        avgLabel.setTextColor(defaultColor)
        icon2.imageTintList = ColorStateList.valueOf(defaultColor)
        coinsLabel.setTextColor(defaultColor)
        if (!showAlertColor) {
            icon3.imageTintList = ColorStateList.valueOf(defaultColor)
            goodPctLabel.setTextColor(defaultColor)
        }
    }

}
