// Stand-in for io.agora.base.internal.Logging of the Agora RTC SDK, not the real SDK (it needs
// native libraries that do not load on the JVM): its error log call, written to the Android log.
package io.agora.base.internal

import android.util.Log

object Logging {
    @JvmStatic
    fun e(tag: String, message: String) {
        Log.e(tag, message)
    }
}
