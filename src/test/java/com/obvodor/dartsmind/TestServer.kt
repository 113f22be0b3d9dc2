package com.obvodor.dartsmind

import android.os.Looper
import io.reactivex.Observable
import leancloud.server.StandInServer
import org.robolectric.Shadows.shadowOf

/** The LeanCloud stand-in server on the port the app's settings name, started once for all tests. */
object TestServer {
    val server: StandInServer by lazy { StandInServer.start(8765) }
}

/** Runs the main looper until [done] holds (the app delivers LeanCloud results on the main thread). */
fun idleUntil(timeoutMs: Long = 10_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
}

/** The first value of a LeanCloud call, waited for on the main looper. */
fun <T : Any> Observable<T>.await(): T {
    var value: T? = null
    var error: Throwable? = null
    val d = subscribe({ value = it }, { error = it })
    idleUntil { value != null || error != null }
    d.dispose()
    error?.let { throw it }
    return value!!
}
