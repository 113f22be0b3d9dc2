/*
 * Handles the result stream of a kick-player request for one circle. Both outcomes remove the
 * spinner from lobbyManager's current circle, which may differ from the circle held here.
 */
package com.obvodor.dartsmind.lobby

import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.appSupport.removeSpinner
import com.obvodor.dartsmind.zlSupport.ToastInfo

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class KickPlayerObserver(private val floatingCircle: FloatingCircle) : Observer<Any> {
    override fun onSubscribe(disposable: Disposable) {}

    override fun onError(e: Throwable) {
        lobbyManager.floatingCircle?.let { removeSpinner(it) }
        AppVars.toastInfoFlag.value = ToastInfo(R.string.failedToKickPlayer)
    }

    override fun onNext(t: Any) {
        lobbyManager.floatingCircle?.let { removeSpinner(it) }
        // Only a String result counts as success: it goes to updateUI with the held circle's
        // redisKey. Any other type shows the failure toast.
        if (t is String)
            floatingCircle.updateUI(floatingCircle.cellData.redisKey, t, null)
        else
            AppVars.toastInfoFlag.value = ToastInfo(R.string.failedToKickPlayer)
    }

    override fun onComplete() {}
}
