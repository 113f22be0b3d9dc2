/*
 * A score-entry button for a virtual dartboard, built in code as a ConstraintLayout holding the
 * entered number, a label, an error banner, a RealtimeDeductView and, for x01 and Practice170
 * games only, a checkout-chance selector. isRemainingMode is the shared state: it picks the label
 * text, the deduct view's constraints, how input is validated and what the error display hides.
 * The constructor builds the children and their constraints, and switchMode later changes the
 * mode. checkCurrentInputScore validates scoreView's text and, on failure, calls
 * showErrorMessageOnButton, which disables the button; removeErrorMessageFromButton undoes that.
 * getCheckoutChance reads the selector only while its container is visible.
 */
package com.obvodor.dartsmind.virtualBoard

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.util.StateSet
import android.view.Gravity
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.createRippleDrawable
import com.obvodor.dartsmind.appSupport.dpToPx
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.makeTouchPenetrate
import com.obvodor.dartsmind.appSupport.preventTouchPenetrate
import com.obvodor.dartsmind.gameLogic.logicHelper.DartScorePossibility
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.GameType
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.setMainFont
import com.obvodor.dartsmind.zlSupport.ZLTextView

/**
 * gameName is used only to decide whether the checkout section is created; isRemainingMode sets
 * the starting mode.
 */
class SubmitScoreButton(context: Context, gameName: GameName, isRemainingMode: Boolean) : ConstraintLayout(context) {
    val scoreView: ZLTextView
    private val enterScore: TextView
    var realtimeDeductView: RealtimeDeductView
    private val errorView: TextView
    var isRemainingMode: Boolean
    /**
     * Stays null unless the game is x01 or Practice170. Every later use goes through a safe call,
     * so for other games the checkout methods do nothing.
     */
    private var checkoutChanceSectionContainer: ConstraintLayout? = null
    var checkoutChanceSection: CheckoutChanceSection? = null

    init {
        this.isRemainingMode = isRemainingMode
        realtimeDeductView = RealtimeDeductView(context)
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        id = generateViewId()

        val drawable = StateListDrawable()
        drawable.setEnterFadeDuration(40)
        drawable.setExitFadeDuration(40)

        drawable.addState(intArrayOf(-android.R.attr.state_enabled), GradientDrawable().apply{setColor(ZLColor.redSoft)})

        // Added after the disabled state because StateListDrawable uses the first entry that
        // matches, and WILD_CARD matches every state; in the other order the red disabled look
        // would never show.
        drawable.addState(
            StateSet.WILD_CARD,
            createRippleDrawable(ZLColor.zoneDeep)
        )

        background = drawable

        scoreView = ZLTextView(context).apply {
            layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
            id = generateViewId()
            setTextColor(ZLColor.blackSoft)
            setMainFont(52f)
            gravity = Gravity.CENTER
            text = "0"
        }.also { addView(it) }

        // Width 0 means match constraints, so with the left and right connections made in
        // updateRealtimeDeductViewConstraints it fills the space from 12dp right of scoreView to
        // the parent's right edge.
        realtimeDeductView.layoutParams = LayoutParams(0, LayoutParams.WRAP_CONTENT)
        realtimeDeductView.id = generateViewId()
        addView(realtimeDeductView)

        enterScore = TextView(context).apply {
            // Height 0 with top at scoreView's bottom and bottom at the parent's bottom makes the
            // label fill the space under the number.
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, 0)
            id = generateViewId()
            setPadding(dpToPxS(16), dpToPxS(4), dpToPxS(16), 0)
            setTextColor(ZLColor.blackSoft)
            maxLines = 1
            setMainFont(34f, bold = true)
            gravity = Gravity.CENTER

            val text = if (!isRemainingMode) {
                resources.getString(R.string.enterScore).uppercase()
            } else {
                resources.getString(R.string.remaining).uppercase()
            }

            setText(text)
        }
        addView(enterScore)


        errorView = TextView(context).apply {
            // Sized 0x0 so its constraints stretch it: 8dp in from the sides and bottom, 5dp below
            // scoreView. This lays it over the label, which is hidden while an error shows.
            layoutParams = LayoutParams(0, 0)
            id = generateViewId()
            visibility = INVISIBLE
            setPadding(dpToPxS(4), dpToPx(4), dpToPxS(4), dpToPxS(4))
            gravity = Gravity.CENTER
            setMainFont(18f, bold = true)
            setTextColor(ZLColor.blackDeep)

            background = GradientDrawable().apply {
                setColor(ZLColor.redSoft)
                setStroke(dpToPxS(1), ZLColor.blackDeep)
            }

            maxLines = 2
        }

        addView(errorView)

