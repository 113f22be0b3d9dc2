package com.obvodor.dartsmind.onlineGame

import androidx.lifecycle.ViewModelProvider
import cn.leancloud.LCUser
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.obvodor.dartsmind.MainActivity
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.TestServer
import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.appSupport.X01AvgManager
import com.obvodor.dartsmind.gameLogic.GameLogic
import com.obvodor.dartsmind.gameLogic.PlayerBookX01
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.GameSettings
import com.obvodor.dartsmind.gameLogic.logicHelper.MatchMode
import com.obvodor.dartsmind.gameLogic.logicHelper.PlayerInfo
import com.obvodor.dartsmind.gamePage.GameFragment
import com.obvodor.dartsmind.gamePage.LegCompletedPage
import com.obvodor.dartsmind.idle
import com.obvodor.dartsmind.open
import com.obvodor.dartsmind.virtualBoard.VirtualBoardX01
import com.obvodor.dartsmind.virtualBoard.ZoneButton
import com.obvodor.dartsmind.zlSupport.ZLDevice
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** Online play between the app and the other device (played by the test through the stand-in relay), and the IM edge cases. */
@RunWith(RobolectricTestRunner::class)
class OnlineGamePlayTest {
    @Before
    fun server() {
        TestServer.server
    }

    private val savedMatchMode = GameSettings.X01Setting.matchMode.copy()
    private val savedX01Value = GameSettings.OnlineSetting.x01Value

    @After
    fun backToHome() {
        GameSettings.X01Setting.matchMode = savedMatchMode
        GameSettings.OnlineSetting.x01Value = savedX01Value
        com.obvodor.dartsmind.appSupport.MyApp.mainActivity?.navHostFragment?.navController?.let { it.popBackStack(it.graph.startDestinationId, false) }
        idle()
    }

    /** Opens a friend's profile, its menu's "Play online games", and taps Send on the invite page. */
    private fun inviteFromProfile(activity: MainActivity, friend: TestUser) {
        activity.openProfileMenu(friend)
        activity.current.requireView().tap(activity.getString(R.string.playOnlineGames))
        activity.current.requireView().withTextButton(activity.getString(R.string.sendGameInvitation)).performClick(); settle()
    }

    /** User profile: "Play online games" on a friend's page sends the friend an X01 invitation naming both, and shows the sent card. */
    @Test
    fun inviteToPlayFromFriendsProfile() {
        val (me, friend, peer, activity) = withOnlineFriend("fr")

        inviteFromProfile(activity, friend)
        val invitation = peer.await(DartIMCat.Invitation)
        assertTrue(invitation.text!!.startsWith("${me.id},${friend.id}|${me.name},${friend.name}|${me.id}|${me.name}|${GameName.GameX01.value}|"))
        runUntil { activity.getCurrentDestinationId() == R.id.sendInvitationCard_destination }
        assertEquals(OnlineGameStatus.InSendInvitation, onlineGameManager.data.status)
    }

    /** IM code 4111: the same account opens IM on another device of the same kind; the relay takes the session over and the app logs out with a toast. */
    @Test
    fun loggedInOnAnotherDeviceLogsOut() {
        val me = newUser("me")
        startOnline(me)

        OnlinePeer(me).openAs(ZLDevice.tag.text)
        runUntil { LCUser.currentUser() == null }
        assertEquals(R.string.yourAccountIsLoggedInOnAnotherDevice, AppVars.actionToastInfoFlag.value?.stringId)
        assertEquals(listOf(ZLDevice.tag.text), AppVars.actionToastInfoFlag.value?.parameters)
        assertNull(imManager.imClient)
    }

