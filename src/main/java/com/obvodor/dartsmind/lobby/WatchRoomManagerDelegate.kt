/*
 * Callbacks that WatchRoomManager invokes for incoming watch-room messages, held through a
 * WeakReference.
 */
package com.obvodor.dartsmind.lobby

import cn.leancloud.im.v2.messages.LCIMTextMessage

interface WatchRoomManagerDelegate {
    fun someoneJoinedWatchRoom(playerName:String)
    fun receiveGameContextString(gameContextString:String, message:LCIMTextMessage)
}
