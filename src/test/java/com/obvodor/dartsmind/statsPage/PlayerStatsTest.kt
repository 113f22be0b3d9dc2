/*
 * Checks the player stats page under Robolectric. Each test starts the main activity and signs a
 * new user up and in on the test server. Most tests then play legs through a GameLogic built as
 * for a local game, open the page for one player id and read the texts it shows. A localPlayer_ id
 * gets the device-backed X01StatsPageLocal. A signed-up user's objectId gets the server-filled
 * X01StatsPage, so those tests poll with waitFor until the legs are stored and the values appear.
 * After each test the navigation stack is popped back to its start destination.
 */
package com.obvodor.dartsmind.statsPage

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.gson.JsonObject
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.TestServer
import com.obvodor.dartsmind.gameHistory.LegDetailFragment
import com.obvodor.dartsmind.gameLogic.logicHelper.Shoot
import com.obvodor.dartsmind.idle
import com.obvodor.dartsmind.startApp
import com.obvodor.dartsmind.withText
import com.obvodor.dartsmind.zlSupport.ZLButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Robolectric runs the Android framework on the JVM, so views, dialogs and the main looper are
 * real objects that the tests drive and advance by hand with later, idle and waitFor.
 */
@RunWith(RobolectricTestRunner::class)
class PlayerStatsTest {

    /**
     * Finds the first shown view matching title and returns the text of the next child of the same
     * parent, so the layout must keep each value directly after its label. With no shown match,
     * first throws NoSuchElementException. A label that is the last child, or is followed by
     * something other than a TextView, makes the cast fail.
     */
    private fun View.valueUnder(title: String): String {
        val label = withText(title).first { it.isShown }
        val column = label.parent as ViewGroup
        return (column.getChildAt(column.indexOfChild(label) + 1) as TextView).text.toString()
    }

    /** The table row whose left label is [key]: its texts (key, average, best). */
    private fun View.row(key: String): List<String> {
        // The row is the parent of the first shown match. Its shown TextViews are read in tree
        // order, and the assertions expect that order to start with the label.
        val row = withText(key).first { it.isShown }.parent as ViewGroup
        return row.all<TextView>().filter { it.isShown }.map { it.text.toString() }
    }

    /** A one-player game of [name] at local, as GameFragment makes its GameLogic (GameLogicFactory). */
    private fun newGame(name: com.obvodor.dartsmind.gameLogic.logicHelper.GameName, id: String) =
        com.obvodor.dartsmind.gameLogic.GameLogicFactory(name, arrayOf(id), arrayOf(id.takeLast(6)), arrayOf(""), null, com.obvodor.dartsmind.gameLogic.logicHelper.VsType.AtLocal, null)
            .create(com.obvodor.dartsmind.gameLogic.GameLogic::class.java)

    /** Throws each round ("T20 S5 DB -": treble 20, single 5, double bull, a miss), then ends the turn. */
    private fun com.obvodor.dartsmind.gameLogic.GameLogic.rounds(vararg rounds: String) {
        // Each token of a round is one dart, and the turn ends after the round's darts whatever
        // their count, so a two-dart round such as "DB S25" never throws a third dart.
        for (r in rounds) {
            for (d in r.split(" ")) inputShoot(when {
                // A miss is matched before the general case because "-".drop(1) is empty and toInt
                // would throw; for the same reason a doubled space, which gives an empty token,
                // makes d[0] throw.
                d == "-" -> Shoot(0, 26)
                // DB also comes first because "B" is not a number. In the general case the
                // multiplier is the letter's place in SDT plus one: "T20" gives Shoot(3, 20), "S5"
                // gives Shoot(1, 5), and a letter outside SDT gives 0.
                d == "DB" -> Shoot(2, 25)
                else -> Shoot("SDT".indexOf(d[0]) + 1, d.drop(1).toInt())
            }).also { idle() }
            toNextPlayer(); later()
        }
    }

