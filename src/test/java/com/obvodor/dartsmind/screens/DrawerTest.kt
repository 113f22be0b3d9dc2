/*
 * Robolectric tests for the side drawer, plus view helpers that other test files can reuse. Each
 * test starts the app, opens the drawer, finds a row by its visible title and taps it. It then
 * checks either the value stored in GameSettings and the settings preferences, or the intent the
 * app started, read back with nextStarted. closeApp runs after every test so the activity from one
 * test is destroyed before the next starts. The helpers walk the view tree directly instead of
 * using view matchers: tree lists every view, texts gathers visible text, and row climbs to the
 * list row.
 */
package com.obvodor.dartsmind.screens

import android.Manifest
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import cn.leancloud.LCUser
import com.google.gson.JsonObject
import com.obvodor.dartsmind.MainActivity
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.TestServer
import com.obvodor.dartsmind.WebViewFragment
import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.appSupport.MyApp
import com.obvodor.dartsmind.gameLogic.logicHelper.GameSettings
import com.obvodor.dartsmind.idle
import com.obvodor.dartsmind.idleUntil
import com.obvodor.dartsmind.open
import com.obvodor.dartsmind.startApp
import com.obvodor.dartsmind.withText
import com.obvodor.dartsmind.zlSupport.ZLBarButton
import com.obvodor.dartsmind.zlSupport.ZLButton
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Runs the main looper [ms] milliseconds ahead (animations, delayed actions). */
fun later(ms: Long = 400) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

/** Every view under this one. */
fun View.tree(): List<View> = listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).tree() } } ?: emptyList())

/** The texts of the text views under this one, joined by new lines. */
fun View.texts(): String = tree().filterIsInstance<TextView>().filter { it.visibility == View.VISIBLE }.joinToString("\n") { it.text }

/**
 * Ends the app's activity at the end of a test. Robolectric leaves it running, and its observers on
 * the app-wide flags (AppVars) would act in later tests (one activity per test, as one process per run).
 */
fun closeApp() {
    // A null or already destroyed activity is skipped, so a test that ended the activity itself
    // does not destroy it a second time.
    MyApp.mainActivity?.takeIf { !it.isDestroyed }?.let {
        val instrumentation = InstrumentationRegistry.getInstrumentation()
        // Pause comes before destroy, matching the real lifecycle order, so onPause handlers run
        // before onDestroy.
        instrumentation.callActivityOnPause(it)
        instrumentation.callActivityOnDestroy(it)
    }
    // Runs the main-looper work that the teardown posted, so none of it runs later inside the next
    // test.
    idle()
}

/** The screen on show. */
val MainActivity.shown: Fragment get() = navHostFragment!!.childFragmentManager.primaryNavigationFragment!!

/** The text of a raw file, as the screens show it. */
fun raw(name: String): String =
    RuntimeEnvironment.getApplication().resources.openRawResource(
        RuntimeEnvironment.getApplication().resources.getIdentifier(name, "raw", RuntimeEnvironment.getApplication().packageName)
    ).bufferedReader().readText()

/** Opens the drawer and returns its row whose title starts with [title] (the row view in the list). */
fun MainActivity.drawerRow(title: String): View {
    // The drawer is opened and the looper idled first, so its list has laid out its rows before
    // the search below.
    openDrawer(false)
    idle()
    // The match ignores case and only needs the start of the text, so the first view in tree order
    // wins. The title must sit inside a RecyclerView row for row() to find its row, and no match
    // throws NoSuchElementException.
    return preferenceView.tree().filterIsInstance<TextView>().first { it.text.startsWith(title, ignoreCase = true) }.row()
}

/** The list row (a child of a RecyclerView) that holds this view. */
fun View.row(): View = if (parent is RecyclerView) this else (parent as View).row()

/** Taps the drawer row [title] as a user does. */
fun MainActivity.tapDrawer(title: String) {
    // The click goes to the row view, not the title text, because the row carries the click
    // listener the user's tap reaches.
    drawerRow(title).performClick()
    idle()
}

