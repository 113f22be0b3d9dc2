package com.obvodor.dartsmind.dartsVision

import android.view.View
import android.view.ViewGroup
import app.nav.GameNavDirections
import com.obvodor.dartsmind.MainActivity
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.TestServer
import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.appSupport.MyApp
import com.obvodor.dartsmind.bluetoothConnect.BluetoothArenaFragment
import com.obvodor.dartsmind.bluetoothConnect.DisplayedOnCentralFragment
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlag
import com.obvodor.dartsmind.gameLogic.logicHelper.VsType
import com.obvodor.dartsmind.gamePage.GameFragment
import com.obvodor.dartsmind.idle
import com.obvodor.dartsmind.idleUntil
import com.obvodor.dartsmind.open
import com.obvodor.dartsmind.startApp
import com.obvodor.dartsmind.withText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import androidx.core.os.bundleOf

fun MainActivity.current() = navHostFragment!!.childFragmentManager.primaryNavigationFragment!!

fun <T : View> View.find(cls: Class<T>): List<T> = when {
    cls.isInstance(this) -> listOf(cls.cast(this)!!) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).find(cls) } } ?: emptyList())
    this is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).find(cls) }
    else -> emptyList()
}

/**
 * Ends a test's app: its pages are closed while its own app runs, and its activity stops observing the shared "go home"
 * flag (the activities of earlier tests stay alive in this JVM and would take the flag before a later test's activity).
 */
fun closeApp() {
    MyApp.mainActivity?.let {
        it.navHostFragment!!.navController.popBackStack(R.id.home_destination, false)
        idle()
        AppVars.popToHomePageFlag.removeObservers(it)
    }
}

/** Lets the screen's short tap pauses and animations pass. */
fun later(ms: Long = 1500) = org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms))

/** Runs the main looper, its clock moving on, until [done] holds. */
fun laterUntil(timeoutMs: Long = 20_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        later(100)
        Thread.sleep(5)
    }
}

/** A local game opened as the game-setup screen opens it. */
fun MainActivity.openLocalGame(name: GameName = GameName.GameX01): GameFragment {
    val ids = arrayOf("selfGeneralId", "localPlayer_2")
    navHostFragment!!.navController.navigate(GameNavDirections(name, ids, arrayOf("selfGeneralId", "2"), arrayOf("", ""), null, VsType.AtLocal, null))
    idle()
    return current() as GameFragment
}

/** The game page's own GameLogic (the one its viewModels delegate created). */
val GameFragment.logic get() = androidx.lifecycle.ViewModelProvider(this)[com.obvodor.dartsmind.gameLogic.GameLogic::class.java]

@RunWith(RobolectricTestRunner::class)
class MediaTest {
    @Before
    fun server() {
        TestServer.server
    }

    @org.junit.After
    fun close() = closeApp()

    /** DV button on a device never checked: the compatibility check runs; without a model, inference cannot run and the device is reported not compatible. */
    @Test
    fun dvButtonRunsCompatibilityCheckThatFailsWithoutModel() {
        val activity = startApp()
        MyApp.sharedPref.edit().remove("checkInferenceAvgTime_t201").commit()
        val game = activity.openLocalGame()
        val dvButton = game.requireView().find(com.obvodor.dartsmind.gamePage.DVButton::class.java).single()
        val shown = mutableListOf<Int>()
        activity.navHostFragment!!.navController.addOnDestinationChangedListener { _, d, _ -> shown.add(d.id) }
        dvButton.performClick()
        idle()
        assertTrue(R.id.checkInference_destination in shown)
        laterUntil { AppVars.globalUIFlagInfo.value?.info?.startsWith(activity.getString(R.string.dvNotCompatibleWithTheDevice)) == true }
        assertEquals(UIFlag.SimpleAlertDialog, AppVars.globalUIFlagInfo.value!!.flag)
        assertEquals(100000, MyApp.sharedPref.getInt("checkInferenceAvgTime_t201", -1))
        laterUntil { activity.current() is GameFragment }
    }

    /** The setup tips page shows its sections. */
    @Test
    fun setupTipPageShowsTips() {
        val activity = startApp()
        val page = activity.open(R.id.dvSetupTip_destination)
        assertTrue(page is DVSetupTipFragment)
        assertEquals(1, page.requireView().withText(activity.getString(R.string.setupDartboard)).size)
        assertEquals(1, page.requireView().withText(activity.getString(R.string.duringTheGame)).size)
    }

    /** The joining phone's page names the central player; OK asks to go home. */
    @Test
    fun displayedOnCentralOkGoesHome() {
        val activity = startApp()
        val page = activity.open(R.id.action_global_displayedOnCentral, bundleOf("playerName" to "Anna"))
        assertTrue(page is DisplayedOnCentralFragment)
        assertEquals(1, page.requireView().withText(activity.getString(R.string.connectedToCentralReminder, "Anna")).size)
        page.requireView().find(com.obvodor.dartsmind.zlSupport.ZLButton::class.java).single { it.textView.text == activity.getString(R.string.btn_ok).uppercase() }.performClick()
        idle()
        assertEquals("home_destination", activity.resources.getResourceEntryName(activity.navHostFragment!!.navController.currentDestination!!.id))
    }

    /** The central phone's arena: choose Count Up for the joined players and start it as a Bluetooth game. */
    @Test
    fun bluetoothArenaStartsChosenGame() {
        val activity = startApp()
        val ids = arrayOf("selfGeneralId", "remoteUser1")
        val page = activity.open(R.id.action_global_bluetoothArena, bundleOf("playerIds" to ids, "playerNames" to arrayOf("Me", "Bob")))
        assertTrue(page is BluetoothArenaFragment)
        page.requireView().find(com.obvodor.dartsmind.views.GameDropDownButton::class.java).single().performClick()
        idle()
        later()
        page.requireView().withText(GameName.CountUp.value).single().let { (it.parent as View).performClick() }
        later()
        page.requireView().find(com.obvodor.dartsmind.views.StartGameButton::class.java).single().performClick()
        later()
        val game = activity.current() as GameFragment
        assertEquals(VsType.Bluetooth, game.logic.judgeBook.vsType)
        assertEquals(GameName.CountUp, game.logic.gameName)
        assertEquals(listOf("selfGeneralId", "remoteUser1"), game.logic.playerBooks.map { it.playerId })
    }
}
