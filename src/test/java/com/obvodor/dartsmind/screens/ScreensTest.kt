/*
 * Launches the main activity under Robolectric and moves through its screens the way a user would:
 * drawer entries, navigation actions, bar buttons and the system back. Each test then checks what
 * the screen shows or what it starts. The three helpers above the class read the current
 * destination id, read the text below a page's bar, and leave a page by its bar's left button, and
 * most assertions rest on them. App-wide values such as the force-update flag and the chosen
 * language live for the whole run. The @After method resets both and closes the activity, so every
 * test begins from its own startApp().
 */
package com.obvodor.dartsmind.screens

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.nav.DartsRuleNavDirections
import com.obvodor.dartsmind.CheckoutGuideFragment
import com.obvodor.dartsmind.DartsRulesFragment
import com.obvodor.dartsmind.ForceUpdateAppFragment
import com.obvodor.dartsmind.LanguageFragment
import com.obvodor.dartsmind.LocalPlayersFragment
import com.obvodor.dartsmind.MainActivity
import com.obvodor.dartsmind.PureTextFragment
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.RulesListFragment
import com.obvodor.dartsmind.WebViewFragment
import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.appSupport.MyApp
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.GameSettings
import com.obvodor.dartsmind.gameLogic.logicHelper.GameType
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlag
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo
import com.obvodor.dartsmind.idle
import com.obvodor.dartsmind.open
import com.obvodor.dartsmind.startApp
import com.obvodor.dartsmind.withText
import com.obvodor.dartsmind.zlSupport.LanguageCode
import com.obvodor.dartsmind.zlSupport.LanguageManager
import com.obvodor.dartsmind.zlSupport.ZLBarButton
import com.obvodor.dartsmind.zlSupport.ZLButton
import com.obvodor.dartsmind.zlSupport.ZLEmptyNavFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The id of the screen on show. */
val MainActivity.at: Int get() = navHostFragment!!.navController.currentDestination!!.id

/** The text of a text page (its content below the bar). */
fun ZLEmptyNavFragment.pageText(): String = contentLayout.texts()

/** Leaves the screen with its back button (left of the bar), as a user does. */
fun ZLEmptyNavFragment.back() {
    // The click sits between pauses on both sides, with idle() after it, so back navigation has
    // finished before callers such as rulesListOpensTheRulesOfEachGame assert the destination.
    later()
    navBar.leftBarButton.performClick()
    idle()
    later()
}

