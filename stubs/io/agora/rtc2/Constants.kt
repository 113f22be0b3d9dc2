// Stand-in for io.agora.rtc2.Constants of the Agora RTC SDK (io.agora.rtc:full-sdk), not the real
// SDK: the SDK needs native libraries that do not load on the JVM. Only the constants the app and
// the other stand-in classes use, with the SDK's values.
package io.agora.rtc2

object Constants {
    const val ERR_OK = 0
    const val ERR_FAILED = 1
    const val ERR_INVALID_ARGUMENT = 2
    const val ERR_NOT_READY = 3
    const val ERR_REFUSED = 5
    const val ERR_NOT_IN_CHANNEL = 113
    const val ERR_JOIN_CHANNEL_REJECTED = 17

    const val CHANNEL_PROFILE_COMMUNICATION = 0
    const val CLIENT_ROLE_BROADCASTER = 1

    // connection states (onConnectionStateChanged)
    const val CONNECTION_STATE_DISCONNECTED = 1
    const val CONNECTION_STATE_CONNECTING = 2
    const val CONNECTION_STATE_CONNECTED = 3
    const val CONNECTION_STATE_RECONNECTING = 4
    const val CONNECTION_STATE_FAILED = 5

    // reasons of a connection state change
    const val CONNECTION_CHANGED_CONNECTING = 0
    const val CONNECTION_CHANGED_JOIN_SUCCESS = 1
    const val CONNECTION_CHANGED_LEAVE_CHANNEL = 5
    const val CONNECTION_CHANGED_SAME_UID_LOGIN = 19

    // remote video / audio states
    const val REMOTE_VIDEO_STATE_STOPPED = 0
    const val REMOTE_VIDEO_STATE_STARTING = 1
    const val REMOTE_VIDEO_STATE_DECODING = 2
    const val REMOTE_VIDEO_STATE_FROZEN = 3
    const val REMOTE_VIDEO_STATE_FAILED = 4
    const val REMOTE_VIDEO_STATE_REASON_REMOTE_MUTED = 5
    const val REMOTE_VIDEO_STATE_REASON_REMOTE_UNMUTED = 6
    const val REMOTE_VIDEO_STATE_REASON_REMOTE_OFFLINE = 7

    const val REMOTE_AUDIO_STATE_STOPPED = 0
    const val REMOTE_AUDIO_STATE_STARTING = 1
    const val REMOTE_AUDIO_STATE_DECODING = 2
    const val REMOTE_AUDIO_STATE_FROZEN = 3
    const val REMOTE_AUDIO_STATE_FAILED = 4
    const val REMOTE_AUDIO_REASON_REMOTE_MUTED = 5
    const val REMOTE_AUDIO_REASON_REMOTE_UNMUTED = 6
    const val REMOTE_AUDIO_REASON_REMOTE_OFFLINE = 7

    // reason of onUserOffline
    const val USER_OFFLINE_QUIT = 0

    enum class ExternalVideoSourceType { VIDEO_FRAME, ENCODED_VIDEO_FRAME }
}
