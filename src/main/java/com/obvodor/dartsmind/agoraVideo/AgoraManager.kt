package com.obvodor.dartsmind.agoraVideo

import android.os.Handler
import android.os.Looper
import android.os.SystemClock

import cn.leancloud.LCCloud
import cn.leancloud.LCUser

import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.appSupport.IntentActionName
import com.obvodor.dartsmind.appSupport.MyApp
import com.obvodor.dartsmind.appSupport.refreshLCUser
import com.obvodor.dartsmind.appSupport.sendBroadcast
import com.obvodor.dartsmind.appSupport.zlPrint
import com.obvodor.dartsmind.onlineGame.DartIMCat
import com.obvodor.dartsmind.onlineGame.GameInfoParser
import com.obvodor.dartsmind.onlineGame.OnlineGameStatus
import com.obvodor.dartsmind.onlineGame.onlineGameManager
import com.obvodor.dartsmind.zlSupport.ActionToastInfo
import com.obvodor.dartsmind.zlSupport.ZLDevice

import io.agora.base.JavaI420Buffer
import io.agora.base.NV21Buffer
import io.agora.base.VideoFrame
import io.agora.rtc2.ChannelMediaOptions
import io.agora.rtc2.Constants
import io.agora.rtc2.IRtcEngineEventHandler
import io.agora.rtc2.RtcEngine
import io.agora.rtc2.RtcEngineConfig

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import java.lang.ref.WeakReference
import java.nio.ByteBuffer

/**
 * One process-wide instance, created when this file's top-level declarations first load.
 */
val agoraManager = AgoraManager()

/**
 * The video channel of an online game: joins the game's channel (named by its active message
 * code), pushes our camera frames, tracks the remote users by uid and reports to the delegate on
 * the main thread. Also records and deducts the coin paid for the video.
 */
class AgoraManager {
    private var delegate: WeakReference<AgoraManagerDelegate>? = null
    var rtcEngine: RtcEngine? = null

    /**
     * Agora's connection state: 1 disconnected, 2 connecting, 3 connected, 4 reconnecting,
     * 5 failed.
     */
    var selfConnection: Int = Constants.CONNECTION_STATE_DISCONNECTED

    /**
     * Keyed by uid.toString(). An entry stays after its user leaves (inChannel false), so a known
     * leave differs from a user never seen.
     */
    var remoteVideoStatusInfoDict = mutableMapOf<String, RemoteVideoStatusInfo>()

    private var selfInChannel: Boolean = false
    private var selfAudioOn: Boolean = false
    private var channelName: String? = null
    private var joinChannelInProgress: Boolean = false
    private var joinRequestId: Int = 0
    private val needDeductCoinUserIdKey = "needDeductCoinUserIdKey"

