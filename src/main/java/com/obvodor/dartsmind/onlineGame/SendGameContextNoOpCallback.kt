/*
 * Completion handler for a game-context conversation step that ignores success and errors alike.
 */
package com.obvodor.dartsmind.onlineGame

import cn.leancloud.im.v2.LCIMException
import cn.leancloud.im.v2.callback.LCIMConversationCallback

class SendGameContextNoOpCallback : LCIMConversationCallback() {
    override fun done(e: LCIMException?) {

    }

}
