package com.obvodor.dartsmind.views

import android.content.Context
import app.nav.PasswordResetObserver
import cn.leancloud.LCUser
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.MyApp
import com.obvodor.dartsmind.loginAndSignUp.verifyEmail

/**
 * Asks for the account's email and sends the password reset email to it (login page, "forgot
 * password"). onDone runs whenever the dialog closes, sent or cancelled.
 */
class ResetPasswordDialog(
    context: Context,
    onDone: () -> Unit,
) : CustomDialogCreator() {
    companion object {
        /**
         * Checks the field as sign-up does (trimmed, lowercased, email pattern) and shows the
         * error on the field; a valid address is written back and sent by confirmReset.
         */
        fun validateAndSubmit(
            editText: TextInputEditText,
            context: Context,
            textInputLayout: TextInputLayout,
            dialog: ResetPasswordDialog,
            onDone: () -> Unit,
        ) {
            val (email, errorMsg) = verifyEmail(context, editText.text?.toString() ?: "")
            if (errorMsg != null) {
                textInputLayout.error = errorMsg
                return
            }
            editText.setText(email)
            dialog.email = email
            dialog.confirmReset(onDone)
        }
    }

    private var email = ""

    init {
        val alert = InputFieldsAlert(
            context,
            context.getString(R.string.resetPassword),
            listOf(context.getString(R.string.email)),
            false,
        )
        dialog = alert.dialog
        alert.setActions(
            this,
            onCancel = {
                dialog.cancel()
                MyApp.mainActivity?.dismissDialog()
                onDone()
            },
            onConfirm = {
                validateAndSubmit(alert.editTexts[0], context, alert.inputLayouts[0], this, onDone)
            },
        )
    }

    /**
     * Sends the reset email for the checked address and closes the dialog. The result comes as a
     * toast from PasswordResetObserver, which also records the send time.
     */
    fun confirmReset(onDone: () -> Unit) {
        LCUser.requestPasswordResetInBackground(email).subscribe(PasswordResetObserver(email))
        dialog.dismiss()
        MyApp.mainActivity?.dismissDialog()
        onDone()
    }
}
