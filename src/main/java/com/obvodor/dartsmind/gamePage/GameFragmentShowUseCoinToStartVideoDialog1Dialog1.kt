/*
 * Handles an index chosen in a dialog after first clearing the UI flag. Index 0 sets
 * doNotActivateVideo, index 1 sends PayToActivateVideo, and any other index only clears the flag.
 */
package com.obvodor.dartsmind.gamePage

import com.obvodor.dartsmind.onlineGame.DartIMCat

class GameFragmentShowUseCoinToStartVideoDialog1Dialog1(
    private val fragment: GameFragment,
    private val selfName: String,
    private val selfId: String
) : (Int) -> Unit {
    override fun invoke(index: Int) {
        fragment.model.uiFlagInfo.value = null
        when (index) {
            0 -> fragment.model.doNotActivateVideo = true
            1 -> fragment.sendMessageToMatesIfNeed(
                selfName,
                DartIMCat.PayToActivateVideo,
                null,
                GameFragmentShowUseCoinToStartVideoDialog1Dialog11(fragment, selfId, selfName)
            )
        }
    }
}
