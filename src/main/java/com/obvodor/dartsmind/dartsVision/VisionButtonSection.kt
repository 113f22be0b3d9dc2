/*
 * Builds a fixed-width bar with two buttons for the darts vision screen and passes taps to
 * callbacks that the owner assigns after construction. Labels depend on the player count and the
 * app language. Every tap on the next button may first fire onNeedShowTip, gated by a companion
 * flag backed by a shared-preference counter. In Internet mode the previous button is disabled and
 * greyed out.
 */
package com.obvodor.dartsmind.dartsVision

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.edit
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.MyApp
import com.obvodor.dartsmind.appSupport.createRippleDrawable
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.removeAllWhiteSpace
import com.obvodor.dartsmind.gameLogic.logicHelper.GameContext
import com.obvodor.dartsmind.gameLogic.logicHelper.VsType
import com.obvodor.dartsmind.zlSupport.LanguageCode
import com.obvodor.dartsmind.zlSupport.LanguageManager
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.setMainFont

class VisionButtonSection(context: Context, sectionH : Int, gameContext: GameContext) : ConstraintLayout(context) {
    private val nextButton = TextView(context)
    private val prevButton = TextView(context)

    init {

        // The width is fixed at 192dp. The buttons take 88 + 6 + 88 = 182dp, which leaves 10dp
        // free on the right. The height is whatever sectionH the caller passes.
        layoutParams = ConstraintLayout.LayoutParams(192.dpToPxS(), sectionH)

        nextButton.layoutParams = ConstraintLayout.LayoutParams(88.dpToPxS(), 30.dpToPxS())
        // ConstraintSet.connect refers to views by id, so both buttons need a generated id before
        // the constraints are built.
        nextButton.id = View.generateViewId()
        nextButton.background = createRippleDrawable(ZLColor.zoneD, null, 6.dpToPxS())
        nextButton.setMainFont(18f , bold = true)
        nextButton.setPadding(3.dpToPxS(), 1.dpToPxS(), 3.dpToPxS(), 0)
        nextButton.setTextColor(ZLColor.blackSoft)
        nextButton.gravity = Gravity.CENTER

        nextButton.setOnClickListener { onNextClick(it) }

        addView(nextButton)

        // With one player the label names a round, otherwise a player. French puts the noun before
        // the short form. For square languages all whitespace is stripped. For example, one player
        // in a non-French language gives nextShortForm, a space, then round, uppercased.
        val nextButtonTXT = when (gameContext.playerAmount == 1){
            true ->  {
                if (LanguageManager.codeString == LanguageCode.FR.text) {
                    context.getString(R.string.round) + " " + context.getString(R.string.nextShortForm)
                } else {
                    context.getString(R.string.nextShortForm) + " " + context.getString(R.string.round)
                }
            }
            false -> {
                if (LanguageManager.codeString == LanguageCode.FR.text) {
                    context.getString(R.string.player) + " " + context.getString(R.string.nextShortForm)
                } else {
                    context.getString(R.string.nextShortForm) + " " + context.getString(R.string.player)
                }
            }
        }.let { if (LanguageManager.isSquareLanguage) it.removeAllWhiteSpace() else it }

        nextButton.text = nextButtonTXT.uppercase()



        prevButton.layoutParams = ConstraintLayout.LayoutParams(88.dpToPxS() , 30.dpToPxS())
        prevButton.id = View.generateViewId()
        // A disabled view does not dispatch clicks, so in Internet mode onPrevClick never runs
        // even though its listener is set.
        if (gameContext.vsType == VsType.Internet){
            prevButton.isEnabled = false
            prevButton.background = GradientDrawable().apply {
                setColor(ZLColor.graySoft)
                cornerRadius = 6.dpToPxS().toFloat()
            }
            prevButton.alpha = 0.35f
        } else {
            prevButton.background = createRippleDrawable(ZLColor.zoneD, null, 6.dpToPxS())
        }

        prevButton.setMainFont(18f , bold = true)
        prevButton.setPadding(3.dpToPxS(), 1.dpToPxS(), 3.dpToPxS(), 0)
        prevButton.setTextColor(ZLColor.blackSoft)
        prevButton.gravity = Gravity.CENTER
        prevButton.setOnClickListener { onPrevClick(it) }
        addView(prevButton)

        // Uses the same label rule as the next button, with previousShortForm in place of
        // nextShortForm.
        val prevButtonTXT = when (gameContext.playerAmount == 1){
            true -> {
                if (LanguageManager.codeString == LanguageCode.FR.text) {
                    context.getString(R.string.round) + " " + context.getString(R.string.previousShortForm)
                } else {
                    context.getString(R.string.previousShortForm) + " " + context.getString(R.string.round)
                }
            }
            else -> {
                if (LanguageManager.codeString == LanguageCode.FR.text) {
                    context.getString(R.string.player) + " " + context.getString(R.string.previousShortForm)
                } else {
                    context.getString(R.string.previousShortForm) + " " + context.getString(R.string.player)
                }
            }
        }.let { if (LanguageManager.isSquareLanguage) it.removeAllWhiteSpace() else it }

        prevButton.text = prevButtonTXT.uppercase()

        val constraintSet = ConstraintSet()
        // The clone must come after both addView calls so the set includes the two children;
        // applyTo then overwrites their layout constraints.
        constraintSet.clone(this)

        // The parent is referenced as 0, which is ConstraintSet.PARENT_ID. Pinning the top and
        // bottom to the parent centres each 30dp button vertically within sectionH.
        constraintSet.connect(prevButton.id, ConstraintSet.TOP, 0, ConstraintSet.TOP)
        constraintSet.connect(prevButton.id,
            ConstraintSet.BOTTOM, 0, ConstraintSet.BOTTOM)

        constraintSet.connect(prevButton.id,
            ConstraintSet.LEFT, 0, ConstraintSet.LEFT)

        constraintSet.connect(nextButton.id, ConstraintSet.TOP, 0, ConstraintSet.TOP)
        constraintSet.connect(nextButton.id,
            ConstraintSet.BOTTOM, 0, ConstraintSet.BOTTOM)

        // The next button sits 6dp to the right of the previous one, which is itself pinned to the
        // parent's left edge.
        constraintSet.connect(nextButton.id,
            ConstraintSet.LEFT, prevButton.id, ConstraintSet.RIGHT, 6.dpToPxS())

        constraintSet.applyTo(this)

    }



