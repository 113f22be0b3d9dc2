/*
 * Ends an account deletion once the cloud call that removes the user object returns. onNext clears
 * both in-progress keys from shared preferences, logs out and posts a success toast. onError logs
 * out and posts the same toast but keeps the keys.
 */
package app.nav

import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.appSupport.MyApp
import com.obvodor.dartsmind.appSupport.logoutAndPopToRoot
import com.obvodor.dartsmind.zlSupport.ToastColor
import com.obvodor.dartsmind.zlSupport.ToastDuration
import com.obvodor.dartsmind.zlSupport.ToastInfo
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class DeleteAccountObserver : Observer<Any?> {
    override fun onSubscribe(disposable: Disposable) {
    }

    override fun onNext(t: Any) {

        val editor = MyApp.sharedPref.edit().apply {
            // Both keys go, so neither a deletion nor a stats reset stays marked as in progress.
            this.remove(AppVars.deletingAccountInProgressIdKey)
            this.remove(AppVars.resetAllStatsInProgressIdKey)
        }
        editor.apply()

        logoutAndPopToRoot()
        AppVars.toastInfoFlag.value =
            ToastInfo(
                R.string.deleteAccountSuccessfully,
                duration = ToastDuration.Normal.duration,
                color = ToastColor.Positive.color
            )
    }

    override fun onError(error: Throwable) {
        logoutAndPopToRoot()
        AppVars.toastInfoFlag.value =
            ToastInfo(
                R.string.deleteAccountSuccessfully,
                duration = ToastDuration.Normal.duration,
                color = ToastColor.Positive.color
            )
    }

    override fun onComplete() {
    }

}
