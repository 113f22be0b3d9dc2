/*
 * Builds the Bob's 27 form: a two-segment order selector (1→20 with or without BULL) and an
 * allow-negative checkbox placed vSpace below it. Each control reads its starting value from
 * GameSettings.Bobs27Setting. On change, it writes the value back there, persists it to the shared
 * preferences and broadcasts the update.
 */
package com.obvodor.dartsmind.gameSettingsPage

import android.content.Context
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.edit
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.MyApp
import com.obvodor.dartsmind.gameLogic.logicHelper.GameSettings

/** Bob's 27 settings: orderMode (1→20 / 1→20+Bull) and allowNegative. */
class SettingsBobs27(context: Context) : GameSettingsView(context) {

    private val orderModeStrings = listOf("1→20", "1→20+BULL")
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val orderMode = createSegmentedControl(orderModeStrings).apply {
            // orderMode is one-based: 1 selects the plain range and 2 the range with BULL.
            currentIndex = GameSettings.Bobs27Setting.orderMode - 1
            onSelectLambda = { index, subIndex -> selectOrderMode(this@SettingsBobs27, index, subIndex) }
        }
        addView(orderMode)

        val negative = createCheckableControl(context.getString(R.string.allowNegativeScore)).apply {
            setChecked(GameSettings.Bobs27Setting.allowNegative)
            onToggleLambda = { checked -> toggleAllowNegative(this@SettingsBobs27, checked) }
        }
        addView(negative)

        ConstraintSet().also { set ->
            set.clone(this)
            set.connect(orderMode.id, ConstraintSet.LEFT, id, ConstraintSet.LEFT)
            set.connect(orderMode.id, ConstraintSet.RIGHT, id, ConstraintSet.RIGHT)
            set.connect(negative.id, ConstraintSet.LEFT, id, ConstraintSet.LEFT)
            set.connect(negative.id, ConstraintSet.RIGHT, id, ConstraintSet.RIGHT)
            // Only the checkbox gets a top constraint, tying it vSpace under the selector; both
            // controls are held between the parent's left and right.
            set.connect(negative.id, ConstraintSet.TOP, orderMode.id, ConstraintSet.BOTTOM, vSpace)
            set.applyTo(this)
        }
    }

    /**
     * Each handler sets the in-memory value before the preference write, so the stored value is
     * the new one, and sends the broadcast last.
     */
    companion object {
        private fun selectOrderMode(v: SettingsBobs27, index: Int, subIndex: Int) {
            // Segment 0 stores 1 and segment 1 stores 2 under bobs27_orderMode.
            GameSettings.Bobs27Setting.orderMode = index + 1
            MyApp.sharedPref_gameSettings.edit {
                putInt("bobs27_orderMode", GameSettings.Bobs27Setting.orderMode)
            }
            v.sendSettingUpdatedBroadcast()
        }

        private fun toggleAllowNegative(v: SettingsBobs27, checked: Boolean) {
            GameSettings.Bobs27Setting.allowNegative = checked
            MyApp.sharedPref_gameSettings.edit {
                putBoolean("bobs27_allowNegative", GameSettings.Bobs27Setting.allowNegative)
            }
            v.sendSettingUpdatedBroadcast()
        }
    }
}
