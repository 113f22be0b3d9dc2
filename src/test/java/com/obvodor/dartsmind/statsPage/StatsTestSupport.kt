package com.obvodor.dartsmind.statsPage

import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import cn.leancloud.LCUser
import com.obvodor.dartsmind.MainActivity
import com.obvodor.dartsmind.await
import com.obvodor.dartsmind.gameLogic.GameLogic
import com.obvodor.dartsmind.gameLogic.GameLogicFactory
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.GameSettings
import com.obvodor.dartsmind.gameLogic.logicHelper.MatchMode
import com.obvodor.dartsmind.gameLogic.logicHelper.Shoot
import com.obvodor.dartsmind.gameLogic.logicHelper.VsType
import com.obvodor.dartsmind.idle
import com.obvodor.dartsmind.idleUntil
import com.obvodor.dartsmind.open
import com.obvodor.dartsmind.withText
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import java.util.UUID

/** Runs the main looper's clock forward (the app's delay() posts to it). */
fun later(ms: Long = 200) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

/** Signs up a new user on the stand-in server and logs in, as the login screen does. */
fun signUpAndLogIn(): LCUser {
    val name = "u" + UUID.randomUUID().toString().take(8)
    LCUser().apply { username = name; password = "pw123456" }.signUpInBackground().await()
    return LCUser.logIn(name, "pw123456").await()
}

private val nineDarter = listOf(
    listOf(Shoot(3, 20), Shoot(3, 20), Shoot(3, 20)),
    listOf(Shoot(3, 20), Shoot(3, 20), Shoot(3, 20)),
    listOf(Shoot(3, 20), Shoot(3, 19), Shoot(2, 12)),
)
private val slow = listOf(listOf(Shoot(1, 20), Shoot(1, 20), Shoot(1, 20))) + List(2) { listOf(Shoot(3, 20), Shoot(3, 20), Shoot(3, 20)) } +
    listOf(listOf(Shoot(1, 20), Shoot(1, 1), Shoot(0, 26)), listOf(Shoot(1, 20), Shoot(2, 20)))

/** A 501 game at local, as GameFragment makes its GameLogic (GameLogicFactory), [sets]/[legs] its match mode. */
fun newX01Game(ids: List<String>, sets: Int = 0, legs: Int = 0): GameLogic {
    GameSettings.X01Setting.matchMode = MatchMode(sets, legs)
    return GameLogicFactory(GameName.Game501, ids.toTypedArray(), ids.map { it.takeLast(6) }.toTypedArray(), ids.map { "0" }.toTypedArray(), null, VsType.AtLocal, null)
        .create(GameLogic::class.java)
}

/** Plays one leg dart by dart: [winner] checks out (in 9 darts, or in 14 when [fast] is false), the others miss; [located] darts carry a board point. */
fun GameLogic.playLeg(winner: String, fast: Boolean = true, located: Boolean = false) {
    val plan = if (fast) nineDarter else slow
    var round = 0
    while (!judgeBook.isLegComplete) {
        val wins = currentPlayer.playerId == winner
        for (s in if (wins) plan[round] else List(3) { Shoot(0, 26) }) { inputShoot(s.copy().also { if (located) it.actualPoint = listOf(0.5, 0.2) }); idle() }
        if (wins) round++
        toNextPlayer(); later()
    }
}

fun GameLogic.nextLeg() { startNewLeg(); later() }

fun MainActivity.openWith(id: Int, vararg args: Pair<String, Any>): Fragment = run {
    val b = Bundle()
    for ((k, v) in args) when (v) { is String -> b.putString(k, v); is Boolean -> b.putBoolean(k, v); is java.io.Serializable -> b.putSerializable(k, v) }
    shownActivity = this
    open(id, b).also { later(300) }
}

fun MainActivity.shown(): Fragment = navHostFragment!!.childFragmentManager.primaryNavigationFragment!!

fun View.tree(): List<View> = listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).tree() } } ?: emptyList())

inline fun <reified T : View> View.all(): List<T> = tree().filterIsInstance<T>()

/** Taps the view showing [text] (or its nearest clickable parent) in the activity or the dialog on top. */
fun MainActivity.tap(text: String) {
    val roots = listOfNotNull(ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView, window.decorView)
    val labels = roots.flatMap { it.withText(text).filter { v -> v.isShown } }
    check(labels.isNotEmpty()) { dumpScreen(this); "no '$text' on screen" }
    fun clickable(v: View): View? = if (v.hasOnClickListeners()) v else (v.parent as? View)?.let { clickable(it) }
    (labels.firstNotNullOfOrNull { clickable(it) } ?: error("'$text' is not clickable")).performClick()
    later(500)
}

fun MainActivity.sees(text: String): Boolean =
    listOfNotNull(ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView, window.decorView).any { r -> r.withText(text).any { it.isShown } }

var shownActivity: MainActivity? = null

fun waitFor(cond: () -> Boolean) = try { idleUntil(15_000) { later(50); cond() } } catch (e: IllegalStateException) {
    shownActivity?.let { dumpScreen(it) }
    throw e
}

/** Writes what the screen shows (for a failing test) to target/stats-screen.txt. */
fun dumpScreen(a: MainActivity) {
    val out = StringBuilder()
    fun walk(v: View, d: Int) {
        if (!v.isShown) return
        out.append(" ".repeat(d)).append(v.javaClass.simpleName).append(if (v is android.widget.TextView) " '" + v.text + "'" else "").append('\n')
        if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i), d + 1)
    }
    listOfNotNull(ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView, a.window.decorView).forEach { walk(it, 0) }
    java.io.File("target").mkdirs(); java.io.File("target/stats-screen.txt").writeText(out.toString())
}

/** Whether a shown text under this view contains [part]. */
fun View.showsPart(part: String) = tree().any { it is android.widget.TextView && it.isShown && part in it.text }
