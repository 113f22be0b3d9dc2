/*
 * Refreshes connection-related UI whenever the chat client status changes, whatever that status
 * is.
 */
package com.obvodor.dartsmind.gamePage

import cn.leancloud.im.v2.LCIMClient

internal class ConnectionStatusUpdateAction(private val fragment: GameFragment) : Function1<LCIMClient.LCIMClientStatus?, Unit> {
    override fun invoke(status: LCIMClient.LCIMClientStatus?) {
        fragment.onlineGameConnectionStatusView?.updateStatus()
        // The video button, the remote page's video button and the self-video control refresh only
        // while a video scene exists; the status view always refreshes.
        if (fragment.videoScene != null) {
            fragment.buttonSection.videoButton?.updateState()
            fragment.remotePlayingPage?.videoButton?.updateState()
            fragment.videoScene?.selfVideoView?.updateControlButton()
        }
    }
}
