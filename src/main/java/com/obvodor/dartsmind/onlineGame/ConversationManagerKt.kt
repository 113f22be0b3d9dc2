/*
 * Creates one ConversationManager at file level, shared by every caller.
 */
package com.obvodor.dartsmind.onlineGame

public val conversationManager: ConversationManager = ConversationManager()
