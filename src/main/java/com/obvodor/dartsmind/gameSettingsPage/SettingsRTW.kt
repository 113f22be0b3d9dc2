/*
 * Builds the Round the World settings panel from a single three-option order control. A selection
 * is stored 1-based in GameSettings.RTWSetting.orderMode, saved under "rtw_orderMode" and
 * broadcast.
 */
package com.obvodor.dartsmind.gameSettingsPage

import android.content.Context
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.edit
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.MyApp
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.gameLogic.logicHelper.GameSettings

class SettingsRTW(context: Context) : GameSettingsView(context) {

    companion object {
        /**
         * Indexes 0, 1 and 2 become orderMode 1, 2 and 3, matching the label order ascending,
         * descending and random.
         */
        private fun handleOrderModeSelected(orderModeControl: SettingsRTW, index: Int, callFromAutorotate: Int) {
                GameSettings.RTWSetting.orderMode = index + 1
                MyApp.sharedPref_gameSettings.edit {
                    this.putInt("rtw_orderMode", GameSettings.RTWSetting.orderMode)
                }
                orderModeControl.sendSettingUpdatedBroadcast()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        val orderModeControl = createSegmentedControl(
            listOf("1→20+BULL", "20→1+BULL", "${context.getString(R.string.random)}+BULL")
        )
        // Subtracting one assumes the stored orderMode is between 1 and 3.
        orderModeControl.currentIndex = GameSettings.RTWSetting.orderMode - 1
        orderModeControl.onSelectLambda = { index, callFromAutorotate ->
            handleOrderModeSelected(this, index, callFromAutorotate)
        }
        orderModeControl.showProOnlyTagAtIndex(listOf(1, 2))
        addView(orderModeControl)

        val set = ConstraintSet()
        set.clone(this)

        // The control is pinned to both the top and the bottom with 12 dp margins, so it alone
        // fills the panel's height.
        set.connect(
            orderModeControl.id,
            ConstraintSet.TOP,
            this.id,
            ConstraintSet.TOP,
            12.dpToPxS()
        )
        set.connect(
            orderModeControl.id,
            ConstraintSet.BOTTOM,
            this.id,
            ConstraintSet.BOTTOM,
            12.dpToPxS()
        )

        set.connect(orderModeControl.id, ConstraintSet.LEFT, this.id, ConstraintSet.LEFT)
        set.connect(orderModeControl.id, ConstraintSet.RIGHT, this.id, ConstraintSet.RIGHT)

        set.applyTo(this)
    }
}
