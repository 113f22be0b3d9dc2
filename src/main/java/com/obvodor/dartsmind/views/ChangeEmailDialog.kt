package com.obvodor.dartsmind.views

import android.content.Context
import androidx.appcompat.app.AlertDialog
import cn.leancloud.LCException
import cn.leancloud.LCObject
import cn.leancloud.LCUser
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.appSupport.IntentActionName
import com.obvodor.dartsmind.appSupport.MyApp
import com.obvodor.dartsmind.appSupport.sendBroadcast
import com.obvodor.dartsmind.loginAndSignUp.verifyEmail
import com.obvodor.dartsmind.zlSupport.ToastColor
import com.obvodor.dartsmind.zlSupport.ToastDuration
import com.obvodor.dartsmind.zlSupport.ToastInfo
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * Changes the signed-in user's email. The field starts with the current address; a new one is
 * saved on the user (the server then asks to verify it again). The callback gets true once the
 * email has changed and false when the dialog is cancelled.
 */
class ChangeEmailDialog(
    context: Context,
    callback: (Boolean) -> Unit,
) : CustomDialogCreator() {
    companion object {
        /**
         * Checks the field as sign-up does. An unchanged address just closes the dialog. While the
         * save runs the field is disabled, so a second tap sends nothing.
         */
        fun validateAndSubmit(
            editText: TextInputEditText,
            context: Context,
            textInputLayout: TextInputLayout,
            dialog: AlertDialog,
            callback: (Boolean) -> Unit,
        ) {
            if (!editText.isEnabled) return
            val (email, errorMsg) = verifyEmail(context, editText.text?.toString() ?: "")
            if (errorMsg != null) {
                textInputLayout.error = errorMsg
                return
            }
            editText.setText(email)
            textInputLayout.error = null
            val user = LCUser.currentUser()
            if (user == null || user.email == email) {
                dialog.dismiss()
                MyApp.mainActivity?.dismissDialog()
                callback(false)
                return
            }
            val oldEmail = user.email
            user.email = email
            editText.isEnabled = false
            user.saveInBackground().subscribe(object : Observer<LCObject> {
                override fun onSubscribe(disposable: Disposable) {}

                override fun onNext(t: LCObject) {
                    AppVars.toastInfoFlag.value = ToastInfo(R.string.emailChangedSuccessfully, null, ToastDuration.Normal.duration, ToastColor.Positive.color)
                    sendBroadcast(IntentActionName.EmailChangedBroadcast)
                    dialog.dismiss()
                    MyApp.mainActivity?.dismissDialog()
                    callback(true)
                }

                override fun onError(error: Throwable) {
                    // The user object keeps the address it really has on the server.
                    user.email = oldEmail
                    editText.isEnabled = true
                    if ((error as? LCException)?.code == 203) textInputLayout.error = context.getString(R.string.emailIsTaken)
                    else InputFieldsAlert.toastRequestError(error)
                }

                override fun onComplete() {}
            })
        }
    }

    init {
        val alert = InputFieldsAlert(
            context,
            context.getString(R.string.changeEmail),
            listOf(context.getString(R.string.email)),
            false,
        )
        dialog = alert.dialog
        val editText = alert.editTexts[0]
        LCUser.currentUser()?.email?.let {
            editText.setText(it)
            editText.setSelection(it.length)
        }
        alert.setActions(
            this,
            onCancel = {
                dialog.cancel()
                MyApp.mainActivity?.dismissDialog()
                callback(false)
            },
            onConfirm = {
                validateAndSubmit(editText, context, alert.inputLayouts[0], dialog, callback)
            },
        )
    }
}
