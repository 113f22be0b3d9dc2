/*
 * Finishes creating a watch room for a game someone asked to watch. On success the new
 * conversation becomes watchRoomManager.watchRoom and its id is sent to the watchers in
 * pendingResponseWatchers. On failure only senderId is told the game cannot be watched, keyed by
 * redisKey as lobbyGameKey.
 */
package com.obvodor.dartsmind.onlineGame

import cn.leancloud.im.v2.LCIMConversation
import cn.leancloud.im.v2.LCIMException
import cn.leancloud.im.v2.callback.LCIMConversationCreatedCallback
import com.obvodor.dartsmind.appSupport.zlPrint
import com.obvodor.dartsmind.gameLogic.logicHelper.GameContext
import com.obvodor.dartsmind.lobby.watchRoomManager

class WatchRoomCreatedCallback(private val manager: OnlineGameManager,
                               private val redisKey: String,
                               private val gameContext: GameContext,
                               private val activeMessageCode: String,
                               private val senderId: String): LCIMConversationCreatedCallback() {
    override fun done(watchRoom: LCIMConversation?, error: LCIMException?) {
        if (watchRoom != null && error == null) {
            //需要响应开始观战的人告知这个新建的房间id。
            watchRoomManager.watchRoom = watchRoom
            zlPrint("聊天室创建成功, watchRoomId: ${watchRoom!!.conversationId}")
            manager.sendWatchRoomIdToWatchers(redisKey, gameContext, activeMessageCode, watchRoomManager.pendingResponseWatchers, true)

        } else {
            //创建watchRoom不成功。其实就是无法观战比赛。给AskWatchGame的发送一个DartIMCat.CannotWatchGame（需要带上lobbyGameKey）
            zlPrint("聊天室创建失败")
            // Only the requester named by senderId is notified; pendingResponseWatchers is neither
            // used nor cleared on this path.
            manager.sendDartMessageToMates("-",listOf(senderId), DartIMCat.CannotWatchGame, mapOf("lobbyGameKey" to redisKey))
        }
    }
}