    /** Sends [text] as the peer's dart message stamped [ageMs] ago (a message the relay held for an app that was away). */
    private fun sendOld(peer: OnlinePeer, cat: DartIMCat, text: String, msgCode: String, to: String, ageMs: Long) {
        fun post(path: String, body: JsonObject): JsonObject {
            val c = URL(TestServer.server.baseUrl + "/1.1/im/relay/" + path).openConnection() as HttpURLConnection
            c.requestMethod = "POST"; c.doOutput = true
            c.outputStream.use { it.write(body.toString().toByteArray()) }
            return JsonParser.parseString(c.inputStream.readBytes().toString(Charsets.UTF_8)).asJsonObject
        }
        val members = JsonArray().apply { add(peer.id); add(to) }
        val conv = post("conversation", JsonObject().apply {
            addProperty("client", peer.id); add("members", members); addProperty("name", "invitation"); addProperty("unique", true); addProperty("transient", false)
        })
        val attrs = mapOf("msgCat" to cat.text, "msgCode" to msgCode, "appVersion" to "4.2.27", "bimId" to UUID.randomUUID().toString().take(12))
        post("send", JsonObject().apply {
            addProperty("from", peer.id); addProperty("conversation", conv["id"].asString); add("members", members)
            addProperty("name", "invitation"); addProperty("transient", false)
            add("message", JsonObject().apply {
                addProperty("type", -1); addProperty("text", text); add("attrs", Gson().toJsonTree(attrs))
                addProperty("id", UUID.randomUUID().toString().take(20)); addProperty("timestamp", System.currentTimeMillis() - ageMs)
            })
        })
    }

    /** An invitation sent more than 120 s ago (by the device clock and by the server's date) is ignored: no card, no answer; one sent 100 s ago shows. */
    @Test
    fun invitationOlderThan120SecondsIsIgnored() {
        val me = newUser("me")
        val peer = OnlinePeer(newUser("peer")).open()
        val activity = startOnline(me)
        val players = listOf(PlayerInfo(peer.id, peer.user.name, false), PlayerInfo(me.id, me.name, false))
        val old = InvitationPayload(players, players[0], GameName.GameX01, "0,0")
        val fresh = InvitationPayload(players, players[0], GameName.GameX01, "0,0")
        sendOld(peer, DartIMCat.Invitation, old.gameInfoString, old.messageCode, me.id, 121_000)
        sendOld(peer, DartIMCat.Invitation, fresh.gameInfoString, fresh.messageCode, me.id, 100_000)

        runUntil { activity.getCurrentDestinationId() == R.id.receiveInvitationCard_destination }
        assertEquals(fresh.messageCode, onlineGameManager.data.activeMessageCode)
        val until = System.currentTimeMillis() + 2000
        runUntil { System.currentTimeMillis() > until } // time for a late answer to the old one
        // the old one got no answer either (an answer would be a decline naming its code)
        assertTrue(peer.poll().none { it.attrs?.get("msgCode") == old.messageCode })
    }

    private fun shownTexts(v: android.view.View) = allViews(v).filterIsInstance<android.widget.TextView>().filter { it.isShown }.map { it.text.toString() }

