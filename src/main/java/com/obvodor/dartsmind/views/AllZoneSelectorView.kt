/*
 * Builds a rounded, translucent panel with a title and a 7-column grid of tappable dartboard zone
 * buttons (20 down to 1, then 25 and, optionally, 222 and 333), used to choose which zones a game
 * plays on. Selection lives in the shared companion list, so every instance starts from, and
 * writes back to, the same choice. A tap routes through tryToSelectZoneNumber or
 * tryToUnSelectZoneNumber, which check the game's limit from getAmountRange, flip the button's
 * selected state, update the list, notify selectionChangedLambda and mirror the change into the
 * optional OrderableZoneView. Rejected taps instead flash a red tip in the title through
 * animateTitleView.
 */
package com.obvodor.dartsmind.views

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.util.StateSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.ConstraintSet.BOTTOM
import androidx.constraintlayout.widget.ConstraintSet.LEFT
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import androidx.constraintlayout.widget.ConstraintSet.RIGHT
import androidx.constraintlayout.widget.ConstraintSet.TOP
import androidx.core.content.res.ResourcesCompat
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.delay
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.intToDartString
import com.obvodor.dartsmind.appSupport.withAlpha
import com.obvodor.dartsmind.appSupport.zlPrint
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.GameSettings
import com.obvodor.dartsmind.zlSupport.BetterBounceInterpolator
import com.obvodor.dartsmind.zlSupport.ShortUID
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.ZLDashedLine
import com.obvodor.dartsmind.zlSupport.ZLDevice
import com.obvodor.dartsmind.zlSupport.setMainFont
import java.util.Locale

