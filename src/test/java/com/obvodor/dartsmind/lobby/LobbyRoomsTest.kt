package com.obvodor.dartsmind.lobby

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.obvodor.dartsmind.MainActivity
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.TestServer
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.GameSettings
import com.obvodor.dartsmind.gameLogic.logicHelper.PlayerInfo
import com.obvodor.dartsmind.idle
import com.obvodor.dartsmind.onlineGame.DartIMCat
import com.obvodor.dartsmind.onlineGame.InvitationPayload
import com.obvodor.dartsmind.onlineGame.OnlinePeer
import com.obvodor.dartsmind.onlineGame.TestUser
import com.obvodor.dartsmind.onlineGame.all
import com.obvodor.dartsmind.onlineGame.current
import com.obvodor.dartsmind.onlineGame.newUser
import com.obvodor.dartsmind.onlineGame.runUntil
import com.obvodor.dartsmind.onlineGame.startOnline
import com.obvodor.dartsmind.onlineGame.tap
import com.obvodor.dartsmind.open
import com.obvodor.dartsmind.views.ComAvatarView
import com.obvodor.dartsmind.withText
import com.obvodor.dartsmind.zlSupport.ZLDevice
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** Lobby rooms and the online users: own room kick/delete, leaving a joined room, a room filling up, online users, trust and X01 info. */
@RunWith(RobolectricTestRunner::class)
class LobbyRoomsTest {
    private val creators = mutableListOf<String>()
    private val peers = mutableListOf<OnlinePeer>()

    /** Drops the rooms the test's users made and takes its peers offline (other tests must not see them), and leaves the opened screens. */
    @After
    fun cleanUp() {
        creators.forEach { call("deleteLobbyGames", "userId" to it) }
        peers.forEach { it.close() }
        com.obvodor.dartsmind.appSupport.MyApp.mainActivity?.navHostFragment?.navController?.let { it.popBackStack(it.graph.startDestinationId, false) }
        // as a logout does: the circle and the banner go, and the banners shown count no more (the app caps them at two an hour)
        lobbyManager.floatingCircle?.removeCircle {}
        lobbyManager.removeNewGameChecker(true)
        idle()
    }

    /** A peer whose IM is open, as another online user's device. */
    private fun online(user: TestUser) = OnlinePeer(user).open().also { peers += it }

    private fun call(name: String, vararg params: Pair<String, String>) = TestServer.server.functions[name]!!(
        JsonObject().apply { params.forEach { (k, v) -> addProperty(k, v) } }, null)

    /** The room of [creator] with [seats] seats, made as the creator's device makes it (createLobbyGame); answers its key. */
    private fun roomOf(creator: TestUser, seats: Int, zlUID: String = "otherDevice"): String {
        creators += creator.id
        val players = listOf(PlayerInfo(creator.id, creator.name, false)) + List(seats - 1) { PlayerInfo("emptyPlayerId", "-", false) }
        val room = InvitationPayload(players, players[0], GameName.GameX01, players.joinToString(",") { "0" })
        return call("createLobbyGame", "roomId" to room.messageCode, "userId" to creator.id,
            "redisValue" to "${room.gameInfoString}##${players.joinToString(",") { "0" }}|0",
            "zlUID" to zlUID, "appVersion" to "4227", "alreadyStarted" to "0").asString
    }

    private fun storedValue(redisKey: String) = call("getLobbyGame", "redisKey" to redisKey).asJsonArray[0].asString

    private fun storedKeys() = call("getLobbyGames").asJsonArray[0].asJsonArray.map { it.asString }

    private fun dialogTap(text: String) = ShadowDialog.getLatestDialog().window!!.decorView.tap(text)

    /** Stores X01 legs of [userId] (one row of legStats each: points in 6 darts), as the user's games saved them. */
    private fun x01Legs(userId: String, vararg points: Int) = points.forEach { p ->
        TestServer.server.create("LegInfo_X01", JsonObject().apply {
            add("playerIds", JsonArray().apply { add(userId) })
            add("legStats", JsonArray().apply { add(JsonArray().apply { add(0); add(p); add(6) }) })
        })
    }

