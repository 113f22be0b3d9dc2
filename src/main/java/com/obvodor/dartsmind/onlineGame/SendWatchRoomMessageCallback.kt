/*
 * Completion handler for a message sent into the watch room; the result and any error are ignored.
 */
package com.obvodor.dartsmind.onlineGame

import cn.leancloud.im.v2.LCIMException
import cn.leancloud.im.v2.callback.LCIMConversationCallback

class SendWatchRoomMessageCallback : LCIMConversationCallback() {
    override fun done(e: LCIMException?) {

    }

}
