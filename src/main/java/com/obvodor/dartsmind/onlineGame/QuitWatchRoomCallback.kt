/*
 * Completion handler for leaving a watch room that ignores the result, including any error.
 */
package com.obvodor.dartsmind.onlineGame

import cn.leancloud.im.v2.LCIMException
import cn.leancloud.im.v2.callback.LCIMConversationCallback

class QuitWatchRoomCallback : LCIMConversationCallback() {
    override fun done(e: LCIMException?) {

    }

}
