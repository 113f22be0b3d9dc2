package com.obvodor.dartsmind.onlineGame

import cn.leancloud.im.v2.LCIMConversationEventHandler
import cn.leancloud.im.v2.LCIMMessage
import cn.leancloud.im.v2.messages.LCIMTextMessage

/**
 * Hands every incoming dart message to the online game manager, oldest first. Registered as the
 * conversation event handler; imManager passes it the messages it receives.
 */
class ConversationManager : LCIMConversationEventHandler() {

    private val pendingMessages = mutableListOf<LCIMTextMessage>()
    private var isProcessing = false

    fun processUnreadMessage(messages: List<LCIMMessage>) {
        // Only text messages that carry a msgCat are dart messages.
        val dartMessages = messages.filter { imManager.isDartMessage(it) }.map { it as LCIMTextMessage }.sortedBy { it.timestamp }
        imManager.recordMsgId(messages)
        pendingMessages.addAll(dartMessages)
        // A message that comes in while another is handled waits its turn.
        if (isProcessing) return
        isProcessing = true
        try {
            while (pendingMessages.isNotEmpty()) {
                onlineGameManager.dealWithOnlineGameIM(pendingMessages.removeAt(0))
            }
        } finally {
            isProcessing = false
        }
    }

    fun clearBeforeLogout() {
        pendingMessages.clear()
    }
}