/** The intent of the next activity the app started (outside the app: store, mail, Instagram). */
fun nextStarted(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

/**
 * Each test starts its own activity with startApp and leaves the process-wide settings in whatever
 * state it set them.
 */
@RunWith(RobolectricTestRunner::class)
class DrawerTest {
    /**
     * Runs even when a test fails, so a failed test still destroys its activity.
     */
    @After
    fun close() = closeApp()

    @Test
    fun openedDrawerShowsItsEntries() {
        val activity = startApp()
        activity.openDrawer(false)
        idle()
        assertTrue(activity.drawerLayout.isDrawerOpen(activity.preferenceView))
        val shown = activity.preferenceView.texts()
        // Each label must appear in the drawer's visible text; the label is passed as the
        // assertion message, so a failure names the missing entry.
        for (id in listOf(R.string.localPlayers, R.string.dartsRules, R.string.x01CheckoutGuide, R.string.x01Average,
            R.string.soundEffect, R.string.rateTheApp, R.string.followIns, R.string.language, R.string.faq)) {
            assertTrue(activity.getString(id), shown.contains(activity.getString(id)))
        }
        // The release-notes title is matched in upper case, because the drawer shows that row's
        // title in capitals.
        assertTrue(shown.contains(activity.getString(R.string.releaseNotes).uppercase()))
    }

    @Test
    fun rateTheAppOpensTheStorePage() {
        val activity = startApp()
        activity.tapDrawer(activity.getString(R.string.rateTheApp))
        val intent = nextStarted()!!
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("market://details?id=${activity.packageName}", intent.dataString)
    }

    @Test
    fun followInsOpensInstagram() {
        val activity = startApp()
        activity.tapDrawer(activity.getString(R.string.followIns))
        val intent = nextStarted()!!
        assertEquals("com.instagram.android", intent.`package`)
        assertTrue(intent.dataString!!.startsWith("https://instagram.com/"))
    }

    @Test
    fun faqOpensTheFaqPageAndContactUsWritesAMail() {
        // Set before startApp, so the FAQ screen loads this address.
        AppVars.faqURL = "https://www.app.example/faq"
        val activity = startApp()
        activity.tapDrawer(activity.getString(R.string.faq))
        val page = activity.shown as WebViewFragment
        assertEquals(R.id.webView_destination, activity.navHostFragment!!.navController.currentDestination!!.id)
        assertEquals("FAQ", page.navBar.texts().trim())
        val web = page.contentLayout.tree().filterIsInstance<android.webkit.WebView>().single()
        // The shadow records the last URL handed to the web view, whether or not the page finished
        // loading.
        assertEquals("https://www.app.example/faq", shadowOf(web).lastLoadedUrl)

        // the menu button on the right of the bar, then "contact us"
        later()
        (page.navBar.tree().filterIsInstance<ZLBarButton>().last().parent as View).performClick()
        idle()
        page.mainLayout.withText(activity.getString(R.string.contactUs)).single().performClick()
        // The mail intent starts after a delay, so the looper is run one second ahead before
        // reading it.
        later(1000)
        val mail = nextStarted()!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertTrue(mail.dataString!!.startsWith("mailto:support@mail.example"))
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT)!!.contains("version: 4.2.27"))
    }

    @Test
    fun averageAndSoundTogglesAreStored() {
        val activity = startApp()
        // The current value is read first so the test passes from either starting state; the row
        // offers the option that is not active, so with PPD on the tap is on "PPR".
        val usePPD = GameSettings.usePPD
        val average = activity.drawerRow(activity.getString(R.string.x01Average))
        average.withText(if (usePPD) "PPR" else "PPD").single().performClick()
        idle()
        assertEquals(!usePPD, GameSettings.usePPD)
        // The default passed to getBoolean is the old value, so a key that was never written fails
        // this assertion.
        assertEquals(!usePPD, MyApp.sharedPref_gameSettings.getBoolean("usePPDKey", usePPD))

        val sound = GameSettings.soundEffectOn
        val soundRow = activity.drawerRow(activity.getString(R.string.soundEffect))
        soundRow.withText(if (sound) "OFF" else "ON").single().performClick()
        idle()
        assertEquals(!sound, GameSettings.soundEffectOn)
        assertEquals(!sound, MyApp.sharedPref_gameSettings.getBoolean("soundEffectOnKey", sound))
    }

    @Test
    fun autoEnableDVToggleIsStoredForASubscriber() {
        // a subscriber on a device that can run Darts Vision (camera, permission, measured speed)
        val name = "dv" + System.nanoTime()
        // Creates a subscribed account on the test server; the app logs into it below, which is
        // what turns on the subscriber-only row.
        TestServer.server.signUp(JsonObject().apply {
            addProperty("username", name); addProperty("password", "secret12")
            addProperty("isPro", true); addProperty("hasActiveSub", true)
        })
        val app = RuntimeEnvironment.getApplication()
        // Gives the device a camera and grants the camera permission, two of the conditions the
        // comment above lists.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val activity = startApp()
        MyApp.sharedPref.edit().putInt("checkInferenceAvgTime_t201", 120).apply()

        val login = activity.open(R.id.action_global_login)
        val fields = login.requireView().tree().filterIsInstance<EditText>()
        // The first field is the user name and the second is the password; the login button is
        // found by its text, ignoring case.
        fields[0].setText(name)
        fields[1].setText("secret12")
        login.requireView().tree().filterIsInstance<ZLButton>().first { it.textView.text.toString().equals("login", true) }.performClick()
        // Waits until the login has finished and the home screen is back, so the drawer is built
        // for the logged-in subscriber.
        idleUntil { LCUser.currentUser() != null && activity.navHostFragment!!.navController.currentDestination!!.id == R.id.home_destination }
        later()

        val row = activity.drawerRow(activity.getString(R.string.autoEnableDV))
        row.withText("ON").single().performClick()
        idle()
        assertTrue(GameSettings.autoEnableDV)
        assertTrue(MyApp.sharedPref_gameSettings.getBoolean("autoEnableDVKey", false))
    }

    @Test
    fun withoutStoreOrMailAppsTheWebPageAndTheAddressAreOffered() {
        // a device with a browser only: no store app, no mail app, no Instagram app
        val app = RuntimeEnvironment.getApplication()
        // With this on, starting an intent that no installed activity resolves throws
        // ActivityNotFoundException, so the app's fallbacks run.
        shadowOf(app).checkActivities(true)
        val browser = ComponentName("org.example.browser", "org.example.browser.Main")
        // Registers a browser that answers only https VIEW intents; the store link and the
        // app-specific link then fall back to web addresses.
        shadowOf(app.packageManager).addActivityIfNotPresent(browser)
        shadowOf(app.packageManager).addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("https")
        })
        AppVars.faqURL = "https://www.app.example/faq"
        val activity = startApp()

        activity.tapDrawer(activity.getString(R.string.rateTheApp))
        // With no store app present, the store link falls back to the https store page for this
        // package.
        assertEquals("https://play.google.com/store/apps/details?id=${activity.packageName}", nextStarted()!!.dataString)
        activity.tapDrawer(activity.getString(R.string.followIns))
        assertEquals("https://instagram.com/exampleapp", nextStarted()!!.dataString)

        activity.tapDrawer(activity.getString(R.string.faq))
        val page = activity.shown as WebViewFragment
        later()
        (page.navBar.tree().filterIsInstance<ZLBarButton>().last().parent as View).performClick()
        idle()
        page.mainLayout.withText(activity.getString(R.string.contactUs)).single().performClick()
        later(1000)
        // With no mail app present, the contact address is shown in the main box instead of a mail
        // intent being started.
        assertTrue(activity.mainBox.texts().contains("support@mail.example"))
    }
}
