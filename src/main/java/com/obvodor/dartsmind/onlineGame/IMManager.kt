/*
 * Runs the LeanCloud IM connection for the signed-in user, sends dart-game text messages and keeps
 * a device queue of dart messages that could not be sent. Open and resume callbacks update the
 * imStatus LiveData, then drain the queue, which is stored as JSON in SharedPreferences. Sending
 * goes from sendDartIM to sendTextIM to sendTextIMInConversation, and reuses onlineGameManager's
 * saved conversation when its members match the receivers. A failed send can append a 16-field
 * record to the queue. The drain sends only the head record, deletes it on success, and retries or
 * restarts the IM on failure. Main-looper Handlers repeat the open attempt and the online-id query
 * every 5000 ms, and incoming messages are checked against recentMsgIds before reaching
 * conversationManager.
 */
package com.obvodor.dartsmind.onlineGame

import cn.leancloud.LCUser
import cn.leancloud.im.v2.messages.LCIMTextMessage
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import cn.leancloud.LCCloud
import cn.leancloud.im.v2.LCIMClient
import cn.leancloud.im.v2.LCIMClient.LCIMClientStatus
import cn.leancloud.im.v2.LCIMClient.LCIMClientStatus.LCIMClientStatusNone
import cn.leancloud.im.v2.LCIMClient.LCIMClientStatus.LCIMClientStatusOpened
import cn.leancloud.im.v2.LCIMClientEventHandler
import cn.leancloud.im.v2.LCIMConversation
import cn.leancloud.im.v2.LCIMException
import cn.leancloud.im.v2.LCIMMessage
import cn.leancloud.im.v2.LCIMMessageHandler
import cn.leancloud.im.v2.callback.LCIMClientCallback
import cn.leancloud.im.v2.callback.LCIMClientStatusCallback
import cn.leancloud.im.v2.callback.LCIMConversationCallback
import cn.leancloud.im.v2.callback.LCIMConversationCreatedCallback
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.appSupport.MyApp
import com.obvodor.dartsmind.appSupport.TrustInfoManager
import com.obvodor.dartsmind.appSupport.delay
import com.obvodor.dartsmind.appSupport.logoutAndPopToRoot
import com.obvodor.dartsmind.appSupport.sendBroadcast
import com.obvodor.dartsmind.appSupport.stringArrayToString
import com.obvodor.dartsmind.appSupport.updateOnlineUserToCloud
import com.obvodor.dartsmind.appSupport.zlPrint
import com.obvodor.dartsmind.appSupport.IntentActionName
import com.obvodor.dartsmind.lobby.lobbyManager
import com.obvodor.dartsmind.lobby.watchRoomManager
import com.obvodor.dartsmind.zlSupport.ActionToastInfo
import com.obvodor.dartsmind.zlSupport.ShortUID
import com.obvodor.dartsmind.zlSupport.ZLDevice
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * Constructing this instance runs init, which registers the client event handler with LCIMClient.
 */
val imManager: IMManager = IMManager()

/**
 * The sender is message.from, or the "bimSenderId" attribute when from is null. The message counts
 * as its own when that sender equals the signed-in user's objectId or the IM client id. It returns
 * false when neither sender value is present.
 */
fun isSelfMessage(message: LCIMTextMessage): Boolean {
    return (message.from ?: message.attrs?.get("bimSenderId") as? String ?: return false).let {
        it == LCUser.currentUser()?.objectId || it == imManager.imClient?.clientId
    }
}

class IMManager : LCIMMessageHandler() {

    /**
     * tryToOpenIM recreates this client when it is null or belongs to another user id. Only the
     * close callback in closeIM sets it back to null.
     */
    var imClient: LCIMClient? = null
    /**
     * Holds the last message passed to sendDartIM other than AskRenderIM, so that
     * resendLatestDartIM can send it again. clearBeforeLogout clears it.
     */
    private var latestDartIM: LCIMTextMessage? = null;
    /**
     * sendTextIM refuses to send unless this holds Opened. It is written by the client event
     * handler, the open callback and status queries.
     */
    val imStatus: MutableLiveData<LCIMClientStatus> = MutableLiveData(LCIMClientStatus.LCIMClientStatusNone);
    private val unsentDartMessagesKey = "unsentDartMessagesKey"
    /**
     * Prevents overlapping open() calls. It is set only when a client exists and is cleared in the
     * open callback on success and on failure.
     */
    private var isOpeningIM = false
    private var openIMTimer: Handler? = null
    private var getOnlineIdsTimer: Handler? = null
    /**
     * Holds message ids and bimIds already handled. recordMsgId trims it to the newest 600
     * entries.
     */
    var recentMsgIds: MutableList<String> = mutableListOf()
    /**
     * Set from the start of sendTextIM until its last callback ends. restartIM does nothing while
     * it is set, so a restart never closes the client during a send.
     */
    internal var isSendingIM = false