        if (GameType.x01Types.contains(gameName) || gameName == GameName.Practice170) {
            checkoutChanceSectionContainer = ConstraintLayout(context).apply {
                layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
                id = generateViewId()
                visibility = INVISIBLE
                // Applied while hidden; showCheckoutChanceSection applies it again, and
                // hideCheckoutChanceSection calls makeTouchPenetrate instead.
                preventTouchPenetrate(this)
            }

            addView(checkoutChanceSectionContainer)

            checkoutChanceSection = CheckoutChanceSection(context)
            checkoutChanceSectionContainer!!.addView(checkoutChanceSection)

            // Centers the section horizontally in its container and caps its width at 220dp.
            val constraintSet = ConstraintSet()
            constraintSet.clone(checkoutChanceSectionContainer)
            constraintSet.connect(checkoutChanceSection!!.id, ConstraintSet.LEFT, checkoutChanceSectionContainer!!.id, ConstraintSet.LEFT)
            constraintSet.connect(checkoutChanceSection!!.id, ConstraintSet.RIGHT, checkoutChanceSectionContainer!!.id, ConstraintSet.RIGHT)
            constraintSet.constrainMaxWidth(checkoutChanceSection!!.id, dpToPxS(220))
            constraintSet.applyTo(checkoutChanceSectionContainer)
        }

