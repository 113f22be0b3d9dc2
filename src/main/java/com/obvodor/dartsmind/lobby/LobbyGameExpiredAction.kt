/*
 * Callback that shows a long, neutral lobby-game-expired toast, but only when the circle's
 * elapsed-time view reports a current TTL of exactly zero.
 */
package com.obvodor.dartsmind.lobby

import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.zlSupport.ToastColor
import com.obvodor.dartsmind.zlSupport.ToastDuration
import com.obvodor.dartsmind.zlSupport.ToastInfo

internal class LobbyGameExpiredAction(private val floatingCircle: FloatingCircle) : () -> Unit{
    override fun invoke() {
        // Exact float comparison: any remaining TTL above zero, even a fraction, suppresses the
        // toast entirely.
        if (floatingCircle.timeElapseView.getCurrentTTL() == 0f) {
            // The toast is shown by assigning AppVars.toastInfoFlag, with null in the second slot.
            AppVars.toastInfoFlag.value =
                ToastInfo(
                    R.string.lobbyGameExpired,
                    null,
                    ToastDuration.Long.duration,
                    ToastColor.Neutral.color
                )
        }
    }
}