    init {
        val imClientEventHandler = object: LCIMClientEventHandler() {
            // Every offline code resets imStatus to None. Only code 4111 also logs out and shows a
            // toast that names this device's tag.
            override fun onClientOffline(imClient: LCIMClient, code: Int) {
                zlPrint("LCIMClientEventHandler: onClientOffline, code: $code")
                imStatus.value = LCIMClientStatus.LCIMClientStatusNone
                //4111: "Intruder Offline. 不同实例登录导致离线"
                when (code) {
                    4111 -> {
                        logoutAndPopToRoot()
                        AppVars.actionToastInfoFlag.value = ActionToastInfo(
                            stringId = R.string.yourAccountIsLoggedInOnAnotherDevice,
                            parameters = listOf(ZLDevice.tag.text),
                        )
                    }
                }
            }

            override fun onConnectionPaused(imClient: LCIMClient) {
                zlPrint("LCIMClientEventHandler: onConnectionPaused")
                imStatus.value = LCIMClientStatus.LCIMClientStatusPaused
            }

            // Does the same follow-up as a successful open. It drains the device queue, and only
            // while the onlineGameManager status is Available it also resends residual game
            // messages, saves trust info and leaves residual rooms. It then publishes the online
            // user to the cloud.
            override fun onConnectionResume(imClient: LCIMClient) {
                zlPrint("LCIMClientEventHandler: onConnectionResume")
                imStatus.value = LCIMClientStatus.LCIMClientStatusOpened
                sendSavedUnsentDartIMsIfNeed()
                if (onlineGameManager.data.status == OnlineGameStatus.Available) {
                    onlineGameManager.sendOnlineGameResidualMessageIfNeed()
                    onlineGameManager.saveSelfTrustInfoToServerIfNeed(2)
                    lobbyManager.leaveResidualJoinedRoomIfNeed()
                }

                updateOnlineUserToCloud()
            }
        }

        LCIMClient.setClientEventHandler(imClientEventHandler)
    }

    /**
     * Removes every pending runnable and drops the Handler. A runnable that is already running
     * then reposts through a null openIMTimer, which posts nothing, so the loop ends.
     */
    private fun stopRepeatOpenIM() {
        openIMTimer?.removeCallbacksAndMessages(null);
        openIMTimer = null
    }

    private fun repeatOpenIMIfInForeground() {
        if (MyApp.isInForeground) {
            tryToRepeatOpenIM()
        }
    }

    /**
     * Returns early when an open is already running or no user is signed in. It asks for the
     * client status first and calls openIM only when the status is not Opened, so the 5000 ms loop
     * does little once connected.
     */
    private fun tryToOpenIM() {
        if (isOpeningIM) {
            zlPrint("openIM()函数还在执行中，不要重复调用")
            return
        }

        val selfId = LCUser.currentUser()?.objectId ?: return
        if (imClient == null || imClient!!.clientId != selfId) {
            //如果已经关闭了，要么没有，要么id不一样
            imClient = LCIMClient.getInstance(selfId, ZLDevice.tag.text)
        }
        imClient?.getClientStatus(object : LCIMClientStatusCallback() {
            override fun done(status1: LCIMClientStatus?) {
                val status = status1 ?: LCIMClientStatus.LCIMClientStatusNone
                // LiveData setValue notifies observers even for an equal value, so the value is
                // written only when it changes.
                if (imStatus.value != status) imStatus.value = status
                if (imStatus.value==LCIMClientStatusOpened) return

                openIM()
            }
        })
    }

    private fun openIM() {
        // The flag is set only when a client exists, because without one open() is never called
        // and its callback could never clear the flag.
        if (imClient!=null) isOpeningIM = true
        imClient?.open(object : LCIMClientCallback() {
            override fun done(client: LCIMClient?, e: LCIMException?) {
                if (e == null) {
                    zlPrint("成功激活IM")
                    imStatus.value = LCIMClientStatusOpened
                    sendSavedUnsentDartIMsIfNeed()
                    if (onlineGameManager.data.status == OnlineGameStatus.Available) {
                        onlineGameManager.sendOnlineGameResidualMessageIfNeed()
                        onlineGameManager.saveSelfTrustInfoToServerIfNeed(2)
                        lobbyManager.leaveResidualJoinedRoomIfNeed()
                    }
                    updateOnlineUserToCloud()
                } else {
                    zlPrint("openIM error: ${e.message}")
                }
                // The flag is cleared after both outcomes, so the next tick of the repeat loop can
                // try again after an error.
                isOpeningIM = false
            }
        })
    }

