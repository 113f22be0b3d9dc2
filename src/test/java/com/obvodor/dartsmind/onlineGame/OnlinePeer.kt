package com.obvodor.dartsmind.onlineGame

import cn.leancloud.LCUser
import cn.leancloud.im.v2.LCIMClient
import cn.leancloud.im.v2.LCIMMessageManager
import cn.leancloud.im.v2.messages.LCIMTextMessage
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.obvodor.dartsmind.MainActivity
import com.obvodor.dartsmind.TestServer
import com.obvodor.dartsmind.appSupport.setUpSomeDataAfterLoginOrFirstRefresh
import com.obvodor.dartsmind.await
import com.obvodor.dartsmind.startApp
import com.obvodor.dartsmind.withText
import androidx.startup.InitializationProvider
import org.robolectric.Robolectric
import com.obvodor.dartsmind.appSupport.MyApp
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID

/**
 * Runs the main looper until [done] holds, letting the app's clock run (its timers and delay() posts
 * are due only when the clock moves: Robolectric's paused looper does not move it by itself).
 */
fun runUntil(timeoutMs: Long = 15_000, done: () -> Boolean) {
    val end = System.nanoTime() / 1_000_000 + timeoutMs
    while (!done()) {
        check(System.nanoTime() / 1_000_000 < end) { "timed out" }
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10))
        Thread.sleep(5)
    }
}

/** Lets [ms] of app time pass (animations, delay() posts). */
fun settle(ms: Long = 500) = org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms))

/** A user made on the stand-in server (not logged in on the app). */
class TestUser(val id: String, val name: String, val password: String)

fun newUser(prefix: String, extra: Map<String, Any> = emptyMap()): TestUser {
    val name = (prefix + UUID.randomUUID().toString().take(6)).lowercase()
    val body = JsonObject().apply {
        addProperty("username", name); addProperty("password", "pw123456"); addProperty("email", "$name@example.com")
        addProperty("displayName", name); addProperty("isPro", false)
        extra.forEach { (k, v) -> add(k, Gson().toJsonTree(v)) }
    }
    val user = TestServer.server.signUp(body)
    return TestUser(user["objectId"].asString, name, "pw123456")
}

/**
 * Starts the app, logs [me] in through the stand-in and runs the app's own after-login path
 * (setUpSomeDataAfterLoginOrFirstRefresh, which opens the IM client). MyApp registers the IM handlers
 * only when the signature check passes (it fails under Robolectric): the test registers them as MyApp
 * does, so the incoming messages take the app's own path.
 */
fun startOnline(me: TestUser): MainActivity {
    // On a device the androidx.startup provider of the manifest starts ProcessLifecycleOwner (MyApp's
    // foreground observer); Robolectric does not run that provider.
    Robolectric.setupContentProvider(InitializationProvider::class.java, "com.obvodor.dartsmind.androidx-startup")
    val activity = startApp()
    // The app's singletons outlive a test's Application: start each test as a fresh process would.
    imManager.clearBeforeLogout()
    onlineGameManager.data.reset()
    settle(1100) // reset() quits a leftover watch room 1 s later
    com.obvodor.dartsmind.appSupport.AppVars.playerInfoArray.value = null
    LCIMMessageManager.setConversationEventHandler(conversationManager)
    LCIMMessageManager.registerDefaultMessageHandler(imManager)
    LCUser.logIn(me.name, me.password).await()
    setUpSomeDataAfterLoginOrFirstRefresh()
    runUntil {
        imManager.imStatus.value == LCIMClient.LCIMClientStatus.LCIMClientStatusOpened && imManager.imClient?.clientId == me.id &&
            me.id in TestServer.server.openClients()
    }
    return activity
}

/** The other device: a user whose IM client the test plays through the stand-in's relay, in the app's message format. */
class OnlinePeer(val user: TestUser) {
    private val session = UUID.randomUUID().toString()
    private var after = 0L
    val received = mutableListOf<LCIMTextMessage>()
    val id get() = user.id

    private fun call(method: String, path: String, body: JsonObject? = null): JsonObject {
        val c = URL(TestServer.server.baseUrl + "/1.1/im/relay/" + path).openConnection() as HttpURLConnection
        c.requestMethod = method
        if (body != null) {
            c.doOutput = true
            c.outputStream.use { it.write(body.toString().toByteArray()) }
        }
        val text = (if (c.responseCode < 400) c.inputStream else c.errorStream).readBytes().toString(Charsets.UTF_8)
        check(c.responseCode < 400) { "relay $path: $text" }
        return JsonParser.parseString(text).asJsonObject
    }

    fun open(): OnlinePeer {
        call("POST", "open", JsonObject().apply { addProperty("client", id); addProperty("tag", "peer"); addProperty("session", session) })
        return this
    }

    /** Opens this user's IM as another device of [tag] does (the relay hands the client over to the newer session of that tag). */
    fun openAs(tag: String): OnlinePeer {
        call("POST", "open", JsonObject().apply { addProperty("client", id); addProperty("tag", tag); addProperty("session", session) })
        return this
    }

