/*
 * Builds the Gotcha settings panel when it is attached to a window: an out-mode segmented control,
 * a round-count segmented control and a checkout-guide toggle, stacked top to bottom. Each control
 * starts from the current value in GameSettings.GotchaSetting. On every change, its callback
 * writes the new value back into that object, saves it to MyApp.sharedPref_gameSettings under a
 * "gotcha_" key, then sends the settings-updated broadcast.
 */
package com.obvodor.dartsmind.gameSettingsPage

import android.annotation.SuppressLint
import android.content.Context
import androidx.constraintlayout.widget.ConstraintSet
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.MyApp
import com.obvodor.dartsmind.gameLogic.logicHelper.GameSettings
import com.obvodor.dartsmind.gameLogic.logicHelper.OutMode

@SuppressLint("ViewConstructor")
class SettingsGotcha(context: Context): GameSettingsView(context) {
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val segmentControl = createSegmentedControl(
            listOf(
                OutMode.S.fullName(),
                OutMode.D.fullName(),
                OutMode.M.fullName(),
            )
        )

        // OutMode values start at 1, segment indices at 0
        val selectedIndex = GameSettings.GotchaSetting.outMode.value - 1
        segmentControl.currentIndex = selectedIndex

        // The segment index maps back to an OutMode through value index+1, so index 2 becomes
        // value 3. The in-memory setting is updated before it is saved and before the broadcast,
        // so anything reacting to the broadcast reads the new mode.
        segmentControl.onSelectLambda = { index, _ ->
            GameSettings.GotchaSetting.outMode = OutMode.fromValue(index+1)!!
            val editor = MyApp.sharedPref_gameSettings.edit()
            editor.putInt("gotcha_outMode", GameSettings.GotchaSetting.outMode.value)
            editor.apply()
            this@SettingsGotcha.sendSettingUpdatedBroadcast()
        }
        addView(segmentControl)

        val roundSegment = createSegmentedControl(
            GameSettings.defaultRoundArray.map {context.getString(R.string.xRounds, "$it")}
        )
        // indexOf returns -1 when the stored maxRound is not one of the entries in
        // defaultRoundArray.
        roundSegment.currentIndex = GameSettings.defaultRoundArray.indexOf(GameSettings.GotchaSetting.maxRound)
        roundSegment.onSelectLambda = { index, _ ->
            GameSettings.GotchaSetting.maxRound = GameSettings.defaultRoundArray[index]
            val editor = MyApp.sharedPref_gameSettings.edit()
            editor.putInt("gotcha_maxRound", GameSettings.GotchaSetting.maxRound)
            editor.apply()
            this@SettingsGotcha.sendSettingUpdatedBroadcast()
        }
        addView(roundSegment)

        val zoneAmountRangeControl = createCheckableControl(context.getString(R.string.showCheckoutGuide))
        zoneAmountRangeControl.setChecked(GameSettings.GotchaSetting.isShowCheckoutGuide)
        // The lambda argument is the toggle's new checked state, saved under
        // "gotcha_isShowCheckoutGuide".
        zoneAmountRangeControl.onToggleLambda = {
            GameSettings.GotchaSetting.isShowCheckoutGuide = it
            val editor = MyApp.sharedPref_gameSettings.edit()
            editor.putBoolean("gotcha_isShowCheckoutGuide", GameSettings.GotchaSetting.isShowCheckoutGuide)
            editor.apply()
            this@SettingsGotcha.sendSettingUpdatedBroadcast()
        }
        zoneAmountRangeControl.showProOnlyTag()
        addView(zoneAmountRangeControl)

        // The set is cloned only after all three addView calls, so it includes the new children.
        // The out-mode control gets no top constraint. The round control sits vSpace below it, and
        // the toggle sits vSpace below the round control. All three are pinned to the left and
        // right edges.
        val cons = ConstraintSet()
        cons.clone(this)
        cons.connect(segmentControl.id, ConstraintSet.LEFT, this.id, ConstraintSet.LEFT)
        cons.connect(segmentControl.id, ConstraintSet.RIGHT, this.id, ConstraintSet.RIGHT)
        cons.connect(roundSegment.id, ConstraintSet.TOP, segmentControl.id, ConstraintSet.BOTTOM, vSpace)
        cons.connect(roundSegment.id, ConstraintSet.LEFT, this.id, ConstraintSet.LEFT)
        cons.connect(roundSegment.id, ConstraintSet.RIGHT, this.id, ConstraintSet.RIGHT)
        cons.connect(zoneAmountRangeControl.id, ConstraintSet.TOP, roundSegment.id, ConstraintSet.BOTTOM, vSpace)
        cons.connect(zoneAmountRangeControl.id, ConstraintSet.LEFT, this.id, ConstraintSet.LEFT)
        cons.connect(zoneAmountRangeControl.id, ConstraintSet.RIGHT, this.id, ConstraintSet.RIGHT)
        cons.applyTo(this)
    }
}
