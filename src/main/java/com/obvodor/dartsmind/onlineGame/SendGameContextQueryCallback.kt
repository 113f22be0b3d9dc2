/*
 * Joins the first conversation a query returns and passes the message, options and watchRoomId to
 * SendGameContextJoinCallback, so the send happens only after the join.
 */
package com.obvodor.dartsmind.onlineGame

import cn.leancloud.im.v2.LCIMConversation
import cn.leancloud.im.v2.LCIMException
import cn.leancloud.im.v2.LCIMMessageOption
import cn.leancloud.im.v2.callback.LCIMConversationQueryCallback
import cn.leancloud.im.v2.messages.LCIMTextMessage

class SendGameContextQueryCallback(
    private val im: LCIMTextMessage,
    private val imOption: LCIMMessageOption,
    private val watchRoomId: String) : LCIMConversationQueryCallback() {
    override fun done(conversations: MutableList<LCIMConversation>?, e: LCIMException?) {
        // A null or empty list, or any error, ends the chain silently with no join, send or state
        // change.
        if (conversations != null && conversations.isNotEmpty() && e == null) {
            val conversation = conversations[0]
            conversation.join(SendGameContextJoinCallback(conversations, im, imOption, watchRoomId))
        }
    }
}
