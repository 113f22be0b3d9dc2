/*
 * Stops, resets and releases one media player, then removes every entry carrying its tag from the
 * shared player list.
 */
package com.obvodor.dartsmind.support

import com.obvodor.dartsmind.zlSupport.ZLMediaPlayer

class StopAndRemovePlayer(
    private val player: ZLMediaPlayer,
    private val audioTag: String
) : () -> Unit {

    override fun invoke() {
        player.stop()
        player.reset()
        player.release()
        mPlayers.removeIf(PlayerTagMatcher(audioTag))
    }
}
