/*
 * Owns one remote and one self video view and decides, on each game logic signal, when the remote
 * view must render the current player's video. A flag records that a render happened while the
 * remote view had no parent, so the next turn change renders again.
 */
package com.obvodor.dartsmind.agoraVideo

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout

import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.zlPrint
import com.obvodor.dartsmind.gameLogic.PlayerBook
import com.obvodor.dartsmind.gameLogic.logicHelper.LogicSignal

class AgoraVideoScene(val context: Context) {
    var remoteVideoView = AgoraRemoteVideoView(context)
    var selfVideoView = AgoraSelfVideoView(context)
    var needForceRenderNextTime: Boolean = false

    init {
        remoteVideoView.apply {
            layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT
            )
            id = View.generateViewId()

            setMinWidth(dpToPxS(200))
            setMinHeight(dpToPxS(200))
        }
    }
    
    /**
     * Always stops remote rendering; with removeVideoView true it also drops the self preview and
     * detaches both views from their parents.
     */
    fun stopRender(removeVideoView: Boolean) {
        zlPrint("VideoScene clearAndRemove")
        remoteVideoView.stopRenderVideo()

        if (removeVideoView) {
            selfVideoView.previewBox.removeAllViews()
            (selfVideoView.parent as? ViewGroup)?.removeView(selfVideoView)
            (remoteVideoView.parent as? ViewGroup)?.removeView(remoteVideoView)
        }
    }

    fun update(currentPlayer: PlayerBook, remoteUserIds: List<String>, signal: LogicSignal) {
        if (remoteUserIds.contains(currentPlayer.playerId)) {
            // On a turn change the remote view renders only if two or more remote users take
            // turns, a render is pending from a detached view, or no video owner is set yet; new
            // or restarted legs always render.
            if (signal == LogicSignal.AfterToNextPlayer &&
                (remoteUserIds.size >= 2 || needForceRenderNextTime || remoteVideoView.currentVideoOwnerId == null)) {
                remoteVideoView.renderVideoFor(currentPlayer.transformedId, currentPlayer.playerName)
                needForceRenderNextTime = if (remoteVideoView.parent == null) true else false
            } else if (signal == LogicSignal.StartNewLeg || signal == LogicSignal.RestartCurrentLeg) {
                remoteVideoView.renderVideoFor(currentPlayer.transformedId, currentPlayer.playerName)
                needForceRenderNextTime = if (remoteVideoView.parent == null) true else false
            }

            remoteVideoView.updateAudioButton()
        }

        if (signal == LogicSignal.ArrangeInterface) {
            remoteVideoView.reRenderVideo()
            // Re-renders for any player, and updates the pending flag the same way.
            needForceRenderNextTime = if (remoteVideoView.parent == null) true else false
        }
    }


}
