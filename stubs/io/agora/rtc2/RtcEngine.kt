// Stand-in for io.agora.rtc2.RtcEngine of the Agora RTC SDK (io.agora.rtc:full-sdk), not the real
// SDK: the SDK needs native libraries that do not load on the JVM. Only the members the app calls.
// Channels live in this process: engines that join the same channel name see each other join,
// leave and mute, and get the same callbacks the SDK gives (on the calling thread). No media flows:
// pushed frames are accepted or refused, then released.
package io.agora.rtc2

import android.view.View
import io.agora.base.VideoFrame
import io.agora.rtc2.video.VideoCanvas

class RtcEngine private constructor(config: RtcEngineConfig) {
    private val handler: IRtcEngineEventHandler = config.mEventHandler!!

    private var channelId: String? = null
    private var uid: Int = 0
    private var joinTime: Long = 0
    private var videoEnabled = false
    private var externalVideoSource = false
    private var localVideoMuted = false
    private var localAudioMuted = false
    private var publishVideo = false
    private var publishAudio = false

    /** remote uid -> the view its video is bound to */
    private val remoteViews = mutableMapOf<Int, View>()

    private val sendsVideo get() = videoEnabled && publishVideo && !localVideoMuted
    private val sendsAudio get() = publishAudio && !localAudioMuted

    fun enableVideo(): Int {
        videoEnabled = true
        return Constants.ERR_OK
    }

    fun setExternalVideoSource(enable: Boolean, useTexture: Boolean, sourceType: Constants.ExternalVideoSourceType): Int {
        if (channelId != null) return -Constants.ERR_REFUSED
        externalVideoSource = enable
        return Constants.ERR_OK
    }

    fun joinChannel(token: String?, channelId: String?, uid: Int, options: ChannelMediaOptions): Int {
        if (channelId.isNullOrEmpty() || uid < 0) return -Constants.ERR_INVALID_ARGUMENT
        if (this.channelId != null) return -Constants.ERR_JOIN_CHANNEL_REJECTED

        handler.onConnectionStateChanged(Constants.CONNECTION_STATE_CONNECTING, Constants.CONNECTION_CHANGED_CONNECTING)
        val others: List<RtcEngine>
        synchronized(channels) {
            // The same uid joining again replaces the old connection, as on the real service.
            if (uid != 0) channels[channelId]?.filter { it.uid == uid }?.forEach {
                it.dropFromChannel()
                it.handler.onConnectionStateChanged(Constants.CONNECTION_STATE_FAILED, Constants.CONNECTION_CHANGED_SAME_UID_LOGIN)
            }
            val members = channels.getOrPut(channelId) { mutableListOf() }
            // Without an uid of its own, the engine gets one not yet used in the channel.
            var newUid = uid
            while (newUid == 0) newUid = (1..Int.MAX_VALUE).random().takeIf { r -> members.none { it.uid == r } } ?: 0
            this.channelId = channelId
            this.uid = newUid
            joinTime = System.currentTimeMillis()
            publishVideo = options.publishCustomVideoTrack == true || options.publishCameraTrack == true
            publishAudio = options.publishMicrophoneTrack != false
            others = members.toList()
            members.add(this)
        }

        handler.onConnectionStateChanged(Constants.CONNECTION_STATE_CONNECTED, Constants.CONNECTION_CHANGED_JOIN_SUCCESS)
        handler.onJoinChannelSuccess(channelId, this.uid, 0)
        others.forEach { other ->
            // each side learns of the other, then of its streams
            handler.onUserJoined(other.uid, 0)
            if (other.sendsVideo) handler.onRemoteVideoStateChanged(other.uid, Constants.REMOTE_VIDEO_STATE_DECODING, Constants.REMOTE_VIDEO_STATE_REASON_REMOTE_UNMUTED, 0)
            if (other.sendsAudio) handler.onRemoteAudioStateChanged(other.uid, Constants.REMOTE_AUDIO_STATE_DECODING, Constants.REMOTE_AUDIO_REASON_REMOTE_UNMUTED, 0)
            other.handler.onUserJoined(this.uid, 0)
            if (sendsVideo) other.handler.onRemoteVideoStateChanged(this.uid, Constants.REMOTE_VIDEO_STATE_DECODING, Constants.REMOTE_VIDEO_STATE_REASON_REMOTE_UNMUTED, 0)
            if (sendsAudio) other.handler.onRemoteAudioStateChanged(this.uid, Constants.REMOTE_AUDIO_STATE_DECODING, Constants.REMOTE_AUDIO_REASON_REMOTE_UNMUTED, 0)
        }
        return Constants.ERR_OK
    }

