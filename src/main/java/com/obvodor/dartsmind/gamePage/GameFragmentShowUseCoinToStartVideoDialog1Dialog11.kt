/*
 * Callback that passes the stored id and name, id first, to the fragment's
 * receivePayToActivateVideo.
 */
package com.obvodor.dartsmind.gamePage

class GameFragmentShowUseCoinToStartVideoDialog1Dialog11(
    private val fragment: GameFragment,
    private val selfId: String,
    private val selfName: String
) : () -> Unit {
    override fun invoke() {
        fragment.receivePayToActivateVideo(selfId, selfName)
    }
}