    /**
     * Closes the client without waiting for the result, then restarts the repeating open loop
     * after 2000 ms if the app is in the foreground. imClient is not cleared here, so tryToOpenIM
     * reuses the same instance when the user id still matches.
     */
    fun restartIM() {
        if (isSendingIM) return

        stopRepeatOpenIM()
        imClient?.close(object: LCIMClientCallback() {
            override fun done(p0: LCIMClient?, p1: LCIMException?) {}
        })
        delay(2000, this::repeatOpenIMIfInForeground)
    }

    private fun updateIMStatus() {
        imClient?.getClientStatus(object: LCIMClientStatusCallback(){
            override fun done(status1: LCIMClientStatus?) {
                imStatus.value = status1 ?: LCIMClientStatusNone
            }
        })
    }

    /**
     * Finds the record by its bimId in field 0. deleteUnsentDartIM then starts the drain of the
     * next record.
     */
    private fun onResendSucceeded(deletedMsg: List<String>) {
        zlPrint("一条暂存于设备中的消息，被重新发送成功")
        deleteUnsentDartIM(deletedMsg[0])
    }

    /**
     * reTryFlag counts failed attempts for the head record. Values 0 to 2 schedule another drain
     * after 2000 ms with the flag raised by one, and 3 restarts the IM. For example, four failures
     * in a row give retries with flags 1, 2 and 3, and then a restart, after which the open
     * callback drains again from flag 0.
     */
    private fun onResendFailed(reTryFlag: Int, imError: ZLSendIMError) {
        zlPrint("一条暂存于设备中的消息，重新发送失败。reTryFlag: $reTryFlag")
        when {
            reTryFlag <= 2 -> delay(2000) {
                sendSavedUnsentDartIMsIfNeed(reTryFlag + 1)
            }
            reTryFlag == 3 -> {
                restartIM()
            }
        }
    }

    /**
     * Clears the connection and in-memory state, but the device queue stays. On the next drain,
     * records whose sender differs from the next signed-in user are deleted.
     */
    fun clearBeforeLogout() {
        closeIM()
        recentMsgIds = mutableListOf()
        latestDartIM = null
    }

    /**
     * imClient becomes null only when the close callback runs, not when this call returns.
     */
    fun closeIM() {
        stopRepeatOpenIM()
        imClient?.close(object : LCIMClientCallback() {
            override fun done(client: LCIMClient?, e: LCIMException?) {
                zlPrint("closeIM done.")
                imClient = null
                if (e != null) {
                    zlPrint("closeIM error: ${e.message}")
                }
            }
        })
    }

    /**
     * Treats the user as online only when the status is Opened and a client exists.
     */
    val canTreatSelfAsOnline: Boolean
        get() {
            if (imStatus.value != LCIMClientStatusOpened) return false
            if (imClient == null) return false

            return true
        }

    /**
     * Calls doneFunc with the ids from userIds that count as online. An empty list gives an empty
     * set at once, and a list holding only the user's own id is answered locally. Any other list
     * goes to the cloud function "getOnlineUsersFromIds".
     */
    fun getOnlineIds(userIds: List<String>, doneFunc: ((Set<String>) -> Unit)) {
        val selfId = LCUser.currentUser()?.objectId
        if (userIds.isEmpty()) {
            doneFunc(setOf())
        } else if (selfId != null && userIds == listOf(selfId)) {
            //如果搜索自己的id，则直接返回自己的id，而不是去服务器查
            if (canTreatSelfAsOnline) doneFunc(setOf(selfId))
            else doneFunc(setOf())
        } else {
            LCCloud.callFunctionInBackground<Any>("getOnlineUsersFromIds", mapOf("userIds" to userIds))
                .subscribe(object : Observer<Any> {
                    override fun onComplete() {}

                    override fun onError(e: Throwable) {
                        zlPrint("getOnlineIds error: $e")
                        // While IM is open the error is only logged and doneFunc is not called.
                        // Otherwise doneFunc receives an empty set.
                        if (imStatus.value == LCIMClientStatusOpened) return
                        doneFunc(setOf())
                    }

                    override fun onNext(response: Any) {
                        val isOnlineMap = mutableSetOf<String>()
                        // The response is read as a list whose i-th entry belongs to userIds[i]. A
                        // String entry marks that user as online and is stored as their trust
                        // info. The user's own id is also added whenever canTreatSelfAsOnline
                        // holds, whatever the server returned for it.
                        val idsWithoutDeviceIds = userIds
                        (response as List<*>).forEachIndexed { index, item ->
                            val key = idsWithoutDeviceIds[index]
                            val value: String?  = item as? String

                            if (value != null) {
                                isOnlineMap.add(key)
                                TrustInfoManager.addTrustInfo(key, value)
                            }
                            if (key == LCUser.currentUser()?.objectId) {
                                val canTreatSelfAsOnline = canTreatSelfAsOnline
                                if (canTreatSelfAsOnline) isOnlineMap.add(key)
                            }
                        }

                        doneFunc(isOnlineMap.toSet())
                    }

                    override fun onSubscribe(d: Disposable) {}
                })
        }
    }

