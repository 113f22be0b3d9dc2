/*
 * Turns values observed from app state into UI actions on the main activity. One class serves
 * several observers: the kind fixed at construction picks a branch, and each branch casts the
 * incoming value to the type it expects, so a non-null value of another type throws
 * ClassCastException. Kinds 0 and 1 open dialogs from a UIFlagInfo, 2 and 3 navigate when given
 * true, 4 drives the language update through AppVars.languageUpdatingStatusFlag, 5 shows or
 * removes a plain toast, and any other kind does the same for an action toast.
 */
package app.nav

import android.graphics.Color
import androidx.navigation.fragment.findNavController
import com.obvodor.dartsmind.MainActivity
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.appSupport.DialogCancelListener
import com.obvodor.dartsmind.appSupport.delay
import com.obvodor.dartsmind.appSupport.hasSpinnerLayer
import com.obvodor.dartsmind.appSupport.showSpinner
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlag
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo
import com.obvodor.dartsmind.gamePage.GameSettingInfoDialog
import com.obvodor.dartsmind.onlineGame.focusModeSelected
import com.obvodor.dartsmind.onlineGame.invitePermissionSelected
import com.obvodor.dartsmind.views.AppDialogCreator
import com.obvodor.dartsmind.views.TaggedActionRunner
import com.obvodor.dartsmind.zlSupport.ActionToastInfo
import com.obvodor.dartsmind.zlSupport.LanguageUpdatingStatus
import com.obvodor.dartsmind.zlSupport.ToastInfo