    /**
     * A game between the app (its creator, darts tapped on the board) and the peer (darts and scores sent in the app's format):
     * first to 2 legs of 301; each side sees the other's darts, the legs end on both sides (InResultPage), the creator starts
     * the next leg (ToNewLeg), the match ends with its winner; quitting the finished game refetches the X01 average
     * (getRecentX01PPD over the saved legs), and a leg of plausible length is reported to the trust record (saveTrustInfo).
     */
    @Test
    fun onlineGameBothSidesDartsLegsAndEnd() {
        val (me, friend, peer, activity) = withOnlineFriend("fr")
        GameSettings.X01Setting.matchMode = MatchMode(1, 2)
        GameSettings.OnlineSetting.x01Value = 301
        inviteFromProfile(activity, friend)
        val code = peer.await(DartIMCat.Invitation).attrs!!["msgCode"] as String
        peer.sendDart(DartIMCat.AcceptInvitation, "add1", code, listOf(me.id), "invitation", mapOf("isSupportVideoGame" to "0"))
        val active = peer.await(DartIMCat.StartGame).attrs!!["msgCode"] as String
        runUntil { activity.getCurrentDestinationId() == R.id.game_destination }
        settle(1000)
        val gf = activity.current as GameFragment
        val logic = ViewModelProvider(gf)[GameLogic::class.java]
        val board = allViews(gf.requireView()).filterIsInstance<VirtualBoardX01>().first()
        fun dart(list: List<ZoneButton>, n: Int) { list.first { it.mainTextView!!.text.toString() == n.toString() }.performClick(); settle(400) }
        fun scores() = logic.playerBooks.map { (it as PlayerBookX01).score }
        fun myRound(round: Int, player: Int) {
            repeat(3) { dart(board.tButtons, 20) }
            board.nextPlayerOrRoundButton!!.performClick(); settle(400)
            assertEquals("$round,$player,${me.id},3,20,20,3,20,20,3,20,20", peer.await(DartIMCat.Shoots).text)
        }
        fun myCheckout(round: Int, player: Int) {
            dart(board.tButtons, 20); dart(board.tButtons, 17); dart(board.dButtons, 5)
            ShadowDialog.getShownDialogs().last { it.isShowing }.window!!.decorView.tap(activity.getString(R.string.btn_ok))
            assertEquals("$round,$player,${me.id},3,20,20,3,17,17,2,5,5", peer.await(DartIMCat.Shoots).text)
            assertEquals(active, peer.await(DartIMCat.InResultPage).attrs!!["msgCode"])
        }
        fun peerTurn(cat: DartIMCat, text: String, round: Int) {
            peer.sendDart(cat, text, active, listOf(me.id), "onlineGame")
            runUntil { logic.currentPlayer.playerId == me.id && logic.roundFlag == round }
        }

        // leg 1: the app's player throws first
        assertEquals(listOf(me.id, friend.id), logic.playerBooks.map { it.playerId })
        myRound(1, 1)
        peerTurn(DartIMCat.Shoots, "1,2,${friend.id},1,1,1,1,1,1,1,1,1", 2)
        assertEquals(listOf(121, 298), scores())
        assertTrue("298" in shownTexts(gf.requireView()))
        myCheckout(2, 1)
        val page = allViews(gf.requireView()).filterIsInstance<LegCompletedPage>().single()
        val waiting = activity.getString(R.string.waitingForOtherPlayersToFinishTheGame)
        assertTrue(waiting in shownTexts(page))
        // the peer's result page too: the creator may start the next leg
        peer.sendDart(DartIMCat.InResultPage, "-", active, listOf(me.id), "onlineGame")
        runUntil { waiting !in shownTexts(page) }
        page.tap(activity.getString(R.string.btn_nextLeg))
        assertEquals("${friend.id},${me.id}", peer.await(DartIMCat.ToNewLeg).text)

        // leg 2: the peer throws first, a whole round's score (InputScore) then darts; the app's rounds take 4 s each and
        // the leg over 24 s: a plausible leg, reported to the trust record
        assertEquals(listOf(friend.id, me.id), logic.playerBooks.map { it.playerId })
        peerTurn(DartIMCat.InputScore, "1,1,${friend.id},60,3,0,0", 1)
        assertEquals(listOf(241, 301), scores())
        assertTrue("241" in shownTexts(gf.requireView()))
        Thread.sleep(4000)
        myRound(1, 2)
        peerTurn(DartIMCat.Shoots, "2,1,${friend.id},1,5,5,1,5,5,1,5,5", 2)
        settle(25_000); Thread.sleep(4000)
        myCheckout(2, 2)
        val end = allViews(gf.requireView()).filterIsInstance<LegCompletedPage>().single()
        runUntil { shownTexts(end).any { it.equals("${me.name} win this match", true) } }
        assertTrue(activity.getString(R.string.btn_nextMatch).uppercase() in shownTexts(end))
        runUntil { TestServer.server.query("TrustInfo", JsonObject().apply { addProperty("userId", me.id) }).any { it["msgCode"].asString == active } }
        val trust = TestServer.server.query("TrustInfo", JsonObject().apply { addProperty("userId", me.id) }).single()
        assertEquals(listOf("0", "1"), listOf(trust["badCode"].asString, trust["isLegComplete"].asString))
        assertEquals(1.0, TestServer.server.get("_User", me.id)!!["goodPct"].asDouble, 0.0)

        // quit the finished game: the X01 averages of both users are fetched again, now over the 2 saved legs
        peer.sendDart(DartIMCat.InResultPage, "-", active, listOf(me.id), "onlineGame")
        runUntil { waiting !in shownTexts(end) }
        X01AvgManager.x01ppdDict.clear()
        end.tap(activity.getString(R.string.btn_quitGame))
        ShadowDialog.getShownDialogs().last { it.isShowing }.window!!.decorView.tap(activity.getString(R.string.btn_quitGame))
        runUntil { activity.getCurrentDestinationId() != R.id.game_destination }
        runUntil { X01AvgManager.getData(me.id) != null }
        assertEquals(2.0, X01AvgManager.getData(me.id)!![1], 0.0)
        assertTrue(X01AvgManager.getData(me.id)!![0] > 0)
    }