    fun close() {
        call("POST", "close", JsonObject().apply { addProperty("client", id); addProperty("session", session) })
    }

    /** A conversation made by this device (a chat room when transient); answers its id. */
    fun createConversation(members: List<String>, name: String, transient: Boolean, attrs: Map<String, String>): String =
        call("POST", "conversation", JsonObject().apply {
            addProperty("client", id); add("members", JsonArray().apply { members.forEach { add(it) } }); addProperty("name", name)
            addProperty("unique", false); addProperty("transient", transient); add("attrs", Gson().toJsonTree(attrs))
        })["id"].asString

    fun members(conversationId: String): List<String> =
        call("GET", "conversation?id=$conversationId")["members"].asJsonArray.map { it.asString }

    /** Sends as IMManager.sendTextIM does: a unique conversation of the members, then the message. */
    fun send(message: LCIMTextMessage, to: List<String>, conversationName: String) {
        val members = JsonArray().apply { add(id); to.forEach { add(it) } }
        val conv = call("POST", "conversation", JsonObject().apply {
            addProperty("client", id); add("members", members); addProperty("name", conversationName)
            addProperty("unique", true); addProperty("transient", false)
        })
        val m = JsonObject().apply {
            addProperty("type", -1); addProperty("text", message.text)
            add("attrs", Gson().toJsonTree(message.attrs)); addProperty("id", UUID.randomUUID().toString().take(20))
            addProperty("timestamp", System.currentTimeMillis())
        }
        call("POST", "send", JsonObject().apply {
            addProperty("from", id); addProperty("conversation", conv["id"].asString); add("members", members)
            addProperty("name", conversationName); addProperty("transient", false); add("message", m)
        })
    }

    /** Sends a dart message with the attributes the app's senders set (msgCat, msgCode, appVersion, bimId). */
    fun sendDart(cat: DartIMCat, text: String, msgCode: String, to: List<String>, conversationName: String, extra: Map<String, String> = emptyMap()) {
        send(LCIMTextMessage().apply {
            this.text = text
            attrs = mapOf("msgCat" to cat.text, "msgCode" to msgCode, "appVersion" to "4.2.27", "bimId" to UUID.randomUUID().toString().take(12)) + extra
        }, to, conversationName)
    }

    fun poll(): List<LCIMTextMessage> {
        val r = call("GET", "receive?client=$id&session=$session&after=$after&wait=0")
        val out = mutableListOf<LCIMTextMessage>()
        r.getAsJsonArray("messages")?.forEach { e ->
            val o = e.asJsonObject
            after = maxOf(after, o["seq"].asLong)
            val m = o["message"].asJsonObject
            out.add(LCIMTextMessage().apply {
                text = m["text"]?.takeIf { !it.isJsonNull }?.asString
                attrs = Gson().fromJson<Map<String, Any>>(m["attrs"], object : TypeToken<Map<String, Any>>() {}.type)
                from = o["from"].asString
            })
        }
        received.addAll(out)
        return out
    }

    /** Waits (running the app's main looper) for a message of this category from the app. */
    fun await(cat: DartIMCat, timeoutMs: Long = 15_000): LCIMTextMessage {
        var found: LCIMTextMessage? = null
        runUntil(timeoutMs) {
            found = (received + poll()).firstOrNull { it.attrs?.get("msgCat") == cat.text }
            if (found != null) received.remove(found)
            found != null
        }
        return found!!
    }
}

/** The clickable view that holds the text [text] (a ZLButton's label, a row...), under this view. */
fun android.view.View.withTextButton(text: String): android.view.View = withText(text).firstNotNullOf { label ->
    var v: android.view.View? = label
    while (v != null && !v.isClickable) v = v.parent as? android.view.View
    v
}

fun android.view.View.tap(text: String) {
    withTextButton(text).performClick()
    settle()
}

/** Makes a and b friends as accepting a request does: each follows the other (_Followee/_Follower rows). */
fun befriend(a: TestUser, b: TestUser) {
    for ((x, y) in listOf(a to b, b to a)) {
        TestServer.server.create("_Followee", JsonObject().apply {
            add("user", leancloud.server.StandInServer.pointer("_User", x.id)); add("followee", leancloud.server.StandInServer.pointer("_User", y.id))
        })
        TestServer.server.create("_Follower", JsonObject().apply {
            add("user", leancloud.server.StandInServer.pointer("_User", y.id)); add("follower", leancloud.server.StandInServer.pointer("_User", x.id))
        })
    }
}

/** The views of type T under this view. */
inline fun <reified T : android.view.View> android.view.View.all(): List<T> = allViews(this).filterIsInstance<T>()

fun allViews(v: android.view.View): List<android.view.View> =
    listOf(v) + ((v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).flatMap { allViews(g.getChildAt(it)) } } ?: emptyList())

val MainActivity.current: androidx.fragment.app.Fragment get() = navHostFragment!!.childFragmentManager.primaryNavigationFragment!!
