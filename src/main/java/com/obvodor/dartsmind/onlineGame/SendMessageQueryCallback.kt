/*
 * Joins the first conversation a query returns and hands the message to SendMessageJoinCallback to
 * send once joined.
 */
package com.obvodor.dartsmind.onlineGame

import cn.leancloud.im.v2.LCIMConversation
import cn.leancloud.im.v2.LCIMException
import cn.leancloud.im.v2.callback.LCIMConversationQueryCallback
import cn.leancloud.im.v2.messages.LCIMTextMessage

class SendMessageQueryCallback(private val im: LCIMTextMessage): LCIMConversationQueryCallback() {
    override fun done(conversations: MutableList<LCIMConversation>?, e: LCIMException?) {
        // An error or a null or empty result ends the chain with no join or send.
        if (conversations != null && conversations.isNotEmpty() && e == null) {
            val conversation = conversations[0]
            conversation.join(SendMessageJoinCallback(conversations, im))
        }
    }
}
