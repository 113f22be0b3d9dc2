/*
 * Handles the result of a password-reset email request: success shows a positive toast and records
 * the send time in shared preferences under a key suffixed with the email, while failure shows one
 * of two error toasts.
 */
package app.nav

import cn.leancloud.LCException
import cn.leancloud.types.LCNull
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.appSupport.MyApp
import com.obvodor.dartsmind.zlSupport.ToastColor
import com.obvodor.dartsmind.zlSupport.ToastDuration
import com.obvodor.dartsmind.zlSupport.ToastInfo
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.util.Date

class PasswordResetObserver(val email: String): Observer<LCNull> {
    override fun onSubscribe(disposable: Disposable) {}

    override fun onNext(t: LCNull) {
        AppVars.toastInfoFlag.value = ToastInfo(R.string.passwordResetEmailSent, null, ToastDuration.Normal.duration, ToastColor.Positive.color)
        val editor = MyApp.sharedPref.edit()
        editor.putLong("resetPasswordEmailSentTime$email", Date().time)
        editor.apply()
    }

    override fun onError(error: Throwable) {
        // Only an LCException with the email-not-found code gets its own message; every other
        // throwable, including non-LCException ones, gets the generic failure toast.
        if ((error as? LCException)?.code == LCException.EMAIL_NOT_FOUND) AppVars.toastInfoFlag.value = ToastInfo(R.string.userWithThisEmailNotExist)
        else AppVars.toastInfoFlag.value = ToastInfo(R.string.failedToSendPasswordResetEmail)
    }

    override fun onComplete() {}
}
