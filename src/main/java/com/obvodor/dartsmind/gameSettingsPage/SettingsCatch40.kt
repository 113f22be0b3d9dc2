/*
 * Shows a single checkbox for the Catch 40 checkout guide, marked with the PRO tag, whose state
 * starts from GameSettings.Catch40Setting. Toggling it stores the flag there and in the shared
 * preferences under catch40_isShowCheckoutGuide, then sends the setting-updated broadcast.
 */
package com.obvodor.dartsmind.gameSettingsPage

import android.content.Context
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.edit
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.MyApp
import com.obvodor.dartsmind.gameLogic.logicHelper.GameSettings

/** Catch 40 settings: showCheckoutGuide (PRO only). */
class SettingsCatch40(context: Context) : GameSettingsView(context) {

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val showCheckoutLabel = createCheckableControl(context.getString(R.string.showCheckoutGuide))
        showCheckoutLabel.setChecked(GameSettings.Catch40Setting.isShowCheckoutGuide)
        // Here this is the SettingsCatch40 view, which the handler needs only to send the
        // broadcast.
        showCheckoutLabel.onToggleLambda = { checked -> toggleShowCheckoutGuide(this, checked) }
        showCheckoutLabel.showProOnlyTag()
        addView(showCheckoutLabel)

        ConstraintSet().also { set ->
            set.clone(this)
            // The checkbox is constrained only to the parent's left and right.
            set.connect(showCheckoutLabel.id, ConstraintSet.LEFT, id, ConstraintSet.LEFT)
            set.connect(showCheckoutLabel.id, ConstraintSet.RIGHT, id, ConstraintSet.RIGHT)
            set.applyTo(this)
        }
    }

    companion object {
        private fun toggleShowCheckoutGuide(v: SettingsCatch40, checked: Boolean) {
            GameSettings.Catch40Setting.isShowCheckoutGuide = checked
            MyApp.sharedPref_gameSettings.edit {
                putBoolean("catch40_isShowCheckoutGuide", GameSettings.Catch40Setting.isShowCheckoutGuide)
            }
            v.sendSettingUpdatedBroadcast()
        }
    }
}
