// Stand-in for io.agora.rtc2.IRtcEngineEventHandler of the Agora RTC SDK, not the real SDK (it
// needs native libraries that do not load on the JVM): the callbacks the app overrides, with the
// SDK's signatures; every one does nothing unless overridden.
package io.agora.rtc2

abstract class IRtcEngineEventHandler {
    class RtcStats {
        @JvmField var totalDuration: Int = 0
        @JvmField var users: Int = 0
    }

    open fun onJoinChannelSuccess(channel: String?, uid: Int, elapsed: Int) {}
    open fun onLeaveChannel(stats: RtcStats?) {}
    open fun onUserJoined(uid: Int, elapsed: Int) {}
    open fun onUserOffline(uid: Int, reason: Int) {}
    open fun onConnectionStateChanged(state: Int, reason: Int) {}
    open fun onRemoteVideoStateChanged(uid: Int, state: Int, reason: Int, elapsed: Int) {}
    open fun onRemoteAudioStateChanged(uid: Int, state: Int, reason: Int, elapsed: Int) {}
}