    /**
     * A dart message is a text message with a non-null "msgCat" attribute.
     */
    fun isDartMessage(message1: LCIMMessage?): Boolean {
        val message = message1 as? LCIMTextMessage ?: return false
        return (message.attrs?.get("msgCat") as String?) != null
    }

    // ProgressShoots and AskRenderIM are sent directly and never kept in the device queue.
    private fun isNeverQueued(msgCat: Any?): Boolean =
        msgCat == DartIMCat.ProgressShoots.text || msgCat == DartIMCat.AskRenderIM.text

    /**
     * A transient conversation named "watchRoom" is a watch room. While the status is Available,
     * such a conversation is quit when it is not the room being watched on the watch-game screen,
     * but the message is still processed. While the status is InOnlineGame the message is dropped.
     * All other messages are skipped when their messageId is already in recentMsgIds, and this
     * method never adds to that list.
     */
    override fun onMessage(message: LCIMMessage?, conversation: LCIMConversation?, client: LCIMClient?) {
        if (conversation == null) return
        if (message == null) return
        val isWatchRoomMessage = conversation.isTransient && conversation.name == "watchRoom"
        if (isWatchRoomMessage) {
            if (onlineGameManager.data.status == OnlineGameStatus.Available) {
                val mainActivity = MyApp.mainActivity
                if (mainActivity != null && mainActivity.getCurrentDestinationId() == R.id.watchGame_destination) {
                    val watchRoomId = watchRoomManager.watchRoom?.conversationId
                    if (watchRoomId != null && watchRoomId != conversation.conversationId) {
                        //虽然一个人只能有一个观战房，但如果发现和彼短暂共存多个观战房，则需要立刻退出没在观看的观战房
                        conversation.quit(object : LCIMConversationCallback() {
                            override fun done(e: LCIMException?) {}
                        })
                    }
                } else {
                    //如果不在看方播页面，就关掉所有observer状态的观战房
                    conversation.quit(object : LCIMConversationCallback() {
                        override fun done(e: LCIMException?) {}
                    })
                }
            } else if (onlineGameManager.data.status == OnlineGameStatus.InOnlineGame) {
                return
            }

        }

        if (recentMsgIds.contains(message.messageId)) {
            //若已经处理过该消息，则什么都不会做
            zlPrint("A但该消息已经被处理过了")
            return
        } else {
            //处理新消息
            zlPrint("A将该消息转入processUnreadMessage")
            conversationManager.processUnreadMessage(listOf(message))

        }
    }

    /**
     * Records both the platform messageId and the "bimId" attribute, so a message can be
     * recognised by either. Removing entries from the front keeps the newest 600.
     */
    fun recordMsgId(messageArray: List<LCIMMessage>) {
        messageArray.forEach {
            val msgId = it.messageId
            val bimId = ((it as? LCIMTextMessage)?.attrs?.get("bimId") as? String)
            if (msgId!=null && !recentMsgIds.contains(msgId)) recentMsgIds.add(msgId)
            if (bimId != null && !recentMsgIds.contains(bimId)) recentMsgIds.add(bimId)
        }
        while (recentMsgIds.count()>600) {
            recentMsgIds.removeAt(0)
        }
    }

    /**
     * Sends in the "onlineGame" conversation. Saving on failure is left at its default of false,
     * so a failed resend is not queued.
     */
    fun resendLatestDartIM(receiverIds: List<String>) {
        val latestDartIM: LCIMTextMessage = latestDartIM ?: return
        sendTextIM(latestDartIM, receiverIds, "onlineGame")
    }

