/*
 * Starts joining the first conversation a watch-room query returns, forwarding gameContextString
 * and lobbyGameKey to JoinWatchRoomCallback.
 */
package com.obvodor.dartsmind.onlineGame

import cn.leancloud.im.v2.LCIMConversation
import cn.leancloud.im.v2.LCIMException
import cn.leancloud.im.v2.callback.LCIMConversationQueryCallback
import com.obvodor.dartsmind.lobby.watchRoomManager

class WatchRoomQueryCallback(
    private val gameContextString: String,
    private val lobbyGameKey: String): LCIMConversationQueryCallback() {

    override fun done(conversations: MutableList<LCIMConversation>?, e: LCIMException?) {

        if (conversations != null && conversations.isNotEmpty() && e == null) {
            val conversation = conversations[0]
            conversation.join(JoinWatchRoomCallback(conversations, gameContextString, lobbyGameKey))
        } else {
            // With no match or an error, the pending watchRoomId is cleared here, because
            // JoinWatchRoomCallback, which would otherwise clear it, never runs.
            watchRoomManager.watchRoomId = null
        }
    }

}
