package com.obvodor.dartsmind.onlineGame

import cn.leancloud.LCUser
import cn.leancloud.im.v2.messages.LCIMTextMessage

val imManager: IMManager = IMManager()

fun isSelfMessage(message: LCIMTextMessage): Boolean {
    // Uses the sender from `from`, else the "bimSenderId" attribute; with neither, the message is
    // not counted as self.
    return (message.from ?: message.attrs?.get("bimSenderId") as? String ?: return false).let {
        // Matches either the logged-in user id or the IM client id.
        it == LCUser.currentUser()?.objectId || it == imManager.imClient?.clientId
    }
}