    /**
     * Gives the message a bimId, remembers it as the latest dart message, and returns without
     * sending when no user is signed in. Otherwise it sends with saving on failure turned on, so a
     * failed dart message joins the device queue.
     */
    fun sendDartIM(textIM: LCIMTextMessage, receiverIds: List<String>, conversationName: String, successFunc: () -> Unit = {}) {
        val newAttrs: MutableMap<String, Any> = if (textIM.attrs!=null) {
            (textIM.attrs as? MutableMap<String, Any>) ?: mutableMapOf()
        } else {
            mutableMapOf()
        }

        // A bimId is given only once. A queued copy keeps it, because the drain rebuilds the
        // message from the stored bimId and the record is deleted by that same id.
        if (newAttrs["bimId"] ==null) {
            newAttrs["bimId"] = ShortUID.uidString()
            textIM.attrs = newAttrs
        }

        if (newAttrs["msgCat"]!=DartIMCat.AskRenderIM.text) {
            latestDartIM = textIM
        }
        val senderId = LCUser.currentUser()?.objectId ?: return

        // While anything is still queued on the device, a new dart message joins the end of the
        // queue instead of being sent, except ProgressShoots and AskRenderIM, which are never
        // queued and are sent directly. This keeps dart messages in the order they were created,
        // since the queue is drained one record at a time.
        if (isDartMessage(textIM) && !isNeverQueued(textIM.attrs?.get("msgCat")) && readUnsentDartIMArrayFromDevice().isNotEmpty()) {
            saveUnsentDartMessageToDevice(textIM, senderId, receiverIds, conversationName)
            return
        }

        sendTextIM(textIM, receiverIds, conversationName, true, successFunc)
    }

    /**
     * Sets isSendingIM, then fails fast when the status is not Opened or no client exists. In that
     * case it saves the message only if shouldSaveWhenFailed is set, calls failedFunc with Offline
     * or NoIMClient, and clears the flag. It then reuses or creates a conversation, and every end
     * path calls successFunc or failedFunc.
     */
    fun sendTextIM(textIM: LCIMTextMessage, receiverIds: List<String>, conversationName: String, shouldSaveWhenFailed: Boolean = false, successFunc: () -> Unit = {}, failedFunc: (ZLSendIMError) -> Unit = {}) {
        isSendingIM = true
        val newAttrs: MutableMap<String, Any> = if (textIM.attrs!=null) {
            (textIM.attrs as? MutableMap<String, Any>) ?: mutableMapOf()
        } else {
            mutableMapOf()
        }

        if (newAttrs["bimId"] ==null) {
            newAttrs["bimId"] = ShortUID.uidString()
            textIM.attrs = newAttrs
        }

        if (imStatus.value != LCIMClientStatusOpened) {
            saveDartMsgIfNeed(shouldSaveWhenFailed, textIM, receiverIds, conversationName)
            failedFunc(ZLSendIMError.Offline)
            isSendingIM = false
            return
        }

        if (imClient==null) {
            saveDartMsgIfNeed(shouldSaveWhenFailed, textIM, receiverIds, conversationName)
            failedFunc(ZLSendIMError.NoIMClient)
            isSendingIM = false
            return
        }
        val senderId = imClient?.clientId

        val savedConversation = onlineGameManager.data.savedConversation
        val savedMembers = savedConversation?.members

        // Both sides include the sender, so it does not matter whether the sender is listed or in
        // what order. Example: saved members [me, a] and receivers [a] both give {me, a}, so the
        // saved conversation is reused. Receivers [a, b] give {me, a, b}, so a new conversation is
        // created.
        if (savedConversation==null || senderId==null || savedMembers==null || ((savedMembers + senderId).toSet() != (receiverIds + senderId).toSet())) {
            //如果已经储存的conversation和要发送的接收者不匹配，则创建新的conversation
            imClient?.createConversation(receiverIds, conversationName, null, false, true, object:
                LCIMConversationCreatedCallback() {
                // Creation is tried a second time on failure. Only "onlineGame" conversations are
                // kept in onlineGameManager for reuse.
                override fun done(p0: LCIMConversation?, p1: LCIMException?) {
                    if (p0!=null && p1==null) {
                        if (conversationName == "onlineGame") onlineGameManager.data.savedConversation = p0
                        sendTextIMInConversation(successFunc, failedFunc, shouldSaveWhenFailed, textIM, receiverIds, conversationName, p0, textIM)
                    } else {
                        // If this second attempt also fails, the message may be saved, failedFunc
                        // gets FailedToCreateConversation and the sending flag is cleared.
                        imClient?.createConversation(receiverIds, conversationName, null, false, true, object:
                            LCIMConversationCreatedCallback() {
                            override fun done(p0: LCIMConversation?, p1: LCIMException?) {
                                if (p0!=null && p1==null) {
                                    if (conversationName == "onlineGame") onlineGameManager.data.savedConversation = p0
                                    sendTextIMInConversation(successFunc, failedFunc, shouldSaveWhenFailed, textIM, receiverIds, conversationName, p0, textIM)
                                    return
                                }

                                saveDartMsgIfNeed(shouldSaveWhenFailed, textIM, receiverIds, conversationName)
                                failedFunc(ZLSendIMError.FailedToCreateConversation)
                                isSendingIM = false
                            }
                        })
                    }
                }
            })
            return
        } else {
            System.out.println("复用已存在的conversation")
            sendTextIMInConversation(successFunc, failedFunc, shouldSaveWhenFailed, textIM, receiverIds, conversationName, savedConversation, textIM)
        }
    }