    /**
     * Retries and callbacks run on the main thread, the same thread that reads and writes the join
     * flags.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    private val repeatJoinChannelHandler = Handler(Looper.getMainLooper())

    private val mRtcEventHandler = object : IRtcEngineEventHandler() {
        override fun onJoinChannelSuccess(channel: String?, uid: Int, elapsed: Int) {
            mainHandler.post {
                zlPrint("Agora onJoinChannelSuccess, channel: $channel, uid: $uid")
                selfInChannel = true
                delegate?.get()?.selfInChannel()
            }
        }

        override fun onLeaveChannel(stats: RtcStats?) {
            mainHandler.post {
                zlPrint("Agora onLeaveChannel")
                selfInChannel = false
                channelName = null
                remoteVideoStatusInfoDict.clear()
                delegate?.get()?.selfLeaveChannel()
            }
        }

        override fun onUserJoined(uid: Int, elapsed: Int) {
            mainHandler.post {
                zlPrint("Agora onUserJoined, uid: $uid")
                // Video counts as on until a state change says otherwise; audio starts off.
                remoteVideoStatusInfoDict[uid.toString()]?.apply { inChannel = true }
                    ?: remoteVideoStatusInfoDict.put(uid.toString(), RemoteVideoStatusInfo(inChannel = true, videoOn = true, audioOn = false))
                delegate?.get()?.remoteUserJoin(uid)
            }
        }

        override fun onUserOffline(uid: Int, reason: Int) {
            mainHandler.post {
                zlPrint("Agora onUserOffline, uid: $uid, reason: $reason")
                remoteVideoStatusInfoDict[uid.toString()] = RemoteVideoStatusInfo(inChannel = false, videoOn = false, audioOn = false)
                delegate?.get()?.remoteUserLeave(uid)
            }
        }

        override fun onConnectionStateChanged(state: Int, reason: Int) {
            mainHandler.post {
                zlPrint("Agora onConnectionStateChanged, state: $state, reason: $reason")
                selfConnection = state
                delegate?.get()?.selfConnectionUpdated()
            }
        }

        override fun onRemoteVideoStateChanged(uid: Int, state: Int, reason: Int, elapsed: Int) {
            mainHandler.post {
                val videoOn = state == Constants.REMOTE_VIDEO_STATE_STARTING || state == Constants.REMOTE_VIDEO_STATE_DECODING || state == Constants.REMOTE_VIDEO_STATE_FROZEN
                val info = remoteVideoStatusInfoDict.getOrPut(uid.toString()) { RemoteVideoStatusInfo(inChannel = true, videoOn = true, audioOn = false) }
                if (info.videoOn != videoOn) {
                    info.videoOn = videoOn
                    delegate?.get()?.remoteCameraOnOff(uid, videoOn)
                }
            }
        }

        override fun onRemoteAudioStateChanged(uid: Int, state: Int, reason: Int, elapsed: Int) {
            mainHandler.post {
                val audioOn = state == Constants.REMOTE_AUDIO_STATE_STARTING || state == Constants.REMOTE_AUDIO_STATE_DECODING || state == Constants.REMOTE_AUDIO_STATE_FROZEN
                val info = remoteVideoStatusInfoDict.getOrPut(uid.toString()) { RemoteVideoStatusInfo(inChannel = true, videoOn = true, audioOn = false) }
                if (info.audioOn != audioOn) {
                    info.audioOn = audioOn
                    delegate?.get()?.remoteAudioOnOff(uid, audioOn)
                }
            }
        }
    }

    fun setDelegate(delegate: WeakReference<AgoraManagerDelegate>) {
        this.delegate = delegate
    }

    /**
     * Creates the engine once. It sends our own frames (external source) instead of opening the
     * camera itself. When the engine cannot be created, rtcEngine stays null and the device counts
     * as not supporting video.
     */
    fun initAgora() {
        if (rtcEngine != null) return
        try {
            val config = RtcEngineConfig().apply {
                mContext = MyApp.appContext
                mAppId = MyApp.appContext.getString(R.string.agora_app_id)
                mEventHandler = mRtcEventHandler
            }
            rtcEngine = RtcEngine.create(config).apply {
                enableVideo()
                setExternalVideoSource(true, false, Constants.ExternalVideoSourceType.VIDEO_FRAME)
            }
        } catch (e: Throwable) {
            zlPrint("cannot create RtcEngine: $e")
            rtcEngine = null
        }
    }

    fun isSelfInChannel(): Boolean = selfInChannel

    fun isSelfAudioOn(): Boolean = selfAudioOn

    /**
     * A user's uid is its 1-based position in the game (OnlineGameData.userIdFlagForAgora), the
     * same on every device of the game. While the position is unknown the list holds 0, the uid
     * AgoraRenderView never renders, so it is never empty. Ids of remote local players and bots
     * ("...>userId") are reduced to their user id.
     */
    fun possibleUids(userId: String): List<Int> {
        val id = if (userId.contains("remoteLocalPlayer_") || userId.contains("remoteDartBot_")) userId.split(">")[1] else userId
        return listOf(onlineGameManager.data.userIdFlagForAgora[id]?.toIntOrNull() ?: 0)
    }

