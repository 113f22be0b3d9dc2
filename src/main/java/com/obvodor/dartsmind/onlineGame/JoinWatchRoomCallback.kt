/*
 * Handles the result of joining a watch room found by a query. On success it first checks
 * watchRoomManager.canJoinWatchRoomNow and quits if joining is not allowed now. Otherwise, if
 * GameContext.fromJsonString accepts gameContextString, it stores the room and broadcasts that
 * string with lobbyGameKey to the watch page. If the string is rejected, it quits and shows a
 * cannot-watch toast.
 */
package com.obvodor.dartsmind.onlineGame

import android.os.Bundle
import cn.leancloud.im.v2.LCIMConversation
import cn.leancloud.im.v2.LCIMException
import cn.leancloud.im.v2.callback.LCIMConversationCallback
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.appSupport.IntentActionName
import com.obvodor.dartsmind.appSupport.sendBroadcast
import com.obvodor.dartsmind.appSupport.zlPrint
import com.obvodor.dartsmind.gameLogic.logicHelper.GameContext
import com.obvodor.dartsmind.lobby.watchRoomManager
import com.obvodor.dartsmind.zlSupport.ToastInfo

class JoinWatchRoomCallback(
    private val conversations: List<LCIMConversation>,
    private val gameContextString: String,
    private val lobbyGameKey: String): LCIMConversationCallback() {

    override fun done(e: LCIMException?) {

        // This is cleared first so the pending id is dropped on every outcome, including a failed
        // join, which does nothing else.
        watchRoomManager.watchRoomId = null

        if (e == null) {
            //加入成功
            zlPrint("收到canJoinWatchRoom的消息，成功加入聊天室")

            //加入房间后要先用canJoinWatchRoomNow检测是否符合条件。
            //不满足条件的话，就直接退群不要再做更多事。
            if (!watchRoomManager.canJoinWatchRoomNow) {
                zlPrint("成功加入聊天室，但WatchRoomManager判定目前无法加入，即将执行退出操作。")

                conversations[0].quit(QuitWatchRoomCallback())

            } else if(GameContext.fromJsonString(gameContextString) != null) {

                //加入房间成功，记录房间并通知观战页面。
                watchRoomManager.watchRoom = conversations[0]
                // The watch page receives the raw string, not the parsed GameContext, under these
                // two keys.
                sendBroadcast(IntentActionName.ToWatchGameFragmentBroadcast, Bundle().apply {
                    putString("gameContextString", gameContextString)
                    putString("lobbyGameKey", lobbyGameKey)
                })
            } else {
                //发过来的gameContextString无法转化成为gameContext，提示无法观战。
                zlPrint("传过来的gameContextString无法转化为gameContext")
                // The room is left here, and watchRoom is not set.
                conversations[0].quit(QuitWatchRoomCallback())
                AppVars.toastInfoFlag.value = ToastInfo(R.string.cannotWatchGame)
            }
        }
    }
}
