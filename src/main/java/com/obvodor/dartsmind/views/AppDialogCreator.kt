/*
 * Builds the app's modal AlertDialogs on MaterialAlertDialogBuilder: plain OK dialogs,
 * multi-button dialogs, sheet-style item lists, and prompts for upgrade, account and permissions
 * that pick strings and a follow-up action. Those prompts all go through normalAlertDialog, whose
 * callback receives the tapped button index; in each prompt, index 1 is the confirming button.
 * Button listeners are attached in each dialog's show listener, using the button views of the
 * custom view. A companion flag shared by every dialog drops taps for 150 ms after one is
 * accepted. Every dialog is set non-cancelable, so only its own buttons close it.
 */
package com.obvodor.dartsmind.views

import android.Manifest
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintSet
import androidx.navigation.fragment.findNavController
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.appSupport.MyApp
import com.obvodor.dartsmind.appSupport.delay
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.navRatio
import com.obvodor.dartsmind.appSupport.zlPrint
import com.obvodor.dartsmind.bluetoothConnect.ZLBluetoothManager
import com.obvodor.dartsmind.botAI.SetBotLeveDialog
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.ZLDevice
import com.obvodor.dartsmind.zlSupport.ZLDialogHelper.ZLAlertView
import com.obvodor.dartsmind.zlSupport.ZLDialogHelper.ZLSheetDialogView
import com.obvodor.dartsmind.zlSupport.setFixedFontSize
import com.obvodor.dartsmind.zlSupport.setMainFont

class AppDialogCreator {

