/*
 * Shows a single segmented control for the cricket count-up through-to target, built and laid out
 * when the panel is attached to a window. Segment positions follow
 * CricketCountUpSetting.throughToArray in both directions. The stored throughTo picks the starting
 * segment, and a selection writes throughToArray[index] back to the setting and to preferences
 * before calling sendSettingUpdatedBroadcast.
 */
package com.obvodor.dartsmind.gameSettingsPage

import android.content.Context
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.edit
import com.obvodor.dartsmind.appSupport.MyApp
import com.obvodor.dartsmind.gameLogic.logicHelper.GameSettings.CricketCountUpSetting

class SettingsCricketCountUp(context: Context) : GameSettingsView(context) {

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Each label reads 20→N+BULL, so an array entry of 15 becomes "20→15+BULL".
        val throughToItems = CricketCountUpSetting.throughToArray.map { "20\u2192$it+BULL" }
        val throughToControl = createSegmentedControl(throughToItems).apply {
            currentIndex = CricketCountUpSetting.throughToArray.indexOf(CricketCountUpSetting.throughTo)
            onSelectLambda = ::saveThroughTo
            this@SettingsCricketCountUp.addView(this)
        }

        ConstraintSet().apply {
            clone(this@SettingsCricketCountUp)
            // This pins the control to both sides of the panel; no vertical anchor is set.
            connect(
                throughToControl.id,
                ConstraintSet.LEFT,
                this@SettingsCricketCountUp.id,
                ConstraintSet.LEFT
            )
            connect(
                throughToControl.id,
                ConstraintSet.RIGHT,
                this@SettingsCricketCountUp.id,
                ConstraintSet.RIGHT
            )

            applyTo(this@SettingsCricketCountUp)
        }
    }

    private fun saveThroughTo(index: Int, state: Int) {
        CricketCountUpSetting.throughTo = CricketCountUpSetting.throughToArray[index]
        MyApp.sharedPref_gameSettings.edit{
            putInt("cricketCountUp_throughTo", CricketCountUpSetting.throughTo)
        }
        sendSettingUpdatedBroadcast()
    }

}