    /**
     * The server class comes from the game name, and the empty JsonObject asks for every record. A
     * record counts when the id appears within the text of its playerIds field. Tests poll this
     * before opening the page, so the page loads with every leg already stored.
     */
    private fun storedLegs(name: com.obvodor.dartsmind.gameLogic.logicHelper.GameName, id: String) =
        TestServer.server.query(name.serverLegInfoClassName(), JsonObject()).count { id in it["playerIds"].toString() }

    /**
     * JUnit runs this after every test, failed ones included. Passing false to popBackStack keeps
     * the start destination itself. The half second of looper time lets the pops finish. If
     * start() was never called, activity is null and nothing is popped.
     */
    @After
    fun leaveTheScreens() {
        // back to the start screen, so that no page of this test outlives it
        activity?.navHostFragment?.navController?.let { it.popBackStack(it.graph.startDestinationId, false) }
        later(500)
    }

    private var activity: com.obvodor.dartsmind.MainActivity? = null

    private fun start() = startApp().also { activity = it }

    @Test
    fun localPlayerStatsShowTheDeviceLegsInEveryTab() {
        val activity = start()
        signUpAndLogIn()
        newX01Game(listOf("localPlayer_1")).playLeg("localPlayer_1")
        newX01Game(listOf("localPlayer_1")).playLeg("localPlayer_1", fast = false)

        // This test reads the page once, without waitFor, so the half second added here (after
        // openWith's own 300 ms) must be enough for the local legs to show.
        val page = activity.openWith(R.id.action_global_playerStats, "playerId" to "localPlayer_1").requireView()
        later(500)
        val x01 = page.all<X01StatsPageLocal>().single()
        assertEquals("2", x01.valueUnder("LEGS PLAYED"))
        // PPR: 501 in 3 rounds and in 5 rounds; the average of the two and the best
        assertEquals(listOf("PPR", "130.7", "167.0"), x01.row("PPR").take(3))
        // trend chart: two legs draw the curves
        assertTrue(x01.trendChartView.all<TrendCurveView>().isNotEmpty())
        assertTrue(x01.withText(activity.getString(R.string.playAtLeast2LegsToShowTrendChart)).none { it.isShown })

        // Each tab is tapped by its label and must show exactly one page of its kind. Going back
        // to X01 checks that the same x01 instance is shown again.
        activity.tap("CRICKET")
        assertTrue(page.all<CricketStatsPageContainer>().single().isShown)
        activity.tap("PRACTICE")
        assertTrue(page.all<PracticeStatsPage>().single().isShown)
        activity.tap("PARTY")
        assertTrue(page.all<PartyStatsPage>().single().isShown)
        activity.tap("X01")
        assertTrue(x01.isShown)
    }

    @Test
    fun userStatsComeFromTheServerWithTrendAndHeatmap() {
        val activity = start()
        val user = signUpAndLogIn()
        // darts with a board location (as Darts Vision records them) feed the heatmap
        newX01Game(listOf(user.objectId)).playLeg(user.objectId, located = true)
        newX01Game(listOf(user.objectId)).playLeg(user.objectId, fast = false, located = true)
        // The page is opened only after both legs are on the server, so it never loads a server
        // that holds just one of them.
        waitFor { TestServer.server.query("LegInfo_X01", JsonObject()).count { user.objectId in it["playerIds"].toString() } == 2 }

        val page = activity.openWith(R.id.action_global_playerStats, "playerId" to user.objectId).requireView()
        val x01 = page.all<X01StatsPage>().single()
        // The leg count and the trend curves both arrive from the server, so the test polls until
        // both are there instead of asserting once.
        waitFor { x01.valueUnder("LEGS PLAYED") == "2" && x01.trendChartView.all<TrendCurveView>().isNotEmpty() }
        assertEquals(listOf("PPR", "130.7", "167.0"), x01.row("PPR").take(3))

        activity.tap("HEATMAP (RECENT 100 LEGS)")
        assertTrue(x01.heatmapView.isShown)
        // The 23 points are the 9 darts of the fast leg plus the 14 of the slow one, the miss
        // included, each carrying the board point that playLeg gives to located darts.
        waitFor { x01.heatmapView.points.sumOf { it.size } == 23 }
        x01.heatmapDetailButton.performClick(); later(500)
        val heatmap = activity.shown() as HeatmapFragment
        // The detail screen reads HeatmapFragment's static points, which must hold the same 23
        // darts as the page's heatmap.
        assertEquals(23, HeatmapFragment.points.sumOf { it.size })
        assertTrue(heatmap.requireView().all<HeatmapView>().any { it.isShown })
    }

