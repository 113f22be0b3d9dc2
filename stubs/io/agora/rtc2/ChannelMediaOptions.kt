// Stand-in for io.agora.rtc2.ChannelMediaOptions of the Agora RTC SDK, not the real SDK (it needs
// native libraries that do not load on the JVM): the options the app sets; null means "SDK default".
package io.agora.rtc2

class ChannelMediaOptions {
    @JvmField var clientRoleType: Int? = null
    @JvmField var channelProfile: Int? = null
    @JvmField var publishCameraTrack: Boolean? = null
    @JvmField var publishCustomVideoTrack: Boolean? = null
    @JvmField var publishMicrophoneTrack: Boolean? = null
    @JvmField var autoSubscribeAudio: Boolean? = null
    @JvmField var autoSubscribeVideo: Boolean? = null
}
