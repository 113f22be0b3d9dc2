/*
 * Completion handler for a message-sending conversation step that discards both success and error.
 */
package com.obvodor.dartsmind.onlineGame

import cn.leancloud.im.v2.LCIMException
import cn.leancloud.im.v2.callback.LCIMConversationCallback

class SendMessageNoOpCallback : LCIMConversationCallback() {

    override fun done(e: LCIMException?) {
        //什么不干
    }
}
