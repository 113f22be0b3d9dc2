/*
 * Handles the result stream of a delete-game request. Either outcome first removes the spinner
 * from lobbyManager's current circle, if one exists. On failure only an error toast follows. On a
 * value, the circle is removed, a broadcast announces that the own lobby game no longer exists,
 * leftover created-room info is cleared, and a positive toast is shown.
 */
package com.obvodor.dartsmind.lobby

import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.appSupport.IntentActionName
import com.obvodor.dartsmind.appSupport.removeSpinner
import com.obvodor.dartsmind.appSupport.sendBroadcast
import com.obvodor.dartsmind.zlSupport.ToastColor
import com.obvodor.dartsmind.zlSupport.ToastInfo

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class DeleteGameObserver : Observer<Any> {
    override fun onSubscribe(disposable: Disposable) {}

    override fun onError(e: Throwable) {
        lobbyManager.floatingCircle?.let { removeSpinner(it) }
        AppVars.toastInfoFlag.value = ToastInfo(R.string.failedToDeleteLobbyGame)
    }

    /**
     * The emitted value's content is ignored, so any value counts as success.
     */
    override fun onNext(t: Any) {
        lobbyManager.floatingCircle?.let { removeSpinner(it) }
        lobbyManager.floatingCircle?.removeCircle()
        sendBroadcast(IntentActionName.SelfLobbyGameNotExistBroadcast)
        lobbyManager.clearResidualCreatedRoomInfo()
        AppVars.toastInfoFlag.value =
            ToastInfo(
                R.string.lobbyGameDeletedSuccessfully,
                color = ToastColor.Positive.color
            )
    }

    override fun onComplete() {}
}