    private val ppdOf20 get() = if (GameSettings.usePPD) "20" else "60"

    /** Opens the lobby and joins the only open room; answers when the waiting page shows. */
    private fun joinFromLobby(activity: MainActivity) {
        activity.open(R.id.action_global_lobby)
        runUntil { activity.current.requireView().withText("join").isNotEmpty() }
        activity.current.requireView().tap("join")
        runUntil { activity.getCurrentDestinationId() == R.id.joinLobbyGame_destination }
    }

    /** Own room: the mate joins; Kick player in the circle frees the mate's seat (the mate's poll finds itself gone); Delete game removes the room. */
    @Test
    fun ownRoomKickThenDelete() {
        val me = newUser("me")
        val mate = online(newUser("mate"))
        val activity = startOnline(me)
        creators += me.id

        activity.open(R.id.action_global_lobby)
        activity.current.requireView().tap(activity.getString(R.string.createGame))
        activity.current.requireView().withText(activity.getString(R.string.createGame)).last().performClick()
        runUntil { lobbyManager.floatingCircle != null }
        val mine = call("checkIfExistMyLobbyGame", "userId" to me.id).asString
        // the mate's device joins and, the room being full, tells the creator: the circle opens large
        call("JoinLobbyGame", "redisKey" to mine, "userId" to mate.id, "username" to mate.user.name, "isSupportVideo" to "0")
        mate.sendDart(DartIMCat.LobbyRoomIsFull, mine, mine.split("|")[2], listOf(me.id), "onlineGame")
        val box = activity.window.decorView
        runUntil { box.withText(activity.getString(R.string.kickPlayer)).any { it.isShown && it.isEnabled } }

        box.tap(activity.getString(R.string.kickPlayer))
        dialogTap(mate.user.name)
        runUntil { mate.id !in storedValue(mine) }
        assertTrue(storedValue(mine).startsWith("${me.id},emptyPlayerId|"))

        box.tap(activity.getString(R.string.deleteGame))
        dialogTap(activity.getString(R.string.delete))
        runUntil { mine !in storedKeys() && lobbyManager.floatingCircle == null }
        assertEquals("100", runCatching { call("checkIfExistMyLobbyGame", "userId" to me.id) }.exceptionOrNull()?.message)
    }

    /** The create-game page is open, the user visits a profile and comes back: the page shows again and creates the room. */
    @Test
    fun createGamePageComesBackAfterAProfileVisit() {
        val me = newUser("me")
        val other = newUser("other")
        val activity = startOnline(me)
        creators += me.id

        activity.open(R.id.action_global_lobby)
        activity.current.requireView().tap(activity.getString(R.string.createGame))
        runUntil { activity.current.requireView().all<CreateLobbyGamePage>().isNotEmpty() }
        activity.open(R.id.action_global_userProfile, android.os.Bundle().apply {
            putString("playerId", other.id); putString("playerName", other.name); putBoolean("isPro", false)
        })
        activity.navHostFragment!!.navController.popBackStack()
        runUntil { activity.getCurrentDestinationId() == R.id.lobby_destination }
        runUntil { activity.current.requireView().all<CreateLobbyGamePage>().isNotEmpty() }

        activity.current.requireView().withText(activity.getString(R.string.createGame)).last().performClick()
        runUntil { lobbyManager.floatingCircle != null }
    }

