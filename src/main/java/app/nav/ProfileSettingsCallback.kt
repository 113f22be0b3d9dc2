/*
 * Handles the results of the profile settings screen's dialogs, with kind choosing the branch when
 * the object is invoked. Kind 1 reads a UIFlagInfo and opens the matching dialog or sheet. The
 * email and password sheets it opens call back into new instances with kinds 2 and 3, and the
 * logout confirmation calls back with kind 0. Those branches take the tapped button index and
 * clear fragment.viewModel.uiFlagInfo, then either start a LeanCloud request or write a follow-up
 * UIFlagInfo that the kind-1 branch handles. Email and reset sends are gated by per-user
 * timestamps read from MyApp.sharedPref.
 */
package app.nav

import cn.leancloud.LCUser
import com.obvodor.dartsmind.ProfileSettingsFragment
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.appSupport.MyApp
import com.obvodor.dartsmind.appSupport.logoutAndPopToRoot
import com.obvodor.dartsmind.appSupport.showChangePhotoSheetDialog
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlag
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo
import com.obvodor.dartsmind.views.AppDialogCreator
import com.obvodor.dartsmind.views.ChangeEmailDialog
import com.obvodor.dartsmind.views.ChangePasswordDialog
import com.obvodor.dartsmind.views.ChangeUsernameDialog
import com.obvodor.dartsmind.zlSupport.ZLColor
import java.util.Date

/**
 * Implements a one-argument function type, so an instance can be passed wherever a (Any?) -> Unit
 * callback is expected; the type that input must have depends on kind.
 */
class ProfileSettingsCallback(val fragment: ProfileSettingsFragment, val kind: Int): (Any?) -> Unit{