    /**
     * Sends once and retries once on error. Only the second failure saves the message (when
     * allowed) and calls failedFunc with FailedToSendIM. Each caller shown passes the same message
     * as both textIM and messageToSend.
     */
    private fun sendTextIMInConversation(successFunc: () -> Unit, failedFunc: (ZLSendIMError) -> Unit, shouldSaveWhenFailed: Boolean, textIM: LCIMTextMessage, receiverIds: List<String>, conversationName: String, conversation: LCIMConversation, messageToSend: LCIMTextMessage) {
        conversation.sendMessage(messageToSend, object: LCIMConversationCallback() {
            override fun done(e: LCIMException?) {
                if (e == null) {
                    //消息发送成功
                    successFunc()
                    isSendingIM = false
                } else {
                    conversation.sendMessage(messageToSend, object : LCIMConversationCallback() {
                        override fun done(e: LCIMException?) {
                            if (e==null) {
                                successFunc()
                            } else {
                                saveDartMsgIfNeed(
                                    shouldSaveWhenFailed,
                                    textIM,
                                    receiverIds,
                                    conversationName
                                )
                                failedFunc(ZLSendIMError.FailedToSendIM)
                            }
                            isSendingIM = false
                        }
                    })
                }
            }
        })
    }

    /**
     * Saves only when the caller asked for it and a user is signed in, because the record stores
     * the sender id.
     */
    private fun saveDartMsgIfNeed(shouldSaveWhenFailed: Boolean, textIM: LCIMTextMessage, receiverIds: List<String>, conversationName: String) {
        if (!shouldSaveWhenFailed) return

        val senderId = LCUser.currentUser()?.objectId ?: return
        saveUnsentDartMessageToDevice(textIM, senderId, receiverIds, conversationName)
    }

    /**
     * Works only on the head record. Records with fewer than 16 fields are dropped, and records
     * from another sender are deleted. Field layout: 0 bimId, 1 conversation name, 2 sender, 3
     * comma-joined receivers, 4 text, 5 msgCode, 6 msgCat, 7 appVersion, then 8 to 15 optional
     * attributes, where "-" means absent.
     */
    private fun sendSavedUnsentDartIMsIfNeed(reTryFlag: Int = 0) {
        val senderId = LCUser.currentUser()?.objectId ?: return

        val unsentDartIMArray = readUnsentDartIMArrayFromDevice()
        if (unsentDartIMArray.isEmpty()) return
        zlPrint("尝试重发暂存在本地的飞镖消息")
        val deletedMsg = unsentDartIMArray[0]

        if (deletedMsg.count()<16) {
            //如果消息不合法，直接删除之
            deleteFirstUnsentDartIM()
            return
        }

        if (senderId != deletedMsg[2]) {
            //如果飞镖属于已经登出的举报，直接删除之，准备发送下一条
            deleteUnsentDartIM(deletedMsg[0])
            return
        } else {
            // The stored receiver string is split on commas to recover the receiver list.
            val receiverIds: List<String> = deletedMsg[3].split(",")
            val newAttrs: MutableMap<String, Any> = mutableMapOf("msgCat" to deletedMsg[6], "appVersion" to deletedMsg[7])
            if (deletedMsg[0]!="-") newAttrs["bimId"] = deletedMsg[0]
            if (deletedMsg[5]!="-") newAttrs["msgCode"] = deletedMsg[5]
            if (deletedMsg[8]!="-") newAttrs["lobbyGameKey"] = deletedMsg[8]
            if (deletedMsg[9]!="-") newAttrs["watchRoomId"] = deletedMsg[9]
            if (deletedMsg[10]!="-") newAttrs["gameContextString"] = deletedMsg[10]
            if (deletedMsg[11]!="-") newAttrs["isForWatchRoom"] = deletedMsg[11]
            if (deletedMsg[12]!="-") newAttrs["newGameInfoString"] = deletedMsg[12]
            if (deletedMsg[13]!="-") newAttrs["msgTextKey"] = deletedMsg[13]
            if (deletedMsg[14]!="-") newAttrs["isSupportVideoGame"] = deletedMsg[14]
            if (deletedMsg[15]!="-") newAttrs["payerId"] = deletedMsg[15]
            val textMessage = LCIMTextMessage().apply {
                text = deletedMsg[4]
                attrs = newAttrs.toMap()
            }
            // Sent with saving turned off, so a failure never adds a second copy. The record stays
            // at the head until a success deletes it, which keeps records in queue order.
            sendTextIM(textMessage, receiverIds, deletedMsg[1], false,  {
                onResendSucceeded(deletedMsg)
            }, {
                onResendFailed(reTryFlag, it)
            })

            // For a GameTerminated record with a lobby key, this also calls the "deleteRedisKey"
            // cloud function with that key and ignores the result. This runs on every drain
            // attempt of such a record, whether or not the send succeeds.
            val roomID = deletedMsg[8]
            if (roomID!="-" && deletedMsg[6] == DartIMCat.GameTerminated.text) {
                //清理云上对应的房间
                val params: MutableMap<String, Any> = mutableMapOf()
                params["redisKey"] = roomID
                LCCloud.callFunctionInBackground<Any>("deleteRedisKey", params).subscribe(object : Observer<Any> {
                    override fun onSubscribe(disposable: Disposable) {
                    }

                    override fun onNext(`object`: Any) {
                    }

                    override fun onError(e: Throwable) {
                    }

                    override fun onComplete() {}
                })
            }
        }
    }

