/*
 * Builds a touch keypad that collects one number for a whole darts round, lays its sections out
 * differently for landscape and portrait, and passes the finished entry to the delegate's game
 * logic. Digits, shortcut scores and the clear key all edit the text of the submit button's score
 * view. Each handler then copies that text, its alpha and the chosen checkout index into the
 * model, checks for errors, and refreshes the checkout-chance section and the realtime deduct
 * view. In remaining mode the typed number is what the player has left, so every consumer derives
 * the scored amount as current score minus typed value. Game-logic signals arrive through update,
 * which resets or keeps the model and then redraws the button from it, while an
 * isVirtualBoardActive flag locks all input while a submission settles.
 */
package com.obvodor.dartsmind.virtualBoard

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.IntentActionName
import com.obvodor.dartsmind.appSupport.createRippleDrawable
import com.obvodor.dartsmind.appSupport.darker
import com.obvodor.dartsmind.appSupport.delay
import com.obvodor.dartsmind.appSupport.dpToPx
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.getStringFromInfo
import com.obvodor.dartsmind.appSupport.howManyTimesToReduceToZero
import com.obvodor.dartsmind.appSupport.playSound
import com.obvodor.dartsmind.appSupport.zlPrint
import com.obvodor.dartsmind.gameLogic.CanCheckoutInterface
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.GameSettings
import com.obvodor.dartsmind.gameLogic.logicHelper.GameType
import com.obvodor.dartsmind.gameLogic.logicHelper.InMode
import com.obvodor.dartsmind.gameLogic.logicHelper.InputScoreInfo
import com.obvodor.dartsmind.gameLogic.logicHelper.LogicSignal
import com.obvodor.dartsmind.gameLogic.logicHelper.OutMode
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlag
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo
import com.obvodor.dartsmind.zlSupport.CheckableStyle
import com.obvodor.dartsmind.zlSupport.LanguageManager
import com.obvodor.dartsmind.zlSupport.ZLCheckableButton
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.ZLDevice
import com.obvodor.dartsmind.zlSupport.setFixedFontSize
import com.obvodor.dartsmind.zlSupport.setMainFont

/**
 * Most methods unwrap delegate with !!, so delegate must be set and its target alive before any
 * input or update arrives, or they throw. model is the single record of the score text, its alpha,
 * the error text, the user's checkout choice and the mode. updateSubmitScoreButtonAppearance
 * redraws the button from it.
 */
