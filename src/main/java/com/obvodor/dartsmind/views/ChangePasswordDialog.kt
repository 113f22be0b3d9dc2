/*
 * Shows a two-field dialog through InputFieldsAlert and changes the signed-in user's password on
 * the server. Confirming first validates both fields and shows both errors at once. It then
 * disables the fields while updatePasswordInBackground runs. On success it removes the stored
 * password, shows a toast, closes both dialogs and calls back true; on failure it re-enables the
 * fields and reports the error on a field or in a toast.
 */
package com.obvodor.dartsmind.views

import android.content.Context
import cn.leancloud.LCException
import cn.leancloud.LCUser
import cn.leancloud.types.LCNull
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.appSupport.MyApp
import com.obvodor.dartsmind.appSupport.removeAllWhiteSpace
import com.obvodor.dartsmind.loginAndSignUp.checkIfPasswordFormatValid
import com.obvodor.dartsmind.zlSupport.ToastColor
import com.obvodor.dartsmind.zlSupport.ToastDuration
import com.obvodor.dartsmind.zlSupport.ToastInfo
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * Changes the signed-in user's password: the current one, then the new one (checked with the
 * sign-up rules). The callback gets true once the password has changed and false when the
 * dialog is cancelled.
 */
class ChangePasswordDialog(
    context: Context,
    callback: (Boolean) -> Unit,
) : CustomDialogCreator() {
    /**
     * Field 0 takes the current password and field 1 the new one.
     */
    private val alert = InputFieldsAlert(
        context,
        context.getString(R.string.changePassword),
        listOf(context.getString(R.string.currentPassword), context.getString(R.string.newPassword)),
        true,
    )

    init {
        dialog = alert.dialog
        // Only the new-password field shows the format rules.
        alert.inputLayouts[1].helperText = context.getString(R.string.passwordHelper)
        alert.setActions(
            this,
            onCancel = {
                dialog.cancel()
                MyApp.mainActivity?.dismissDialog()
                callback(false)
            },
            onConfirm = { validateAndSubmit(context, callback) },
        )
    }

    private fun validateAndSubmit(context: Context, callback: (Boolean) -> Unit) {
        val (oldField, newField) = alert.editTexts
        val (oldLayout, newLayout) = alert.inputLayouts
        // Disabled fields mean a request is running, so repeated taps send nothing.
        if (!oldField.isEnabled) return
        val oldPassword = (oldField.text?.toString() ?: "").removeAllWhiteSpace()
        val newPassword = (newField.text?.toString() ?: "").removeAllWhiteSpace()
        // Both errors are set before returning, so the user sees every problem in one pass.
        oldLayout.error = if (oldPassword.isEmpty()) context.getString(R.string.emptyPassword) else null
        newLayout.error = checkIfPasswordFormatValid(context, newPassword)
        if (oldLayout.error != null || newLayout.error != null) return

        // With no signed-in user the dialog closes as if cancelled.
        val user = LCUser.currentUser() ?: return run {
            dialog.dismiss()
            MyApp.mainActivity?.dismissDialog()
            callback(false)
        }
        oldField.isEnabled = false
        newField.isEnabled = false
        user.updatePasswordInBackground(oldPassword, newPassword).subscribe(object : Observer<LCNull> {
            override fun onSubscribe(disposable: Disposable) {}

            override fun onNext(t: LCNull) {
                // No password is kept on the device (see FormFragment.storePW).
                MyApp.sharedPref_gameSettings.edit().remove("storedPassword").apply()
                AppVars.toastInfoFlag.value = ToastInfo(R.string.passwordChangedSuccessfully, null, ToastDuration.Normal.duration, ToastColor.Positive.color)
                dialog.dismiss()
                MyApp.mainActivity?.dismissDialog()
                callback(true)
            }

            override fun onError(error: Throwable) {
                // Re-enabled so the user can correct the input and try again.
                oldField.isEnabled = true
                newField.isEnabled = true
                // The codes of FormFragment.dealWithLoginError.
                when ((error as? LCException)?.code) {
                    // 210 puts an error on the current-password field, 219 shows a long toast, and
                    // any other error goes to toastRequestError.
                    210 -> oldLayout.error = context.getString(R.string.passwordIncorrect)
                    219 -> AppVars.toastInfoFlag.value = ToastInfo(R.string.incorrectPasswordTooManyTimes, null, ToastDuration.Long.duration)
                    else -> InputFieldsAlert.toastRequestError(error)
                }
            }

            override fun onComplete() {}
        })
    }
}