    @Test
    fun aFriendsStatsComeFromTheServer() {
        val activity = start()
        val friend = signUpAndLogIn()
        newX01Game(listOf(friend.objectId)).playLeg(friend.objectId)
        waitFor { TestServer.server.query("LegInfo_X01", JsonObject()).any { friend.objectId in it["playerIds"].toString() } }
        // The friend logs out and a second new user logs in, so the page shows another player's
        // server stats.
        cn.leancloud.LCUser.logOut()
        signUpAndLogIn()

        val page = activity.openWith(R.id.action_global_playerStats, "playerId" to friend.objectId).requireView()
        val x01 = page.all<X01StatsPage>().single()
        waitFor { x01.valueUnder("LEGS PLAYED") == "1" }
        // With one 9-dart leg, the average and the best are both 501 / 9 × 3 = 167.0.
        waitFor { x01.row("PPR").take(3) == listOf("PPR", "167.0", "167.0") }
    }

    @Test
    fun tappingTheBestLegOpensItsDetail() {
        val activity = start()
        val user = signUpAndLogIn()
        newX01Game(listOf(user.objectId)).playLeg(user.objectId, fast = false)
        newX01Game(listOf(user.objectId)).playLeg(user.objectId)
        waitFor { TestServer.server.query("LegInfo_X01", JsonObject()).count { user.objectId in it["playerIds"].toString() } == 2 }
        // The 9-darter wins at round 3 and the 14-dart leg at round 5, so winAtRound == 3 picks
        // the best leg. single() fails unless exactly one record matches.
        val best = TestServer.server.query("LegInfo_X01", JsonObject()).single { user.objectId in it["playerIds"].toString() && it["winAtRound"].asInt == 3 }

        val page = activity.openWith(R.id.action_global_playerStats, "playerId" to user.objectId).requireView()
        waitFor { page.all<X01StatsPage>().single().valueUnder("LEGS PLAYED") == "2" }
        // As a local function it searches the current views on every call. singleOrNull gives null
        // while the PPR row has no shown ZLButton, or more than one.
        fun bestButton() = (page.withText("PPR").first { it.isShown }.parent as ViewGroup).all<ZLButton>().singleOrNull { it.isShown }
        waitFor { bestButton() != null }
        bestButton()!!.performClick(); later(500)

        val detail = activity.shown() as LegDetailFragment
        // ViewModelProvider on the fragment returns the view model that fragment already holds, so
        // legInfo is the leg the detail screen was opened with.
        assertEquals(best["objectId"].asString, androidx.lifecycle.ViewModelProvider(detail)[com.obvodor.dartsmind.gameHistory.LegDetailViewModel::class.java].legInfo.objectId)
        // T19 appears only in the 9-darter's third round, so seeing it confirms that the best
        // leg's darts are drawn.
        waitFor { detail.requireView().showsPart("T19") }
        assertFalse(activity.sees("Delete leg"))
    }