    override operator fun invoke(input: Any?){
        when(kind){
            // MARK: LogoutCallback
            0 -> {
                // The input is the button index from the confirmation built in the
                // ConfirmLogoutDialog branch, whose titles are cancel then logout; a non-Int input
                // throws ClassCastException.
                val arg = input as Int
                // The flag is cleared for either button; index 0 (cancel) then does nothing more,
                // and index 1 logs out.
                fragment.viewModel.uiFlagInfo.value = null

                when(arg){
                    0 -> {

                    }
                    1 -> {
                        logoutAndPopToRoot()
                    }
                }
            }

            // MARK: ProfileCallback
            1 -> {
                // A null input returns without touching the flag, and a non-UIFlagInfo input
                // throws.
                val arg = input as UIFlagInfo? ?: return
                when (arg.flag) {
                    // MARK: ChangeProfilePhoto
                    UIFlag.ChangePhotoSheetDialog -> {
                        // arg.info must be non-null for this flag, or the !! throws.
                        showChangePhotoSheetDialog(
                            fragment.requireContext(),
                            arg.info!!,
                        )

                    }
                    // MARK: ChangeProfileUsername
                    UIFlag.ChangeUsernameDialog -> {
                        val dialog =
                            ChangeUsernameDialog(
                                fragment.requireContext(),
                                "selfGeneralId",
                                ProfileDialogCallback(fragment, 1)
                            )
                        fragment.showDialog(dialog.dialog)
                    }
                    // MARK: ChangeProfileEmail
                    UIFlag.EditEmailSheetDialog -> {
                        val objectId = LCUser.currentUser()?.objectId
                        // With no signed-in user, the flag is cleared and nothing is shown; run
                        // lets the clearing happen inside the return expression.
                        objectId?: return run{fragment.viewModel.uiFlagInfo.value = null}

                        val emailChoices = listOf(fragment.getString(R.string.sendVerificationEmail), fragment.getString(R.string.changeEmail))
                        var disabledChoices = emptyList<String>()
                        var reasonForDisabling = emptyList<String>()

                        // The last-sent time is stored per user under a key ending in the
                        // objectId; when none is stored, AppVars.anchorDate's time is used
                        // instead.
                        val emailVerificationSentTime = MyApp.sharedPref.getLong("verificationEmailSentTime$objectId", AppVars.anchorDate.time)

                        // Sending is disabled for 24 hours after the last email
                        if ((Date().time - emailVerificationSentTime)/1000 < 86400) {
                            // Example: an email sent 10 hours ago gives 36,000 seconds, which is
                            // under 86,400, so the send choice is disabled. The reasons hold two
                            // entries for the two choices, with the second left blank.
                            disabledChoices = listOf(fragment.getString(R.string.sendVerificationEmail))
                            reasonForDisabling = listOf(
                                fragment.getString(R.string.alreadySentInPastXHours),
                                ""
                            )
                        }


                        // A selection in this sheet goes to a new instance with kind 2, which
                        // receives the chosen index.
                        val dialog = AppDialogCreator.sheetDialog(
                            fragment.requireContext(),
                            fragment.getString(R.string.email),
                            emailChoices,
                            disabledChoices,
                            reasonForDisabling,
                            ZLColor.redLight,
                            ProfileSettingsCallback(fragment, 2),
                        )

                        dialog.setOnCancelListener(
                            ProfileCancelListener(
                                fragment,
                                0
                            )
                        )
                        // Unlike the dialogs shown through fragment.showDialog, sheets are
                        // recorded as the main activity's currentDialog and then shown directly.
                        MyApp.mainActivity?.currentDialog = dialog
                        dialog.show()
                    }
                    // MARK: category/ChangeEmail
                    UIFlag.ChangeEmailDialog -> {
                        val callback = ProfileDialogCallback(fragment, 2)
                        val dialog =
                            ChangeEmailDialog(
                                fragment.requireContext(),
                                callback,
                            )
                        fragment.showDialog(dialog.dialog)
                    }
                    // MARK: ChangeProfilePassword
                    UIFlag.EditPasswordSheetDialog -> {
                        val arg = LCUser.currentUser()?.objectId
                        arg ?: return run{fragment.viewModel.uiFlagInfo.value = null}

                        val passwordChoices = listOf(
                            fragment.getString(R.string.resetPassword),
                            fragment.getString(R.string.changePassword)
                        )
                        var disabledChoices = emptyList<String>()
                        var reasonForDisabling = emptyList<String>()

                        // Reset is disabled outright while the email is unverified. Only a
                        // verified user gets the same 24-hour check as the email sheet, keyed by
                        // resetPasswordEmailSentTime plus the objectId.
                        if (!AppVars.isEmailVerified){
                            disabledChoices = listOf(
                                fragment.getString(R.string.resetPassword)
                            )
                            reasonForDisabling = listOf(
                                fragment.getString(R.string.emailNotVerifiedYet),
                                ""
                            )
                        }else{
                            val emailResetSentTime = MyApp.sharedPref.getLong("resetPasswordEmailSentTime$arg", AppVars.anchorDate.time)

                            if ((Date().time - emailResetSentTime)/1000 < 86400) {
                                disabledChoices = listOf(
                                    fragment.getString(R.string.resetPassword)
                                )
                                reasonForDisabling = listOf(
                                    fragment.getString(R.string.alreadySentInPastXHours),
                                    ""
                                )
                            }
                        }

                        val dialog = AppDialogCreator.sheetDialog(
                            fragment.requireContext(),
                            fragment.getString(R.string.password),
                            passwordChoices,
                            disabledChoices,
                            reasonForDisabling,
                            ZLColor.redLight,
                            ProfileSettingsCallback(fragment, 3),
                        )

                        dialog.setOnCancelListener(
                            ProfileCancelListener(
                                fragment,
                                1
                            )
                        )
                        MyApp.mainActivity?.currentDialog = dialog
                        dialog.show()
                    }
                    // MARK: category/ChangePassword
                    UIFlag.ChangePasswordDialog-> {
                        val callback = ProfileDialogCallback(fragment, 0)
                        val dialog =
                            ChangePasswordDialog(
                                fragment.requireContext(),
                                callback,
                            )
                        fragment.showDialog(dialog.dialog)
                    }
                    // MARK: LogoutStep1
                    UIFlag.ConfirmLogoutDialog -> {
                        // Button order matters here: the kind-0 branch treats index 1 as logout,
                        // which matches destructiveIndex = 1.
                        val titles = listOf(fragment.getString(R.string.btn_cancel),fragment.getString(R.string.logout))
                        fragment.showDialog(
                            AppDialogCreator.normalAlertDialog(
                                fragment.requireContext(),
                                titles, null,
                                fragment.getString(R.string.confirmLogoutMessage), null,
                                destructiveIndex = 1, false, ProfileSettingsCallback(fragment, 0)
                            ))
                    }
                    // MARK: category/Alert
                    UIFlag.SimpleAlertDialog -> {
                        // info must be non-null for this flag; it is passed on to
                        // simpleAlertDialog.
                        val arg = arg.info!!
                        val dialog = AppDialogCreator.simpleAlertDialog(
                            fragment.requireContext(),
                            arg
                        )
                        dialog.setOnCancelListener(ProfileCancelListener(fragment, 2))
                        fragment.showDialog(dialog)
                    }
                    else -> {}
                }
            }

            // MARK: ProfileChangeEmailUpper+
            2 -> {
                // This is the index of the tapped email-sheet choice, following the emailChoices
                // order: 0 is sendVerificationEmail, and anything else is changeEmail.
                val arg = input as Int
                fragment.viewModel.uiFlagInfo.value = null
                // The flag is cleared even when the fragment is detached, and in that case nothing
                // else runs.
                fragment.context?: return
                if (arg == 0) {
                    val email = LCUser.currentUser()?.email
                    email ?: return
                    val objectId = LCUser.currentUser()?.objectId ?: return
                    // This needs both an email and an objectId on the current user; the objectId
                    // is handed to VerificationEmailObserver, which observes the request.
                    LCUser.requestEmailVerifyInBackground(email).subscribe(VerificationEmailObserver(objectId))
                }else
                    fragment.viewModel.uiFlagInfo.value = UIFlagInfo(UIFlag.ChangeEmailDialog)
            }

            else -> {
                // This branch is reached for kind 3 from the password sheet and for any other
                // unmatched kind. Index 0 is resetPassword, and anything else is changePassword.
                val arg = input as Int
                fragment.viewModel.uiFlagInfo.value = null
                fragment.context?: return
                if (arg == 0){
                    val email = LCUser.currentUser()?.email
                    email?: return
                    val objectId = LCUser.currentUser()?.objectId ?: return
                    LCUser.requestPasswordResetInBackground(email).subscribe(PasswordResetObserver(objectId))
                }else{
                    // The kind-1 branch is the one that handles this flag and opens
                    // ChangePasswordDialog.
                    fragment.viewModel.uiFlagInfo.value = UIFlagInfo(UIFlag.ChangePasswordDialog)
                }
            }
        }
    }
}
