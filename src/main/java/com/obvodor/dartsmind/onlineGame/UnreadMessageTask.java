/*
 * Captures one step of unread-message handling for a ConversationManager. The key, conversation,
 * message and index are bound at construction so that the step can run later as a no-argument
 * Kotlin callback.
 */
package com.obvodor.dartsmind.onlineGame;

import cn.leancloud.im.v2.LCIMConversation;
import cn.leancloud.im.v2.LCIMMessage;

import kotlin.jvm.functions.Function0;

public final class UnreadMessageTask implements Function0 {
    // Chooses which unread-message step this instance runs.
    public final int selector;
    public final ConversationManager manager;
    public final String key;
    public final LCIMConversation conversation;
    public final LCIMMessage message;
    public final int index;

    /**
     * The third argument is the index and the fourth is the selector, which differs from the field
     * order. Swapping them picks the wrong step without any error.
     */
    public UnreadMessageTask(ConversationManager conversationManager, String string, int n, int n2, LCIMConversation lCIMConversation, LCIMMessage lCIMMessage) {
        this.selector = n2;
        this.manager = conversationManager;
        this.key = string;
        this.conversation = lCIMConversation;
        this.message = lCIMMessage;
        this.index = n;
    }

    @Override
    public final Object invoke() {
        // Both branches pass the same five captured values in the same order. Selector 0 runs
        // callContinueGetUnreadMessage, and any non-zero value runs
        // callGetUnreadMessageAndProcess.
        if (this.selector != 0) {
            return ConversationManager$getUnreadMessageAndProcess$1.callGetUnreadMessageAndProcess(this.manager, this.key, this.conversation, this.message, this.index);
        }
        return ConversationManager$continueGetUnreadMessage$1.callContinueGetUnreadMessage(this.manager, this.key, this.conversation, this.message, this.index);
    }
}
