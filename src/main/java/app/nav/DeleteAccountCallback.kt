/*
 * Routes the delete-account screen's events into the fragment, with kind choosing how each
 * incoming value is handled. A DeleteAccountDialog UI flag opens a password dialog whose confirm
 * callback is another instance of this class with kind 3, so the entered password comes back
 * through invoke. That branch clears the flag, turns loading on and logs in again as the current
 * user, handing the result to DeleteAccountLoginObserver.
 */
package app.nav

import cn.leancloud.LCUser
import com.obvodor.dartsmind.DeleteAccountFragment
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlag
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo
import com.obvodor.dartsmind.views.InputPasswordToContinueDialog
import com.obvodor.dartsmind.zlSupport.ZLColor

/**
 * kind 0: UI flag observer, 1: spinner observer, 2: account deletion spinner observer,
 * any other value: password entered in the delete account dialog.
 */
class DeleteAccountCallback(
    private val fragment: DeleteAccountFragment,
    private val kind: Int,
) : (Any?) -> Unit {
    override fun invoke(arg: Any?) {
        when (kind) {
            0 -> {
                // A null flag does nothing, and any flag other than DeleteAccountDialog is
                // ignored.
                val info = arg as UIFlagInfo?
                if (info != null) {
                    when (info.flag) {
                        UIFlag.DeleteAccountDialog -> {
                            // The dialog's callback is a new instance with kind 3, which falls
                            // into the else branch below and receives the typed password.
                            val dialog = InputPasswordToContinueDialog(
                                fragment.requireContext(),
                                fragment.getString(R.string.deleteAccount),
                                fragment.getString(R.string.inputPasswordToDeleteAccount),
                                listOf(
                                    fragment.getString(R.string.btn_cancel),
                                    fragment.getString(R.string.deleteAccount)
                                ),
                                DeleteAccountCallback(fragment, 3),
                            ).dialog
                            // Cancelling the dialog clears the flag.
                            dialog.setOnCancelListener { fragment.viewModel.uiFlag.value = null }
                            fragment.showDialog(dialog)
                        }

                        else -> {}
                    }
                }
            }

            1 -> {
                // Null counts as false here, so a null value removes the spinner.
                if ((arg as Boolean?) == true) {
                    fragment.showSpinner()
                } else {
                    fragment.removeSpinner()
                }
            }

            2 -> {
                if ((arg as Boolean?) == true) {
                    // Unlike kind 1, this spinner shows a text and uses the ZLColor.grayDeep
                    // colour.
                    fragment.showSpinner(
                        fragment.getString(R.string.deletingAccountNeedSomeTime),
                        ZLColor.grayDeep
                    )
                } else {
                    fragment.removeSpinner()
                }
            }

            else -> {
                // The value must be a non-null String; anything else throws at this cast.
                val passwordString = arg as String
                // Clearing the flag sends null to the kind 0 observer, which does nothing, so the
                // dialog is not reopened.
                fragment.viewModel.uiFlag.value = null
                val username = LCUser.currentUser()?.username
                // With no signed-in user nothing happens: loading stays unchanged and no login is
                // attempted.
                if (username != null) {
                    fragment.viewModel.loading.value = true
                    // Logging in with the entered password checks it; success or failure is
                    // handled by DeleteAccountLoginObserver.
                    LCUser.logIn(username, passwordString).subscribe(DeleteAccountLoginObserver(fragment))
                }
            }
        }
    }
}
