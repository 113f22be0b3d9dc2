/*
 * Handles joining an existing watch room. Success stores the first conversation as watchRoom and,
 * if the manager's delegate is still held, tells it someone joined; failure stores watchRoomId as
 * the pending id instead.
 */
package com.obvodor.dartsmind.onlineGame

import cn.leancloud.im.v2.LCIMConversation
import cn.leancloud.im.v2.LCIMException
import cn.leancloud.im.v2.callback.LCIMConversationCallback
import com.obvodor.dartsmind.lobby.watchRoomManager

class WatchRoomJoinedCallback (
    private val conversations: List<LCIMConversation>,
    private val manager : OnlineGameManager,
    private val watchRoomId: String,): LCIMConversationCallback() {
    override fun done(e: LCIMException?) {

        if (e == null) {
            watchRoomManager.watchRoom = conversations[0]
            manager.delegate?.get()?.someoneJoinedWatchRoom()
        } else {
            watchRoomManager.watchRoomId = watchRoomId
        }

    }
}
