/*
 * Shows a blurred overlay holding a gradient radio group of game names, taken from the Bluetooth
 * list when vsType is Bluetooth and from the online list otherwise. The stored selection picks the
 * initially checked entry. A tap on an entry goes through onGameSelected, which writes the new
 * name into GameSettings, saves it to shared preferences and broadcasts a settings update. A tap
 * on the container dismisses the page.
 */
package com.obvodor.dartsmind.views

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.edit
import com.obvodor.dartsmind.appSupport.IntentActionName
import com.obvodor.dartsmind.appSupport.MyApp
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.sendBroadcast
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.GameSettings
import com.obvodor.dartsmind.gameLogic.logicHelper.GameType
import com.obvodor.dartsmind.gameLogic.logicHelper.VsType
import com.obvodor.dartsmind.zlSupport.BlurPage
import com.obvodor.dartsmind.zlSupport.ZLDevice
import com.obvodor.dartsmind.zlSupport.ZLGradRadioGroup
import java.lang.ref.WeakReference

class GameRadioGroupPage(
    context: Context,
    private val vsType: VsType
) : BlurPage(context) {
    private val radioGroup: ZLGradRadioGroup

    init {
        // property init
        val maxWidth = (ZLDevice.shortSide * if (ZLDevice.isPadSize) 0.75 else 0.93).toInt()
        val gameNameArray = getGameNameArray()
        val preSelectedGameType =
            if (vsType == VsType.Bluetooth) gameNameArray.indexOf(GameSettings.BluetoothSetting.selectedGameName)
            else gameNameArray.indexOf(GameSettings.OnlineSetting.selectedGameName)
        // indexOf returns -1 when the stored name is not in the list, so the first entry is
        // checked instead.
        val selectedIndex = if (preSelectedGameType < 0) 0 else preSelectedGameType

        // create views
        radioGroup = ZLGradRadioGroup(context, 3, gameNameArray.map { it.value }, 48).apply {
            // -2 is WRAP_CONTENT, so the height follows the radio group's content.
            layoutParams = FrameLayout.LayoutParams(maxWidth, -2)
            // ConstraintSet links views by id, so the group needs one before the constraints below
            // are built.
            id = View.generateViewId()

            // radio clip
            background = GradientDrawable().apply {
                cornerRadius = dpToPxS(6).toFloat()
            }
            // Clipping to the rounded background's outline keeps the options inside the 6 dp
            // corners.
            clipToOutline = true
            clipChildren = true

            // This is set before onSelectLambda, so if the setter fires a callback, no handler
            // exists yet and no setting is written.
            this.selectedIndex = selectedIndex
            onSelectLambda = { onGameSelected(this@GameRadioGroupPage, it) }
        }

        container.apply {
            // add views to container
            addView(radioGroup)

            // set constraints
            ConstraintSet().apply {
                // Cloning copies the container's existing constraints, so applyTo keeps them and
                // only adds the group's.
                clone(container)

                // radio group
                connect(radioGroup.id, ConstraintSet.TOP, container.id, ConstraintSet.TOP)
                connect(radioGroup.id, ConstraintSet.BOTTOM, container.id, ConstraintSet.BOTTOM)
                connect(radioGroup.id, ConstraintSet.LEFT, container.id, ConstraintSet.LEFT)
                connect(radioGroup.id, ConstraintSet.RIGHT, container.id, ConstraintSet.RIGHT)

                applyTo(container)
            }
        }
    }

    // game name
    private fun getGameNameArray(): List<GameName> {
        return if (vsType == VsType.Bluetooth) GameType.bluetoothTypes
        else GameType.onlineTypes
    }

    // action
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The listener is added once the page is attached to a window.
        container.setOnClickListener { onContainerClicked(this) }
    }

    companion object {
        private fun onContainerClicked(page: GameRadioGroupPage) {
            page.tryToDismiss()
        }

        private fun onGameSelected(page: GameRadioGroupPage, index: Int) {
            val context = WeakReference(page).get() ?: return
            if (context.vsType == VsType.Internet) {
                // Choosing the already stored game returns early, so nothing is saved and no
                // broadcast is sent.
                if (GameSettings.OnlineSetting.selectedGameName == GameType.onlineTypes[index]) {
                    return
                }
                GameSettings.OnlineSetting.selectedGameName = GameType.onlineTypes[index]
                // The androidx edit extension applies the change asynchronously by default.
                MyApp.sharedPref_gameSettings.edit {
                    putString(
                        "settingKey_online_selectedGameNameString",
                        GameSettings.OnlineSetting.selectedGameName.value
                    )
                }
                // The broadcast tells receivers to reload settings after the in-memory value and
                // the preference are both updated.
                sendBroadcast(IntentActionName.SettingUpdatedBroadcast)
            } else {
                if (GameSettings.BluetoothSetting.selectedGameName == GameType.bluetoothTypes[index]) {
                    return
                }
                GameSettings.BluetoothSetting.selectedGameName = GameType.bluetoothTypes[index]
                MyApp.sharedPref_gameSettings.edit {
                    putString(
                        "settingKey_bluetooth_selectedGameNameString",
                        GameSettings.BluetoothSetting.selectedGameName.value
                    )
                }
                sendBroadcast(IntentActionName.SettingUpdatedBroadcast)
            }
        }
    }
}