    /** Waiting page: Leave game, confirmed, frees the user's seat in the stored room (what the creator's circle polls) and closes the page. */
    @Test
    fun leaveJoinedRoom() {
        val me = newUser("me")
        val creator = newUser("crt")
        val redisKey = roomOf(creator, 3)
        val activity = startOnline(me)
        joinFromLobby(activity)
        assertTrue(me.id in storedValue(redisKey))

        activity.current.requireView().tap(activity.getString(R.string.leaveGame))
        dialogTap(activity.getString(R.string.leaveGame))
        runUntil { activity.getCurrentDestinationId() != R.id.joinLobbyGame_destination }
        assertEquals("${creator.id},emptyPlayerId,emptyPlayerId", storedValue(redisKey).substringBefore("|"))
        assertEquals(com.obvodor.dartsmind.onlineGame.OnlineGameStatus.Available, com.obvodor.dartsmind.onlineGame.onlineGameManager.data.status)
    }

    /** A joined room fills up while the user waits: the waiting page's poll turns the label to "waiting for <creator> to start". */
    @Test
    fun joinedRoomBecomesFull() {
        val me = newUser("me")
        val creator = newUser("crt")
        val third = newUser("trd")
        val redisKey = roomOf(creator, 3)
        val activity = startOnline(me)
        joinFromLobby(activity)
        val view = activity.current.requireView()
        assertTrue(view.withText(activity.getString(R.string.waitingForPlayersToJoin)).isNotEmpty())

        call("JoinLobbyGame", "redisKey" to redisKey, "userId" to third.id, "username" to third.name, "isSupportVideo" to "0")
        val full = activity.getString(R.string.waitingForXToStartGame, creator.name)
        runUntil(20_000) { view.withText(full).isNotEmpty() }
    }

    /**
     * The own room's card bears "Your game is from another device" only when the room was made on another device,
     * and "(FULL)" only when no seat is empty.
     */
    @Test
    fun ownRoomCardMasksOnlyARoomFromAnotherDeviceAndMarksOnlyAFullOne() {
        val me = newUser("me")
        val activity = startOnline(me)
        roomOf(me, 2, ZLDevice.zlUID)
        activity.open(R.id.action_global_lobby)
        activity.current.requireView().tap(activity.getString(R.string.lobbyGame))
        runUntil { activity.current.requireView().all<SelfRoomCard>().isNotEmpty() }
        val card = activity.current.requireView().all<SelfRoomCard>().single()
        assertFalse(card.topMask.isShown)
        assertFalse(card.fullLabel.isShown)

        call("deleteLobbyGames", "userId" to me.id)
        roomOf(me, 1)
        runUntil(20_000) { activity.current.requireView().all<SelfRoomCard>().singleOrNull()?.let { it.topMask.isShown && it.fullLabel.isShown } == true }
    }

    /** A listed room fills up before the user taps Join: JoinLobbyGame refuses ("102"), the user is told and stays in the lobby. */
    @Test
    fun joinRoomThatJustFilledUp() {
        val me = newUser("me")
        val other = newUser("oth")
        val redisKey = roomOf(newUser("crt"), 2)
        val activity = startOnline(me)
        activity.open(R.id.action_global_lobby)
        // the lobby opens on its online users while a new-room banner is up: the user turns to the rooms
        activity.current.requireView().tap(activity.getString(R.string.lobbyGame))
        runUntil { activity.current.requireView().withText("join").any { it.isShown } }

        call("JoinLobbyGame", "redisKey" to redisKey, "userId" to other.id, "username" to other.name, "isSupportVideo" to "0")
        com.obvodor.dartsmind.appSupport.AppVars.toastInfoFlag.value = null
        activity.current.requireView().tap("join")
        runUntil { com.obvodor.dartsmind.appSupport.AppVars.toastInfoFlag.value?.stringId == R.string.otherPlayersAlreadyJoined }
        assertEquals(R.id.lobby_destination, activity.getCurrentDestinationId())
        assertFalse(me.id in storedValue(redisKey))
    }

