/*
 * Callback for a failed game start that removes the spinner and shows a failure toast.
 */
package com.obvodor.dartsmind.lobby

import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.appSupport.removeSpinner
import com.obvodor.dartsmind.zlSupport.ToastInfo

import java.lang.ref.WeakReference

internal class StartGameFailedAction(private val floatingCircle: FloatingCircle) : () -> Unit {
    override fun invoke() {
        WeakReference(floatingCircle).get()?.apply {
            // The spinner comes from lobbyManager's current circle, not necessarily the one held
            // here.
            lobbyManager.floatingCircle?.let { removeSpinner(it) }
            AppVars.toastInfoFlag.value = ToastInfo(R.string.failedToStartLobbyGame)
        }
    }
}
