/*
 * Builds the Count Up input-mode selector, a two-segment control backed by the boolean
 * GameSettings.CountUpSetting.isInputEachDart rather than a numbered mode. The stored flag picks
 * the starting segment. Selecting a segment writes the flag back, persists it under
 * countUp_isInputEachDart and broadcasts the change.
 */
package com.obvodor.dartsmind.gameSettingsPage

import android.content.Context
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.edit
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.MyApp
import com.obvodor.dartsmind.gameLogic.logicHelper.GameSettings

/** Count Up settings: input mode (input each dart / input each round). */
class SettingsCountUp(context: Context) : GameSettingsView(context) {

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val scoringModeSeg = createSegmentedControl(
            listOf(
                context.getString(R.string.inputEachDart), // index=0, isInputEachDart=true
                context.getString(R.string.inputEachRound), // index=1, isInputEachDart=false
            ),
        ).apply {
            // true selects segment 0 (each dart) and false selects segment 1 (each round).
            currentIndex = if (GameSettings.CountUpSetting.isInputEachDart) 0 else 1
            onSelectLambda = { index, subIndex -> selectInputMode(this@SettingsCountUp, index, subIndex) }
        }
        addView(scoringModeSeg)

        ConstraintSet().also { set ->
            set.clone(this)
            set.connect(scoringModeSeg.id, ConstraintSet.LEFT, id, ConstraintSet.LEFT)
            set.connect(scoringModeSeg.id, ConstraintSet.RIGHT, id, ConstraintSet.RIGHT)
            set.applyTo(this)
        }
    }

    companion object {
        private fun selectInputMode(v: SettingsCountUp, index: Int, subIndex: Int) {
            // Only index 0 gives true; any other index, such as 1, stores false.
            GameSettings.CountUpSetting.isInputEachDart = (index == 0)
            MyApp.sharedPref_gameSettings.edit {
                putBoolean("countUp_isInputEachDart", GameSettings.CountUpSetting.isInputEachDart)
            }
            v.sendSettingUpdatedBroadcast()
        }
    }
}
