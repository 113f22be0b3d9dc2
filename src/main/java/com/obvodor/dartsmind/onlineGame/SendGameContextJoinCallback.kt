/*
 * After joining the first queried conversation, this sends the prepared text message with its
 * options. It adopts the conversation as watchRoomManager.watchRoom only if the manager is still
 * waiting on this same watchRoomId.
 */
package com.obvodor.dartsmind.onlineGame

import cn.leancloud.im.v2.LCIMConversation
import cn.leancloud.im.v2.LCIMException
import cn.leancloud.im.v2.LCIMMessageOption
import cn.leancloud.im.v2.callback.LCIMConversationCallback
import cn.leancloud.im.v2.messages.LCIMTextMessage
import com.obvodor.dartsmind.lobby.watchRoomManager
import android.util.Log

class SendGameContextJoinCallback(
    private val conversations: List<LCIMConversation>,
    private val im: LCIMTextMessage,
    private val imOption: LCIMMessageOption,
    private val watchRoomId: String): LCIMConversationCallback() {
    override fun done(e: LCIMException?) {

        if (e == null) {
            // The send goes out before the room bookkeeping, whether or not the id still matches.
            conversations[0].sendMessage(im,  imOption, SendGameContextSentCallback())
            //如果watchRoomManager的watchRoomId等于Room的Id就把对象指向conversation[0]，并清空watchRoomId。
            if (watchRoomManager.watchRoomId == watchRoomId) {
                watchRoomManager.watchRoom = conversations[0]
                watchRoomManager.watchRoomId = null
            }
        } else {
            // On a failed join nothing is sent and the manager's state is left unchanged; only a
            // log entry records it.
            Log.e("SendGameContextJoin", "Joining watch room $watchRoomId failed", e)
        }

    }
}
