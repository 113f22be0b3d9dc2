/*
 * After joining a queried conversation, records it as watchRoomManager.watchRoom, clears the
 * pending watchRoomId, then sends the text message.
 */
package com.obvodor.dartsmind.onlineGame

import cn.leancloud.im.v2.LCIMConversation
import cn.leancloud.im.v2.LCIMException
import cn.leancloud.im.v2.callback.LCIMConversationCallback
import cn.leancloud.im.v2.messages.LCIMTextMessage
import com.obvodor.dartsmind.lobby.watchRoomManager

class SendMessageJoinCallback(
    private val conversations: List<LCIMConversation>,
    private val im: LCIMTextMessage): LCIMConversationCallback() {
    override fun done(e: LCIMException?) {
        // The room is adopted without comparing ids, and a failed join is ignored without logging.
        if (e == null) {
            //将watchRoom指向conversation[0]并清空watchRoomId，然后发送消息。
            watchRoomManager.watchRoom = conversations[0]
            watchRoomManager.watchRoomId = null
            conversations[0].sendMessage(im, SendWatchRoomMessageCallback())
        }
    }
}