        val constraintSet = ConstraintSet()
        // The clone runs after every addView so the set holds all the child ids it connects below.
        constraintSet.clone(this)
        constraintSet.connect(scoreView.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
        constraintSet.connect(scoreView.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
        constraintSet.connect(scoreView.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
        // Top and bottom both go to the parent, so the number is centered vertically, with a 4dp
        // bottom margin; enterScore is then hung beneath it.
        constraintSet.connect(scoreView.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, dpToPxS(4))
        constraintSet.connect(enterScore.id, ConstraintSet.TOP, scoreView.id, ConstraintSet.BOTTOM)
        constraintSet.connect(enterScore.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
        constraintSet.connect(errorView.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, dpToPxS(8))
        constraintSet.connect(errorView.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, dpToPxS(8))
        constraintSet.connect(errorView.id, ConstraintSet.TOP, scoreView.id, ConstraintSet.BOTTOM, dpToPxS(5))
        constraintSet.connect(errorView.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, dpToPxS(8))

        // Only horizontal constraints are given, so ConstraintLayout places the container at the
        // top edge.
        checkoutChanceSectionContainer?.let {
            constraintSet.connect(it.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
            constraintSet.connect(it.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
        }

        constraintSet.applyTo(this)

        // Run last because it clones the layout after applyTo, so the constraints set above are
        // kept.
        updateRealtimeDeductViewConstraints()
    }

    /**
     * Clears all four edges of the deduct view, then reconnects them. The two branches differ only
     * in the bottom margin: 6dp in entered-score mode and 13dp in remaining mode.
     */
    private fun updateRealtimeDeductViewConstraints() {
        realtimeDeductView.updateDownLabelConstraints(isRemainingMode)

        val constraintSet = ConstraintSet().apply { clone(this@SubmitScoreButton) }

        constraintSet.clear(realtimeDeductView.id, ConstraintSet.BOTTOM)
        constraintSet.clear(realtimeDeductView.id, ConstraintSet.TOP)
        constraintSet.clear(realtimeDeductView.id, ConstraintSet.LEFT)
        constraintSet.clear(realtimeDeductView.id, ConstraintSet.RIGHT)

        if (!isRemainingMode) {
            constraintSet.connect(
                realtimeDeductView.id,
                ConstraintSet.LEFT,
                scoreView.id,
                ConstraintSet.RIGHT,
                dpToPxS(12)
            )
            constraintSet.connect(
                realtimeDeductView.id,
                ConstraintSet.RIGHT,
                ConstraintSet.PARENT_ID,
                ConstraintSet.RIGHT
            )
            constraintSet.connect(
                realtimeDeductView.id,
                ConstraintSet.TOP,
                ConstraintSet.PARENT_ID,
                ConstraintSet.TOP
            )
            constraintSet.connect(
                realtimeDeductView.id,
                ConstraintSet.BOTTOM,
                ConstraintSet.PARENT_ID,
                ConstraintSet.BOTTOM,
                dpToPxS(6)
            )
        } else {
            constraintSet.connect(
                realtimeDeductView.id,
                ConstraintSet.LEFT,
                scoreView.id,
                ConstraintSet.RIGHT,
                dpToPxS(12)
            )
            constraintSet.connect(
                realtimeDeductView.id,
                ConstraintSet.RIGHT,
                ConstraintSet.PARENT_ID,
                ConstraintSet.RIGHT
            )
            constraintSet.connect(
                realtimeDeductView.id,
                ConstraintSet.TOP,
                ConstraintSet.PARENT_ID,
                ConstraintSet.TOP
            )
            constraintSet.connect(
                realtimeDeductView.id,
                ConstraintSet.BOTTOM,
                ConstraintSet.PARENT_ID,
                ConstraintSet.BOTTOM,
                dpToPxS(13)
            )
        }

        constraintSet.applyTo(this)
    }

    /**
     * Reverses showErrorMessageOnButton. The checkout container is not touched here, so it keeps
     * whatever visibility it had.
     */
    fun removeErrorMessageFromButton() {
        isEnabled = true
        enterScore.visibility = VISIBLE
        scoreView.setTextColor(ZLColor.blackSoft)
        errorView.text = ""
        errorView.visibility = INVISIBLE
        realtimeDeductView.visibility = VISIBLE
    }

    /**
     * Passes the labels and selected index to the section, then reveals its container; does
     * nothing for games without the section.
     */
    fun showCheckoutChanceSection(chanceArray: List<String>, selectedIndex: Int) {
        checkoutChanceSection?.updateSegmentedControl(chanceArray, selectedIndex)

        checkoutChanceSectionContainer?.apply {
            visibility = VISIBLE
            preventTouchPenetrate(this)
        }
    }

    fun hideCheckoutChanceSection() {
        checkoutChanceSectionContainer?.visibility = INVISIBLE
        checkoutChanceSectionContainer?.let { it.makeTouchPenetrate() }
    }

    /**
     * Returns the error text, or null when the input is valid or not numeric. In remaining mode
     * the value checked is what was scored this turn: with playerScore 301 and input 101, 301 -
     * 101 = 200, which is over 180. With input 350, the value is -49, which skips the 180 check.
     * It then fails the third check, unless -49 is in impossibleScore. The checks run in order and
     * the first match wins. An error is also shown on the button before returning.
     */
    fun checkCurrentInputScore(playerScore: Int): String? {
        var errorMessage: String? = null
        scoreView.text.toString().toIntOrNull()?.let {
            val remainingScore = if (isRemainingMode) playerScore - it else it

            errorMessage =
                if (remainingScore > 180) {
                    resources.getString(R.string.scoreCanNotGreaterThan180)
                } else if (DartScorePossibility.impossibleScore.contains(remainingScore)) {
                    resources.getString(R.string.impossibleScoreWithin3Darts)
                } else if (it > playerScore && isRemainingMode) {
                    resources.getString(R.string.remainingCannotGreaterThanCurrent)
                } else {
                    null
                }
        }

        errorMessage?.let {
            showErrorMessageOnButton(it)
        }

        return errorMessage
    }

    /**
     * An empty message is treated as a request to clear the error rather than show one.
     */
    fun showErrorMessageOnButton(errorMessage: String) {
        if (errorMessage.isEmpty()) {
            removeErrorMessageFromButton()
            return
        }

        isEnabled = false
        enterScore.visibility = INVISIBLE

        scoreView.setTextColor(ZLColor.blackDeep)
        errorView.text = errorMessage.uppercase()
        errorView.visibility = VISIBLE

        // Hidden here but not restored by removeErrorMessageFromButton.
        checkoutChanceSectionContainer?.visibility = INVISIBLE

        // In remaining mode the deduct view stays visible while the error shows.
        if (!isRemainingMode) {
            realtimeDeductView.visibility = INVISIBLE
        }
    }

    /**
     * Constraints are updated first. Entered-score mode resets the number to "0" at full opacity.
     * Remaining mode prefills playerScore at 25% opacity.
     */
    fun switchMode(isRemainingMode: Boolean, playerScore: Int) {
        this.isRemainingMode = isRemainingMode
        updateRealtimeDeductViewConstraints()

        if (!isRemainingMode) {
            scoreView.alpha = 1f
            scoreView.text = "0"
            resources.getString(R.string.enterScore).uppercase().let { enterScore.text = it }
        } else {
            scoreView.alpha = .25f
            scoreView.text = playerScore.toString()
            resources.getString(R.string.remaining).uppercase().let { enterScore.text = it }
        }
    }

    /**
     * Returns null when the game has no checkout section. It returns 0 when the container is
     * hidden or the segmented control is missing. Otherwise it parses the selected item's text:
     * with items "1", "2", "3" and currentIndex 1 it returns 2. Text that is not an integer makes
     * toInt throw.
     */
    fun getCheckoutChance(): Int? {
        val chance = 0

        // The return inside apply leaves getCheckoutChance itself, so the final return null is
        // reached only when the container is null.
        checkoutChanceSectionContainer?.apply {
            return if (visibility == VISIBLE) {
                checkoutChanceSection?.segmentedControl?.run {
                    items[currentIndex].text.toString().toInt()
                } ?: chance
            } else chance
        }
        return null
    }
}