    private fun joinVideoChannel() {
        val engine = rtcEngine ?: run {
            stopRepeatJoinChannel()
            return
        }
        if (joinChannelInProgress) {
            zlPrint("正在尝试joinVideoChannel，请不要重复操作")
            return
        }
        val currUser = LCUser.currentUser()
        if (currUser == null) {
            zlPrint("账号未登录，不能加入video channel")
            return
        }
        val activeMessageCode = onlineGameManager.data.activeMessageCode
        if (onlineGameManager.data.gameInfoString == null || activeMessageCode == null) {
            zlPrint("gameInfoString/activeMessageCode 为空，不能加入video channel")
            return
        }
        // Only this failure stops the retry loop; the ones above try again on the next tick.
        if (onlineGameManager.data.status != OnlineGameStatus.InOnlineGame) {
            zlPrint("未在进行在线比赛，不能加入video channel")
            stopRepeatJoinChannel()
            return
        }

        val joinChannelName = activeMessageCode.trim()
        if (selfInChannel && channelName == joinChannelName) return
        // A channel of an earlier game is left first; its onLeaveChannel clears the old users.
        if (selfInChannel) engine.leaveChannel()

        // Without a position in the game there is no uid the mates would look for.
        val uid = possibleUids(currUser.objectId)[0]
        if (uid == 0) return
        joinChannelInProgress = true
        val requestId = ++joinRequestId
        LCCloud.callFunctionInBackground<Any>(
            "generateAgoraToken",
            mapOf("channelName" to joinChannelName, "uid" to uid)
        ).subscribe(object : Observer<Any> {
            override fun onSubscribe(d: Disposable) {}
            override fun onComplete() {}
            override fun onError(throwable: Throwable) {
                zlPrint("Agora token获取失败: ${throwable.message}")
                mainHandler.post { joinChannelInProgress = false }
            }

            override fun onNext(response: Any) {
                mainHandler.post {
                    joinChannelInProgress = false
                    val token: String? = response as? String
                    if (token.isNullOrEmpty()) {
                        zlPrint("Agora token获取失败")
                        return@post
                    }
                    // The game may have ended, or the channel been left, while the token was on its way.
                    if (onlineGameManager.data.activeMessageCode?.trim() != joinChannelName || selfInChannel || requestId != joinRequestId) return@post
                    val options = ChannelMediaOptions().apply {
                        clientRoleType = Constants.CLIENT_ROLE_BROADCASTER
                        channelProfile = Constants.CHANNEL_PROFILE_COMMUNICATION
                        publishCameraTrack = false
                        publishCustomVideoTrack = true
                        publishMicrophoneTrack = true
                        autoSubscribeAudio = true
                        autoSubscribeVideo = true
                    }
                    // Joined with the microphone muted; toggleAudio unmutes it.
                    selfAudioOn = false
                    engine.muteLocalAudioStream(true)
                    engine.muteLocalVideoStream(false)
                    val code = engine.joinChannel(token, joinChannelName, uid, options)
                    if (code == Constants.ERR_OK) {
                        channelName = joinChannelName
                        zlPrint("join channel: $joinChannelName, uid: $uid")
                    } else {
                        zlPrint("加入channel失败: $code")
                    }
                }
            }
        })
    }

    /**
     * Clears any pending run first, so repeated calls never stack two retry chains. The first
     * attempt happens at once, then every 3 seconds until stopRepeatJoinChannel() is called.
     */
    private fun tryToRepeatJoinChannel() {
        stopRepeatJoinChannel()
        class MyRunnable : Runnable {
            override fun run() {
                repeatJoinChannelHandler.postDelayed(MyRunnable(), 3000)
                joinVideoChannel()
            }
        }
        repeatJoinChannelHandler.post(MyRunnable())
    }

    fun joinChannelAndShowUIIfNeed(): Boolean {
        zlPrint("joinChannelAndShowUIIfNeed, videoActivator: ${onlineGameManager.data.videoActivator.current}")
        if (onlineGameManager.data.videoActivator.current == null || !onlineGameManager.isDeviceSupportVideoGame || delegate == null) {
            leaveChannel()
            return false
        }
        tryToRepeatJoinChannel()
        delegate?.get()?.showVideoUI()
        return true
    }

    /**
     * Stops the retries, leaves the channel and removes the video UI.
     */
    fun leaveChannel() {
        stopRepeatJoinChannel()
        joinRequestId++
        rtcEngine?.leaveChannel()
        channelName = null
        selfAudioOn = false
        delegate?.get()?.removeVideoUI()
    }

    fun stopRepeatJoinChannel() {
        repeatJoinChannelHandler.removeCallbacksAndMessages(null)
    }

    fun toggleAudio() {
        val engine = rtcEngine ?: return
        if (!ZLDevice.hasAudioPermission) {
            AppVars.actionToastInfoFlag.value = ActionToastInfo(R.string.microphonePermissionNotGranted)
            delegate?.get()?.selfAudioOnOff(false)
            return
        }
        val audioOn = !selfAudioOn
        if (engine.muteLocalAudioStream(!audioOn) == Constants.ERR_OK) {
            selfAudioOn = audioOn
        }
        delegate?.get()?.selfAudioOnOff(selfAudioOn)
    }

