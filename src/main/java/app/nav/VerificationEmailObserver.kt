/*
 * Handles the result of a verification-email request: success shows a positive toast and saves the
 * send time per user in shared preferences, while any error shows a single failure toast.
 */
package app.nav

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

class VerificationEmailObserver(val userId: String): Observer<LCNull> {
    /**
     * Nothing is kept from the subscription, so this observer has no way to cancel the request.
     */
    override fun onSubscribe(disposable: Disposable) {}
    override fun onNext(t: LCNull) {
        AppVars.toastInfoFlag.value = ToastInfo(R.string.verificationEmailSent, null, ToastDuration.Normal.duration, ToastColor.Positive.color)
        val editor = MyApp.sharedPref.edit()
        // Keyed per user id, so each user keeps their own last-sent time in epoch milliseconds.
        editor.putLong("verificationEmailSentTime$userId", Date().time)
        editor.apply()
    }

    override fun onError(error: Throwable) {
        // Unlike the password-reset observer, no error codes are told apart here, so every failure
        // shows the same message.
        AppVars.toastInfoFlag.value = ToastInfo(R.string.verificationEmailFailedToSent)
    }

    override fun onComplete() {}
}
