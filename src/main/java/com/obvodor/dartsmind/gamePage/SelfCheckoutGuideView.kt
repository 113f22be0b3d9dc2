/*
 * Shows a checkout suggestion for the self user's current score in a dark rounded box. A caption
 * takes the left third, the suggestion fills the rest, and a small triangle above the box points
 * at the self user's column. update decides visibility from game type, account tier and the
 * per-game setting, looks the score up in the out-mode's checkout table, and then moves the
 * triangle through setTriangleIndicatorConstraints. That method caches the column in
 * currentIndicatorPositionFlag and rebuilds constraints only when the column changes.
 */
package com.obvodor.dartsmind.gamePage

import android.content.Context
import android.content.res.ColorStateList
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
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.getPlayerTypeById
import com.obvodor.dartsmind.appSupport.navRatio
import com.obvodor.dartsmind.appSupport.withAlpha
import com.obvodor.dartsmind.coins.ViewHelpers
import com.obvodor.dartsmind.gameLogic.logicHelper.DartScorePossibility
import com.obvodor.dartsmind.gameLogic.logicHelper.GameContext
import com.obvodor.dartsmind.gameLogic.logicHelper.GameSettings
import com.obvodor.dartsmind.gameLogic.logicHelper.GameType
import com.obvodor.dartsmind.gameLogic.logicHelper.PlayerType
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.setMainFont
import java.util.Locale

class SelfCheckoutGuideView(context: Context, gameContext: GameContext): ConstraintLayout(context) {
    /**
     * 1-based column of the self user as last laid out; 0 means the triangle has not been placed.
     */
    private var currentIndicatorPositionFlag: Int = 0
    private val box = ConstraintLayout(context).also {
        it.layoutParams = ConstraintLayout.LayoutParams(-1, -1)
        it.id = View.generateViewId()
        val clearShape = GradientDrawable().apply {
            setColor(ZLColor.blackSoft)
            cornerRadius = dpToPxS(6).toFloat()
        }
        it.background = clearShape
        // Clipping is off here and on this view because the triangle is anchored above the box's
        // top edge, outside its bounds.
        it.clipChildren = false
        it.clipToOutline = false
        addView(it)
    }
    private val checkoutGuideLabel = TextView(context)
    private val triangleIndicator = ImageView(context)
    init {
        clipChildren = false
        clipToOutline = false

        val titleLabel = TextView(context).also {
            // Width 0 with height -1 (MATCH_PARENT); the percent width set below sizes it to 33%
            // of the box.
            ViewHelpers.setupTextView(0, -1, it)
            it.apply {
                setMainFont(20f, bold = true)
                setTextColor(Color.WHITE.withAlpha(0.5f))
                gravity = Gravity.CENTER
                text = context.getString(R.string.checkoutGuide).uppercase()
                maxLines = 1
                box.addView(this)
            }
        }

        checkoutGuideLabel.also {
            // Width 0 makes the label span from the caption's right edge to the box's right edge.
            it.layoutParams = ConstraintLayout.LayoutParams(0, -1)
            it.id = View.generateViewId()
            it.setMainFont(38f, bold = true)
            it.setTextColor(Color.WHITE)
            it.gravity = Gravity.CENTER
            // Sample text shown until update sets a real guide.
            it.text = "T-20, T-20, D-20"
            it.maxLines = 1
            it.setPadding(0, dpToPxS(2), 0, 0)
            box.addView(it)
        }

        triangleIndicator.also {
            // The triangle is twice as wide as it is tall, both sizes derived from 10 dp scaled by
            // navRatio.
            val layoutParams = ConstraintLayout.LayoutParams(dpToPxS(10, navRatio) * 2, dpToPxS(10, navRatio))
            ViewHelpers.setImageFromResources(context, ViewHelpers.applyImageLayoutParams(it, layoutParams), R.drawable.ic_triangle_up, it)
            it.scaleType = ImageView.ScaleType.FIT_XY
            it.imageTintList = ColorStateList.valueOf(ZLColor.blackSoft)
            box.addView(it)
        }

        ConstraintSet().apply {
            clone(box)
            constrainPercentWidth(
                ViewHelpers.connectTextView(titleLabel, this, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT),
                0.33f
            )
            connect(checkoutGuideLabel.id, ConstraintSet.LEFT, titleLabel.id, ConstraintSet.RIGHT)
            connect(checkoutGuideLabel.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
            applyTo(box)
        }
        setTriangleIndicatorConstraints(gameContext)
    }
    private fun setTriangleIndicatorConstraints(gameContext: GameContext) {
        // indexOfFirst gives -1 when no player is the self user, making newIndicatorIndex 0; that
        // equals the initial flag, so a view built without a self user does not place the
        // triangle.
        val playerIndex = gameContext.playerIds.indexOfFirst { getPlayerTypeById(it) == PlayerType.SelfUser }
        val newIndicatorIndex = playerIndex + 1
        if (currentIndicatorPositionFlag != newIndicatorIndex) {
            currentIndicatorPositionFlag = newIndicatorIndex
            ConstraintSet().apply {
                clone(this@SelfCheckoutGuideView.box)
                // Cleared in a separate pass so no earlier anchor or bias carries into the new
                // placement.
                clear(triangleIndicator.id)
                applyTo(this@SelfCheckoutGuideView.box)
            }
            ConstraintSet().apply {
                clone(this@SelfCheckoutGuideView.box)
                // Tying the bottom to the box's top puts the triangle just above the box.
                connect(triangleIndicator.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                connect(triangleIndicator.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
                // Left and right anchors are both needed for the bias below; (2i-1)/(2n) is the
                // middle of column i of n equal columns, scaled by 1.01, e.g. 4 players with the
                // self user second gives 3/8 * 1.01 ≈ 0.379.
                connect(triangleIndicator.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
                // place the triangle above the center of the self user's column
                setHorizontalBias(triangleIndicator.id, (newIndicatorIndex * 2 - 1).toFloat() / (gameContext.playerAmount * 2) * 1.01f)
                applyTo(this@SelfCheckoutGuideView.box)
            }
        }
    }
    fun update(gameContext: GameContext) {
        // Comparing with == true also rejects a null setting.
        if (
            GameType.canCheckoutTypes.contains(gameContext.gameName)
            && AppVars.isProAccount
            && GameSettings.getIsShowCheckoutGuide(gameContext.gameName) == true
        ) {
            val playerIndex = gameContext.playerIds.indexOfFirst { getPlayerTypeById(it) == PlayerType.SelfUser }
            // With no self user or no out mode, visibility is left as it was, but the triangle is
            // still re-placed below.
            if (playerIndex >= 0 && gameContext.outMode != null) {
                // scores is indexed by the self user's position; a score missing from the table
                // hides the view.
                val cgText = DartScorePossibility.checkoutGuideDict(gameContext.outMode!!)[gameContext.scores[playerIndex]]
                if (cgText == null) {
                    visibility = INVISIBLE
                }
                else {
                    visibility = VISIBLE
                    // Only the first |-separated option is shown, with two spaces after each
                    // comma, e.g. "a,b|c" becomes "a,  b".
                    val labels = cgText.split("|")
                    val text = labels.first().replace(",", ",  ")
                    ViewHelpers.setUpperCaseText(text, Locale.ROOT, "toUpperCase(...)", checkoutGuideLabel)
                }
            }
            setTriangleIndicatorConstraints(gameContext)
        }
        else {
            visibility = INVISIBLE
        }
    }
}