    /**
     * The queue is a JSON array of string arrays stored under unsentDartMessagesKey, and a missing
     * key reads as an empty list.
     */
    private fun readUnsentDartIMArrayFromDevice(): MutableList<List<String>> {
        val unsentDartIMsString = MyApp.sharedPref.getString(unsentDartMessagesKey, null) ?: return mutableListOf()
        val type = object : TypeToken<List<List<String>>>() {}.type
        return Gson().fromJson(unsentDartIMsString, type)
    }

    private fun deleteFirstUnsentDartIM() {
        val unsentDartIMArray = readUnsentDartIMArrayFromDevice()
        if (unsentDartIMArray.isEmpty()) return

        // The head is checked again on the freshly read queue and removed only if it is still
        // short. The drain then runs again.
        if (unsentDartIMArray[0].count() < 16) {
            unsentDartIMArray.removeAt(0)
            val unsentDartIMsString = Gson().toJson(unsentDartIMArray.toList())
            val editor = MyApp.sharedPref.edit()
            editor.putString(unsentDartMessagesKey, unsentDartIMsString)
            editor.apply()
        }

        sendSavedUnsentDartIMsIfNeed()
    }

    /**
     * The key is removed only when the queue is already empty on entry. Deleting the last record
     * stores an empty JSON array instead, which the drain reads as empty and stops.
     */
    private fun deleteUnsentDartIM(bimId : String) {
        val unsentDartIMArray = readUnsentDartIMArrayFromDevice()
        if (unsentDartIMArray.isEmpty()) {

            val editor = MyApp.sharedPref.edit()
            editor.remove(unsentDartMessagesKey)
            editor.apply()

            zlPrint("所有暂存于设备中的未发送消息，均已处理完毕")
            return
        }
        val index = unsentDartIMArray.indexOfFirst { it[0] == bimId }
        if (index >= 0) {
            unsentDartIMArray.removeAt(index)
            val unsentDartIMsString = Gson().toJson(unsentDartIMArray.toList())
            val editor = MyApp.sharedPref.edit()
            editor.putString(unsentDartMessagesKey, unsentDartIMsString)
            editor.apply()
        }
        sendSavedUnsentDartIMsIfNeed()
    }