    private fun onPrevClick(it: View){
        onPrevButtonTap()
    }

    /**
     * These callbacks default to no-ops, so taps do nothing until the owner replaces them.
     */
    var onNextButtonTap = {}
    var onPrevButtonTap = {}
    var onNeedShowTip = {}

    companion object {
        /**
         * This is read once, when the companion is initialised, and is shared by all instances. It
         * is true while the stored count is below 2. For example, a count of 0 shows the tip and
         * stores 1, the next launch shows it again and stores 2, and after that it is never shown.
         */
        @SuppressLint("UseKtx")
        var needShowDVSwitchPlayerTip = MyApp.sharedPref.getInt("showDVSwitchPlayerTipAmount", 0) < 2
    }

    private fun onNextClick(it: View) {

        if (needShowDVSwitchPlayerTip) {
            // show the switch player tip and count how often it was shown
            onNeedShowTip()
            // Clearing the flag before saving stops a second tip in this process from any
            // instance, whatever the stored count.
            needShowDVSwitchPlayerTip = false

            @SuppressLint("UseKtx")
            var  showTipAmount = MyApp.sharedPref.getInt("showDVSwitchPlayerTipAmount", 0)
            MyApp.sharedPref.edit {
                // The pre-increment writes the read value plus one.
                putInt("showDVSwitchPlayerTipAmount", ++showTipAmount)
            }
        }

        // This runs on every tap, after the tip callback when the tip was shown.
        onNextButtonTap()
    }

}