// kind selects which of the activity's observed values this instance handles
class MainActivityObserver(
    private val activity: MainActivity,
    private val kind: Int,
) : (Any?) -> Unit {

    override fun invoke(value: Any?) {
        when (kind) {
            0 -> {
                // A null value stops here; flags not listed in this branch fall to the empty else
                // and do nothing.
                val info = value as UIFlagInfo? ?: return
                when (info.flag) {
                    UIFlag.AskNotificationPermissionDialog -> {
                        val dialog = AppDialogCreator.askNotificationPermissionDialog(activity)
                        // The notification dialog factory may return null, in which case nothing
                        // is shown; the other factories here always hand back a dialog.
                        if (dialog != null) activity.showDialog(dialog, "-")
                    }
                    UIFlag.AskWriteMediaPermissionDialog -> {
                        val dialog = AppDialogCreator.askWriteMediaPermissionDialog(activity)
                        activity.showDialog(dialog, "-")
                    }
                    UIFlag.AskReadMediaPermissionDialog -> {
                        val dialog = AppDialogCreator.askReadMediaPermissionDialog(activity)
                        activity.showDialog(dialog, "-")
                    }
                    UIFlag.AskBLEScanPermissionDialog -> {
                        val dialog = AppDialogCreator.askBLEScanPermissionDialog(activity)
                        activity.showDialog(dialog, "-")
                    }
                    UIFlag.AskCameraMicrophonePermissionDialog -> {
                        val dialog = AppDialogCreator.askCameraMicrophonePermissionDialog(activity)
                        activity.showDialog(dialog, "-")
                    }
                    UIFlag.AskCameraPermissionDialog -> {
                        val dialog = AppDialogCreator.askCameraPermissionDialog(activity)
                        activity.showDialog(dialog, "-")
                    }
                    UIFlag.AskAudioRecordPermissionDialog -> {
                        val dialog = AppDialogCreator.askAudioRecordPermissionDialog(activity)
                        activity.showDialog(dialog, "-")
                    }
                    else -> {}
                }
            }
            1 -> {
                val info = value as UIFlagInfo? ?: return
                when (info.flag) {
                    UIFlag.GameSettingInfoDialog -> {
                        // This flag requires info.info to carry the game name; a null there throws
                        // NullPointerException.
                        val gameName = info.info!!
                        val dialog = GameSettingInfoDialog(activity, gameName){}.dialog
                        activity.showDialog(dialog, "-")
                    }
                    UIFlag.SimpleAlertDialog -> {
                        val alertText = info.info!!
                        // The text is split on "|": "Title|Body|0" gives title "Title", second
                        // line "Body" and a non-cancelable dialog; "Title" alone gives no second
                        // line and stays cancelable. Any third part other than "1" makes it
                        // non-cancelable.
                        val lines = alertText.split("|")
                        val secondLine = if (lines.size >= 2) lines[1] else null
                        val cancelable = if (lines.size >= 3) lines[2] == "1" else true
                        val dialog = AppDialogCreator.simpleAlertDialog(activity, lines[0], secondLine).apply { setCancelable(cancelable) }
                        dialog.setOnCancelListener(DialogCancelListener(1))
                        activity.showDialog(dialog, "-")
                    }
                    UIFlag.NeedAccountDialog -> {
                        val dialog = AppDialogCreator.needAccountDialog(activity)
                        activity.showDialog(dialog, "-")
                    }
                    UIFlag.UpgradeToProDialog -> {
                        // Unlike the two cases above, info.info is passed through as-is and may be
                        // null.
                        val dialog = AppDialogCreator.upgradeToProDialog(activity, info.info)
                        activity.showDialog(dialog, "-")
                    }
                    UIFlag.FocusModeDialog -> {
                        val title = activity.getString(R.string.focusDescription)
                        // onItemSelected is given this list, so reordering the options changes
                        // what each pick means to focusModeSelected.
                        val options = listOf(
                            activity.getString(R.string.oneHour),
                            activity.getString(R.string.xHours, 3),
                            "OFF"
                        )
                        val dialog = AppDialogCreator.sheetDialog(
                            activity, title, options, itemClickLambda = ::focusModeSelected
                        )
                        // Dismissing the sheet without picking goes to DialogCancelListener(2),
                        // not to the item lambda.
                        dialog.setOnCancelListener(DialogCancelListener(2))
                        activity.showDialog(dialog, "-")
                    }
                    UIFlag.FocusAutoOffTipDialog -> {
                        val message = activity.getString(R.string.focusModeWillAutoOffWhen) + "\n\n" +
                            activity.getString(R.string.autoOffTip1) + "\n" +
                            activity.getString(R.string.autoOffTip2) + "\n" +
                            activity.getString(R.string.autoOffTip3)
                        // setCancelable(false) keeps a back press or an outside touch from
                        // dismissing the tip.
                        val dialog = AppDialogCreator.simpleAlertDialog(activity, message) {}.apply { setCancelable(false) }
                        activity.showDialog(dialog, "-")
                    }
                    UIFlag.OnlineGameACLDialog -> {
                        val title = activity.getString(R.string.whoCanSendMeInvite)
                        val options = listOf(
                            activity.getString(R.string.everyone),
                            activity.getString(R.string.friends)
                        )
                        // As with focus mode, the option order here is what invitePermissionSelected
                        // sees.
                        val dialog = AppDialogCreator.sheetDialog(
                            activity, title, options, itemClickLambda = ::invitePermissionSelected
                        )
                        // Each sheet uses its own DialogCancelListener number (2 for focus mode, 3
                        // here, 1 for the simple alert), which is how a cancel is told apart.
                        dialog.setOnCancelListener(DialogCancelListener(3))
                        activity.showDialog(dialog, "-")
                    }
                    else -> {}
                }
            }
            2 -> {
                // Null or false does nothing; on true the stack is popped back to home, keeping
                // home itself, and the flag is reset to null so the pop is not repeated when the
                // value is delivered again.
                val flag = value as Boolean?
                if (flag == true) {
                    // If the nav host fragment is missing, nothing is popped but the flag below is
                    // still cleared.
                    activity.navHostFragment?.findNavController()
                        ?.popBackStack(R.id.home_destination, false)
                    AppVars.popToHomePageFlag.value = null
                }
            }
            3 -> {
                // This flag is not reset here, so each true delivered navigates to the
                // force-update screen again.
                val flag = value as Boolean?
                if (flag == true) {//should update app
                    activity.navHostFragment?.findNavController()
                        ?.navigate(R.id.action_global_forceUpdateApp)
                }
            }
            4 -> {
                // Language update sequence: PendingUpdate sets Updating and shows the spinner,
                // 1200 ms later Done is set, and Done clears the flag and recreates the activity;
                // so a PendingUpdate at 0 ms leads to recreate at about 1200 ms.
                val flag = value as LanguageUpdatingStatus? ?: return
                when (flag) {
                    LanguageUpdatingStatus.PendingUpdate -> {
                        AppVars.languageUpdatingStatusFlag.value =
                            LanguageUpdatingStatus.Updating
                        activity.mainLayout.showSpinner(
                            activity.getString(R.string.updatingLanguage),
                            Color.BLACK
                        )
                        delay(1200L) {
                            AppVars.languageUpdatingStatusFlag.value = LanguageUpdatingStatus.Done
                        }
                    }
                    LanguageUpdatingStatus.Done -> {
                        AppVars.languageUpdatingStatusFlag.value = null
                        // The status is cleared before recreate, so the rebuilt activity does not
                        // recreate again.
                        activity.recreate()
                    }
                    else -> {
                        // Any other status, such as Updating, only adds the spinner when the main
                        // layout lacks one, so a repeat delivery of Updating does not stack a
                        // second spinner.
                        if (!hasSpinnerLayer(activity.mainLayout)) {
                            activity.mainLayout.showSpinner(
                                activity.getString(R.string.updatingLanguage),
                                Color.BLACK
                            )
                        }
                    }
                }
            }
            5 -> {
                val flag = value as ToastInfo?
                if (flag == null) {
                    // A null value removes the view tagged "toastTag" from mainBox.
                    activity.mainBox.removeView(activity.mainBox.findViewWithTag("toastTag"))
                } else {
                    // A new toast is handed to TaggedActionRunner with mode 3 after a 100 ms delay
                    // rather than shown at once.
                    delay(100L, TaggedActionRunner(activity, flag, 3))
                }
            }
            else -> {
                // Any kind other than 0 to 5 lands here and treats the value as an
                // ActionToastInfo, shown or removed under the "actionToastTag" tag.
                val actionToastInfo = value as ActionToastInfo?
                if (actionToastInfo == null) {
                    activity.mainBox.removeView(activity.mainBox.findViewWithTag("actionToastTag"))
                } else {
                    delay(100L, TaggedActionRunner(activity, actionToastInfo, 2))
                }
            }
        }
    }
}
