/*
 * Shows the remote and own video views, deciding from game-logic signals when to render the
 * current remote player's video and when to stop rendering. update renders a remote current player
 * on a turn change or a leg start or restart. ArrangeInterface re-renders both views and restarts
 * the reminder blink. needForceRenderNextTime is kept between update calls. stopRenderAndAnimation
 * stops the blink, unsubscribes both views and can detach them from their parents.
 */
package com.obvodor.dartsmind.zoomVideo

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.obvodor.dartsmind.gameLogic.PlayerBook
import com.obvodor.dartsmind.gameLogic.logicHelper.LogicSignal
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.withAlpha
import com.obvodor.dartsmind.appSupport.zlPrint

class VideoScene(val context: Context) {
    var remoteVideoView: RemoteVideoView = RemoteVideoView(context)
    var selfVideoView: SelfVideoView = SelfVideoView(context)

    // Set when the remote view was not attached after rendering, so the next turn change renders again
    var needForceRenderNextTime: Boolean = false

    /**
     * The remote view fills its ConstraintLayout parent, gets a generated id for constraints, and
     * has a 200 dp minimum size on each side, converted to pixels.
     */
    init {
        remoteVideoView.layoutParams = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT,
            ConstraintLayout.LayoutParams.MATCH_PARENT
        )
        remoteVideoView.id = View.generateViewId()
        remoteVideoView.minWidth = dpToPxS(200)
        remoteVideoView.minHeight = dpToPxS(200)
    }

    fun stopAndAnimation() {
        // Stops only the blink; unlike stopRenderAndAnimation, both videos keep rendering.
        if (remoteVideoView.staticReminderLabel.visibility == View.VISIBLE)
            remoteVideoView.staticReminderLabel.stopBlink()
    }

    fun stopRenderAndAnimation(removeVideoView: Boolean) {
        zlPrint("VideoScene clearAndRemove")
        remoteVideoView.staticReminderLabel.stopBlink()
        remoteVideoView.stopRenderVideo()
        selfVideoView.stopRenderVideo()
        if (removeVideoView) {
            (remoteVideoView.parent as? ViewGroup)?.removeView(remoteVideoView)
            (selfVideoView.parent as? ViewGroup)?.removeView(selfVideoView)
        }
    }

    fun update(currentPlayer: PlayerBook, remoteUserIds: List<String>, signal: LogicSignal) {
        val isRemoteUser: Boolean = remoteUserIds.contains(currentPlayer.playerId)

        if (isRemoteUser) {
            if (signal == LogicSignal.AfterToNextPlayer) {
                // On a turn change the render is skipped only when there is one remote user,
                // RemoteVideoView.isRenderSuccessBefore is true and no forced render is pending;
                // with two or more remote users it always renders for the new player.
                if ((remoteUserIds.size >= 2) || !RemoteVideoView.isRenderSuccessBefore || needForceRenderNextTime) {
                    remoteVideoView.renderVideoFor(currentPlayer.transformedId, currentPlayer.playerName)
                    needForceRenderNextTime = remoteVideoView.parent == null
                }
            } else if (signal == LogicSignal.StartNewLeg || signal == LogicSignal.RestartCurrentLeg) {
                remoteVideoView.renderVideoFor(currentPlayer.transformedId, currentPlayer.playerName)
                needForceRenderNextTime = remoteVideoView.parent == null
            }
        }

        // Runs whether or not the current player is remote.
        if (signal == LogicSignal.ArrangeInterface) {
            selfVideoView.updateLabelAndRenderVideoIfNeed()
            remoteVideoView.reRenderVideo()
            needForceRenderNextTime = remoteVideoView.parent == null
            if (remoteVideoView.staticReminderLabel.visibility == View.VISIBLE)
                remoteVideoView.staticReminderLabel.startBlink(
                    Color.WHITE,
                    Color.WHITE.withAlpha(0.25f)
                )
        }
    }
}