    @Test
    fun theLocalPlayerMenuRenamesChangesPhotoAndResetsStats() {
        val activity = start()
        signUpAndLogIn()
        newX01Game(listOf("localPlayer_2")).playLeg("localPlayer_2")
        val fragment = activity.openWith(R.id.action_global_playerStats, "playerId" to "localPlayer_2")
        // The same parent of the nav bar's last bar button is clicked three times below. A change
        // to the nav bar's layout therefore breaks all three menu steps.
        val menuButton = fragment.requireView().all<com.obvodor.dartsmind.zlSupport.ZLNavBar>().single().all<com.obvodor.dartsmind.zlSupport.ZLBarButton>().last().parent as View

        menuButton.performClick(); later(500)
        activity.tap(activity.getString(R.string.renamePlayer))
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        val field = dialog.window!!.decorView.all<android.widget.EditText>().single()
        field.setText("Anna")
        activity.tap(activity.getString(R.string.confirm))
        assertEquals("Anna", com.obvodor.dartsmind.appSupport.getPlayerNameById("localPlayer_2"))
        // Either casing passes here; the nav bar test below expects the upper-case form.
        assertTrue(activity.sees("ANNA") || activity.sees("Anna"))

        later(1000)
        menuButton.performClick(); later(500)
        // a gallery app on the device answers the photo pick
        val pick = android.content.Intent(android.content.Intent.ACTION_PICK).setDataAndType(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
        // Robolectric's package manager starts with no activities, so a handler for an image
        // ACTION_PICK is registered before the photo step.
        shadowOf(activity.packageManager).addResolveInfoForIntent(pick, android.content.pm.ResolveInfo().apply {
            activityInfo = android.content.pm.ActivityInfo().apply { packageName = "gallery"; name = "gallery.Pick" }
        })
        activity.tap(activity.getString(R.string.changePhoto))
        // Robolectric records the intent started for a result instead of launching anything, so
        // the pick is checked without leaving the app.
        assertEquals(android.content.Intent.ACTION_PICK, shadowOf(activity).nextStartedActivityForResult.intent.action)
        assertEquals("localPlayer_2", com.obvodor.dartsmind.PhotoEditFragment.lastImagePath)

        later(1000)
        menuButton.performClick(); later(500)
        activity.tap(activity.getString(R.string.resetStats))
        val reset = activity.shown()
        // The class is compared by its simple name, so the check needs no reference to that class.
        assertEquals("ResetStatsFragment", reset.javaClass.simpleName)
        assertEquals("localPlayer_2", reset.requireArguments().getString("playerId"))

        // resetting X01 deletes the player's legs on the device: the X01 page shows none
        activity.tap("X01")
        // The same string now taps the button on the reset page itself, not the menu entry.
        activity.tap(activity.getString(R.string.resetStats))
        activity.onBackPressedDispatcher.onBackPressed(); later(500)
        // After going back, the stats page is looked up again from the shown fragment. It must now
        // count 0 X01 legs where the one leg played above stood.
        assertEquals("0", activity.shown().requireView().all<X01StatsPageLocal>().single().valueUnder("LEGS PLAYED"))
    }

    @Test
    fun renamingALocalPlayerRenamesTheNameInTheNavBar() {
        val activity = start()
        signUpAndLogIn()
        // localPlayer_3 plays no legs here. Its current name is read first so that its removal
        // from the nav bar can be checked.
        val oldName = com.obvodor.dartsmind.appSupport.getPlayerNameById("localPlayer_3")
        val fragment = activity.openWith(R.id.action_global_playerStats, "playerId" to "localPlayer_3")
        val navBar = fragment.requireView().all<com.obvodor.dartsmind.zlSupport.ZLNavBar>().single()
        assertTrue(navBar.withText(oldName).any { it.isShown })

        (navBar.all<com.obvodor.dartsmind.zlSupport.ZLBarButton>().last().parent as View).performClick(); later(500)
        activity.tap(activity.getString(R.string.renamePlayer))
        org.robolectric.shadows.ShadowDialog.getLatestDialog().window!!.decorView.all<android.widget.EditText>().single().setText("Bea")
        activity.tap(activity.getString(R.string.confirm))

        // The nav bar shows the new name upper-cased, so "Bea" appears as BEA.
        assertTrue(navBar.withText("BEA").any { it.isShown })
        assertFalse(navBar.withText(oldName).any { it.isShown })
    }

    @Test
    fun userCricketStatsComeFromTheServer() {
        val activity = start()
        val user = signUpAndLogIn()
        val cricket = com.obvodor.dartsmind.gameLogic.logicHelper.GameName.StandardCricket
        // 21 marks in 8 darts and in 11 darts (a round is three darts: MPR 7.88 and 5.73); three rounds of 9 marks
        newGame(cricket, user.objectId).rounds("T20 T19 T18", "T17 T16 T15", "DB S25")
        newGame(cricket, user.objectId).rounds("T20 T19 T18", "T17 T16 -", "T15 - -", "DB S25")
        waitFor { storedLegs(cricket, user.objectId) == 2 }

        val page = activity.openWith(R.id.action_global_playerStats, "playerId" to user.objectId).requireView()
        activity.tap("CRICKET")
        val standard = page.all<CricketStatsPage>().single()
        assertTrue(standard.isShown)
        waitFor { standard.valueUnder("LEGS PLAYED") == "2" && standard.valueUnder("SOLO GAMES") == "2" }
        // MPR: 42 marks in 19 darts on average, 21 in 8 at best; 9 marks: 3 rounds in 2 legs
        waitFor { standard.row("MPR").take(3) == listOf("MPR", "6.63", "7.88") }
        assertEquals(listOf("9 MARKS", "3", "1.5"), standard.row("9 MARKS"))
    }

    @Test
    fun userCheckoutAndPractice99StatsComeFromTheServer() {
        val activity = start()
        val user = signUpAndLogIn()
        val games = com.obvodor.dartsmind.gameLogic.logicHelper.GameName.Checkout41to60 to com.obvodor.dartsmind.gameLogic.logicHelper.GameName.Practice99
        // every number from 41 to 60 checked out with two darts: a single to 40, then double 20
        newGame(games.first, user.objectId).rounds(*(41..60).map { "S${it - 40} D20" }.toTypedArray())
        // 99 darts at 20: two hits of three
        com.obvodor.dartsmind.gameLogic.logicHelper.GameSettings.Practice99Setting.selectedNumber = 20
        // 33 rounds of three darts make the 99 darts; 66 hits on 20 out of 99 show as 67%. The
        // target is set on the shared setting before the game is made.
        newGame(games.second, user.objectId).rounds(*Array(33) { "T20 S20 -" })
        waitFor { storedLegs(games.first, user.objectId) == 1 && storedLegs(games.second, user.objectId) == 1 }

        val page = activity.openWith(R.id.action_global_playerStats, "playerId" to user.objectId).requireView()
        activity.tap("PRACTICE")
        val practice = page.all<PracticeStatsPage>().single()
        // A view's top is its offset inside the scroll content. later() runs the looper so the
        // scroll takes effect before the texts are read.
        practice.scrollView.scrollTo(0, practice.checkout41to60StatsView.top); later()
        val checkout = practice.checkout41to60StatsView
        // 40 darts; 20 checkouts in 21 chances (on 50 the first dart had the bull to finish)
        waitFor { checkout.showsPart("DARTS THROWN: 40.0    CHECKOUT%: 95%") }
        assertEquals("100%", checkout.valueUnder("41"))
        // On 50, the single 10 was a missed chance and the double 20 a hit: 1 of 2 gives 50%.
        assertEquals("50%", checkout.valueUnder("50"))
        practice.scrollView.scrollTo(0, practice.practice99StatsView.top); later()
        waitFor { practice.practice99StatsView.valueUnder("20") == "67%" }
        // 19 was never thrown at, and the page shows "-" for it rather than 0%.
        assertEquals("-", practice.practice99StatsView.valueUnder("19"))
    }
}
