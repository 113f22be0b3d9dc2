/*
 * Groups four fixed conversation names as compile-time constants, read as ConversationName.lobby
 * and the like, with no instance needed.
 */
package com.obvodor.dartsmind.onlineGame

public class ConversationName {
    public companion object {
        public const val invitation: String = "invitation"

        public const val lobby: String = "lobby"

        public const val onlineGame: String = "onlineGame"

        public const val sns: String = "sns"
    }
}
