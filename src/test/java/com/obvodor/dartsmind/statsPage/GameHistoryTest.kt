/*
 * Tests the game history list and its leg and match detail pages against TestServer, under
 * Robolectric. start() opens the app, signs up a user into me and plays one match plus optional
 * solo legs. It then waits until myLegs finds every leg on the server, and openHistory waits for
 * the list's downloads before any row is touched. The tests open a row's detail, use its sheet,
 * and check the LegInfo_X01 records on the server together with the list's
 * GameHistoryListViewModel. activity is kept in a field so the @After method can pop navigation
 * back to the start destination.
 */
package com.obvodor.dartsmind.statsPage

import android.provider.MediaStore
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import cn.leancloud.LCUser
import com.google.gson.JsonObject
import com.obvodor.dartsmind.MainActivity
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.TestServer
import com.obvodor.dartsmind.await
import com.obvodor.dartsmind.gameHistory.DetailTopInfoBar
import com.obvodor.dartsmind.gameHistory.GameHistoryListAdapter
import com.obvodor.dartsmind.gameHistory.GameHistoryListFragment
import com.obvodor.dartsmind.gameHistory.GameHistoryListViewModel
import com.obvodor.dartsmind.gameHistory.LegDetailFragment
import com.obvodor.dartsmind.gameHistory.MatchDetailFragment
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.startApp
import com.obvodor.dartsmind.withText
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class GameHistoryTest {
    private var activity: MainActivity? = null
    private lateinit var me: LCUser

    @After
    fun leaveTheScreens() {
        // Popping to the start destination without removing it leaves only the start screen for
        // the next test.
        activity?.navHostFragment?.navController?.let { it.popBackStack(it.graph.startDestinationId, false) }
        later(500)
    }

    /**
     * A record matches when its playerIds, taken as JSON text, contains me's objectId as a
     * substring.
     */
    private fun myLegs() = TestServer.server.query("LegInfo_X01", JsonObject()).filter { me.objectId in it["playerIds"].toString() }

    /** The me logs in, plays a match (first to 2 legs) against a local player, then [solos] solo legs. */
    private fun start(solos: Int): MainActivity {
        com.obvodor.dartsmind.appSupport.MyApp.mainActivity = null // the activity of an earlier test
        val a = startApp().also { activity = it }
        me = signUpAndLogIn()
        // The local player wins leg 1 and me wins legs 2 and 3, so me takes the first-to-2 match 2
        // to 1, the order later read under "LEGS WON IN THIS MATCH".
        newX01Game(listOf(me.objectId, "localPlayer_1"), sets = 1, legs = 2).apply {
            playLeg("localPlayer_1"); nextLeg(); playLeg(me.objectId); nextLeg(); playLeg(me.objectId, fast = false)
        }
        // solo legs alternate, as two equal legs ending in the same second count as one uploaded twice
        repeat(solos) { Thread.sleep(1000); newX01Game(listOf(me.objectId)).playLeg(me.objectId, fast = it % 2 == 0) }
        // The wait is for three match legs plus the solos; for example, solos = 8 waits for 11
        // records.
        waitFor { myLegs().size == 3 + solos }
        return a
    }

    private fun MainActivity.openHistory(): GameHistoryListFragment {
        val f = openWith(R.id.action_global_gameHistoryList, "playerId" to me.objectId, "gameName" to GameName.Game501) as GameHistoryListFragment
        val m = ViewModelProvider(f)[GameHistoryListViewModel::class.java]
        // Both download flags must be false and at least one row laid out before rows are read.
        waitFor { m.downloadingListInProgress.value == false && m.downloadingTailInProgress.value == false && f.rv().childCount > 0 }
        later(500)
        return f
    }

    private fun GameHistoryListFragment.rv() = requireView().all<RecyclerView>().first()

    private fun GameHistoryListFragment.rows() = rv().all<GameHistoryListAdapter.Cell>()

    /** From the detail's sheet: [item] (delete leg or match), then the same in its confirmation. */
    private fun MainActivity.deleteFromTheSheet(bar: DetailTopInfoBar, item: Int) {
        // The sheet opens and half a second later the item is tapped. The same text is tapped
        // again, this time in the confirmation.
        bar.popupMenuButton.performClick(); later(500)
        tap(getString(item)); tap(getString(item))
    }

    @Test
    fun historyListMergesTheMatchPagesByTenAndLoadsMore() {
        val a = start(solos = 8)
        val list = a.openHistory()
        val m = ViewModelProvider(list)[GameHistoryListViewModel::class.java]
        // the newest 10 legs: 8 solo legs and the last two match legs; the tail brings the match's first leg
        assertEquals(9, m.legInfoArray.size)
        assertEquals(2, m.hiddenLegs.size)
        assertTrue(list.requireView().withText("FIRST TO 2 LEGS").any { it.isShown })

        // an unpaid me is sent to the upgrade page
        list.rv().scrollToPosition(m.legInfoArray.size); later(300)
        val loadMore = list.rv().all<GameHistoryListAdapter.LoadMoreCell>().single()
        loadMore.textView.performClick(); later(500)
        assertTrue(a.shown() !is GameHistoryListFragment)
        a.onBackPressedDispatcher.onBackPressed(); later(500)

        // a pro me loads the next page
        TestServer.server.update("_User", me.objectId, JsonObject().apply { addProperty("isPro", true) })
        LCUser.currentUser().fetchInBackground().await()
        // Back returns to a list fragment, so its view model is read afresh.
        val list2 = a.shown() as GameHistoryListFragment
        val m2 = ViewModelProvider(list2)[GameHistoryListViewModel::class.java]
        list2.rv().scrollToPosition(m2.legInfoArray.size); later(300)
        list2.rv().all<GameHistoryListAdapter.LoadMoreCell>().single().textView.performClick(); later(300)
        waitFor { m2.downloadingListInProgress.value == false && m2.allLegsAreDownloaded.value == true }
        // The entries stay at 9, while getAllLegsAmount counts every leg: 8 solo plus 3 match legs
        // makes 11.
        assertEquals(9, m2.legInfoArray.size)
        assertEquals(11, m2.getAllLegsAmount())
    }

    @Test
    fun aSoloLegRowOpensTheLegDetail() {
        val a = start(solos = 1)
        val list = a.openHistory()
        // Only the solo leg has no matchUUID. single fails if there is none or more than one.
        val solo = myLegs().single { it["matchUUID"] == null }
        // The first row is the newest leg, which is the solo leg played after the match.
        list.rows().first().box.performClick(); later(500)
        val detail = a.shown() as LegDetailFragment
        waitFor { detail.requireView().showsPart("T19") }
        // The detail's view model must hold the same record as the row that was tapped.
        assertEquals(solo["objectId"].asString, ViewModelProvider(detail)[com.obvodor.dartsmind.gameHistory.LegDetailViewModel::class.java].legInfo.objectId)
        assertTrue(detail.requireView().withText("PPR").any())
    }

    @Test
    fun theMatchRowOpensTheMatchDetailWithEachLeg() {
        val a = start(solos = 0)
        val list = a.openHistory()
        // With no solo legs, the match is the only row.
        list.rows().single().box.performClick(); later(500)
        val detail = a.shown() as MatchDetailFragment
        // The detail must show "LEG 3" before its content is read.
        waitFor { a.sees("LEG 3") }
        // the match's stats: the legs each player won
        assertEquals(listOf("2", "1"), detail.requireView().withText("LEGS WON IN THIS MATCH").single().let { label ->
            (label.parent as android.view.ViewGroup).all<android.widget.TextView>().map { it.text.toString() }.filter { it == "1" || it == "2" }
        })
        // leg 1: the local player checked out with T19
        assertFalse(detail.requireView().showsPart("T19"))
        // The T19 checkout appears only after leg 1 is chosen.
        a.tap("LEG 1")
        waitFor { detail.requireView().showsPart("T19") }
    }

    @Test
    fun theSheetSavesTheImageAndDeletesTheLeg() {
        val a = start(solos = 1)
        val list = a.openHistory()
        val solo = myLegs().single { it["matchUUID"] == null }["objectId"].asString
        list.rows().first().box.performClick(); later(500)
        val detail = a.shown() as LegDetailFragment
        waitFor { detail.requireView().all<DetailTopInfoBar>().isNotEmpty() }

        detail.requireView().all<DetailTopInfoBar>().single().popupMenuButton.performClick(); later(500)
        a.tap(a.getString(R.string.saveImage))
        // Robolectric's content resolver shadow records inserts. Exactly one of them goes to
        // external images.
        val saved = shadowOf(a.contentResolver).insertStatements.filter { it.uri == MediaStore.Images.Media.EXTERNAL_CONTENT_URI }
        assertEquals(1, saved.size)
        assertTrue(saved.single().contentValues.getAsString(MediaStore.MediaColumns.DISPLAY_NAME).endsWith(".jpg"))

        a.deleteFromTheSheet(detail.requireView().all<DetailTopInfoBar>().single(), R.string.deleteLeg)
        // The record must disappear from the server, and then the app must return to the list.
        waitFor { TestServer.server.get("LegInfo_X01", solo) == null }
        waitFor { a.shown() is GameHistoryListFragment }
        val m = ViewModelProvider(a.shown())[GameHistoryListViewModel::class.java]
        // The deleted leg must also be gone from the list's entries.
        assertFalse(m.legInfoArray.any { it.objectId == solo })
    }

    @Test
    fun theSheetDeletesTheMatch() {
        val a = start(solos = 0)
        val list = a.openHistory()
        list.rows().single().box.performClick(); later(500)
        val detail = a.shown() as MatchDetailFragment
        waitFor { detail.requireView().all<DetailTopInfoBar>().isNotEmpty() }
        a.deleteFromTheSheet(detail.requireView().all<DetailTopInfoBar>().first(), R.string.deleteMatch)
        // played at local: the stand-in deletes the legs of the match
        waitFor { myLegs().isEmpty() }
        waitFor { a.shown() is GameHistoryListFragment }
        val m = ViewModelProvider(a.shown())[GameHistoryListViewModel::class.java]
        // The reloaded list counts no legs at all.
        assertEquals(0, m.getAllLegsAmount())
    }

    @Test
    fun aMatchAlreadyDeletedElsewhereCountsAsDeleted() {
        val a = start(solos = 0)
        val list = a.openHistory()
        list.rows().single().box.performClick(); later(500)
        val detail = a.shown() as MatchDetailFragment
        waitFor { detail.requireView().all<DetailTopInfoBar>().isNotEmpty() }
        // another device of the user deleted the match meanwhile: the server answers "104"
        myLegs().forEach { TestServer.server.delete("LegInfo_X01", it["objectId"].asString) }
        a.deleteFromTheSheet(detail.requireView().all<DetailTopInfoBar>().first(), R.string.deleteMatch)
        waitFor { a.shown() is GameHistoryListFragment }
        assertEquals(0, ViewModelProvider(a.shown())[GameHistoryListViewModel::class.java].getAllLegsAmount())
    }

    @Test
    fun aFriendsLegIsNotDeletedFromTheirHistory() {
        com.obvodor.dartsmind.appSupport.MyApp.mainActivity = null // the activity of an earlier test
        val a = startApp().also { activity = it }
        me = signUpAndLogIn()
        newX01Game(listOf(me.objectId)).playLeg(me.objectId)
        waitFor { myLegs().size == 1 }
        // The first user's id is kept as friend, because the next sign-up replaces me.
        val friend = me.objectId
        val leg = myLegs().single()["objectId"].asString
        // A second signUpAndLogIn puts a different user in me, and that user now opens the
        // friend's history.
        me = signUpAndLogIn()
        // the friend's history: his solo leg alone
        val list = a.openWith(R.id.action_global_gameHistoryList, "playerId" to friend, "gameName" to GameName.Game501) as GameHistoryListFragment
        waitFor { list.rows().isNotEmpty() }
        list.rows().single().box.performClick(); later(500)
        val detail = a.shown() as LegDetailFragment
        waitFor { detail.requireView().all<DetailTopInfoBar>().isNotEmpty() }
        a.deleteFromTheSheet(detail.requireView().all<DetailTopInfoBar>().single(), R.string.deleteLeg)
        // the server refuses: the app shows the failure and the leg stays, unmarked
        waitFor { com.obvodor.dartsmind.appSupport.AppVars.toastInfoFlag.value?.stringId == R.string.failedToDeleteThisLeg }
        // The server keeps the leg, with no deleteLegPlayerIds field set.
        assertNull(TestServer.server.get("LegInfo_X01", leg)!!["deleteLegPlayerIds"])
        // After the refusal the app stays on the leg detail.
        assertTrue(a.shown() is LegDetailFragment)
    }

    @Test
    @Config(qualifiers = "w1120dp-h480dp-port")
    fun theLocateArrowScrollsTheListToTheSourceLeg() {
        // Fifteen solo legs plus three match legs make 18 legs, more than the 10-leg page seen in
        // the first test.
        val a = start(solos = 15)
        // a paid user's page holds 100 legs (test code may set the user paid on the stand-in)
        TestServer.server.update("_User", me.objectId, JsonObject().apply { addProperty("isPro", true) })
        LCUser.currentUser().fetchInBackground().await()
        val list = a.openHistory()
        val rv = list.rv()
        // a tablet shows two panes: the detail of the tapped row shows beside the list
        list.rows().first().box.performClick(); later(500)
        waitFor { list.requireView().all<DetailTopInfoBar>().isNotEmpty() }
        // Scrolling to the end moves row 0 out of layout, and the null check below confirms it.
        rv.scrollToPosition(rv.adapter!!.itemCount - 1); later(500)
        assertNull(rv.layoutManager!!.findViewByPosition(0))

        val bar = list.requireView().all<DetailTopInfoBar>().single()
        // The locate arrow is taken to be the first shown ZLButton of the bar other than the popup
        // menu button.
        bar.all<com.obvodor.dartsmind.zlSupport.ZLButton>().first { it !== bar.popupMenuButton && it.isShown }.performClick()
        // The pause gives the list two seconds to scroll back.
        later(2000)
        // Row 0 is laid out again, which shows the list returned to the leg whose detail is open.
        assertNotNull(rv.layoutManager!!.findViewByPosition(0))
    }
}
