/*
 * Tracks one spectator conversation and a countdown that blocks joining another one. startTimer
 * ticks every 100 ms on the main looper, lowering msgDelayTime by 100 until it reaches zero, and
 * then stops itself. dealWithWatchRoomIM reads a message's attributes and passes them to a
 * delegate held only weakly, so a delegate that has been collected simply receives nothing. reset
 * leaves the conversation and clears the id, context and pending list. canJoinWatchRoomNow is true
 * only when the countdown is zero, no room is held, the online status is Available and the lobby
 * screen is showing.
 */
package com.obvodor.dartsmind.lobby

import android.os.Handler
import android.os.Looper

import cn.leancloud.im.v2.LCIMConversation
import cn.leancloud.im.v2.LCIMException
import cn.leancloud.im.v2.callback.LCIMConversationCallback
import cn.leancloud.im.v2.messages.LCIMTextMessage

import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.MyApp
import com.obvodor.dartsmind.appSupport.zlPrint
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.onlineGame.DartIMCat
import com.obvodor.dartsmind.onlineGame.OnlineGameStatus
import com.obvodor.dartsmind.onlineGame.onlineGameManager

import java.lang.ref.WeakReference

class WatchRoomManager {
    private var timerHandler: Handler? = null
    var delegate:WeakReference<WatchRoomManagerDelegate>? = null
    var watchRoom: LCIMConversation? = null
    var watchRoomId:String? = null
    var gameContextString: String? = null
    var msgDelayTime = 0L
    /**
     * For example, starting at 250 the value goes 150, 50, then 0, because 50 is under 100;
     * reaching 0 stops the timer.
     */
    private fun elapseDelayTime(){
        if(msgDelayTime>=100)
            msgDelayTime = 0L.coerceAtLeast(msgDelayTime-100)
        else
            msgDelayTime = 0
        if(msgDelayTime == 0L)
            stopTimer()
    }
    /**
     * Passing null removes every pending callback, including the self-reposting runnable.
     */
    private fun stopTimer(){
        timerHandler?.removeCallbacksAndMessages(null)
        timerHandler = null
    }
    fun dealWithWatchRoomIM(message: LCIMTextMessage){
        // This cast is unchecked, and the !! below throws when msgCat is missing.
        val attr = message.attrs as Map<String, String>
        val msgCat = attr["msgCat"]!!
        zlPrint("dealWithWatchRoomIM: $msgCat")
        val gameContextString = attr["gameContextString"]
        if(gameContextString != null) {
            // When a context is present, the text holds the game name; an unsupported game returns
            // early and also skips the join check below.
            if(GameName.fromValue(message.text) == GameName.NotSupported) {
                zlPrint("收到gameContext，但该比赛本端不支持")
                return
            } else {
                delegate?.get()?.receiveGameContextString(gameContextString, message)
            }
        }
        // For this category, the text is passed on as the joining player's name.
        if(msgCat== DartIMCat.XJoinedWatchRoom.text){
            delegate?.get()?.someoneJoinedWatchRoom(message.text)
        }
    }
    fun reset(){
        watchRoomId = null
        gameContextString = null
        // quit finishes asynchronously; its callback only logs, and the reference is dropped right
        // away.
        watchRoom?.quit(object: LCIMConversationCallback(){
            override fun done(e: LCIMException?) {
                if(e ==null){
                    zlPrint("成功退出watchRoom")
                }else{
                    zlPrint("退出watchRoom失败：${e.message}")
                }
            }
        })
        watchRoom = null
        // Replaces the list with a new empty one instead of clearing the old one in place.
        pendingResponseWatchers = mutableListOf()
    }
    fun startTimer() {
        stopTimer()
        // Using the main looper makes every tick and change to msgDelayTime run on the UI thread.
        timerHandler = Handler(Looper.getMainLooper())
        val myRunnable:Runnable = object : Runnable {
            override fun run() {
                elapseDelayTime()
                // After stopTimer sets timerHandler to null, this repost does nothing, which ends
                // the loop.
                timerHandler?.postDelayed(this, 100)
            }
        }
        // The first tick runs after 1 ms, and each later tick runs 100 ms after the one before.
        timerHandler?.postDelayed(myRunnable, 1)
    }
    val canJoinWatchRoomNow:Boolean
        get() = msgDelayTime == 0L && watchRoomId == null && watchRoom == null && onlineGameManager.data.status == OnlineGameStatus.Available && MyApp.mainActivity?.getCurrentDestinationId() == R.id.lobby_destination
    var pendingResponseWatchers: MutableList<String> = mutableListOf()
}