    fun leaveChannel(): Int {
        if (channelId == null) return Constants.ERR_OK
        val duration = ((System.currentTimeMillis() - joinTime) / 1000).toInt()
        val users = synchronized(channels) { channels[channelId]?.size ?: 1 }
        dropFromChannel()
        handler.onLeaveChannel(IRtcEngineEventHandler.RtcStats().apply { totalDuration = duration; this.users = users })
        handler.onConnectionStateChanged(Constants.CONNECTION_STATE_DISCONNECTED, Constants.CONNECTION_CHANGED_LEAVE_CHANNEL)
        return Constants.ERR_OK
    }

    fun muteLocalVideoStream(muted: Boolean): Int {
        val before = sendsVideo
        localVideoMuted = muted
        if (before != sendsVideo) {
            val state = if (sendsVideo) Constants.REMOTE_VIDEO_STATE_DECODING else Constants.REMOTE_VIDEO_STATE_STOPPED
            val reason = if (sendsVideo) Constants.REMOTE_VIDEO_STATE_REASON_REMOTE_UNMUTED else Constants.REMOTE_VIDEO_STATE_REASON_REMOTE_MUTED
            othersInChannel().forEach { it.handler.onRemoteVideoStateChanged(uid, state, reason, 0) }
        }
        return Constants.ERR_OK
    }

    fun muteLocalAudioStream(muted: Boolean): Int {
        val before = sendsAudio
        localAudioMuted = muted
        if (before != sendsAudio) {
            val state = if (sendsAudio) Constants.REMOTE_AUDIO_STATE_DECODING else Constants.REMOTE_AUDIO_STATE_STOPPED
            val reason = if (sendsAudio) Constants.REMOTE_AUDIO_REASON_REMOTE_UNMUTED else Constants.REMOTE_AUDIO_REASON_REMOTE_MUTED
            othersInChannel().forEach { it.handler.onRemoteAudioStateChanged(uid, state, reason, 0) }
        }
        return Constants.ERR_OK
    }

    /** Binds (a view) or unbinds (no view) the video of the canvas' uid. */
    fun setupRemoteVideo(canvas: VideoCanvas): Int {
        if (canvas.uid == 0) return -Constants.ERR_INVALID_ARGUMENT
        val view = canvas.view
        if (view == null) remoteViews.remove(canvas.uid) else remoteViews[canvas.uid] = view
        return Constants.ERR_OK
    }

    /** True when the frame is taken for sending (external source on, in a channel, video not muted). */
    fun pushExternalVideoFrame(frame: VideoFrame): Boolean {
        val accepted = externalVideoSource && channelId != null && sendsVideo
        frame.release()
        return accepted
    }

    private fun othersInChannel(): List<RtcEngine> = synchronized(channels) {
        channels[channelId ?: return emptyList()]?.filter { it !== this } ?: emptyList()
    }

    private fun dropFromChannel() {
        val ch = channelId ?: return
        val others = synchronized(channels) {
            val members = channels[ch]
            members?.remove(this)
            if (members.isNullOrEmpty()) channels.remove(ch)
            members?.toList() ?: emptyList()
        }
        channelId = null
        remoteViews.clear()
        others.forEach { it.handler.onUserOffline(uid, Constants.USER_OFFLINE_QUIT) }
    }

    companion object {
        /** channel name -> the engines in it, process-wide */
        private val channels = mutableMapOf<String, MutableList<RtcEngine>>()

        @JvmStatic
        @Throws(Exception::class)
        fun create(config: RtcEngineConfig): RtcEngine {
            if (config.mContext == null || config.mAppId.isNullOrEmpty() || config.mEventHandler == null) {
                throw Exception("Failed to initialize Agora Rtc Engine: context, app id and event handler are required")
            }
            return RtcEngine(config)
        }
    }
}