class VirtualBoardInputWholeRound(
    context: Context,
    playerAmount: Int,
    gameName: GameName,
    val model: VirtualBoardInputWholeRoundModel) : VirtualBoard(context) {

    /**
     * Created with the model's mode so the button and the model start in the same mode.
     */
    private val submitScoreButton: SubmitScoreButton = SubmitScoreButton(context, gameName, model.isRemainingMode)
    /**
     * Assigned in init; it lives in section 5 in landscape and in the keypad section in portrait.
     */
    private val clearButton: ZoneButton
    /**
     * Holds the most-used scores in settings order, followed by the bust label when the game can
     * check out; the numeric-only filter in the toggle lambda and updateShortcutScores rely on
     * that order.
     */
    private val shortcutScoreButtons = mutableListOf<TextView>()
    /**
     * Infinite wiggle on the clear icon, started by showErrorMessage and cancelled by
     * removeErrorMessage and stopAnimation.
     */
    private var clearButtonAnimator: ObjectAnimator? = null
    /**
     * Checked first by every input handler; stopVirtualBoardShortly clears it and restores it
     * after a delay, so taps and keys during that window are ignored.
     */
    private var isVirtualBoardActive = true
    /**
     * Only created for x01 games and Practice170; it stays null otherwise, so the toggle call in
     * update does nothing.
     */
    private var remainingModeButton: ZLCheckableButton? = null

    init {
        // Focusable so that, after requestFocus on attach, the board receives hardware key events
        // in onKeyUp.
        isFocusable = true
        this.id = generateViewId()

        // Landscape gets a fifth section that holds the clear button
        val numberOfSections = if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) 5 else 4

        // Tags run from section1 upward; the second section gets the zoneS colour and later holds
        // the shortcut buttons.
        for (i in 0 until numberOfSections) {
            ConstraintLayout(context).apply {
                // Zero width and height let the constraint set below decide each section's size.
                layoutParams = LayoutParams(0, 0)
                this.id = generateViewId()
                this.tag = "section${i+1}"
                if (i == 1) {
                    this.setBackgroundColor(ZLColor.zoneS)
                }
                else {
                    this.setBackgroundColor(ZLColor.blackSoftWarm)
                }
                this@VirtualBoardInputWholeRound.addView(this)
            }
        }

        // Cloning after all sections are added lets the set reference their generated ids.
        val convertedCurrentVirtualBoardConstraintSet = ConstraintSet()
        convertedCurrentVirtualBoardConstraintSet.clone(this@VirtualBoardInputWholeRound)
        // Landscape puts a thin column (section 4) on the left, the keypad over the shortcuts in
        // the middle, and the clear button over submit on the right. Horizontal weights 0.125,
        // 0.625 and 0.25 give 1/8, 5/8 and 1/4 of the width. Vertical weights of 2.8 to 1 in the
        // middle and 1 to 2.8 on the right put the keypad and the submit button in the taller
        // cells.
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            convertedCurrentVirtualBoardConstraintSet.connect(section(4).id, ConstraintSet.TOP, this@VirtualBoardInputWholeRound.id, ConstraintSet.TOP)
            convertedCurrentVirtualBoardConstraintSet.connect(section(4).id, ConstraintSet.BOTTOM, this@VirtualBoardInputWholeRound.id, ConstraintSet.BOTTOM)
            convertedCurrentVirtualBoardConstraintSet.connect(section(4).id, ConstraintSet.LEFT, this@VirtualBoardInputWholeRound.id, ConstraintSet.LEFT)
            convertedCurrentVirtualBoardConstraintSet.connect(section(4).id, ConstraintSet.RIGHT, section(1).id, ConstraintSet.LEFT)

            convertedCurrentVirtualBoardConstraintSet.connect(section(1).id, ConstraintSet.TOP, this@VirtualBoardInputWholeRound.id, ConstraintSet.TOP)
            convertedCurrentVirtualBoardConstraintSet.connect(section(1).id, ConstraintSet.LEFT, section(4).id, ConstraintSet.RIGHT)
            convertedCurrentVirtualBoardConstraintSet.connect(section(1).id, ConstraintSet.RIGHT, section(5).id, ConstraintSet.LEFT)
            convertedCurrentVirtualBoardConstraintSet.connect(section(1).id, ConstraintSet.BOTTOM, section(2).id, ConstraintSet.TOP)
            convertedCurrentVirtualBoardConstraintSet.connect(section(2).id, ConstraintSet.TOP, section(1).id, ConstraintSet.BOTTOM)
            convertedCurrentVirtualBoardConstraintSet.connect(section(2).id, ConstraintSet.LEFT, section(1).id, ConstraintSet.LEFT)
            convertedCurrentVirtualBoardConstraintSet.connect(section(2).id, ConstraintSet.RIGHT, section(1).id, ConstraintSet.RIGHT)
            convertedCurrentVirtualBoardConstraintSet.connect(section(2).id, ConstraintSet.BOTTOM, this@VirtualBoardInputWholeRound.id, ConstraintSet.BOTTOM)

            convertedCurrentVirtualBoardConstraintSet.connect(section(5).id, ConstraintSet.TOP, this@VirtualBoardInputWholeRound.id, ConstraintSet.TOP)
            convertedCurrentVirtualBoardConstraintSet.connect(section(5).id, ConstraintSet.LEFT, section(1).id, ConstraintSet.RIGHT)
            convertedCurrentVirtualBoardConstraintSet.connect(section(5).id, ConstraintSet.RIGHT, this@VirtualBoardInputWholeRound.id, ConstraintSet.RIGHT)
            convertedCurrentVirtualBoardConstraintSet.connect(section(5).id, ConstraintSet.BOTTOM, section(3).id, ConstraintSet.TOP)
            convertedCurrentVirtualBoardConstraintSet.connect(section(3).id, ConstraintSet.TOP, section(5).id, ConstraintSet.BOTTOM)
            convertedCurrentVirtualBoardConstraintSet.connect(section(3).id, ConstraintSet.LEFT, section(5).id, ConstraintSet.LEFT)
            convertedCurrentVirtualBoardConstraintSet.connect(section(3).id, ConstraintSet.RIGHT, section(5).id, ConstraintSet.RIGHT)
            convertedCurrentVirtualBoardConstraintSet.connect(section(3).id, ConstraintSet.BOTTOM, this@VirtualBoardInputWholeRound.id, ConstraintSet.BOTTOM)

            convertedCurrentVirtualBoardConstraintSet.setVerticalWeight(section(1).id, 2.8f)
            convertedCurrentVirtualBoardConstraintSet.setVerticalWeight(section(2).id, 1f)
            convertedCurrentVirtualBoardConstraintSet.setVerticalWeight(section(5).id, 1f)
            convertedCurrentVirtualBoardConstraintSet.setVerticalWeight(section(3).id, 2.8f)
            convertedCurrentVirtualBoardConstraintSet.setHorizontalWeight(section(4).id, 0.125f)
            convertedCurrentVirtualBoardConstraintSet.setHorizontalWeight(section(5).id, 0.25f)
            convertedCurrentVirtualBoardConstraintSet.setHorizontalWeight(section(1).id, 0.625f)
        }
        else {
            // Portrait puts the shortcuts over section 4 in a left column a quarter wide (weights
            // 1 to 3), with the keypad over submit on the right. The keypad's bottom is tied to
            // the shortcut column's bottom, so both fill the top two thirds set by the 4 to 2
            // vertical weights.
            convertedCurrentVirtualBoardConstraintSet.connect(section(2).id, ConstraintSet.TOP, this@VirtualBoardInputWholeRound.id, ConstraintSet.TOP)
            convertedCurrentVirtualBoardConstraintSet.connect(section(2).id, ConstraintSet.LEFT, this@VirtualBoardInputWholeRound.id, ConstraintSet.LEFT)
            convertedCurrentVirtualBoardConstraintSet.connect(section(2).id, ConstraintSet.BOTTOM, section(4).id, ConstraintSet.TOP)
            convertedCurrentVirtualBoardConstraintSet.connect(section(2).id, ConstraintSet.RIGHT, section(1).id, ConstraintSet.LEFT)

            convertedCurrentVirtualBoardConstraintSet.connect(section(1).id, ConstraintSet.TOP, this@VirtualBoardInputWholeRound.id, ConstraintSet.TOP)
            convertedCurrentVirtualBoardConstraintSet.connect(section(1).id, ConstraintSet.LEFT, section(2).id, ConstraintSet.RIGHT)
            convertedCurrentVirtualBoardConstraintSet.connect(section(1).id, ConstraintSet.BOTTOM, section(2).id, ConstraintSet.BOTTOM)
            convertedCurrentVirtualBoardConstraintSet.connect(section(1).id, ConstraintSet.RIGHT, this@VirtualBoardInputWholeRound.id, ConstraintSet.RIGHT)

            convertedCurrentVirtualBoardConstraintSet.connect(section(4).id, ConstraintSet.TOP, section(2).id, ConstraintSet.BOTTOM)
            convertedCurrentVirtualBoardConstraintSet.connect(section(4).id, ConstraintSet.LEFT, section(2).id, ConstraintSet.LEFT)
            convertedCurrentVirtualBoardConstraintSet.connect(section(4).id, ConstraintSet.BOTTOM, this@VirtualBoardInputWholeRound.id, ConstraintSet.BOTTOM)
            convertedCurrentVirtualBoardConstraintSet.connect(section(4).id, ConstraintSet.RIGHT, section(2).id, ConstraintSet.RIGHT)

            convertedCurrentVirtualBoardConstraintSet.connect(section(3).id, ConstraintSet.TOP, section(1).id, ConstraintSet.BOTTOM)
            convertedCurrentVirtualBoardConstraintSet.connect(section(3).id, ConstraintSet.LEFT, section(1).id, ConstraintSet.LEFT)
            convertedCurrentVirtualBoardConstraintSet.connect(section(3).id, ConstraintSet.BOTTOM, this@VirtualBoardInputWholeRound.id, ConstraintSet.BOTTOM)
            convertedCurrentVirtualBoardConstraintSet.connect(section(3).id, ConstraintSet.RIGHT, section(1).id, ConstraintSet.RIGHT)

            convertedCurrentVirtualBoardConstraintSet.setVerticalWeight(section(2).id, 4f)
            convertedCurrentVirtualBoardConstraintSet.setVerticalWeight(section(4).id, 2f)

            convertedCurrentVirtualBoardConstraintSet.setHorizontalWeight(section(2).id, 1f)
            convertedCurrentVirtualBoardConstraintSet.setHorizontalWeight(section(1).id, 3f)
        }

        convertedCurrentVirtualBoardConstraintSet.applyTo(this@VirtualBoardInputWholeRound)

        // One pixel of padding on the side facing the keypad or the shortcuts leaves the section's
        // own background showing as a divider line.
        val section4 = section(4)
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            section4.setPadding(0,0,1,0)
        }
        else {
            section4.setPadding(0,1,0,0)
        }

        // Remaining mode applies only to x01 games and Practice170; other games get no
        // remaining-mode button.
        val needRemainingMode = GameType.x01Types.contains(gameName) || gameName == GameName.Practice170

        val backToPreviousPlayerButton = createPreviousPlayerButton(context, playerAmount)
        // Width -1 is MATCH_PARENT; height 0 lets the constraint set size it.
        backToPreviousPlayerButton.layoutParams = LayoutParams(-1, 0)
        backToPreviousPlayerButton.setOnClickListener {
            backToPreviousPlayerTapped()
        }
        section4.addView(backToPreviousPlayerButton)

        val convertedPreviousPlayerButtonConstraintSet = ConstraintSet()
        convertedPreviousPlayerButtonConstraintSet.clone(section4)
        convertedPreviousPlayerButtonConstraintSet.connect(backToPreviousPlayerButton.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
        // Without the remaining-mode button, the back button spans section 4 from top to bottom.
        // With it, the back button takes a fixed share of the height and the mode button fills the
        // space below.
        if (!needRemainingMode) {
            convertedPreviousPlayerButtonConstraintSet.connect(backToPreviousPlayerButton.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
        }
        else {
            if (ZLDevice.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                convertedPreviousPlayerButtonConstraintSet.constrainPercentHeight(backToPreviousPlayerButton.id, 0.7361316f)
            }
            else {
                convertedPreviousPlayerButtonConstraintSet.constrainPercentHeight(backToPreviousPlayerButton.id, 0.68f)
            }
        }
        convertedPreviousPlayerButtonConstraintSet.applyTo(section4)

        if (needRemainingMode) {
            // Unchecked, it shows a slightly darkened zoneS tint; checked, it shows blackSoft.
            remainingModeButton = ZLCheckableButton(
                context = context,
                maxRatio = 0f,
                style = CheckableStyle.LeftCornerCheck,
                uncheckedTintColor = ZLColor.zoneS.darker(0.18f),
                checkedTintColor = ZLColor.blackSoft
            )
            remainingModeButton!!.layoutParams = LayoutParams(0, 0)
            remainingModeButton!!.id = generateViewId()
            remainingModeButton!!.bgColor = ZLColor.zoneS.darker()
            remainingModeButton!!.rippleColor = ZLColor.grayRipple_deep
            remainingModeButton!!.buttonText = context.getString(R.string.remainingMode).uppercase()
            remainingModeButton!!.textView.setTextColor(ZLColor.blackSoft)

            // A single-word label, or a language flagged as square, gets one line at size 18. A
            // label with spaces gets size 16 on up to two lines so it can wrap.
            val remainingModeTranslatedString = context.getString(R.string.remainingMode)
            val stringParts = remainingModeTranslatedString.split(" ")
            val isOnePartOnly = stringParts.size == 1

            if (LanguageManager.isSquareLanguage || isOnePartOnly) {
                remainingModeButton!!.textView.setMainFont(18f, 0f, true)
                remainingModeButton!!.textView.maxLines = 1
            }
            else {
                remainingModeButton!!.textView.setMainFont(16f, 0f, true)
                remainingModeButton!!.textView.maxLines = 2
            }

            // Restores the mode kept in the model, so a recreated board starts in the same state.
            remainingModeButton!!.isChecked = model.isRemainingMode

            // Order matters here. model.reset runs first, then switchMode changes the score view,
            // and the view's resulting alpha is copied back into the model so later redraws match
            // the screen. Errors are then cleared, and the chances and deduct view are recomputed
            // for the new meaning of the displayed number.
            remainingModeButton!!.onToggleLambda = { isChecked ->
                playSound("tap")

                val delegate = delegate!!.get()!!
                val totalScore = delegate.currentPlayer.score

                model.reset(isChecked, totalScore)
                submitScoreButton.switchMode(isChecked, totalScore)
                model.scoreViewAlpha = submitScoreButton.scoreView.alpha

                removeErrorMessage()

                analyseAndUpdateCheckoutChanceSection()
                updateRealtimeDeductView()

                // Fixed shortcut scores make no sense while entering the remaining score
                for (textView in shortcutScoreButtons) {
                    // toIntOrNull skips the bust label, which stays usable. Only numeric shortcuts
                    // are disabled, according to the mode the model holds after the reset above.
                    if (textView.text.toString().toIntOrNull() != null) {
                        textView.isEnabled = !model.isRemainingMode
                        textView.alpha = if (textView.isEnabled) { 1f} else { 0.25f }
                    }
                }
            }

            section4.addView(remainingModeButton!!)

            val convertedRemainingModeButtonConstraintSet = ConstraintSet()
            convertedRemainingModeButtonConstraintSet.clone(section4)
            // The mode button sits under the back button with a 1-pixel gap, matches its
            // horizontal bounds and runs to the bottom of section 4.
            convertedRemainingModeButtonConstraintSet.connect(remainingModeButton!!.id, ConstraintSet.LEFT,
                backToPreviousPlayerButton.id, ConstraintSet.LEFT)
            convertedRemainingModeButtonConstraintSet.connect(remainingModeButton!!.id, ConstraintSet.RIGHT,
                backToPreviousPlayerButton.id, ConstraintSet.RIGHT)
            convertedRemainingModeButtonConstraintSet.connect(remainingModeButton!!.id, ConstraintSet.TOP,
                backToPreviousPlayerButton.id, ConstraintSet.BOTTOM, 1)
            convertedRemainingModeButtonConstraintSet.connect(remainingModeButton!!.id, ConstraintSet.BOTTOM,
                ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            convertedRemainingModeButtonConstraintSet.applyTo(section4)
        }

        val section1 = section(1)
        val zoneButtons = mutableListOf<ZoneButton>()

        // Landscape uses two rows, 1 to 5 then 6 to 0. Portrait uses a phone-style grid of 7-8-9,
        // 4-5-6 and 1-2-3, with 0 alone below. The grid code below indexes exactly ten buttons, so
        // this list must keep ten labels.
        val desiredLabels = if (ZLDevice.orientation == Configuration.ORIENTATION_LANDSCAPE)
            listOf(1,2,3,4,5,6,7,8,9,0)
        else
            listOf(7,8,9,4,5,6,1,2,3,0)

        desiredLabels.forEach { i ->
            val label = i.toString()

            val zoneButton = ZoneButton(context, ZoneAppearance.MainTextOnly)
            zoneButton.layoutParams = LayoutParams(0, 0)

            zoneButton.mainTextView!!.setFixedFontSize(43f)
            zoneButton.mainTextView!!.text = label
            // numberInput appends the label string, not the index.
            zoneButton.setOnClickListener {
                numberInput(label)
            }
            zoneButtons.add(zoneButton)
            section1.addView(zoneButton)
        }

        clearButton = ZoneButton(context, ZoneAppearance.ImageOnly)
        clearButton.imageView!!.setImageDrawable(ResourcesCompat.getDrawable(clearButton.resources, R.drawable.delete_number, context.theme))
        clearButton.setOnClickListener {
            clearNumberTapped()
        }

        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape the clear button fills section 5, with 1 pixel of left padding as a
            // divider.
            clearButton.layoutParams = LayoutParams(-1, -1)
            section(5).addView(clearButton)
            section(5).setPadding(1,0,0,0)
        }
        else {
            clearButton.layoutParams = LayoutParams(0, 0)
            section1.addView(clearButton)
        }

        val convertedSection1ConstraintSet = ConstraintSet().apply { clone(section1) }
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Indices 0 to 4 form the top row and 5 to 9 the bottom row. Each row is a horizontal
            // chain with 1-pixel right margins as gaps, and each top button's bottom is tied to
            // the button five places later.
            for (i in 0..zoneButtons.size-1) {
                if (i in 0..4) {
                    convertedSection1ConstraintSet.connect(zoneButtons[i].id, ConstraintSet.TOP, section1.id, ConstraintSet.TOP)
                    if (i == 0) {
                        convertedSection1ConstraintSet.connect(zoneButtons[i].id, ConstraintSet.LEFT, section1.id, ConstraintSet.LEFT)
                    }
                    else {
                        convertedSection1ConstraintSet.connect(zoneButtons[i].id, ConstraintSet.LEFT, zoneButtons[i-1].id, ConstraintSet.RIGHT)
                    }

                    if (i == 4) {
                        convertedSection1ConstraintSet.connect(zoneButtons[i].id, ConstraintSet.RIGHT, section1.id, ConstraintSet.RIGHT)
                    }
                    else {
                        convertedSection1ConstraintSet.connect(zoneButtons[i].id, ConstraintSet.RIGHT, zoneButtons[i+1].id, ConstraintSet.LEFT, 1)
                    }
                    convertedSection1ConstraintSet.connect(zoneButtons[i].id, ConstraintSet.BOTTOM, zoneButtons[i+5].id, ConstraintSet.TOP, 1)
                }
                else if (i in 5..9) {
                    convertedSection1ConstraintSet.connect(zoneButtons[i].id, ConstraintSet.TOP, zoneButtons[i-5].id, ConstraintSet.BOTTOM)
                    if (i == 5) {
                        convertedSection1ConstraintSet.connect(zoneButtons[i].id, ConstraintSet.LEFT, section1.id, ConstraintSet.LEFT)
                    }
                    else {
                        convertedSection1ConstraintSet.connect(zoneButtons[i].id, ConstraintSet.LEFT, zoneButtons[i-1].id, ConstraintSet.RIGHT)
                    }

                    if (i == 9) {
                        convertedSection1ConstraintSet.connect(zoneButtons[i].id, ConstraintSet.RIGHT, section1.id, ConstraintSet.RIGHT)
                    }
                    else {
                        convertedSection1ConstraintSet.connect(zoneButtons[i].id, ConstraintSet.RIGHT, zoneButtons[i+1].id, ConstraintSet.LEFT, 1)
                    }
                    convertedSection1ConstraintSet.connect(zoneButtons[i].id, ConstraintSet.BOTTOM, section1.id, ConstraintSet.BOTTOM, 1)
                }
            }
        }
        else {
            // Indices 0 to 8 form three rows of three. Each button's bottom is tied to the button
            // three places later, and the row of indices 6 to 8 ends on the zero key.
            for (i in 0..zoneButtons.size-1) {
                if (i in 0..2) {
                    convertedSection1ConstraintSet.connect(zoneButtons[i].id, ConstraintSet.TOP, section1.id, ConstraintSet.TOP)
                    if (i == 0) {
                        convertedSection1ConstraintSet.connect(zoneButtons[i].id, ConstraintSet.LEFT, section1.id, ConstraintSet.LEFT, 1)
                    }
                    else {
                        convertedSection1ConstraintSet.connect(zoneButtons[i].id, ConstraintSet.LEFT, zoneButtons[i-1].id, ConstraintSet.RIGHT)
                    }

                    if (i == 2) {
                        convertedSection1ConstraintSet.connect(zoneButtons[i].id, ConstraintSet.RIGHT, section1.id, ConstraintSet.RIGHT)
                    }
                    else {
                        convertedSection1ConstraintSet.connect(zoneButtons[i].id, ConstraintSet.RIGHT, zoneButtons[i+1].id, ConstraintSet.LEFT, 1)
                    }
                    convertedSection1ConstraintSet.connect(zoneButtons[i].id, ConstraintSet.BOTTOM, zoneButtons[i+3].id, ConstraintSet.TOP, 1)
                }
                else if (i in 3..5) {
                    convertedSection1ConstraintSet.connect(zoneButtons[i].id, ConstraintSet.TOP, zoneButtons[i-3].id, ConstraintSet.BOTTOM)
                    if (i == 3) {
                        convertedSection1ConstraintSet.connect(zoneButtons[i].id, ConstraintSet.LEFT, section1.id, ConstraintSet.LEFT, 1)
                    }
                    else {
                        convertedSection1ConstraintSet.connect(zoneButtons[i].id, ConstraintSet.LEFT, zoneButtons[i-1].id, ConstraintSet.RIGHT)
                    }

                    if (i == 5) {
                        convertedSection1ConstraintSet.connect(zoneButtons[i].id, ConstraintSet.RIGHT, section1.id, ConstraintSet.RIGHT)
                    }
                    else {
                        convertedSection1ConstraintSet.connect(zoneButtons[i].id, ConstraintSet.RIGHT, zoneButtons[i+1].id, ConstraintSet.LEFT, 1)
                    }
                    convertedSection1ConstraintSet.connect(zoneButtons[i].id, ConstraintSet.BOTTOM, zoneButtons[i+3].id, ConstraintSet.TOP, 1)
                }
                else if (i in 6..8) {
                    convertedSection1ConstraintSet.connect(zoneButtons[i].id, ConstraintSet.TOP, zoneButtons[i-3].id, ConstraintSet.BOTTOM)
                    if (i == 6) {
                        convertedSection1ConstraintSet.connect(zoneButtons[i].id, ConstraintSet.LEFT, section1.id, ConstraintSet.LEFT, 1)
                    }
                    else {
                        convertedSection1ConstraintSet.connect(zoneButtons[i].id, ConstraintSet.LEFT, zoneButtons[i-1].id, ConstraintSet.RIGHT)
                    }
                    if (i == 8) {
                        convertedSection1ConstraintSet.connect(zoneButtons[i].id, ConstraintSet.RIGHT, section1.id, ConstraintSet.RIGHT)
                    }
                    else {
                        convertedSection1ConstraintSet.connect(zoneButtons[i].id, ConstraintSet.RIGHT, zoneButtons[i+1].id, ConstraintSet.LEFT, 1)
                    }
                    convertedSection1ConstraintSet.connect(zoneButtons[i].id, ConstraintSet.BOTTOM, zoneButtons[9].id, ConstraintSet.TOP, 1)
                }
                else if (i == 9) {
                    // The zero key (index 9) sits under index 6 and shares its left and right
                    // edges, so it is one column wide.
                    convertedSection1ConstraintSet.connect(zoneButtons[i].id, ConstraintSet.TOP, zoneButtons[i-3].id, ConstraintSet.BOTTOM)
                    convertedSection1ConstraintSet.connect(zoneButtons[i].id, ConstraintSet.LEFT, section1.id, ConstraintSet.LEFT, 1)
                    convertedSection1ConstraintSet.connect(zoneButtons[i].id, ConstraintSet.RIGHT, zoneButtons[i-3].id, ConstraintSet.RIGHT)
                    convertedSection1ConstraintSet.connect(zoneButtons[i].id, ConstraintSet.BOTTOM, section1.id, ConstraintSet.BOTTOM)
                }
            }

            // The clear button fills the rest of the bottom row, from the left edge of index 7 to
            // the right edge, making it two columns wide.
            convertedSection1ConstraintSet.connect(clearButton.id, ConstraintSet.TOP, zoneButtons[9].id, ConstraintSet.TOP)
            convertedSection1ConstraintSet.connect(clearButton.id, ConstraintSet.LEFT, zoneButtons[7].id, ConstraintSet.LEFT)
            convertedSection1ConstraintSet.connect(clearButton.id, ConstraintSet.RIGHT, section1.id, ConstraintSet.RIGHT)
            convertedSection1ConstraintSet.connect(clearButton.id, ConstraintSet.BOTTOM, section1.id, ConstraintSet.BOTTOM)
        }

        convertedSection1ConstraintSet.applyTo(section1)

        val section2 = section(2)

        // Only games that can check out get a bust button.
        val isBustButtonNeeded = GameType.canCheckoutTypes.contains(gameName)

        // For example, five most-used scores plus bust give six buttons, with index 5 labelled
        // bust.
        val buttonAmount = GameSettings.mostUsedScoresForInputMode.size + if (isBustButtonNeeded) { 1 } else { 0 }

        for (i in 0..< buttonAmount) {
            TextView(context).apply {
                layoutParams = ViewGroup.LayoutParams(0, 0)
                this.id = generateViewId()
                this.background = createRippleDrawable(ZLColor.zoneD, null, dpToPxS(6), dpToPx(1), ZLColor.zoneStroke)
                setMainFont(28f)
                setPadding(dpToPxS(4), dpToPxS(1), dpToPxS(4), 0)
                setTextColor(ZLColor.blackSoft)
                // The bust label is uppercased here; comparisons elsewhere lowercase both sides,
                // so case does not matter.
                this.text = if (i == buttonAmount - 1 && isBustButtonNeeded) { context.getString(R.string.bust).uppercase() } else { GameSettings.mostUsedScoresForInputMode[i].toString() }
                this.gravity = Gravity.CENTER
                this.setOnClickListener {
                    // Reads the current text at tap time, so labels rewritten by
                    // updateShortcutScores are what get used.
                    mostUsedScoreTapped(this.text.toString())
                }
                shortcutScoreButtons.add(this)
                section2.addView(this)
            }
        }

        val convertedSection2ConstraintSet = ConstraintSet().apply { clone(section2) }
        // Landscape lays the shortcuts out as a horizontal chain with 7 dp margins; portrait
        // stacks them vertically with 6 dp margins.
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            val shortcutButtonMargin = dpToPxS(7)

            for (i in 0..shortcutScoreButtons.size - 1) {
                if (i == 0) {
                    convertedSection2ConstraintSet.connect(shortcutScoreButtons[i].id, ConstraintSet.LEFT, section2.id, ConstraintSet.LEFT, shortcutButtonMargin)
                }
                else {
                    convertedSection2ConstraintSet.connect(shortcutScoreButtons[i].id, ConstraintSet.LEFT, shortcutScoreButtons[i-1].id, ConstraintSet.RIGHT)
                }
                if (i == shortcutScoreButtons.size - 1) {
                    convertedSection2ConstraintSet.connect(shortcutScoreButtons[i].id, ConstraintSet.RIGHT, section2.id, ConstraintSet.RIGHT, shortcutButtonMargin)
                }
                else {
                    convertedSection2ConstraintSet.connect(shortcutScoreButtons[i].id, ConstraintSet.RIGHT, shortcutScoreButtons[i+1].id, ConstraintSet.LEFT, shortcutButtonMargin)
                }

                convertedSection2ConstraintSet.connect(shortcutScoreButtons[i].id, ConstraintSet.TOP, section2.id, ConstraintSet.TOP, shortcutButtonMargin)
                convertedSection2ConstraintSet.connect(shortcutScoreButtons[i].id, ConstraintSet.BOTTOM, section2.id, ConstraintSet.BOTTOM, shortcutButtonMargin)
            }
        }
        else {
            val shortcutButtonMargin = dpToPxS(6)

            for (i in 0..shortcutScoreButtons.size - 1) {
                if (i == 0) {
                    convertedSection2ConstraintSet.connect(shortcutScoreButtons[i].id, ConstraintSet.TOP, section2.id, ConstraintSet.TOP, shortcutButtonMargin)
                }
                else {
                    convertedSection2ConstraintSet.connect(shortcutScoreButtons[i].id, ConstraintSet.TOP, shortcutScoreButtons[i - 1].id, ConstraintSet.BOTTOM)
                }
                if (i == shortcutScoreButtons.size - 1) {
                    convertedSection2ConstraintSet.connect(shortcutScoreButtons[i].id, ConstraintSet.BOTTOM, section2.id, ConstraintSet.BOTTOM, shortcutButtonMargin)
                }
                else {
                    convertedSection2ConstraintSet.connect(shortcutScoreButtons[i].id, ConstraintSet.BOTTOM, shortcutScoreButtons[i + 1].id, ConstraintSet.TOP, shortcutButtonMargin)
                }

                convertedSection2ConstraintSet.connect(shortcutScoreButtons[i].id, ConstraintSet.LEFT, section2.id, ConstraintSet.LEFT, shortcutButtonMargin)
                convertedSection2ConstraintSet.connect(shortcutScoreButtons[i].id, ConstraintSet.RIGHT, section2.id, ConstraintSet.RIGHT, shortcutButtonMargin)
            }
        }

        convertedSection2ConstraintSet.applyTo(section2)

        val section3 = section(3)
        // One pixel of top and left padding keeps a divider line to the neighbouring sections.
        section3.setPadding(1,1,0,0)

        submitScoreButton.setOnClickListener {
            submitScoreButtonTapped()
        }
        section3.addView(submitScoreButton)
    }

    /**
     * Besides the base animations, cancels the clear-icon wiggle and drops the reference, so the
     * next error starts a fresh animator.
     */
    override fun stopAnimation() {
        super.stopAnimation()
        clearButtonAnimator?.cancel()
        clearButtonAnimator = null
    }

    /**
     * Works out the scored amount from the displayed text: in remaining mode it is current score
     * minus typed value, and a non-numeric text such as the bust label counts as 0. In normal mode
     * the text is animated from that amount to 0 and the deduct view is hidden. Input is then
     * locked for 1100 ms on a bust. Otherwise the lock lasts 18 ms for each step that
     * howManyTimesToReduceToZero reports for the amount with factor 4.
     */
    fun animateSubmitScoreButtonWhenInputScoreAccepted(isAcceptedScoreWillBust: Boolean) {
        val delegate = delegate!!.get()!!
        val totalScore = delegate.currentPlayer.score
        val desiredInputScore = submitScoreButton.scoreView.text.toString().toIntOrNull()?.let { inputScore ->
            if (submitScoreButton.isRemainingMode) {
                totalScore - inputScore
            }
            else {
                inputScore
            }
        } ?: 0

        if (!submitScoreButton.isRemainingMode) {
            submitScoreButton.scoreView.text = desiredInputScore.toString()
            submitScoreButton.scoreView.animateText(desiredInputScore, 0)
            submitScoreButton.realtimeDeductView.alpha = 0f
        }
        val length = 1100L
        val extraDelay = if (isAcceptedScoreWillBust) { length.toFloat() }
        else { 18f * howManyTimesToReduceToZero(desiredInputScore.toFloat(), 4f) }

        stopVirtualBoardShortly(extraDelay.toLong())
    }

    /**
     * Also disables the checkout segmented control, so the selection cannot change while the
     * submission settles.
     */
    private fun stopVirtualBoardShortly(extraDelay: Long) {
        zlPrint("stopVirtualBoardShortly: $extraDelay")
        isVirtualBoardActive = false
        submitScoreButton.checkoutChanceSection?.segmentedControl?.disable()
        delay(extraDelay) {
            isVirtualBoardActive = true
            submitScoreButton.checkoutChanceSection?.segmentedControl?.enable()
        }
    }

    /**
     * In remaining mode with a score of 301, a typed 241 submits 60, and a bust-labelled text
     * submits 0 marked as bust by the user. The delegate decides acceptance. An accepted score
     * gets the longer accept lock, while a rejection or a missing delegate gets a 300 ms lock.
     */
    private fun submitScoreButtonTapped() {
        if (!isVirtualBoardActive) {
            return
        }
        val delegate = delegate!!.get()!!
        val totalScore = delegate.currentPlayer.score
        val entry = submitScoreButton.scoreView.text.toString().toIntOrNull()?.let { inputScore ->
            if (submitScoreButton.isRemainingMode) {
                totalScore - inputScore
            }
            else {
                inputScore
            }
        } ?: 0

        // A checkout chance is attached only when the button reports one.
        val inputScore = InputScoreInfo(entry)
        submitScoreButton.getCheckoutChance()?.let {
            inputScore.checkoutChance = it
        }

        // Compares lowercased texts so the uppercased label matches the localized bust string.
        if (submitScoreButton.scoreView.text.toString().lowercase() == context.getString(R.string.bust).lowercase()) {
            inputScore.isMarkedAsBustByUser = true
        }

        zlPrint("submitted inputScore info: ${inputScore.scoreGet}, ${inputScore.checkoutChance}")

        // this.delegate is the field, since the local delegate above shadows it with the unwrapped
        // target.
        val inputScorePreCheckResult = this.delegate?.get()?.submitInputScore(inputScore)
        // A null result, from a missing delegate, falls through to the short lock just like a
        // rejection.
        inputScorePreCheckResult?.let { result ->
            if (result.isAccepted) {
                zlPrint("inputScore accepted")
                animateSubmitScoreButtonWhenInputScoreAccepted(result.isAcceptedScoreWillBust)
                return
            }
            zlPrint("inputScore not accepted")
        }
        stopVirtualBoardShortly(300)
    }

    /**
     * Ignored while input is locked; the delegate handles the actual step back.
     */
    private fun backToPreviousPlayerTapped() {
        if (!isVirtualBoardActive) {
            return
        }
        delegate?.get()?.backToPreviousPlayerTapped()
    }

    /**
     * Appends one digit to the displayed value. A non-numeric text is reset first: to 0 in normal
     * mode, or in remaining mode to the current total faded to 0.25 alpha, which marks it as
     * untouched. After a digit is accepted, the text, alpha and value are stored in the model and
     * the user's checkout choice is cleared, since the chance list depends on the value.
     */
    private fun numberInput(number: String) {
        if (!isVirtualBoardActive) {
            return
        }
        val delegate = delegate!!.get()!!
        val totalScore = delegate.currentPlayer.score

        if ((submitScoreButton.scoreView.text as String).toIntOrNull() == null) {
            if (!submitScoreButton.isRemainingMode) {
                submitScoreButton.scoreView.text = "0"
            }
            else {
                submitScoreButton.scoreView.text = totalScore.toString()
                submitScoreButton.scoreView.alpha = 0.25f
            }
        }

        // By now the text is numeric, so toInt cannot fail.
        var currentInputNumber = (submitScoreButton.scoreView.text as String).toInt()

        if (!submitScoreButton.isRemainingMode) {
            // Digits are refused once the value is 100 or more, so normal-mode input has at most
            // three digits; for example, 99 then 9 gives 999.
            if (currentInputNumber >= 100) {
                playSound("invalid")
                return
            }
            else {
                // Appending to the string and parsing it again drops a leading zero, so 0 then 6
                // gives 6.
                submitScoreButton.scoreView.text = (submitScoreButton.scoreView.text.toString() + number).toInt().toString()
                if (currentInputNumber == 1) {
                    removeErrorMessage()
                }
                currentInputNumber = submitScoreButton.scoreView.text.toString().toInt()
            }
        }
        else {
            // Further digits are refused only when a user-typed value (alpha 1) is above the
            // total, and the check uses the value before the new digit is appended.
            if (currentInputNumber > totalScore && submitScoreButton.scoreView.alpha == 1f) {
                playSound("invalid")
                return
            }
            else {
                // With a total of 301 shown faded, tapping 5 shows 5, and tapping 0 next gives 50,
                // which scores 251.
                val desireInputScore = totalScore - currentInputNumber
                // A faded score view still shows the untouched total, so the first digit replaces it
                if (desireInputScore == 0 && submitScoreButton.scoreView.alpha != 1f) {
                    submitScoreButton.scoreView.text = number
                }
                else {
                    submitScoreButton.scoreView.text = (submitScoreButton.scoreView.text.toString() + number).toInt().toString()
                    if (desireInputScore == 1) {
                        removeErrorMessage()
                    }
                }
            }
            // From here on the value counts as typed by the user.
            submitScoreButton.scoreView.alpha = 1f
            currentInputNumber = submitScoreButton.scoreView.text.toString().toInt()
        }
        playSound("tap")
        model.scoreViewAlpha = submitScoreButton.scoreView.alpha
        model.submitScoreButtonText = currentInputNumber.toString()
        // A new value invalidates any checkout choice the user made for the old one.
        model.userSelectedCheckoutChanceIndex = null

        checkBasicInputNumberError(currentInputNumber, totalScore)
        analyseAndUpdateCheckoutChanceSection()
        updateRealtimeDeductView()
    }

    /**
     * Replaces the whole value with the shortcut's text, bust label included, and marks it as
     * typed. Only numeric, non-negative values go through checkBasicInputNumberError. The bust
     * label skips it, and the chance and deduct refreshes then read it as 0 marked as bust.
     */
    private fun mostUsedScoreTapped(score: String) {
        if (!isVirtualBoardActive) {
            return
        }
        playSound("tap")

        removeErrorMessage()
        submitScoreButton.scoreView.text = score
        submitScoreButton.scoreView.alpha = 1f
        model.scoreViewAlpha = submitScoreButton.scoreView.alpha
        model.submitScoreButtonText = score
        model.userSelectedCheckoutChanceIndex = null

        score.toIntOrNull()?.let { number ->
            if (number >= 0) {
                val delegate = delegate!!.get()!!
                val totalScore = delegate.currentPlayer.score
                checkBasicInputNumberError(number, totalScore)
            }
        }

        analyseAndUpdateCheckoutChanceSection()
        updateRealtimeDeductView()
    }

    /**
     * Works as a backspace. In normal mode, 0 is refused, a single digit becomes 0, and longer
     * values lose their last digit, so 145 becomes 14. In remaining mode, the faded untouched
     * total is refused, a single digit falls back to the faded total, and longer values lose their
     * last digit. A non-numeric text such as the bust label is reset the same way numberInput
     * resets it.
     */
    private fun clearNumberTapped() {
        if (!isVirtualBoardActive) {
            return
        }
        val delegate = delegate!!.get()!!
        val totalScore = delegate.currentPlayer.score

        val v = (submitScoreButton.scoreView.text as String).toIntOrNull()
        if (v != null) {
            if (!submitScoreButton.isRemainingMode) {
                if (v == 0) {
                    playSound("invalid")
                    return
                }
                if (v <= 9) {
                    submitScoreButton.scoreView.text = "0"
                }
                else {
                    submitScoreButton.scoreView.text = (v / 10).toString()
                }
            }
            else {
                // A typed value equal to the total has alpha 1 and can still be cleared; only the
                // untouched faded total is refused.
                if (totalScore - v == 0 && submitScoreButton.scoreView.alpha != 1f) {
                    playSound("invalid")
                    return
                }
                if (v <= 9) {
                    submitScoreButton.scoreView.text = totalScore.toString()
                    submitScoreButton.scoreView.alpha = 0.25f
                }
                else {
                    submitScoreButton.scoreView.text = (v / 10).toString()
                }
            }
        }
        else {
            if (!submitScoreButton.isRemainingMode) {
                submitScoreButton.scoreView.text = "0"
            }
            else {
                submitScoreButton.scoreView.text = totalScore.toString()
                submitScoreButton.scoreView.alpha = 0.25f
            }
        }

        playSound("tap")
        // Every branch above leaves a numeric text, so toInt here cannot fail.
        val currentInputNumber = submitScoreButton.scoreView.text.toString().toInt()
        checkBasicInputNumberError(currentInputNumber, totalScore)
        model.scoreViewAlpha = submitScoreButton.scoreView.alpha
        model.submitScoreButtonText = currentInputNumber.toString()
        model.userSelectedCheckoutChanceIndex = null

        analyseAndUpdateCheckoutChanceSection()
        updateRealtimeDeductView()
    }

    /**
     * The submit button's own check runs first and wins. If it passes, any old error is removed,
     * and for scored amounts of 159 or more the game logic is also asked, with any string it
     * returns shown as the error.
     */
    private fun checkBasicInputNumberError(inputNumber: Int, totalScore: Int) {
        submitScoreButton.checkCurrentInputScore(totalScore)?.let {
            showErrorMessage(errorMessage = it)
            return
        }
        removeErrorMessage()

        // Remaining mode turns the typed value into the scored amount: a total of 301 with 141
        // typed gives 160, which meets the threshold below.
        val desiredInputScore = if (submitScoreButton.isRemainingMode) {
            totalScore - inputNumber
        }
        else {
            inputNumber
        }

        if (desiredInputScore >= 159) {
            delegate?.get()?.askGameLogicToSilentlyCheckInputScore(desiredInputScore)?.let { stringIdInfo ->
                showErrorMessage(getStringFromInfo(context, stringIdInfo))
            }
        }
    }

    /**
     * Setting x to the centred position undoes whatever translation the cancelled wiggle left
     * behind, and the tint returns from red to black_soft.
     */
    private fun removeErrorMessage() {
        model.submitScoreButtonErrorText = null
        submitScoreButton.removeErrorMessageFromButton()

        clearButtonAnimator?.cancel()
        clearButton.imageView!!.x = (clearButton.width - clearButton.imageView!!.width) * 0.5f
        clearButton.imageView!!.imageTintList = ContextCompat.getColorStateList(context, R.color.black_soft)
    }

    /**
     * Hides the section while an error is shown. Otherwise the game logic gets the scored amount
     * and returns a list of chances and a default index; an empty list or an absent delegate hides
     * the section. A choice the user made for the current value overrides the default, and the
     * select lambda stores each new choice in the model so redraws keep it.
     */
    private fun analyseAndUpdateCheckoutChanceSection() {
        if (model.submitScoreButtonErrorText != null) {
            submitScoreButton.hideCheckoutChanceSection()
            return
        }

        val delegate = delegate!!.get()!!
        val totalScore = delegate.currentPlayer.score
        val desiredInputScore = submitScoreButton.scoreView.text.toString().toIntOrNull()?.let { inputScore ->
            if (submitScoreButton.isRemainingMode) {
                totalScore - inputScore
            }
            else {
                inputScore
            }
        } ?: 0
        val inputScore = InputScoreInfo(desiredInputScore)

        // Reads the model's text rather than the score view, so it relies on the handlers having
        // copied the text into the model first.
        if (model.submitScoreButtonText.lowercase() == context.getString(R.string.bust).lowercase()) {
            inputScore.isMarkedAsBustByUser = true
        }

        val possibleCheckoutChances = this.delegate?.get()?.askGameLogicToAnalyseCheckoutChances(inputScore)
        possibleCheckoutChances?.let { pair ->
            if (pair.first.isEmpty()) {
                submitScoreButton.hideCheckoutChanceSection()
            }
            else {
                // pair.second is the game logic's default selection.
                var initiallySelectedIndex = pair.second

                if (model.userSelectedCheckoutChanceIndex != null) {
                    initiallySelectedIndex = model.userSelectedCheckoutChanceIndex!!
                }

                submitScoreButton.showCheckoutChanceSection(
                    chanceArray = pair.first.map { it.toString() },
                    selectedIndex = initiallySelectedIndex)

                submitScoreButton.checkoutChanceSection?.let { checkoutChanceSection ->
                    checkoutChanceSection.segmentedControl?.let { segmentedControl ->
                        segmentedControl.onSelectLambda = {selectedIndex, _ ->
                            model.userSelectedCheckoutChanceIndex = selectedIndex
                        }
                    }
                }
            }
            return
        }
        submitScoreButton.hideCheckoutChanceSection()
    }

    /**
     * Rewrites only the numeric buttons; the bust button after them keeps its label. The settings
     * list must not be longer than it was when the board was built, or the index would run past
     * shortcutScoreButtons.
     */
    private fun updateShortcutScores() {
        for (i in GameSettings.mostUsedScoresForInputMode.indices) {
            shortcutScoreButtons[i].text = GameSettings.mostUsedScoresForInputMode[i].toString()
        }
    }

    /**
     * Non-null only between attach and detach, so registration and unregistration stay paired.
     */
    private var mMessageReceiver: BroadcastReceiver? = null

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        mMessageReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if (intent.action == IntentActionName.ShortcutScoreUpdatedBroadcast.text) {
                    updateShortcutScores()
                }
            }
        }

        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from within this app.
        ContextCompat.registerReceiver(
            context,
            mMessageReceiver,
            IntentFilter(IntentActionName.ShortcutScoreUpdatedBroadcast.text),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )

        // Redraws the button from whatever the model currently holds, then takes focus so hardware
        // keys arrive.
        updateSubmitScoreButtonAppearance(LogicSignal.ArrangeInterface)

        requestFocus()
    }

    /**
     * Unregisters before the base detach, so the receiver does not outlive the view's attachment.
     */
    override fun onDetachedFromWindow() {
        mMessageReceiver?.let {
            context.unregisterReceiver(it)
            mMessageReceiver = null
        }
        super.onDetachedFromWindow()
    }

    /**
     * Presses are handled on key up; returning false leaves key down unhandled here.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        zlPrint("onKeyDown keyCode:  $keyCode")
        return false
    }

    /**
     * Hardware keys mirror the on-screen buttons only while the delegate allows it; otherwise
     * every key is consumed and ignored. Subtracting 7 from the digit key codes gives the digit,
     * so 12 gives 5. Backspace and forward delete clear, space and enter submit, and other keys go
     * to the base class.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        zlPrint("onKeyUp keyCode:  $keyCode")
        if (delegate?.get()?.allowPhysicalKeyboardNow() == true) {
            // KEYCODE_0 .. KEYCODE_9
            if (keyCode in 7..16) {
                numberInput((keyCode-7).toString())
                return true
            }
            else if (keyCode == KeyEvent.KEYCODE_DEL || keyCode == KeyEvent.KEYCODE_FORWARD_DEL) {
                clearNumberTapped()
                return true
            }
            else if (keyCode == KeyEvent.KEYCODE_SPACE || keyCode == KeyEvent.KEYCODE_ENTER) {
                submitScoreButtonTapped()
                return true
            }
            return super.onKeyUp(keyCode, event)
        }
        return true
    }

    /**
     * Lets game logic show an error through the same path as local checks, including the model
     * copy and the wiggle.
     */
    override fun receiveErrorMessage(errorMessage: String) {
        showErrorMessage(errorMessage)
    }

    /**
     * Storing the text in the model lets updateSubmitScoreButtonAppearance show it again after a
     * redraw, and makes analyseAndUpdateCheckoutChanceSection hide the chances. The previous
     * animator is cancelled first, so only one wiggle runs. The icon moves from 0 to 8 dp and
     * back, 360 ms each way, until removeErrorMessage or stopAnimation cancels it.
     */
    private fun showErrorMessage(errorMessage: String) {
        model.submitScoreButtonErrorText = errorMessage
        submitScoreButton.showErrorMessageOnButton(errorMessage)

        clearButton.imageView!!.imageTintList = ColorStateList.valueOf(ZLColor.redSoft)
        clearButtonAnimator?.cancel()

        zlPrint("clearButton.width: ${clearButton.width}")
        zlPrint("imageView.width: ${clearButton.imageView!!.width}")

        val startPos = 0f
        val endPos = startPos + dpToPxS(8)

        // Wiggle the clear button to hint that the input should be corrected
        clearButtonAnimator = ObjectAnimator.ofFloat(clearButton.imageView!!, "translationX", startPos, endPos)
        clearButtonAnimator?.repeatCount = ValueAnimator.INFINITE
        clearButtonAnimator?.repeatMode = ValueAnimator.REVERSE
        clearButtonAnimator?.duration = 360
        clearButtonAnimator?.start()
    }

    /**
     * Keeps the model in step with game-logic signals, then redraws from it. An in-mode flag sets
     * an error text. Most other signals reset the model in its current mode, while
     * ArrangeInterface and InputScorePreCheck keep the typed value.
     */
    override fun update(uiFlagInfoSet: Set<UIFlagInfo>, signal: LogicSignal, extraInfo: Any?) {
        super.update(uiFlagInfoSet, signal, extraInfo)

        val uiFlags = uiFlagInfoSet.map { it.flag }
        val delegate = delegate!!.get()!!
        val totalScore = delegate.currentPlayer.score

        // The last shortcut button is the bust button; it is only usable while a bust is possible
        (this.delegate?.get()?.currentPlayer as? CanCheckoutInterface)?.outMode?.let { outMode ->
            if (signal != LogicSignal.InputScoreAccepted) {
                // The thresholds per out mode are: S below 180, D up to 181, and M up to 181
                // except 180. For example, a D-out player at 182 gets the button disabled, and at
                // 181 enabled. This assumes last() is the bust label.
                if ((outMode == OutMode.S && totalScore < 180) ||
                    (outMode == OutMode.D && totalScore <= 181) ||
                    (outMode == OutMode.M && totalScore <= 181 && totalScore != 180)
                ) {
                    shortcutScoreButtons.last().isEnabled = true
                    shortcutScoreButtons.last().alpha = 1f
                }
                else {
                    shortcutScoreButtons.last().isEnabled = false
                    shortcutScoreButtons.last().alpha = 0.25f
                }
            }
        }

        if (uiFlags.contains(UIFlag.CanNotGetInWith1)) {
            // The flag's info is parsed as an integer InMode value; an absent, non-numeric or
            // unknown value throws.
            val canNotGetInWithOneFlagInfo = uiFlagInfoSet.first { it.flag == UIFlag.CanNotGetInWith1 }
            val needInMode = canNotGetInWithOneFlagInfo.info!!.toInt().let {
                InMode.fromValue(it)!!
            }
            // Only stored here; updateSubmitScoreButtonAppearance at the end of update displays
            // it.
            model.submitScoreButtonErrorText = context.getString(R.string.canNotCheckInWithThisScore, "1", needInMode.fullName().uppercase())
        }
        else {
            if (signal != LogicSignal.ArrangeInterface && signal != LogicSignal.InputScorePreCheck) {
                // The mode passed in is read from the button, so a reset keeps the current mode.
                model.reset(submitScoreButton.isRemainingMode, totalScore)
            }
        }

        // At the start or restart of a leg, remaining mode is flipped back through its button.
        if ((signal == LogicSignal.StartNewLeg || signal == LogicSignal.RestartCurrentLeg)) {
            if (model.isRemainingMode) {
                remainingModeButton?.toggle()
            }
        }

        updateSubmitScoreButtonAppearance(signal)
    }

    /**
     * Re-applies the model's error state first. After a change of player or leg in remaining mode,
     * the score view is faded back to untouched.
     */
    private fun updateSubmitScoreButtonAppearance(signal: LogicSignal) {
        if (model.submitScoreButtonErrorText == null) {
            removeErrorMessage()
        }
        else {
            showErrorMessage(model.submitScoreButtonErrorText!!)
        }

        if ((listOf(LogicSignal.AfterToNextPlayer, LogicSignal.BackToPreviousPlayer,
                LogicSignal.StartNewLeg, LogicSignal.RestartCurrentLeg). contains(signal))) {
            if (submitScoreButton.isRemainingMode) {
                submitScoreButton.scoreView.alpha = 0.25f
                model.scoreViewAlpha = submitScoreButton.scoreView.alpha
            }
        }

        // InputScoreAccepted leaves the score view as
        // animateSubmitScoreButtonWhenInputScoreAccepted set it. For other signals the text comes
        // from the model, and the chances and deduct view are recomputed.
        if (signal != LogicSignal.InputScoreAccepted) {
            submitScoreButton.scoreView.text = model.submitScoreButtonText
            analyseAndUpdateCheckoutChanceSection()
            updateRealtimeDeductView()
        }
    }

    /**
     * The deduct view only applies to players that can check out; for other players it is hidden.
     */
    private fun updateRealtimeDeductView() {
        val delegate = delegate!!.get()!!
        val totalScore = delegate.currentPlayer.score
        val desiredInputScore = submitScoreButton.scoreView.text.toString().toIntOrNull()?.let { inputScore ->
            if (submitScoreButton.isRemainingMode) {
                totalScore - inputScore
            }
            else {
                inputScore
            }
        } ?: 0
        val inputScore = InputScoreInfo(desiredInputScore)

        if (model.submitScoreButtonText.lowercase() == context.getString(R.string.bust).lowercase()) {
            inputScore.isMarkedAsBustByUser = true
        }

        if (delegate.currentPlayer !is CanCheckoutInterface) {
            submitScoreButton.realtimeDeductView.visibility = View.INVISIBLE
            return
        }

        // True only in remaining mode with a faded score view, meaning the shown number is the
        // unchanged total.
        val shouldAnimateRealtimeDeductViewCurrentScore = (submitScoreButton.isRemainingMode && submitScoreButton.scoreView.alpha != 1f)

        submitScoreButton.realtimeDeductView.update(
            playerScore = totalScore,
            inputScoreInfo = inputScore,
            outMode = (delegate.currentPlayer as CanCheckoutInterface).outMode,
            isRemainingMode = submitScoreButton.isRemainingMode,
            isUntouchedInRemainingMode = shouldAnimateRealtimeDeductViewCurrentScore
        )
    }
}
