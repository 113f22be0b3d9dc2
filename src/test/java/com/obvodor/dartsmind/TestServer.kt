package com.obvodor.dartsmind

import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import io.reactivex.Observable
import leancloud.server.StandInServer
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * The LeanCloud stand-in server on the port the app's settings name. Robolectric loads this object
 * once per sandbox, so a sandbox that finds another one's server on the port stops it and starts
 * its own (the JVM's system properties hold who owns the port).
 */
object TestServer {
    private var current: StandInServer? = null

    val server: StandInServer
        get() {
            val props = System.getProperties()
            if (current == null || props["standin.owner"] !== this) {
                (props["standin.stop"] as? Runnable)?.run()
                val started = StandInServer.start(8765)
                current = started
                props["standin.stop"] = Runnable { started.stop() }
                props["standin.owner"] = this
            }
            return current!!
        }
}

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Runs the main looper until [done] holds (the app delivers LeanCloud results on the main thread). */
fun idleUntil(timeoutMs: Long = 10_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        idle()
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

/** Starts the app as a user does: MyApp, MainActivity, the navigation graph (the stand-in server running). */
fun startApp(): MainActivity {
    TestServer.server
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    idle()
    return activity
}

/** Navigates the running app to a destination or action of the graph and returns the fragment shown. */
fun MainActivity.open(id: Int, args: Bundle? = null): Fragment {
    navHostFragment!!.navController.navigate(id, args)
    idle()
    return navHostFragment!!.childFragmentManager.primaryNavigationFragment!!
}

/** The views under this one whose text is [text] (ignoring case). */
fun View.withText(text: String): List<TextView> = when {
    this is TextView && this.text.toString().equals(text, ignoreCase = true) -> listOf(this)
    this is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).withText(text) }
    else -> emptyList()
}