    /**
     * Holds no state apart from isActive; callers use every builder statically through
     * AppDialogCreator.
     */
    companion object {

        /**
         * Cool-down in milliseconds during which further taps on throttled buttons are ignored.
         */
        private const val cdTime: Long = 150
        /**
         * Shared by all dialogs built here, so an accepted tap in one dialog also blocks taps in
         * any other dialog for cdTime.
         */
        private var isActive = true
        
        /**
         * Runs lambda only when no tap was accepted in the last cdTime ms. For example, a double
         * tap 50 ms apart runs the action once, because the second tap finds isActive false. The
         * flag is cleared before lambda runs, so taps made while the lambda is running are dropped
         * too.
         */
        private fun doIfActive(lambda: () -> Unit) {
            if (isActive) {
                stopViewShortly()
                lambda()
            }
        }
    
        private fun stopViewShortly() {
            // Cleared at once, then set back to true after cdTime through the app's delay helper.
            isActive = false
            delay(cdTime) {
                isActive = true
            }
        }

        /**
         * The dart bot's level and shooting speed for this game (UIFlag.SetDartBotLevelDialog);
         * Done closes it.
         */
        fun setDartBotLevelDialog(context: Context, gameName: GameName): AlertDialog {
            return SetBotLeveDialog(context, gameName).create()
        }

        fun upgradeToProDialog(context: Context, specifiedMessage: String?): AlertDialog {
            // A null message falls back to the generic subscribe-to-unlock text. An empty string
            // is passed on as is, and normalAlertDialog then shows no message label.
            val message = specifiedMessage ?: context.getString(R.string.subscribeToProToUnlock)
            return normalAlertDialog(context, listOf(context.getString(R.string.btn_cancel), context.getString(R.string.subscribe)), message, title = context.getString(R.string.subscribeToPro)) {
                // Resets the global UI flag whichever button was tapped. Only index 1, the
                // Subscribe entry, navigates to the upgrade screen; a null activity, nav host or
                // controller skips the navigation silently.
                AppVars.globalUIFlagInfo.value = null
                if (it == 1) {
                    MyApp.mainActivity?.navHostFragment?.findNavController()?.navigate(R.id.action_global_upgradeToPro)
                }
            }
        }

        fun needAccountDialog(context: Context): AlertDialog {
            return normalAlertDialog(
                context,
                listOf(context.getString(R.string.btn_cancel), context.getString(R.string.signUpLogin)),
                context.getString(R.string.needDartsmindAccount)
            ) {
                // Same pattern as the upgrade dialog: the flag is cleared for both buttons, and
                // index 1 leads to sign-up.
                AppVars.globalUIFlagInfo.value = null
                if (it == 1) {
                    MyApp.mainActivity?.navHostFragment?.findNavController()?.navigate(R.id.action_global_signUp)
                }
            }
        }

        // region about permission

        fun askCameraPermissionDialog(context: Context): AlertDialog {
            return normalAlertDialog(
                context, 
                listOf(context.getString(R.string.btn_cancel), context.getString(R.string.btn_ok)), 
                context.getString(R.string.needCameraPermission)
            ) {
                // Permission prompts reset permissionUIFlagInfo instead of globalUIFlagInfo. On OK
                // (index 1) the system request goes to the main activity's launcher; if the
                // activity or launcher is null, nothing is requested.
                AppVars.permissionUIFlagInfo.value = null
                if (it == 1) {
                    MyApp.mainActivity?.permissionLauncher?.launch(Manifest.permission.CAMERA)
                }
            }
        }

        fun askNotificationPermissionDialog(context: Context): AlertDialog? {
            // Below API 33 (TIRAMISU), POST_NOTIFICATIONS is not a runtime permission, so no
            // dialog is built and callers get null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                return normalAlertDialog(
                    context,
                    listOf(context.getString(R.string.btn_cancel), context.getString(R.string.btn_ok)),
                    context.getString(R.string.notificationPermissionMessage)
                ) {
                    AppVars.permissionUIFlagInfo.value = null
                    if (it == 1) {
                        MyApp.mainActivity?.permissionLauncher?.launch(Manifest.permission.POST_NOTIFICATIONS)
                    }
                }
            }
            return null
        }

        fun askReadMediaPermissionDialog(context: Context): AlertDialog {
            return normalAlertDialog(
                context,
                listOf(context.getString(R.string.btn_cancel), context.getString(R.string.btn_ok)),
                context.getString(R.string.needReadMediaPermission)
            ) {
                AppVars.permissionUIFlagInfo.value = null
                if (it == 1) {
                    MyApp.mainActivity?.permissionLauncher?.launch(Manifest.permission.READ_EXTERNAL_STORAGE)
                }
            }
        }

        fun askWriteMediaPermissionDialog(context: Context): AlertDialog {
            return normalAlertDialog(
                context,
                listOf(context.getString(R.string.btn_cancel), context.getString(R.string.btn_ok)),
                context.getString(R.string.needWriteMediaPermission)
            ) {
                AppVars.permissionUIFlagInfo.value = null
                if (it == 1) {
                    MyApp.mainActivity?.permissionLauncher?.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                }
            }
        }

        fun askAudioRecordPermissionDialog(context: Context): AlertDialog {
            return normalAlertDialog(
                context,
                listOf(context.getString(R.string.btn_cancel), context.getString(R.string.btn_ok)),
                context.getString(R.string.needMicrophonePermission)
            ) {
                AppVars.permissionUIFlagInfo.value = null
                if (it == 1) {
                    MyApp.mainActivity?.permissionLauncher?.launch(Manifest.permission.RECORD_AUDIO)
                }
            }
        }

        fun askCameraMicrophonePermissionDialog(context: Context): AlertDialog {
            return normalAlertDialog(
                context,
                listOf(context.getString(R.string.btn_cancel), context.getString(R.string.btn_ok)),
                context.getString(R.string.needCameraMicrophonePermission)
            ) {
                AppVars.permissionUIFlagInfo.value = null
                if (it == 1) {
                    // Requesting two permissions at once uses Activity.requestPermissions with
                    // request code 102 instead of the single-permission launcher, so the result is
                    // delivered to onRequestPermissionsResult.
                    MyApp.mainActivity?.requestPermissions(listOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA).toTypedArray(), 102)
                }
            }
        }

        fun askBLEScanPermissionDialog(context: Context): AlertDialog {
            // From Android 12 (S), scanning needs the separate Bluetooth scan, connect and
            // advertise permissions; earlier versions need fine location. The message and the
            // requested set follow the same version check.
            val message = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                context.getString(R.string.blePermissionMessage)
            } else {
                context.getString(R.string.blePermissionMessageBeforeS)
            }

            return normalAlertDialog(
                context,
                listOf(context.getString(R.string.btn_cancel), context.getString(R.string.btn_ok)),
                message
            ) {
                AppVars.permissionUIFlagInfo.value = null
                if (it == 1) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        // Both branches use ZLBluetoothManager's scan request code, so one result
                        // handler serves both Android versions.
                        MyApp.mainActivity?.requestPermissions(listOf(
                            Manifest.permission.BLUETOOTH_SCAN,
                            Manifest.permission.BLUETOOTH_CONNECT,
                            Manifest.permission.BLUETOOTH_ADVERTISE
                        ).toTypedArray(), ZLBluetoothManager.BLERequestCode_Scan)
                    } else {
                        MyApp.mainActivity?.requestPermissions(listOf(
                            Manifest.permission.ACCESS_FINE_LOCATION,
                        ).toTypedArray(), ZLBluetoothManager.BLERequestCode_Scan)
                    }
                }

            }
        }

        // endregion

        fun simpleAlertDialog(context: Context, message: String?, title: String? = null, messageAlignCenter: Boolean = true, actionFunc: () -> Unit = {}): AlertDialog {
            // Shows a single OK button with an optional title and message. actionFunc runs only
            // when OK is tapped.
            val alertBuilder = MaterialAlertDialogBuilder(context)
            val alertView = ZLAlertView(context, listOf(context.getString(R.string.btn_ok)), title = title)

            // content
            if (!message.isNullOrEmpty()) {
                val contentLabel = TextView(context)
                contentLabel.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                contentLabel.id = View.generateViewId()
                zlPrint("message.length: " + message.length)
                // Messages of 400 or more characters get font size 14 and 18 dp side padding, and
                // in landscape they are capped at 13 lines. A 399-character message still gets
                // size 18 with 22 dp padding.
                if (message.length >= 400) {
                    contentLabel.setMainFont(14f, navRatio)
                    contentLabel.setPadding(18.dpToPxS(navRatio), 3.dpToPxS(navRatio), 18.dpToPxS(navRatio), 3.dpToPxS(navRatio))
                    if (ZLDevice.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        contentLabel.maxLines = 13
                    }
                } else {
                    contentLabel.setMainFont(18f, navRatio)
                    contentLabel.setPadding(22.dpToPxS(navRatio), 3.dpToPxS(navRatio), 22.dpToPxS(navRatio), 3.dpToPxS(navRatio))
                }
                contentLabel.setTextColor(ZLColor.blackSoft)
                // When not centred, text aligns to the start edge but stays vertically centred.
                contentLabel.gravity = if (messageAlignCenter) Gravity.CENTER else Gravity.START or Gravity.CENTER_VERTICAL
                contentLabel.text = message

                alertView.contentSection.addView(contentLabel)
            }

            alertBuilder.setView(alertView)

            val dialog = alertBuilder.create()
            dialog.setOnShowListener {
                // Index 0 is the only button, since the view was built with a single OK label.
                val button = alertView.textButtons[0] as TextView
                button.setOnClickListener {
                    // an invalid app signature closes the app instead of running the action
                    if (AppVars.isValidSignature()) {
                        actionFunc()
                        dialog.cancel()
                        MyApp.mainActivity?.dismissDialog()
                    } else {
                        MyApp.mainActivity?.finishAffinity()
                    }
                }
            }

            // Back presses and outside taps cannot close the dialog, so OK is the only way out.
            dialog.setCancelable(false)
            return dialog
        }

        /**
         * Creates one button per itemStringArray entry, and buttonClickLambda receives the tapped
         * button's position in that list. destructiveIndex, when given, marks one button through
         * setDestructive.
         */
        fun normalAlertDialog(context: Context, itemStringArray: List<String>, message: String?, title: String? = null, subMessage: String? = null, destructiveIndex: Int? = null, messageAlignCenter: Boolean = true, buttonClickLambda: (buttonIndex: Int) -> Unit): AlertDialog {
            val alertBuilder = MaterialAlertDialogBuilder(context)
            val alertView = ZLAlertView(context, itemStringArray, title = title)
            if (destructiveIndex != null) alertView.setDestructive(destructiveIndex)

            // content
            if (!message.isNullOrEmpty()) {
                val contentLabel = TextView(context)
                contentLabel.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                contentLabel.setPadding(22.dpToPxS(navRatio), 3.dpToPxS(navRatio), 22.dpToPxS(navRatio), 3.dpToPxS(navRatio))
                contentLabel.id = View.generateViewId()
                // If messageAlignCenter is false, gravity is left at the TextView default.
                if (messageAlignCenter) {
                    contentLabel.gravity = Gravity.CENTER
                }
                contentLabel.text = message
                contentLabel.setMainFont(18f, navRatio)
                contentLabel.setTextColor(ZLColor.blackSoft)
                alertView.contentSection.addView(contentLabel)

                // The sub-message is added only under a non-empty main message, so a subMessage
                // passed alone is not shown.
                if (!subMessage.isNullOrEmpty()) {
                    val subContentLabel = TextView(context)
                    subContentLabel.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    subContentLabel.setPadding(18.dpToPxS(navRatio), 0, 18.dpToPxS(navRatio), 0)
                    subContentLabel.id = View.generateViewId()
                    // Displayed in parentheses at a fixed size of 12, limited to 6 lines.
                    subContentLabel.text = "(${subMessage})"
                    subContentLabel.setFixedFontSize(12f, navRatio)
                    subContentLabel.setTextColor(ZLColor.grayDeep)
                    subContentLabel.maxLines = 6
                    alertView.contentSection.addView(subContentLabel)

                    // Cloning happens after both labels are added, so the set includes the sub
                    // label's generated id. The sub label is then pinned 8 dp below the main
                    // label.
                    val constraintSet = ConstraintSet()
                    constraintSet.clone(alertView.contentSection)
                    constraintSet.connect(subContentLabel.id, ConstraintSet.TOP, contentLabel.id, ConstraintSet.BOTTOM, 8.dpToPxS(navRatio))
                    constraintSet.applyTo(alertView.contentSection)
                }
            }

            alertBuilder.setView(alertView)

            val dialog = alertBuilder.create()
            dialog.setOnShowListener {
                val dialogInstance = dialog
                // Each listener captures its own loop index, so the callback reports exactly which
                // button was tapped.
                for (index in 0 until alertView.textButtons.size) {
                    val hdlBtn = alertView.textButtons[index] as TextView
                    hdlBtn.setOnClickListener{
                        doIfActive {
                            // The dialog is closed and the activity notified before the callback
                            // runs, so any dialog the callback opens appears after this one is
                            // gone.
                            dialogInstance.dismiss()
                            MyApp.mainActivity?.dismissDialog()
                            buttonClickLambda(index)
                        }
                    }
                }
            }

            dialog.setCancelable(false)
            return dialog
        }

        /**
         * Builds a list dialog from ZLSheetDialogView. itemClickLambda receives the tapped item's
         * position in sheetView.items.
         */
        fun sheetDialog(context: Context, title: String? = null, itemStrings: List<String>, disabledItemStrings: List<String> = listOf(), subItemStrings: List<String> = listOf(), subItemColor: Int = ZLColor.graySoft, itemClickLambda: (Int) -> Unit): AlertDialog {
            val alertBuilder = MaterialAlertDialogBuilder(context)
            val sheetView = ZLSheetDialogView(context, title, itemStrings, disabledItemStrings, subItemStrings, subItemColor)
            alertBuilder.setView(sheetView)

            val dialog = alertBuilder.create()
            dialog.setOnShowListener {
                // action
                for (index in 0 until sheetView.items.size) {
                    val controlBtn = sheetView.items[index] as TextView
                    // Like normalAlertDialog, item taps are throttled and close the dialog before
                    // the callback runs.
                    controlBtn.setOnClickListener{
                        doIfActive {
                            dialog.dismiss()
                            MyApp.mainActivity?.dismissDialog()
                            itemClickLambda(index)
                        }
                    }
                }

                // The bottom button closes the dialog with cancel and calls no callback, so the
                // caller never receives an index for it.
                sheetView.bottomButton.setOnClickListener {
                    doIfActive {
                        dialog.cancel()
                        MyApp.mainActivity?.dismissDialog()
                    }
                }
            }

            // Only an item or the bottom button can close the sheet.
            dialog.setCancelable(false)
            return dialog
        }
    }
}
