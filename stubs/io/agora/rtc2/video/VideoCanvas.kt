// Stand-in for io.agora.rtc2.video.VideoCanvas of the Agora RTC SDK, not the real SDK (it needs
// native libraries that do not load on the JVM): the view a user's video is bound to.
package io.agora.rtc2.video

import android.view.View

class VideoCanvas(@JvmField var view: View?) {
    @JvmField var uid: Int = 0
    @JvmField var renderMode: Int = RENDER_MODE_HIDDEN

    companion object {
        const val RENDER_MODE_HIDDEN = 1
        const val RENDER_MODE_FIT = 2
    }
}