    /**
     * Turns the message into the 16-field record that sendSavedUnsentDartIMsIfNeed reads. Messages
     * without a msgCat, and ProgressShoots and AskRenderIM messages, are not stored.
     */
    private fun saveUnsentDartMessageToDevice(textIM: LCIMTextMessage, senderId: String, receiverIds: List<String>, conversationName: String) {
        val newAttrs = textIM.attrs ?: return

        val msgCat = (newAttrs["msgCat"] as? String)
        if (msgCat.isNullOrEmpty()) {
            zlPrint("该消息并非有效的飞镖消息，不用保存到设备中")
            return
        }

        if (isNeverQueued(msgCat)) {
            zlPrint("progressShoots和askRenderIM消息就算发送不成功，也不用保存到设备中")
            return
        }

        val msgText = textIM.text ?: ""
        // A fallback bimId made here is stored only in the record, not in the message's attrs.
        val bimId = (newAttrs["bimId"] as? String) ?: ShortUID.uidString()
        val msgCode = (newAttrs["msgCode"] as? String) ?: "-"
        val appVersion = (newAttrs["appVersion"] as? String) ?: "-"
        val lobbyGameKey = (newAttrs["lobbyGameKey"] as? String) ?: "-"
        val watchRoomId = (newAttrs["watchRoomId"] as? String) ?: "-"
        val gameContextString = (newAttrs["gameContextString"] as? String) ?: "-"
        val isForWatchRoom = (newAttrs["isForWatchRoom"] as? String) ?: "-"
        val newGameInfoString = (newAttrs["newGameInfoString"] as? String) ?: "-"
        val msgTextKey = (newAttrs["msgTextKey"] as? String) ?: "-"
        val isSupportVideoGame = (newAttrs["isSupportVideoGame"] as? String) ?: "-"
        val payerId = (newAttrs["payerId"] as? String) ?: "-"

        val receiverIdsString = stringArrayToString(receiverIds)
        // Missing attributes default to "-", so msgCode is empty only when the attribute holds an
        // empty string.
        if (msgCode.isNotEmpty() && msgCat.isNotEmpty()) {
            val newUnsentDartIMInfo = listOf(bimId, conversationName, senderId, receiverIdsString, msgText, msgCode, msgCat, appVersion, lobbyGameKey, watchRoomId, gameContextString, isForWatchRoom, newGameInfoString, msgTextKey, isSupportVideoGame, payerId)
            val unsentDartIMArray = readUnsentDartIMArrayFromDevice()
            unsentDartIMArray.add(newUnsentDartIMInfo)
            val unsentDartIMsString = Gson().toJson(unsentDartIMArray.toList())
            val editor = MyApp.sharedPref.edit()
            editor.putString(unsentDartMessagesKey, unsentDartIMsString)
            editor.apply()
            // After appending, the drain runs after 2000 ms. While the queue is not empty,
            // sendDartIM also adds new dart messages here.
            delay(2000) {
                sendSavedUnsentDartIMsIfNeed()
            }
        }
    }

    /**
     * Runs tryToOpenIM after 1 ms and then every 5000 ms until stopRepeatOpenIM clears the
     * Handler. Calling it again first cancels the running loop, so only one loop runs at a time.
     */
    fun tryToRepeatOpenIM() {
        stopRepeatOpenIM()
        zlPrint("tryToRepeatOpenIM")
        class MyRunnable : Runnable {
            override fun run() {

                tryToOpenIM()
                // Each run posts a new runnable on the current openIMTimer, so once the Handler is
                // replaced or cleared the old chain stops.
                openIMTimer?.postDelayed(MyRunnable(), 5000)
            }
        }
        openIMTimer = Handler(Looper.getMainLooper())
        openIMTimer?.postDelayed(MyRunnable(), 1)
    }

    /**
     * Polls getOnlineIds for the given ids after 1 ms and then every 5000 ms. Each result is
     * broadcast as OnlineIdsUpdatedBroadcast with an "onlineIdSet" string array. An empty id list
     * only stops any earlier loop.
     */
    fun tryToRepeatGetOnlineIds(userIds: List<String>) {
        stopRepeatGetOnlineIds()
        if (userIds.isEmpty()) return

        class MyRunnable(private val userIds: List<String>) : Runnable {
            private fun broadcastOnlineIdSet(onlineIdSet: Set<String>) {
                val bundle = Bundle().apply {
                    putStringArray("onlineIdSet", onlineIdSet.toTypedArray())
                }
                sendBroadcast(IntentActionName.OnlineIdsUpdatedBroadcast, bundle)
            }

            override fun run() {
                // The loop stops itself when the app is not in the foreground, so it must be
                // started again by the caller.
                if (MyApp.isInForeground) {
                    getOnlineIds(userIds, this::broadcastOnlineIdSet)
                    getOnlineIdsTimer?.postDelayed(MyRunnable(userIds), 5000)
                } else {
                    stopRepeatGetOnlineIds()
                }
            }
        }

        getOnlineIdsTimer = Handler(Looper.getMainLooper())
        getOnlineIdsTimer?.postDelayed(MyRunnable(userIds), 1)
    }

    fun stopRepeatGetOnlineIds() {
        getOnlineIdsTimer?.removeCallbacksAndMessages(null);
        getOnlineIdsTimer = null
    }

    /**
     * Polls the ids of AppVars.playerInfoArray plus the user's own id, when signed in.
     */
    fun tryToRepeatGetFriendsOnlineIds() {
        var allIds = AppVars.playerInfoArray.value?.map { it.id }?.toMutableList() ?: mutableListOf()
        val ownId = LCUser.currentUser()?.objectId
        if (ownId!=null) allIds.add(ownId)
        tryToRepeatGetOnlineIds(allIds)
    }
}