    /** The app joins the peer's game (the peer created it and throws first): the peer's checkout ends the leg on the app, whose result page tells the creator (InResultPage); the creator's ToNewLeg starts the next leg on the app. */
    @Test
    fun joinedGameLegEndsAndCreatorStartsNextLeg() {
        val me = newUser("me")
        val peer = OnlinePeer(newUser("peer")).open()
        val activity = startOnline(me)
        GameSettings.X01Setting.matchMode = MatchMode(1, 2)
        GameSettings.OnlineSetting.x01Value = 301
        val players = listOf(PlayerInfo(peer.id, peer.user.name, false), PlayerInfo(me.id, me.name, false))
        val invitation = InvitationPayload(players, players[0], GameName.GameX01, "0,0")
        peer.sendDart(DartIMCat.Invitation, invitation.gameInfoString, invitation.messageCode, listOf(me.id), "invitation")
        runUntil { activity.getCurrentDestinationId() == R.id.receiveInvitationCard_destination }
        activity.current.requireView().tap("accept")
        val active = "${invitation.messageCode},${peer.await(DartIMCat.AcceptInvitation).text}"
        peer.sendDart(DartIMCat.StartGame, invitation.gameInfoString, active, listOf(me.id), "onlineGame")
        runUntil { activity.getCurrentDestinationId() == R.id.game_destination }
        settle(1000)
        val gf = activity.current as GameFragment
        val logic = ViewModelProvider(gf)[GameLogic::class.java]
        val board = allViews(gf.requireView()).filterIsInstance<VirtualBoardX01>().first()

        peer.sendDart(DartIMCat.Shoots, "1,1,${peer.id},3,20,20,3,20,20,3,20,20", active, listOf(me.id), "onlineGame")
        runUntil { logic.currentPlayer.playerId == me.id }
        repeat(3) { board.tButtons.first { it.mainTextView!!.text.toString() == "20" }.performClick(); settle(400) }
        board.nextPlayerOrRoundButton!!.performClick(); settle(400)
        peer.await(DartIMCat.Shoots)
        peer.sendDart(DartIMCat.Shoots, "2,1,${peer.id},3,20,20,3,17,17,2,5,5", active, listOf(me.id), "onlineGame")
        runUntil { logic.judgeBook.isLegComplete }
        assertEquals(active, peer.await(DartIMCat.InResultPage).attrs!!["msgCode"])
        val page = allViews(gf.requireView()).filterIsInstance<LegCompletedPage>().single()
        assertTrue(activity.getString(R.string.waitingForXToStartNextLeg, peer.user.name) in shownTexts(page))

        peer.sendDart(DartIMCat.ToNewLeg, "${me.id},${peer.id}", active, listOf(me.id), "onlineGame")
        runUntil { logic.judgeBook.legFlag == 2 }
        assertEquals(listOf(me.id, peer.id), logic.playerBooks.map { it.playerId })
        assertEquals(listOf(301, 301), logic.playerBooks.map { (it as PlayerBookX01).score })
        assertTrue(allViews(gf.requireView()).none { it is LegCompletedPage })
        assertEquals(R.string.xHasStartedANewLeg, AppVars.toastInfoFlag.value?.stringId)
    }
}
