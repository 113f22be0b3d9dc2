// Stand-in for io.agora.rtc2.RtcEngineConfig of the Agora RTC SDK, not the real SDK (it needs
// native libraries that do not load on the JVM): the fields the app sets.
package io.agora.rtc2

import android.content.Context

class RtcEngineConfig {
    @JvmField var mContext: Context? = null
    @JvmField var mAppId: String? = null
    @JvmField var mEventHandler: IRtcEngineEventHandler? = null
}
