/*
 * Wraps several UI and account callbacks behind one () -> Unit type. A caller builds a
 * TaggedActionRunner with two untyped arguments and an action id, hands it wherever a plain
 * callback is expected, and invoke later casts and dispatches. The actions confirm a password
 * reset, unfollow a user and call a cloud cleanup function, and show toasts in MainActivity's
 * mainBox. Others refresh a settings row, handle reset-stats choices, navigate from game selection
 * and raise a player settings flag.
 */
package com.obvodor.dartsmind.views

import androidx.constraintlayout.widget.ConstraintSet
import androidx.navigation.fragment.findNavController
import cn.leancloud.LCCloud
import cn.leancloud.LCUser
import cn.leancloud.types.LCDate
import com.obvodor.dartsmind.MainActivity
import com.obvodor.dartsmind.ProfileSettingsFragment
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.ResetStatsFragment
import com.obvodor.dartsmind.SelectGameFragment
import com.obvodor.dartsmind.SelectPlayerFragment
import com.obvodor.dartsmind.appSupport.getServerResetDataKey
import com.obvodor.dartsmind.appSupport.getStringFromInfo
import com.obvodor.dartsmind.appSupport.zlPrint
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlag
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo
import com.obvodor.dartsmind.gameSettingsPage.SettingsPractice99
import com.obvodor.dartsmind.zlSupport.ActionToastInfo
import com.obvodor.dartsmind.zlSupport.StringIdInfo
import com.obvodor.dartsmind.zlSupport.ToastInfo
import com.obvodor.dartsmind.zlSupport.ZLActionToast
import com.obvodor.dartsmind.zlSupport.ZLSegmentedControl
import com.obvodor.dartsmind.zlSupport.ZLToast
import app.nav.ActionSelectGameToSelectPlayer
import app.nav.MultiPurposeObserver
import app.nav.NoOpObserver
import app.nav.SettingsAdapter

/**
 * Runs one fixed action picked by actionId, casting firstArg and secondArg to the types that
 * action expects. A wrong argument type throws ClassCastException. Any actionId outside 0..8 runs
 * the practice-99 handler.
 */
class TaggedActionRunner(
    val firstArg : Any?,
    val secondArg : Any?,
    val actionId : Int
) : () -> Unit {
    override fun invoke() {
        when (actionId) {
            // secondArg is cast to a no-argument function and handed to confirmReset.
            0 -> return (firstArg as ResetPasswordDialog).confirmReset(secondArg as () -> Unit)
            1 -> {
                val userA = firstArg as String
                val userB = secondArg as String
                // With no current user the unfollow and its subscription are skipped, but the
                // cloud function below is still called.
                LCUser.currentUser()?.unfollowInBackground(userA)?.subscribe(NoOpObserver(4))
                val obj = mapOf(
                    "userAId" to userA,
                    "userBId" to userB
                )
                // Sends both ids to the letUserAUnfollowUserB cloud function in the background.
                LCCloud.callFunctionInBackground<Any>(
                    "letUserAUnfollowUserB", obj
                ).subscribe(NoOpObserver(5))
                zlPrint("清理帐号数据：删除好友" + "$userA")
            }
            2 -> {
                val activity = firstArg as MainActivity
                val info = secondArg as ActionToastInfo
                with (activity) {
                    // Whatever view carries the action toast tag is dropped first, so a new toast
                    // replaces the old one.
                    mainBox.removeView(mainBox.findViewWithTag("actionToastTag"))
                    // A fixed string wins; otherwise the text comes from the string id and its
                    // parameters.
                    val text = info.fixedString ?: getStringFromInfo(this, StringIdInfo(info.stringId, info.parameters))
                    val actionToast = ZLActionToast(this, text, info.bgColor, getString(info.actionTextId), info.actionFunc)
                    mainBox.addView(actionToast)
                    val constraintSet = ConstraintSet()
                    constraintSet.clone(mainBox)
                    // Only left and right are tied to mainBox, which centres the toast
                    // horizontally.
                    constraintSet.connect(actionToast.id, ConstraintSet.LEFT, mainBox.id, ConstraintSet.LEFT)
                    constraintSet.connect(actionToast.id, ConstraintSet.RIGHT, mainBox.id, ConstraintSet.RIGHT)
                    constraintSet.applyTo(mainBox)
                    actionToast.show()
                }

            }
            3 -> {
                val activity = firstArg as MainActivity
                val toastInfo = secondArg as ToastInfo
                with (activity) {
                    mainBox.removeView(mainBox.findViewWithTag("toastTag"))
                    val text = toastInfo.fixedString ?: getStringFromInfo(this, StringIdInfo(toastInfo.stringId, toastInfo.parameters))
                    val toast = ZLToast(this, text, toastInfo.duration, toastInfo.color)
                    // A high Z value lifts the toast above the other children of mainBox.
                    toast.translationZ = 1000.toFloat()
                    mainBox.addView(toast)
                    toast.show()
                }
            }
            4 -> {
                val settingsFragment = firstArg as ProfileSettingsFragment
                val id = secondArg as String
                // A fragment with no context is detached, so the refresh is skipped; the safe cast
                // also skips it for other adapter types.
                if (settingsFragment.context != null) {
                    (settingsFragment.recyclerView.adapter as? SettingsAdapter)?.refreshItem(id)
                }
            }
            5 -> {
                val selectedTitle = firstArg as String
                val fragment = secondArg as ResetStatsFragment
                // Only the reset-all title raises the confirm dialog flag; any other title does
                // nothing.
                if (selectedTitle == fragment.getString(R.string.resetAllStats)) {
                    fragment.viewModel.uiFlagInfo.value = UIFlagInfo(UIFlag.ConfirmResetStatsDialog, null)
                }
            }
            6 -> {
                val pickedDate = firstArg as LCDate
                val fragment = secondArg as ResetStatsFragment
                // The date is stored under the X01 reset key on the current user and then saved;
                // with no user, both steps are skipped.
                val key = getServerResetDataKey(GameName.GameX01, null)
                LCUser.currentUser()?.put(key, pickedDate)
                LCUser.currentUser()?.saveInBackground()?.subscribe(MultiPurposeObserver(fragment, 2))
            }
            7 -> {
                val selectGameFragment = firstArg as SelectGameFragment
                val gameCircle = secondArg as GameCircle
                // The game is stored in the view model before navigating, with the same game name
                // passed in the navigation action.
                selectGameFragment.viewModel.selectedGame = gameCircle.gameName
                val action = ActionSelectGameToSelectPlayer(gameCircle.gameName)
                selectGameFragment.findNavController().navigate(action)
            }
            8 -> {
                val fragment = firstArg as SelectPlayerFragment
                val playerId = secondArg as String
                // Raises the mini player settings flag with playerId as its payload.
                fragment.viewModel.uiFlagInfo.value = UIFlagInfo(UIFlag.MiniPlayerSettingSheetDialog, playerId)
            }
            else -> return SettingsPractice99.handleSelectedNumberChanged(
                firstArg as ZLSegmentedControl, secondArg as SettingsPractice99
            )
        }
        // Every branch that does not return early ends here with Unit.
        return Unit
    }
}