    /**
     * A frame from YUVHelper.yuv420ToBuffer: NV21, or else I420 (Y, then U, then V, no padding).
     */
    fun pushCustomFrame(buffer: ByteBuffer, width: Int, height: Int, rotation: Int, isNV21: Boolean) {
        val engine = rtcEngine ?: return
        val frameBuffer: VideoFrame.Buffer = if (isNV21) {
            val data = ByteArray(buffer.limit())
            buffer.duplicate().apply { position(0) }.get(data)
            NV21Buffer(data, width, height, null)
        } else {
            val chromaWidth = (width + 1) / 2
            val chromaHeight = (height + 1) / 2
            val ySize = width * height
            val cSize = chromaWidth * chromaHeight
            fun plane(offset: Int, size: Int): ByteBuffer = buffer.duplicate().apply { limit(offset + size); position(offset) }.slice()
            JavaI420Buffer.wrap(
                width, height,
                plane(0, ySize), width,
                plane(ySize, cSize), chromaWidth,
                plane(ySize + cSize, cSize), chromaWidth,
                null
            )
        }
        engine.pushExternalVideoFrame(VideoFrame(frameBuffer, rotation, SystemClock.elapsedRealtimeNanos()))
    }

    fun pushCustomFrameNv21(data: ByteArray, width: Int, height: Int, rotation: Int) {
        val engine = rtcEngine ?: return
        engine.pushExternalVideoFrame(VideoFrame(NV21Buffer(data, width, height, null), rotation, SystemClock.elapsedRealtimeNanos()))
    }

    /**
     * Records the current user for a later coin deduction, but only when that user activated
     * (paid for) the video of a game in progress. deductCoinIfNeed reads this key.
     */
    fun recordVideoPayerIdIfNeed() {
        val currUserId = LCUser.currentUser()?.objectId
        if (
            onlineGameManager.data.videoActivator.current != null &&
            onlineGameManager.data.videoActivator.current == currUserId &&
            onlineGameManager.data.status == OnlineGameStatus.InOnlineGame
        ) {
            MyApp.sharedPref.edit().putString(needDeductCoinUserIdKey, currUserId).apply()
        }
    }

    /**
     * A pending deduction recorded for a different account is left untouched. The key is removed
     * only after the server call delivers a result, so a failed call leaves it for the next
     * attempt. When the payer has no coin left during a game, the mates are told the video ends.
     */
    fun deductCoinIfNeed() {
        val currUserId = LCUser.currentUser()?.objectId ?: return
        val userIdNeedDeductCoin = MyApp.sharedPref.getString(needDeductCoinUserIdKey, null) ?: return
        if (userIdNeedDeductCoin == currUserId) {
            LCCloud.callFunctionInBackground<Any>(
                "deductCoinFromUser",
                mapOf("userId" to currUserId)
            ).subscribe(object : Observer<Any> {
                override fun onSubscribe(d: Disposable) {}
                override fun onError(throwable: Throwable) {}
                override fun onComplete() {}
                override fun onNext(response: Any) {
                    MyApp.sharedPref.edit().remove(needDeductCoinUserIdKey).apply()
                    zlPrint("成功扣除1个coin")
                    refreshLCUser({
                        sendBroadcast(IntentActionName.CoinsUpdatedBroadcast)
                        sendUseUpCoinsMessageIfNeed()
                    })
                }
            })
        }
    }

    private fun sendUseUpCoinsMessageIfNeed() {
        val currUser = LCUser.currentUser() ?: return
        if (AppVars.coinsAmount > 0) return
        if (onlineGameManager.data.status != OnlineGameStatus.InOnlineGame || onlineGameManager.data.videoActivator.current != currUser.objectId) return
        val gameInfoString = onlineGameManager.data.gameInfoString ?: return
        val username = currUser.username ?: return
        onlineGameManager.sendDartMessageToMates(username, GameInfoParser.getMateUserIds(gameInfoString), DartIMCat.UseUpCoins) {
            mainHandler.post { onlineGameManager.delegate?.get()?.receiveUseUpCoins(username) }
        }
    }
}
