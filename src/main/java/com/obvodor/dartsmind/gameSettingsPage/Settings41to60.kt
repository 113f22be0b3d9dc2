/*
 * Builds the settings panel for the 41 to 60 checkout game, which holds only a checkout-guide
 * toggle seeded from GameSettings.Checkout41to60Setting. Toggling updates that shared setting,
 * saves it under checkout41to60_isShowCheckoutGuide with an asynchronous apply, then sends the
 * setting-updated broadcast.
 */
package com.obvodor.dartsmind.gameSettingsPage

import android.annotation.SuppressLint
import android.content.Context
import androidx.constraintlayout.widget.ConstraintSet
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.MyApp
import com.obvodor.dartsmind.gameLogic.logicHelper.GameSettings

@SuppressLint("ViewConstructor")
class Settings41to60(context: Context): GameSettingsView(context) {

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        val toggleCheckoutGuide = createCheckableControl(context.getString(R.string.showCheckoutGuide))
        toggleCheckoutGuide.setChecked(GameSettings.Checkout41to60Setting.isShowCheckoutGuide)
        toggleCheckoutGuide.onToggleLambda = { isChecked ->
            GameSettings.Checkout41to60Setting.isShowCheckoutGuide = isChecked
            MyApp.sharedPref_gameSettings.edit().run {
                putBoolean("checkout41to60_isShowCheckoutGuide", GameSettings.Checkout41to60Setting.isShowCheckoutGuide)
                apply()
            }
            sendSettingUpdatedBroadcast()
        }
        toggleCheckoutGuide.showProOnlyTag()
        addView(toggleCheckoutGuide)

        val constraintSet = ConstraintSet().also { it.clone(this) }

        // Only the horizontal edges are connected, centring the toggle between the parent's left
        // and right sides; its vertical placement comes from the cloned constraints.
        constraintSet.connect(toggleCheckoutGuide.id, ConstraintSet.LEFT, this.id, ConstraintSet.LEFT)
        constraintSet.connect(toggleCheckoutGuide.id, ConstraintSet.RIGHT, this.id, ConstraintSet.RIGHT)

        constraintSet.applyTo(this)
    }

}