@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    // the app's flags and settings outlive a test here (one JVM for all tests): put them back, end the activity
    @After
    fun close() {
        // Null clears the flag. Set to true, it sends the running app to the update screen, as
        // forceUpdateFlagOpensTheUpdateScreenAndItsStoreButton shows, and that would hijack the
        // next test's activity.
        AppVars.forceUpdateAppFlag.value = null
        // languageChosenSwitchesTheApp leaves German set. Going back to EN keeps other tests'
        // English lookups, such as "STRAIGHT OUT", matching.
        LanguageManager.setLanguage(LanguageCode.EN)
        closeApp()
    }

    /**
     * The tap sets the language code at once, but the activity only returns in the new locale
     * after the page is left and the app recreates it. The test therefore follows both steps
     * before it reads any rules text.
     */
    @Test
    fun languageChosenSwitchesTheApp() {
        val activity = startApp()
        activity.tapDrawer(activity.getString(R.string.language))
        val page = activity.shown as LanguageFragment
        later()
        page.contentLayout.withText("Deutsch").single().row().performClick()
        later()
        assertEquals("de", LanguageManager.codeString)
        // leaving by the system back applies it as the bar's back button does
        later()
        // The system back is used here instead of back(), so that this path is shown to reach home
        // and start the recreation too.
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        assertEquals(R.id.home_destination, activity.at)
        // The pause gives the recreation time to finish. Afterwards MyApp.mainActivity points at
        // the new instance, and the old reference is kept only to compare against.
        later(1500)
        idle()
        val recreated = MyApp.mainActivity!!
        // Distinct instances prove the activity was rebuilt, not merely reconfigured in place.
        assertNotSame(activity, recreated)
        assertEquals("de", recreated.resources.configuration.locales[0].language)
        // the rules come in the chosen language
        recreated.navHostFragment!!.navController.navigate(DartsRuleNavDirections(GameName.Bobs27))
        idle()
        // Both texts are trimmed, so only leading or trailing whitespace may differ from the raw
        // file.
        assertEquals(raw("rules_bobs27_de").trim(), (recreated.shown as DartsRulesFragment).pageText().trim())
    }

    @Test
    fun rulesListOpensTheRulesOfEachGame() {
        val activity = startApp()
        activity.tapDrawer(activity.getString(R.string.dartsRules))
        // The list is read again from the fragment on show at every call, because a reference kept
        // across a rules page and back may belong to an older view.
        fun rows() = (activity.shown as RulesListFragment).contentLayout.tree().filterIsInstance<RecyclerView>().single()
        val count = rows().adapter!!.itemCount
        // The count must equal the number of rules rows, so adding or removing a game changes this
        // expected value.
        assertEquals(23, count)
        for (i in 0 until count) {
            later()
            val rows = rows()
            // Scrolling and then idling lays out row i. findViewHolderForAdapterPosition returns
            // null for rows that are not laid out, and the !! would then throw.
            rows.scrollToPosition(i)
            idle()
            val row = rows.findViewHolderForAdapterPosition(i)!!.itemView
            // The row's label is matched to a GameName ignoring case. first throws if no game's
            // value fits the label.
            val game = GameName.entries.first { it.value.uppercase() == row.texts().trim().uppercase() }
            row.performClick()
            idle()
            val rules = activity.shown as DartsRulesFragment
            // Every game in GameType.x01Types shares the X01 rules page. A 501 row therefore
            // expects GameX01's value, not its own, followed by the rules string, all in upper
            // case.
            val title = if (GameType.x01Types.contains(game)) GameName.GameX01.value else game.value
            assertEquals("$title ${activity.getString(R.string.rules)}".uppercase(), rules.navBar.texts().trim())
            val text = rules.pageText()
            // The message names the game and its text, so a failure shows which page broke. The
            // check requires that the text starts with the title's first word and is longer than
            // 20 characters.
            assertTrue("$game: $text", text.startsWith(title.split(" ")[0], ignoreCase = true) && text.length > 20)
            rules.back()
            assertEquals(R.id.rulesList_destination, activity.at)
        }
    }

    @Test
    fun checkoutGuideShowsTheTableOfEachOutMode() {
        val activity = startApp()
        activity.tapDrawer(activity.getString(R.string.x01CheckoutGuide))
        val page = activity.shown as CheckoutGuideFragment
        val table = page.recyclerView
        fun row(i: Int): String {
            // The row is scrolled into view and then idled so that its holder is bound before it
            // is read.
            table.scrollToPosition(i); idle()
            return table.findViewHolderForAdapterPosition(i)!!.itemView.texts()
        }
        // double out first: 170 is the highest finish, 2 the lowest (D1)
        assertEquals("170\nT20 - T20 - D25", row(0).trim())
        assertTrue(row(table.adapter!!.itemCount - 1).startsWith("2\nD1"))
        page.navBar.withText("STRAIGHT OUT").single().performClick()
        idle()
        assertTrue(row(0).startsWith("180\nT20 - T20 - T20"))
        // Straight out may end on a single, so its last row starts with 1.
        assertTrue(row(table.adapter!!.itemCount - 1).startsWith("1\n1"))
        page.navBar.withText("MASTER OUT").single().performClick()
        idle()
        assertTrue(row(0).startsWith("180\nT20 - T20 - T20"))
        // Here the second-to-last row is checked, not the last: it must be 3, finished with T1.
        assertTrue(row(table.adapter!!.itemCount - 2).startsWith("3\nT1"))
    }

    @Test
    fun localPlayersListOpensTheirStats() {
        val activity = startApp()
        activity.tapDrawer(activity.getString(R.string.localPlayers))
        val page = activity.shown as LocalPlayersFragment
        val list = page.contentLayout.tree().filterIsInstance<RecyclerView>().single()
        // Twelve local players are listed.
        assertEquals(12, list.adapter!!.itemCount)
        later()
        // the help button on the right of the bar explains the list
        (page.navBar.tree().filterIsInstance<ZLBarButton>().last().parent as View).performClick()
        idle()
        // The cast expects the latest dialog to be an AlertDialog; any other kind shown last would
        // throw here.
        val help = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(help.isShowing && help.window!!.decorView.texts().contains(activity.getString(R.string.localPlayersInstructions)))
        // The help is dismissed so the next click reaches the list underneath it.
        ShadowDialog.getLatestDialog().dismiss()
        // Row 1 is expected to show localPlayerNames[1] in upper case.
        val second = list.findViewHolderForAdapterPosition(1)!!.itemView
        assertTrue(second.texts().contains(GameSettings.localPlayerNames[1].uppercase()))
        second.performClick()
        idle()
        assertEquals(R.id.playerStats_destination, activity.at)
        // Row 1 passes "localPlayer_2", so the ids count from 1 while the names list counts from
        // 0.
        assertEquals("localPlayer_2", activity.shown.requireArguments().getString("playerId"))
    }

    @Test
    fun releaseNotesFromTheDrawer() {
        val activity = startApp()
        activity.tapDrawer(activity.getString(R.string.releaseNotes))
        val page = activity.shown as PureTextFragment
        assertEquals(activity.getString(R.string.releaseNotes).uppercase(), page.navBar.texts().trim())
        assertEquals(raw("release_notes").trim(), page.pageText().trim())
    }

    @Test
    fun textPagesShowTheirFiles() {
        val activity = startApp()
        // Each triple holds a destination or action id, an optional argument bundle and the raw
        // file the page must show.
        val pages = listOf(
            Triple(R.id.action_global_whatsNew, null, "whats_new"),
            Triple(R.id.acknowledge_destination, null, "acknowledgements"),
            Triple(R.id.termsAndPolicy_destination, Bundle().apply { putBoolean("isTermsOfUse", true) }, "terms_of_use"),
            Triple(R.id.termsAndPolicy_destination, Bundle().apply { putBoolean("isTermsOfUse", false) }, "privacy_policy"),
            Triple(R.id.aboutOnlineGames_destination, null, "about_online_games"),
            // the coins page's rules link: a text page by the file its string names
            Triple(R.id.action_global_pureText, Bundle().apply {
                putString("navTitle", activity.getString(R.string.coinConsumptionRules))
                putString("fileName", activity.getString(R.string.coinConsumptionRulesFileName))
            }, "coin_consumption_rules"),
        )
        // Each page is opened, compared and then left with back(), so every open starts from the
        // same screen.
        for ((id, args, file) in pages) {
            val page = activity.open(id, args) as ZLEmptyNavFragment
            // The file name is the assertion message, which tells which page failed.
            assertEquals(file, raw(file).trim(), page.pageText().trim())
            page.back()
        }
    }

    @Test
    fun webViewShowsThePageByUrlWithItsTitle() {
        val activity = startApp()
        val page = activity.open(R.id.action_global_webView_destination, Bundle().apply {
            putString("navTitle", "Terms"); putString("urlString", "https://www.app.example/terms"); putBoolean("useCache", false)
        }) as WebViewFragment
        // The navTitle argument appears on the bar in upper case.
        assertEquals("TERMS", page.navBar.texts().trim())
        val web = page.contentLayout.tree().filterIsInstance<WebView>().single()
        // Robolectric's WebView shadow records the last URL loaded, which must be the urlString
        // argument.
        assertEquals("https://www.app.example/terms", org.robolectric.Shadows.shadowOf(web).lastLoadedUrl)
    }

    @Test
    fun notificationPermissionIsAskedOnlyOnOk() {
        val activity = startApp()
        fun answer(button: Int): Boolean {
            // The flag is set again on every call so that the dialog shows for each answer.
            AppVars.permissionUIFlagInfo.value = UIFlagInfo(UIFlag.AskNotificationPermissionDialog)
            idle()
            later()
            // Earlier dialogs stay in the shown list, so the test picks the last one that is still
            // showing and carries the permission message.
            val dialog = ShadowDialog.getShownDialogs().last { it.isShowing && it.window!!.decorView.texts().contains(activity.getString(R.string.notificationPermissionMessage)) }
            dialog.window!!.decorView.withText(activity.getString(button)).single().performClick()
            idle()
            later()
            // The result is true only if the last permission request includes POST_NOTIFICATIONS;
            // with no request at all the result is false.
            return shadowOf(activity).lastRequestedPermission?.requestedPermissions?.contains(Manifest.permission.POST_NOTIFICATIONS) == true
        }
        // Cancel is answered first. Were OK answered first, its request would remain the last one
        // recorded, and the cancel check would see it.
        assertTrue(!answer(R.string.btn_cancel))
        assertTrue(answer(R.string.btn_ok))
    }

    @Test
    fun forceUpdateFlagOpensTheUpdateScreenAndItsStoreButton() {
        val activity = startApp()
        // Setting the flag while the app runs is enough to move it to the update screen.
        AppVars.forceUpdateAppFlag.value = true
        idle()
        assertEquals(R.id.forceUpdateApp_destination, activity.at)
        val page = activity.shown as ForceUpdateAppFragment
        assertTrue(page.pageText().contains(activity.getString(R.string.forceUpdateTips)))
        // back does not leave it
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        assertEquals(R.id.forceUpdateApp_destination, activity.at)
        page.contentLayout.tree().filterIsInstance<ZLButton>().single().performClick()
        // The !! fails the test if the button starts nothing.
        val intent = nextStarted()!!
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // The intent views the store entry for this app's own package name.
        assertEquals("market://details?id=${activity.packageName}", intent.dataString)
    }
}