    /** The lobby's Online users tab lists the users online (an open IM client), with the trust info their entry carries and their recent X01 average (getRecentX01PPD). */
    @Test
    fun onlineUsersTabListsPeer() {
        val me = newUser("me")
        val peer = online(newUser("peer", mapOf("coins" to 7)))
        x01Legs(peer.id, 120)
        val activity = startOnline(me)

        activity.open(R.id.action_global_lobby)
        activity.current.requireView().tap(activity.getString(R.string.onlineUsers))
        val list = activity.current.requireView().all<RecyclerView>().first { it.isShown }
        runUntil { list.withText(peer.user.name).isNotEmpty() }
        // the row is rebound when the peer's average arrives: look it up each time
        fun row() = list.all<ComAvatarView>().first { it.name.text.toString().equals(peer.user.name, true) }
        assertTrue(row().trustInfoView.withText("7").isNotEmpty())
        runUntil { row().x01ppdView.statsValue.text.toString() == ppdOf20 }
        assertTrue(list.withText(me.name).isNotEmpty())
    }

    /** A room card in the lobby shows its (online) creator's trust info and recent X01 average, fetched for the online users and kept. */
    @Test
    fun roomCardShowsCreatorTrustAndX01Average() {
        val creator = online(newUser("crt", mapOf("coins" to 3)))
        x01Legs(creator.id, 120)
        roomOf(creator.user, 2)
        val activity = startOnline(newUser("me"))
        activity.open(R.id.action_global_lobby)
        activity.current.requireView().tap(activity.getString(R.string.lobbyGame))
        runUntil { activity.current.requireView().all<RoomCard>().isNotEmpty() }
        runUntil(30_000) {
            val avatar = activity.current.requireView().all<RoomCard>().first().comAvatarView
            avatar.x01ppdView.statsValue.text.toString() == ppdOf20 && avatar.trustInfoView.withText("3").isNotEmpty()
        }
    }

    /** Home's online count: the app's start asks countOnlineUsers (again after a real minute: the gate reads the wall clock) and shows the count of the stored online users, the peer among them. */
    @Test
    fun homeCountsOnlineUsers() {
        val me = newUser("me")
        online(newUser("peer"))
        val counted = call("countOnlineUsers").asInt
        val activity = startOnline(me)
        val label = activity.navHostFragment!!.childFragmentManager.fragments.filterIsInstance<com.obvodor.dartsmind.HomeFragment>().first().onlineUserAmountLabel
        runUntil { label.text.toString() == activity.getString(R.string.onlineUsers).uppercase() + ": " + (if (counted >= 99) "99+" else "$counted") }
    }

    /** The new-room banner shows the creator's trust info (getOnlineUserTrustInfo) and recent X01 average (getRecentX01PPD over the stored legs). */
    @Test
    fun bannerShowsCreatorTrustAndX01Average() {
        val me = newUser("me")
        val creator = online(newUser("crt", mapOf("coins" to 5)))
        // the creator's device recorded one clean online leg, and two X01 legs of 60 and 40 points in 6 darts each
        call("saveTrustInfo", "userId" to creator.id, "msgCode" to "m1", "badCode" to "0", "isLegComplete" to "1",
            "legRoughTime" to "60", "dartsTime" to "30", "roundAmount" to "10", "appVersion" to "4227")
        x01Legs(creator.id, 60, 40)
        roomOf(creator.user, 2)
        val activity = startOnline(me)

        runUntil { activity.mainBox.all<NewLobbyGameView>().isNotEmpty() }
        val avatar = activity.mainBox.all<NewLobbyGameView>().first().all<ComAvatarView>().first()
        runUntil { avatar.trustInfoView.withText("100%").isNotEmpty() }
        assertTrue(avatar.trustInfoView.withText("5").isNotEmpty())
        val ppd = if (GameSettings.usePPD) "8.3" else "25"
        runUntil { avatar.x01ppdView.statsValue.text.toString() == ppd }
        assertEquals("(" + activity.getString(R.string.xLegs, "2").uppercase() + ")", avatar.x01ppdView.fromXLegs.text.toString())
    }
}
