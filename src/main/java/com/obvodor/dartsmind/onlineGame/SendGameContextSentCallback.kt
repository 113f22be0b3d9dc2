/*
 * Completion handler for sending the game-context message; the outcome, including any error, is
 * ignored.
 */
package com.obvodor.dartsmind.onlineGame

import cn.leancloud.im.v2.LCIMException
import cn.leancloud.im.v2.callback.LCIMConversationCallback

class SendGameContextSentCallback : LCIMConversationCallback() {
    override fun done(e: LCIMException?) {

    }

}
