/*
 * Builds the settings panel for the nine-darts double-out game on attach: a segmented choice of
 * starting number, 121 or 81, a segmented choice of what happens after a failed checkout, and a
 * checkout-guide toggle, all read from and written to GameSettings.NineDartsDoubleOutSetting. Each
 * callback stores the new value, persists it under a nineDartsDoubleOut_ key and broadcasts the
 * change, and a ConstraintSet then stacks the three controls down from the top of the parent.
 */
package com.obvodor.dartsmind.gameSettingsPage

import android.annotation.SuppressLint
import android.content.Context
import androidx.constraintlayout.widget.ConstraintSet
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.MyApp
import com.obvodor.dartsmind.gameLogic.logicHelper.GameSettings

@SuppressLint("ViewConstructor")
class 
Settings9DartsDoubleOut(context: Context): GameSettingsView(context) {


    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        val baseNumberList = listOf("121", "81")
        val baseNumberSeg = createSegmentedControl(baseNumberList)
        // Any stored base number other than 121 selects the 81 segment, so a stored 101 would show
        // as 81 until the user picks again.
        baseNumberSeg.currentIndex = if (GameSettings.NineDartsDoubleOutSetting.initialBaseNumber == 121) 0 else 1
        baseNumberSeg.onSelectLambda = { index, _ ->
            GameSettings.NineDartsDoubleOutSetting.initialBaseNumber = if (index == 0) 121 else 81
            MyApp.sharedPref_gameSettings.edit().run {
                putInt("nineDartsDoubleOut_initialBaseNumber", GameSettings.NineDartsDoubleOutSetting.initialBaseNumber)
                apply()
            }
            sendSettingUpdatedBroadcast()
        }
        addView(baseNumberSeg)
        // List(2) repeats the same uppercase caption once per segment, so both options carry the
        // first-base-number tip.
        addUpperTipsForSeg(baseNumberSeg, List(2) { context.getString(R.string.firstBaseNumber).uppercase() })



        val fallBackList = listOf(context.getString(R.string.fallBackToBaseNumber).uppercase(), context.getString(R.string.fallBackToPreviousNumber).uppercase())
        val fallBackSeg = createSegmentedControl(fallBackList)
        // Index 0 means falling back to the base number and index 1 to the previous number,
        // matching the order of fallBackList.
        fallBackSeg.currentIndex = if (GameSettings.NineDartsDoubleOutSetting.isFallBackToBase) 0 else 1
        fallBackSeg.onSelectLambda = { index, _ ->
            GameSettings.NineDartsDoubleOutSetting.isFallBackToBase = index == 0
            MyApp.sharedPref_gameSettings.edit().run {
                putBoolean("nineDartsDoubleOut_isFallBackToBase", GameSettings.NineDartsDoubleOutSetting.isFallBackToBase)
                apply()
            }
            sendSettingUpdatedBroadcast()
        }
        // Only the second option, falling back to the previous number, gets the pro-only tag; the
        // base-number option stays unmarked.
        fallBackSeg.showProOnlyTagAtIndex(listOf(1))
        addView(fallBackSeg)
        // Both segments get the same if-failed-to-checkout caption, built the same way as the
        // base-number tips.
        addUpperTipsForSeg(fallBackSeg, List(2) { context.getString(R.string.ifFailedToCheckout).uppercase() })



        val toggleCheckoutGuide = createCheckableControl(context.getString(R.string.showCheckoutGuide))
        toggleCheckoutGuide.setChecked(GameSettings.NineDartsDoubleOutSetting.isShowCheckoutGuide)
        toggleCheckoutGuide.onToggleLambda = { isChecked ->
            GameSettings.NineDartsDoubleOutSetting.isShowCheckoutGuide = isChecked
            MyApp.sharedPref_gameSettings.edit().run {
                putBoolean("nineDartsDoubleOut_isShowCheckoutGuide", GameSettings.NineDartsDoubleOutSetting.isShowCheckoutGuide)
                apply()
            }
            sendSettingUpdatedBroadcast()
        }
        toggleCheckoutGuide.showProOnlyTag()
        addView(toggleCheckoutGuide)




        val constraintSet = ConstraintSet().also { it.clone(this) }
        // The top control is pinned to the parent's top edge, anchoring the whole column; the
        // others hang below it with vSpace gaps.
        constraintSet.connect(baseNumberSeg.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
        constraintSet.connect(baseNumberSeg.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
        constraintSet.connect(baseNumberSeg.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)

        constraintSet.connect(fallBackSeg.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
        constraintSet.connect(fallBackSeg.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
        constraintSet.connect(fallBackSeg.id, ConstraintSet.TOP, baseNumberSeg.id, ConstraintSet.BOTTOM, vSpace)

        constraintSet.connect(toggleCheckoutGuide.id, ConstraintSet.LEFT, this.id, ConstraintSet.LEFT)
        constraintSet.connect(toggleCheckoutGuide.id, ConstraintSet.RIGHT, this.id, ConstraintSet.RIGHT)
        constraintSet.connect(toggleCheckoutGuide.id, ConstraintSet.TOP, fallBackSeg.id, ConstraintSet.BOTTOM, vSpace)

        // Applies the collected constraints to this layout in one step.
        constraintSet.applyTo(this)
    }
}