class AllZoneSelectorView(
    context: Context, viewWidth: Int, private val titleText: String, private val gameName: GameName,
    private val maxRatio: Float, withAnyDT: Boolean = false, hasOrderableZoneView: Boolean = false
) : ConstraintLayout(context) {

    /**
     * Called after every accepted change to the shared selection, once the button state and
     * companion list are already updated.
     */
    var selectionChangedLambda: () -> Unit = {}
    /**
     * Only consulted for Practice99, where a result of 3 makes the bull (25) unselectable;
     * defaults to 1.
     */
    var getSectionModeLambda: () -> Int = { 1 }
    private val buttons = mutableListOf<TextView>()
    var orderableZoneView: OrderableZoneView? = null
    private val titleView: TextView
    private val buttonContainer: ConstraintLayout
    /**
     * Token of the latest tip animation; a pending title reset only runs if its token still
     * matches.
     */
    private var animationCode = ""

    init {
        val zoneSelectorSize = viewWidth
        // Used as the button container's top margin, so it reserves room above the grid for the
        // title and, when present, the orderable strip and dashed line.
        val mainSelectorPaddingBottom = if (hasOrderableZoneView) dpToPxS(82, maxRatio) else dpToPxS(20, maxRatio)
        val buttonMargin = dpToPxS(if (ZLDevice.isPadSize) 10 else 8, maxRatio)
        val insideLayoutMargin = dpToPxS(if (ZLDevice.isPadSize) 11 else 9, maxRatio)

        // 7 Button in each Row
        val normalButtonSize = ((zoneSelectorSize - insideLayoutMargin * 2 - buttonMargin * 6) / 7).toFloat().toInt()

        // Three rows for the 21 standard buttons, four when the two extra buttons are shown; e.g.
        // a 47 px button and 8 px margin give 47*3 + 8*2 = 157 px.
        val viewHeight = if (withAnyDT) ((normalButtonSize * 4) + (buttonMargin * 3)) else ((normalButtonSize * 3) + (buttonMargin * 2))
        // Adds the inner margin above and below the grid plus the reserved top area to get the
        // whole panel height.
        val fullViewHeight = viewHeight + insideLayoutMargin * 2 + mainSelectorPaddingBottom
        layoutParams = LayoutParams(zoneSelectorSize, fullViewHeight)
        id = generateViewId()

        background = GradientDrawable().also {
            it.setColor((ZLColor.blackDeep withAlpha 0.45f))
            it.cornerRadius = dpToPxS(6, maxRatio).toFloat()
        }

        clipChildren = false
        clipToOutline = false

        // Trims the shared selection down to this game's maximum count, dropping the most recently
        // added numbers first; for Practice99 this leaves at most one entry.
        while (companionSelectedNumbers.size > getAmountRange().last())
            companionSelectedNumbers.remove(companionSelectedNumbers.last())

        val orderableViewSize = dpToPxS(28, maxRatio)
        // add choosable Numbers View
        if (hasOrderableZoneView) {
            OrderableZoneView(context, orderableViewSize, maxRatio).also {
                it.id = generateViewId()
                orderableZoneView = it

                addView(it)
                val set = ConstraintSet()
                set.clone(this@AllZoneSelectorView)
                // Pins the orderable strip to the top and centres it horizontally.
                set.connect(orderableZoneView!!.id, LEFT, PARENT_ID, LEFT)
                set.connect(orderableZoneView!!.id, RIGHT, PARENT_ID, RIGHT)
                set.connect(orderableZoneView!!.id, TOP, PARENT_ID, TOP)
                set.applyTo(this@AllZoneSelectorView)
            }

            val dashedLineThickness = dpToPxS(1).toFloat()

            // Separator drawn between the orderable strip and the title, inset by the inner margin
            // on both sides.
            val dashedLine = ZLDashedLine(context, dashedLineThickness, -1 withAlpha 0.3f, false)
            dashedLine.layoutParams = LayoutParams(zoneSelectorSize - 2 * insideLayoutMargin, dashedLineThickness.toInt())
            dashedLine.id = generateViewId()
            dashedLine.x = insideLayoutMargin.toFloat()
            dashedLine.y = dpToPxS(58, maxRatio).toFloat()
            addView(dashedLine)
        }

        titleView = TextView(context).also {
            it.layoutParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dpToPxS(20, maxRatio))
            it.id = generateViewId()
            it.setPadding(dpToPxS(12, maxRatio), dpToPxS(1, maxRatio), dpToPxS(12, maxRatio), 0)
            it.gravity = Gravity.CENTER
            it.setTextColor(-1 withAlpha 0.6f)
            it.setMainFont(14f, maxRatio)
            it.text = titleText.uppercase(Locale.ROOT)
        }
        addView(titleView)


        // Zero width and height mean match-constraints, so the container takes its size from the
        // constraints applied below.
        buttonContainer = ConstraintLayout(context).also { buttonContainer ->
            buttonContainer.layoutParams = LayoutParams(0, 0)
            buttonContainer.id = generateViewId()
        }
        addView(buttonContainer)


        ConstraintSet().also {
            it.clone(this)
            it.connect(titleView.id, LEFT, id, LEFT)
            it.connect(titleView.id, RIGHT, id, RIGHT)
            // Without the orderable strip the title sits just under the panel's top edge;
            // otherwise it is placed 13 dp below the strip.
            if (orderableZoneView == null) it.connect(titleView.id, TOP, id, TOP, dpToPxS(3, maxRatio))
            else it.connect(titleView.id, TOP, orderableZoneView!!.id, BOTTOM, dpToPxS(13, maxRatio))

            it.connect(buttonContainer.id, LEFT, PARENT_ID, LEFT)
            it.connect(buttonContainer.id, RIGHT, PARENT_ID, RIGHT)
            it.connect(buttonContainer.id, TOP, PARENT_ID, TOP, mainSelectorPaddingBottom)
            it.connect(buttonContainer.id, BOTTOM, PARENT_ID, BOTTOM)
        }.applyTo(this)


        val rowCount = if (withAnyDT) 4 else 3
        // With seven columns, three rows hold exactly 21 buttons, while four rows would hold 28,
        // so the count caps the grid at 23 and the last row gets only two buttons.
        val totalCount = if (withAnyDT) 23 else 21
        here@ for (row in 0 until rowCount)
            for (col in 0 until 7) {
                // Buttons 1 to 20 map to numbers 20 down to 1 (e.g. button 3 becomes 18), button
                // 21 to 25, and buttons 22 and 23 to 222 and 333.
                val currentButtonNumber = buttons.size + 1
                val selectorNumber = when (currentButtonNumber) {
                    21 -> 25
                    22 -> 222
                    23 -> 333
                    else -> ((21 - currentButtonNumber))
                }

                TextView(context).also { selectorButton ->
                    selectorButton.layoutParams = LayoutParams(normalButtonSize, normalButtonSize)
                    selectorButton.id = generateViewId()
                    // The number is stored as the tag so selection code can find a button with
                    // findViewWithTag.
                    selectorButton.tag = selectorNumber

                    // Buttons are positioned by absolute x/y inside the container rather than by
                    // constraints; e.g. column 2 with a 47 px button and 8 px margin sits at 9 +
                    // 2*55 = 119 px.
                    selectorButton.x = (insideLayoutMargin + (col * (normalButtonSize + buttonMargin))).toFloat()
                    selectorButton.y = (insideLayoutMargin + (row * (normalButtonSize + buttonMargin))).toFloat()

                    selectorButton.setPadding(0, dpToPxS(1, maxRatio), 0, 0)

                    // StateListDrawable uses the first state set that matches, so the pressed
                    // variants must come before plain selected, and the wildcard default last;
                    // mutate gives each tint its own drawable state.
                    selectorButton.background = StateListDrawable().also {
                        it.setEnterFadeDuration(60)
                        it.setExitFadeDuration(60)
                        it.addState(
                            intArrayOf(android.R.attr.state_pressed, -android.R.attr.state_selected),
                            ResourcesCompat.getDrawable(selectorButton.resources, R.drawable.ic_smooth_round_rect, context.theme)!!.mutate()
                                .also { drawable -> drawable.setTint(-1 withAlpha 0.40f) }
                        )
                        it.addState(
                            intArrayOf(android.R.attr.state_pressed, android.R.attr.state_selected),
                            ResourcesCompat.getDrawable(selectorButton.resources, R.drawable.ic_smooth_round_rect, context.theme)!!.mutate()
                                .also { drawable -> drawable.setTint(ZLColor.greenDeep) }
                        )
                        it.addState(
                            intArrayOf(android.R.attr.state_selected),
                            ResourcesCompat.getDrawable(selectorButton.resources, R.drawable.ic_smooth_round_rect, context.theme)!!.mutate()
                                .also { drawable -> drawable.setTint(ZLColor.greenSoft) }
                        )
                        it.addState(
                            StateSet.WILD_CARD,
                            ResourcesCompat.getDrawable(selectorButton.resources, R.drawable.ic_smooth_round_rect, context.theme)!!.mutate()
                                .also { drawable -> drawable.setTint(-1 withAlpha 0.20f) }
                        )
                    }

                    selectorButton.text = selectorNumber.intToDartString()
                    selectorButton.gravity = Gravity.CENTER
                    selectorButton.setTextColor(-1)
                    selectorButton.setMainFont(if (selectorNumber == 25) 20f else 22f, maxRatio)
                    // Initial highlight comes from the shared selection, so a reopened panel shows
                    // the previous choice.
                    selectorButton.isSelected = selectorNumber in companionSelectedNumbers
                    selectorButton.setOnClickListener {
                        // The button's own selected flag decides whether a tap selects or
                        // unselects the number.
                        if (it.isSelected) tryToUnSelectZoneNumber(selectorNumber)
                        else tryToSelectZoneNumber(selectorNumber)
                    }

                    buttons.add(selectorButton)
                    buttonContainer.addView(selectorButton)
                }
                // The labelled break leaves both loops once the required count is reached, mid-row
                // in the four-row case.
                if (buttons.size == totalCount) break@here
            }

    }

    /**
     * The list's last element is the maximum number of zones allowed; Practice99 allows one and
     * unlisted games default to two.
     */
    private fun getAmountRange(): List<Int> {
        return when (gameName) {
            GameName.NoScoreCricket -> GameSettings.NoScoreCricketSetting.customNumberAmountRange
            GameName.RandomCricket -> GameSettings.RandomCricketSetting.customNumberAmountRange
            GameName.CutThroat -> GameSettings.CutThroatSetting.customNumberAmountRange
            GameName.HalfIt -> GameSettings.HalfItSetting.customNumberAmountRange
            GameName.Practice99 -> listOf(1)
            else -> listOf(2)
        }
    }

    /**
     * Practice99 uses single-choice replacement, while other games add to the list up to the
     * maximum and otherwise show a tip with that maximum.
     */
    private fun tryToSelectZoneNumber(number: Int) {
        if (gameName == GameName.Practice99) {
            if (getSectionModeLambda.invoke() == 3 && number == 25) {
                animateTitleView(context.getString(R.string.canNotSelectBullInTripleSection))
                return
            }

            // The first list entry is treated as the current single choice, so its button is
            // cleared before the new one is marked.
            buttonContainer.findViewWithTag<TextView>(companionSelectedNumbers[0])?.isSelected = false
            buttonContainer.findViewWithTag<TextView>(number)?.isSelected = true
            companionSelectedNumbers = mutableListOf(number)
            selectionChangedLambda.invoke()
        } else {
            zlPrint("tryToSelectZoneNumber: $number")
            // Only appends when below the maximum; if no button carries the tag, nothing changes
            // and no callback fires.
            if (companionSelectedNumbers.size < getAmountRange().last())
                buttonContainer.findViewWithTag<TextView>(number)?.also {
                    it.isSelected = true
                    companionSelectedNumbers.add(number)
                    selectionChangedLambda.invoke()
                    orderableZoneView?.addOneZone(number)
                }
            else {
                val pleaseEnter = context.getString(R.string.canNotSelectMoreThanXNumbers, getAmountRange().last().toString())
                animateTitleView(pleaseEnter)
            }
        }
    }

    /**
     * For Practice99 taps on the selected button are ignored, so its single choice can only be
     * replaced, never cleared.
     */
    private fun tryToUnSelectZoneNumber(number: Int) {
        if (gameName != GameName.Practice99)
            buttonContainer.findViewWithTag<TextView>(number)?.also {
                zlPrint("tryToUnSelectZoneNumber: $number")
                it.isSelected = false
                companionSelectedNumbers.remove(number)
                selectionChangedLambda.invoke()
                orderableZoneView?.removeOneZone(number)
            }
    }

    /**
     * Shows the tip as an uppercase red pill that starts slightly shrunk, then hands off to the
     * bounce-and-reset sequence.
     */
    fun animateTitleView(tipText: String) {
        titleView.also {
            it.background = GradientDrawable().also {
                it.setColor(ZLColor.redSoft)
                it.cornerRadius = dpToPxS(20, maxRatio).toFloat()
            }
            it.setTextColor(-1)
            it.scaleX = 0.86f
            it.scaleY = 0.86f
            it.text = tipText.uppercase(Locale.ROOT)
        }
        // A fresh token for each tip makes the reset scheduled by any earlier tip a no-op, so
        // rapid rejections don't cut the newest tip short.
        animationCode = ShortUID.uidString()
        animateTitleViewUsingFlag(animationCode)
    }

    private fun animateTitleViewUsingFlag(flag: String) {
        // Bounces back to full size over 480 ms, then waits 800 ms more, roughly 1.3 s in total,
        // before restoring the normal title look.
        titleView.animate().scaleX(1f).scaleY(1f).setDuration(480).setInterpolator(BetterBounceInterpolator()).withEndAction {
            delay(800) {
                // only reset the title if no newer tip animation has started meanwhile
                if (flag == animationCode) {
                    titleView.also {
                        it.setBackgroundResource(0)
                        it.setTextColor(-1 withAlpha 0.6f)
                        it.scaleX = 1f
                        it.scaleY = 1f
                        it.text = titleText.uppercase(Locale.ROOT)
                    }
                }
            }
        }.start()

    }

    companion object {
        /**
         * Kept on the companion object, so the selection is shared by all instances and outlives
         * any single view; it starts with 20 and keeps insertion order, which the trimming in init
         * relies on.
         */
        var companionSelectedNumbers = mutableListOf(20)
    }

}
