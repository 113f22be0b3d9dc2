package com.obvodor.dartsmind.onlineGame

import cn.leancloud.LCObject
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.TestServer
import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.friends.FriendsListFragment
import com.obvodor.dartsmind.friends.FriendsListAdapter
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.GameSettings
import com.obvodor.dartsmind.gameLogic.logicHelper.PlayerInfo
import com.obvodor.dartsmind.idle
import com.obvodor.dartsmind.open
import com.obvodor.dartsmind.gameLogic.logicHelper.smallerGameContextForWatchRoom
import com.obvodor.dartsmind.lobby.lobbyManager
import com.obvodor.dartsmind.withText
import com.obvodor.dartsmind.views.IndicatorAvatar
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.os.Looper
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class OnlineTest {
    private var activity: com.obvodor.dartsmind.MainActivity? = null

    @Before
    fun server() {
        TestServer.server
    }

    /** Leaves the screens the test opened (their receivers belong to this test's Application). */
    @org.junit.After
    fun backToHome() {
        com.obvodor.dartsmind.appSupport.MyApp.mainActivity?.navHostFragment?.navController?.let { it.popBackStack(it.graph.startDestinationId, false) }
        idle()
    }

    /** The peer invites the app's user to X01; the app's card shows, Accept answers, the peer's StartGame opens the game. */
    @Test
    fun receiveInvitationAcceptAndStartGame() {
        val me = newUser("me")
        val peer = OnlinePeer(newUser("peer")).open()
        val activity = startOnline(me)

        val invitation = InvitationPayload(
            listOf(PlayerInfo(peer.id, peer.user.name, false), PlayerInfo(me.id, me.name, false)),
            PlayerInfo(peer.id, peer.user.name, false), GameName.GameX01, "0,0"
        )
        peer.sendDart(DartIMCat.Invitation, invitation.gameInfoString, invitation.messageCode, listOf(me.id), "invitation")
        runUntil { activity.getCurrentDestinationId() == R.id.receiveInvitationCard_destination }

        activity.current.requireView().tap("accept")
        val accept = peer.await(DartIMCat.AcceptInvitation)
        assertEquals(invitation.messageCode, accept.attrs!!["msgCode"])

        peer.sendDart(DartIMCat.StartGame, invitation.gameInfoString, "${invitation.messageCode},${accept.text}", listOf(me.id), "onlineGame")
        runUntil { activity.getCurrentDestinationId() == R.id.game_destination }
        assertEquals(OnlineGameStatus.InOnlineGame, onlineGameManager.data.status)

        // the peer quits: the app ends the game with the quitter's name
        peer.sendDart(DartIMCat.GameTerminated, peer.user.name, onlineGameManager.data.activeMessageCode!!, listOf(me.id), "onlineGame")
        runUntil { AppVars.actionToastInfoFlag.value?.stringId == R.string.onlineGameTerminatedBecauseMateSideQuit }
        assertEquals(listOf(peer.user.name), AppVars.actionToastInfoFlag.value!!.parameters)
    }

    /** A Half It invitation carries Half It's own zones (the default order), which the receiver plays. */
    @Test
    fun halfItInvitationCarriesTheHalfItZones() {
        val me = newUser("me")
        startOnline(me)
        val players = listOf(PlayerInfo(me.id, me.name, false), PlayerInfo("peer", "peer", false))
        val invitation = InvitationPayload(players, players[0], GameName.HalfIt)
        assertEquals(listOf(15, 16, 222, 17, 18, 333, 19, 20, 25), GameSettings.generateHalfItZones(invitation.gameInfoString))
    }

    private fun inviteFromArena(activity: com.obvodor.dartsmind.MainActivity, friend: TestUser) {
        activity.open(R.id.action_global_onlineArena)
        runUntil { activity.current.requireView().all<IndicatorAvatar>().any { it.playerId == friend.id } }
        activity.current.requireView().all<IndicatorAvatar>().first { it.playerId == friend.id }.performClick()
        settle()
        val send = activity.current.requireView().withTextButton("send game invitation")
        send.performClick(); settle() // the first tap asks for the camera permission
        send.performClick(); settle()
    }

    /** The app invites an online friend from the arena; the friend accepts and the app starts the game with StartGame. */
    @Test
    fun sendInvitationFromArenaAndStartGameWhenAccepted() {
        val (me, friend, peer, activity) = withOnlineFriend("friend")

        inviteFromArena(activity, friend)
        val invitation = peer.await(DartIMCat.Invitation)
        runUntil { activity.getCurrentDestinationId() == R.id.sendInvitationCard_destination }
        assertTrue(invitation.text!!.startsWith("${me.id},${friend.id}|") || invitation.text!!.startsWith("${friend.id},${me.id}|"))

        val code = invitation.attrs!!["msgCode"] as String
        peer.sendDart(DartIMCat.AcceptInvitation, "add1", code, listOf(me.id), "invitation", mapOf("isSupportVideoGame" to "0"))
        val start = peer.await(DartIMCat.StartGame)
        assertEquals("$code,add1", start.attrs!!["msgCode"])
        runUntil { activity.getCurrentDestinationId() == R.id.game_destination }
    }

    /** The invited friend's app finds this version unsafe and declines with DeclineBecauseNotSafeToPlay: the card closes with the reason. */
    @Test
    fun invitationDeclinedAsNotSafeToPlayClosesTheCard() {
        val (me, friend, peer, activity) = withOnlineFriend("friend")

        inviteFromArena(activity, friend)
        val code = peer.await(DartIMCat.Invitation).attrs!!["msgCode"] as String
        runUntil { activity.getCurrentDestinationId() == R.id.sendInvitationCard_destination }

        peer.sendDart(DartIMCat.DeclineBecauseNotSafeToPlay, "-", code, listOf(me.id), "invitation", mapOf("appVersion" to "3.9.0"))
        runUntil { activity.getCurrentDestinationId() != R.id.sendInvitationCard_destination }
        assertEquals(R.string.someGameSettingsAreNotSupportedOnHisVersion, AppVars.actionToastInfoFlag.value?.stringId)
        assertEquals(OnlineGameStatus.Available, onlineGameManager.data.status)
    }

    /** A mistake the code checks for: the invited friend is offline, nobody answers, the card expires after 120 s. */
    @Test
    fun invitationToAnOfflineFriendExpires() {
        val me = newUser("me")
        val friend = newUser("friend")
        befriend(me, friend)
        val activity = startOnline(me)

        inviteFromArena(activity, friend)
        runUntil { activity.getCurrentDestinationId() == R.id.sendInvitationCard_destination }
        assertEquals(OnlineGameStatus.InSendInvitation, onlineGameManager.data.status)

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(125))
        runUntil { activity.getCurrentDestinationId() != R.id.sendInvitationCard_destination }
        assertEquals(OnlineGameStatus.Available, onlineGameManager.data.status)
        assertEquals(R.string.gameInvitationHasExpired, AppVars.actionToastInfoFlag.value?.stringId)
        // the friend's device gets the invitation when it comes online (the relay kept it)
        val peer = OnlinePeer(friend).open()
        peer.await(DartIMCat.Invitation)
    }

    /** Friends list: the friend whose IM is open shows online, the other offline. */
    @Test
    fun friendsListShowsOnlineState() {
        val me = newUser("me")
        val online = newUser("on")
        val offline = newUser("off")
        befriend(me, online); befriend(me, offline)
        OnlinePeer(online).open()
        val activity = startOnline(me)

        activity.open(R.id.action_global_friendsList)
        val fragment = activity.current as FriendsListFragment
        runUntil {
            val adapter = fragment.requireView().all<androidx.recyclerview.widget.RecyclerView>().firstNotNullOfOrNull { it.adapter as? FriendsListAdapter }
            adapter != null && adapter.onlineIdSet.contains(online.id)
        }
        val adapter = fragment.requireView().all<androidx.recyclerview.widget.RecyclerView>().firstNotNullOf { it.adapter as? FriendsListAdapter }
        assertFalse(adapter.onlineIdSet.contains(offline.id))
        assertEquals(setOf(online.id, offline.id), AppVars.playerInfoArray.value!!.map { it.id }.toSet())
    }

    /** Friend request: the request is listed; Accept follows the sender, deletes the request and tells the sender by IM. */
    @Test
    fun acceptFriendRequest() {
        val me = newUser("me")
        val sender = newUser("snd")
        val peer = OnlinePeer(sender).open()
        TestServer.server.create("FriendRequest", JsonObject().apply {
            addProperty("fromId", sender.id); addProperty("toId", me.id); addProperty("fromToId", "${sender.id}|${me.id}")
        })
        val activity = startOnline(me)

        activity.open(R.id.action_global_friendsList)
        activity.open(R.id.action_friendsList_to_friendRequestList)
        runUntil { activity.current.requireView().withText("accept").isNotEmpty() }
        activity.current.requireView().tap("accept")

        val msg = peer.await(DartIMCat.AcceptFriendRequest)
        assertEquals("${me.id}|${me.name}", msg.text)
        runUntil { TestServer.server.get("_User", sender.id)!!["friendsAmount"].asInt == 1 && TestServer.server.get("_User", me.id)!!["friendsAmount"].asInt == 1 }
        val follows = TestServer.server.query("_Followee", JsonObject().apply { add("user", leancloud.server.StandInServer.pointer("_User", me.id)) })
        assertEquals(listOf(sender.id), follows.map { it["followee"].asJsonObject["objectId"].asString })
    }

    /** IM service: open marks presence; a message sent while closed is queued on the device and sent when IM reopens. */
    @Test
    fun imServiceQueuesOfflineMessagesAndReopens() {
        val me = newUser("me")
        val peer = OnlinePeer(newUser("peer")).open()
        startOnline(me)
        assertTrue(me.id in TestServer.server.openClients())

        imManager.closeIM()
        runUntil { me.id !in TestServer.server.openClients() && imManager.imClient == null }
        imManager.sendDartIM(cn.leancloud.im.v2.messages.LCIMTextMessage().apply {
            text = "1,2,3"; attrs = mapOf("msgCode" to "code1", "msgCat" to DartIMCat.InputScore.text, "appVersion" to "4.2.27")
        }, listOf(peer.id), "onlineGame")
        idle()
        assertTrue(com.obvodor.dartsmind.appSupport.MyApp.sharedPref.getString("unsentDartMessagesKey", null)!!.contains("1,2,3"))

        imManager.tryToRepeatOpenIM()
        val msg = peer.await(DartIMCat.InputScore)
        assertEquals("1,2,3", msg.text)
        assertTrue(me.id in TestServer.server.openClients())
    }

    /** Lobby: the peer's room is listed; Join seats the user (stand-in's JoinLobbyGame), opens the waiting room, which tells the creator the room is full; the creator's StartGame opens the game. */
    @Test
    fun lobbyListsRoomJoinWaitAndStart() {
        val me = newUser("me")
        val creator = OnlinePeer(newUser("crt")).open()
        val activity = startOnline(me)
        val room = InvitationPayload(listOf(PlayerInfo(creator.id, creator.user.name, false), PlayerInfo("emptyPlayerId", "-", false)),
            PlayerInfo(creator.id, creator.user.name, false), GameName.GameX01, "0,0")
        val redisKey = TestServer.server.functions["createLobbyGame"]!!(JsonObject().apply {
            addProperty("roomId", room.messageCode); addProperty("userId", creator.id); addProperty("redisValue", "${room.gameInfoString}##0,0|0")
            addProperty("zlUID", "otherDevice"); addProperty("appVersion", "4227"); addProperty("alreadyStarted", "0")
        }, null).asString

        activity.open(R.id.action_global_lobby)
        runUntil { activity.current.requireView().withText("join").isNotEmpty() }
        activity.current.requireView().tap("join")
        runUntil { activity.getCurrentDestinationId() == R.id.joinLobbyGame_destination }
        val seated = TestServer.server.functions["getLobbyGame"]!!(JsonObject().apply { addProperty("redisKey", redisKey) }, null).asJsonArray[0].asString
        assertTrue(seated.startsWith("${creator.id},${me.id}|"))

        val full = creator.await(DartIMCat.LobbyRoomIsFull)
        assertEquals(redisKey, full.text)
        assertEquals(room.messageCode, full.attrs!!["msgCode"])
        creator.sendDart(DartIMCat.StartGame, seated.substringBefore("##"), room.messageCode, listOf(me.id), "onlineGame", mapOf("lobbyGameKey" to redisKey))
        runUntil { activity.getCurrentDestinationId() == R.id.game_destination }
    }

    /** User profile: the menu's Delete friend, confirmed, ends the friendship on both sides. */
    @Test
    fun userProfileDeletesFriend() {
        val me = newUser("me")
        val friend = newUser("fr")
        befriend(me, friend)
        val activity = startOnline(me)
        activity.openProfileMenu(friend)
        activity.current.requireView().tap("delete friend")
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        dialog.window!!.decorView.withTextButton("delete friend").performClick()
        settle()
        runUntil { TestServer.server.query("_Followee", JsonObject()).none { r ->
            val u = r["user"].asJsonObject["objectId"].asString; u == me.id || u == friend.id && r["followee"].asJsonObject["objectId"].asString == me.id } }
    }

    /**
     * User profile: the friend's X01 mini stats pool the friend's own row of his LegInfo_X01 legs
     * (as GameLogic saves them), leaving out a leg he deleted; the pooled average and leg count go
     * to X01AvgManager.
     */
    @Test
    fun userProfileShowsMiniStats() {
        val (me, friend, _, activity) = withOnlineFriend("ms")
        // the server order of an X01 row: PPD, ScoreGet, DartsThrown, F9PPD, F9ScoreGet, F9DartsThrown, CheckoutPct, CheckoutAmount, CheckoutChances, ...
        fun row(points: Int, darts: Int, f9: Int, co: Int, chances: Int) = listOf(points / darts.toDouble(), points, darts, f9 / 9.0, f9, 9, 0, co, chances, 0, 0, 501, 2, 0, 0, 0, 0, 0)
        val t = System.currentTimeMillis()
        fun leg(i: Int, friendRow: List<Number>, deleted: Boolean = false) = TestServer.server.create(GameName.GameX01.serverLegInfoClassName(), JsonObject().apply {
            add("playerIds", com.google.gson.Gson().toJsonTree(listOf(me.id, friend.id)))
            add("legStats", com.google.gson.Gson().toJsonTree(listOf(row(200, 30, 90, 0, 4), friendRow)))
            add("legEndDate", leancloud.server.StandInServer.date(java.util.Date(t + i * 1000L)))
            if (deleted) add("deleteLegPlayerIds", com.google.gson.Gson().toJsonTree(listOf(friend.id)))
        })
        leg(1, row(501, 18, 300, 1, 3)); leg(2, row(400, 24, 270, 0, 0)); leg(3, row(501, 21, 240, 1, 2))
        leg(4, row(180, 3, 180, 1, 1), deleted = true)

        activity.open(R.id.action_global_friendsList)
        runUntil { activity.current.requireView().all<com.obvodor.dartsmind.views.UserListCell>().isNotEmpty() }
        activity.current.requireView().all<com.obvodor.dartsmind.views.UserListCell>().single().performClick()
        val x01 = { activity.current.requireView().all<com.obvodor.dartsmind.friends.X01MiniStatsView>().singleOrNull() }
        val values = { x01()!!.allStatsBox.all<android.widget.TextView>().map { it.text.toString() }.filterIndexed { i, _ -> i % 2 == 0 } }
        runUntil { x01()?.let { values()[0] != "-" } == true }

        // 1402 points in 63 darts, first nine 810 in 27 darts, 2 checkouts in 5 chances
        val ppr = !com.obvodor.dartsmind.gameLogic.logicHelper.GameSettings.usePPD
        assertEquals(listOf(if (ppr) "66.76" else "22.25", if (ppr) "90.0" else "30.0", "40%"), values())
        assertEquals(listOf(1402 / 63.0, 3.0), com.obvodor.dartsmind.appSupport.X01AvgManager.getData(friend.id))
        // the card spans the page less the page's side margins (12 dp each)
        assertEquals((x01()!!.parent as android.view.View).width - 2 * com.obvodor.dartsmind.appSupport.dpToPxS(12), x01()!!.width)
    }

    /** Focus mode on (the sheet's "One hour"): an incoming invitation is declined with DeclineBecauseFocusOn, no card. */
    @Test
    fun focusModeDeclinesInvitations() {
        val me = newUser("me")
        val peer = OnlinePeer(newUser("peer")).open()
        val activity = startOnline(me)
        focusManager.turnOff()

        AppVars.globalUIFlagInfo.value = com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo(com.obvodor.dartsmind.gameLogic.logicHelper.UIFlag.FocusModeDialog)
        settle()
        org.robolectric.shadows.ShadowDialog.getLatestDialog().window!!.decorView.tap("one hour")
        assertTrue(focusManager.isFocusOn())

        val invitation = InvitationPayload(listOf(PlayerInfo(peer.id, peer.user.name, false), PlayerInfo(me.id, me.name, false)),
            PlayerInfo(peer.id, peer.user.name, false), GameName.GameX01, "0,0")
        peer.sendDart(DartIMCat.Invitation, invitation.gameInfoString, invitation.messageCode, listOf(me.id), "invitation")
        assertEquals(invitation.messageCode, peer.await(DartIMCat.DeclineBecauseFocusOn).attrs!!["msgCode"])
        assertFalse(activity.getCurrentDestinationId() == R.id.receiveInvitationCard_destination)
        focusManager.turnOff()
    }

    /** Invite permission "Friends": stored on the user (onlineGameACL 2); a stranger's invitation is declined. */
    @Test
    fun invitePermissionFriendsOnlyDeclinesStrangers() {
        val me = newUser("me")
        val stranger = OnlinePeer(newUser("str")).open()
        startOnline(me)

        AppVars.globalUIFlagInfo.value = com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo(com.obvodor.dartsmind.gameLogic.logicHelper.UIFlag.OnlineGameACLDialog)
        settle()
        org.robolectric.shadows.ShadowDialog.getLatestDialog().window!!.decorView.tap("friends")
        runUntil { TestServer.server.get("_User", me.id)!!["onlineGameACL"]?.asInt == 2 }

        val invitation = InvitationPayload(listOf(PlayerInfo(stranger.id, stranger.user.name, false), PlayerInfo(me.id, me.name, false)),
            PlayerInfo(stranger.id, stranger.user.name, false), GameName.GameX01, "0,0")
        stranger.sendDart(DartIMCat.Invitation, invitation.gameInfoString, invitation.messageCode, listOf(me.id), "invitation")
        stranger.await(DartIMCat.DeclineBecauseOtherCaseUnavailable)
    }

    /** Receive an invitation and decline it: the peer gets DeclineInvitation and the card closes. */
    @Test
    fun receiveInvitationDecline() {
        val me = newUser("me")
        val peer = OnlinePeer(newUser("peer")).open()
        val activity = startOnline(me)
        val invitation = InvitationPayload(listOf(PlayerInfo(peer.id, peer.user.name, false), PlayerInfo(me.id, me.name, false)),
            PlayerInfo(peer.id, peer.user.name, false), GameName.GameX01, "0,0")
        peer.sendDart(DartIMCat.Invitation, invitation.gameInfoString, invitation.messageCode, listOf(me.id), "invitation")
        runUntil { activity.getCurrentDestinationId() == R.id.receiveInvitationCard_destination }

        activity.current.requireView().tap("decline")
        assertEquals(invitation.messageCode, peer.await(DartIMCat.DeclineInvitation).attrs!!["msgCode"])
        runUntil { activity.getCurrentDestinationId() != R.id.receiveInvitationCard_destination }
        assertEquals(OnlineGameStatus.Available, onlineGameManager.data.status)
    }

    /** Search a user by name and send a friend request: a FriendRequest row and the IM FriendRequest reach the other user. */
    @Test
    fun searchUserAndSendFriendRequest() {
        val me = newUser("me")
        val other = OnlinePeer(newUser("findme")).open()
        val activity = startOnline(me)

        activity.open(R.id.action_global_friendsList)
        activity.open(R.id.action_friendsList_to_searchUser)
        val edit = activity.current.requireView().all<android.widget.EditText>().first()
        edit.setText(other.user.name)
        edit.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH)
        runUntil { activity.current.requireView().withText(activity.getString(R.string.btn_addFriend)).isNotEmpty() }
        activity.current.requireView().tap(activity.getString(R.string.btn_addFriend))

        val msg = other.await(DartIMCat.FriendRequest)
        assertTrue(msg.text!!.startsWith("${me.name}|${me.id}|"))
        val rows = TestServer.server.query("FriendRequest", JsonObject().apply { addProperty("toId", other.id) })
        assertEquals(listOf(me.id), rows.map { it["fromId"].asString })
    }

    /** Decline a friend request: the row shows Declined (the SDK's deleteEventually queue removes the request later) and no friendship is made. */
    @Test
    fun declineFriendRequest() {
        val me = newUser("me")
        val sender = newUser("snd")
        TestServer.server.create("FriendRequest", JsonObject().apply {
            addProperty("fromId", sender.id); addProperty("toId", me.id); addProperty("fromToId", "${sender.id}-${me.id}")
        })
        val activity = startOnline(me)
        activity.open(R.id.action_global_friendsList)
        activity.open(R.id.action_friendsList_to_friendRequestList)
        runUntil { activity.current.requireView().withText("decline").isNotEmpty() }
        activity.current.requireView().tap("decline")
        runUntil { activity.current.requireView().withText(activity.getString(R.string.declined)).any { it.isShown } }
        assertTrue(TestServer.server.query("_Followee", JsonObject().apply { add("user", leancloud.server.StandInServer.pointer("_User", me.id)) }).isEmpty())
    }

    /** The new-room banner: the lobby checker shows the peer's open room in the main box; Join seats the user and opens the waiting room. */
    @Test
    fun newRoomBannerJoins() {
        val me = newUser("me")
        val creator = OnlinePeer(newUser("crt")).open()
        val room = InvitationPayload(listOf(PlayerInfo(creator.id, creator.user.name, false), PlayerInfo("emptyPlayerId", "-", false)),
            PlayerInfo(creator.id, creator.user.name, false), GameName.GameX01, "0,0")
        val redisKey = TestServer.server.functions["createLobbyGame"]!!(JsonObject().apply {
            addProperty("roomId", room.messageCode); addProperty("userId", creator.id); addProperty("redisValue", "${room.gameInfoString}##0,0|0")
            addProperty("zlUID", "otherDevice"); addProperty("appVersion", "4227"); addProperty("alreadyStarted", "0")
        }, null).asString
        val activity = startOnline(me)

        runUntil { activity.mainBox.withText(activity.getString(R.string.join)).any { it.isShown } }
        activity.mainBox.tap(activity.getString(R.string.join))
        runUntil { activity.getCurrentDestinationId() == R.id.joinLobbyGame_destination }
        val seated = TestServer.server.functions["getLobbyGame"]!!(JsonObject().apply { addProperty("redisKey", redisKey) }, null).asJsonArray[0].asString
        assertTrue(seated.startsWith("${creator.id},${me.id}|"))
    }

    /** Own room: Create game in the lobby makes the room and its circle; when the peer has joined and says the room is full, Start sends StartGame and opens the game. */
    @Test
    fun ownRoomCreateAndStart() {
        val me = newUser("me")
        val mate = OnlinePeer(newUser("mate")).open()
        val activity = startOnline(me)

        activity.open(R.id.action_global_lobby)
        activity.current.requireView().tap(activity.getString(R.string.createGame))
        activity.current.requireView().withText(activity.getString(R.string.createGame)).last().performClick()
        runUntil { lobbyManager.floatingCircle != null }
        val mine = TestServer.server.functions["checkIfExistMyLobbyGame"]!!(JsonObject().apply { addProperty("userId", me.id) }, null).asString
        val roomId = mine.split("|")[2]

        TestServer.server.functions["JoinLobbyGame"]!!(JsonObject().apply {
            addProperty("redisKey", mine); addProperty("userId", mate.id); addProperty("username", mate.user.name); addProperty("isSupportVideo", "0")
        }, null)
        mate.sendDart(DartIMCat.LobbyRoomIsFull, mine, roomId, listOf(me.id), "onlineGame")
        runUntil { activity.window.decorView.withText(activity.getString(R.string.btn_startGame)).any { it.isShown } }
        activity.window.decorView.tap(activity.getString(R.string.btn_startGame))

        val start = mate.await(DartIMCat.StartGame)
        assertEquals(roomId, start.attrs!!["msgCode"])
        assertEquals(mine, start.attrs!!["lobbyGameKey"])
        runUntil { activity.getCurrentDestinationId() == R.id.game_destination }
    }

    /** Watch a game: Watch on a started room asks its creator; the creator's CanJoinWatchRoom (its watch room, its game context) opens WatchGameFragment. */
    @Test
    fun watchAStartedLobbyGame() {
        val me = newUser("me")
        val creator = OnlinePeer(newUser("crt")).open()
        val mate = newUser("mate")
        val room = InvitationPayload(listOf(PlayerInfo(creator.id, creator.user.name, false), PlayerInfo(mate.id, mate.name, false)),
            PlayerInfo(creator.id, creator.user.name, false), GameName.GameX01, "0,0")
        val redisKey = TestServer.server.functions["createLobbyGame"]!!(JsonObject().apply {
            addProperty("roomId", room.messageCode); addProperty("userId", creator.id); addProperty("redisValue", "${room.gameInfoString}##0,0|1")
            addProperty("zlUID", "otherDevice"); addProperty("appVersion", "4227"); addProperty("alreadyStarted", "1")
        }, null).asString
        val activity = startOnline(me)

        activity.open(R.id.action_global_lobby)
        runUntil { activity.current.requireView().withText("watch").isNotEmpty() }
        activity.current.requireView().tap("watch")
        val want = creator.await(DartIMCat.WantToWatchGame)
        assertEquals(redisKey, want.attrs!!["lobbyGameKey"])

        // the creator's device: its game's context (GameLogic as GameLogicFactory makes it), a watch room, the answer
        val logic = com.obvodor.dartsmind.gameLogic.GameLogicFactory(GameName.GameX01, arrayOf(creator.id, mate.id), arrayOf(creator.user.name, mate.name),
            arrayOf("0", "0"), room.gameInfoString, com.obvodor.dartsmind.gameLogic.logicHelper.VsType.Internet, redisKey)
            .create(com.obvodor.dartsmind.gameLogic.GameLogic::class.java)
        val contextString = logic.gameContext.smallerGameContextForWatchRoom()!!.toJsonString()
        val watchRoom = creator.createConversation(listOf(creator.id), "watchRoom", true, mapOf("redisKey" to redisKey))
        creator.sendDart(DartIMCat.CanJoinWatchRoom, GameName.GameX01.value, room.messageCode, listOf(me.id), "lobby",
            mapOf("watchRoomId" to watchRoom, "lobbyGameKey" to redisKey, "gameContextString" to contextString))
        runUntil { activity.getCurrentDestinationId() == R.id.watchGame_destination }
        runUntil { me.id in creator.members(watchRoom) }
        assertEquals(watchRoom, com.obvodor.dartsmind.lobby.watchRoomManager.watchRoom?.conversationId)
    }

    /** Waiting in a joined room: the creator kicks the user (leaveLobbyGame with the user's id); the waiting room sees it, tells the user and closes. */
    @Test
    fun joinedRoomNoticesKick() {
        val me = newUser("me")
        val creator = OnlinePeer(newUser("crt")).open()
        val room = InvitationPayload(listOf(PlayerInfo(creator.id, creator.user.name, false), PlayerInfo("emptyPlayerId", "-", false), PlayerInfo("emptyPlayerId", "-", false)),
            PlayerInfo(creator.id, creator.user.name, false), GameName.GameX01, "0,0,0")
        val redisKey = TestServer.server.functions["createLobbyGame"]!!(JsonObject().apply {
            addProperty("roomId", room.messageCode); addProperty("userId", creator.id); addProperty("redisValue", "${room.gameInfoString}##0,0,0|0")
            addProperty("zlUID", "otherDevice"); addProperty("appVersion", "4227"); addProperty("alreadyStarted", "0")
        }, null).asString
        try {
            val activity = startOnline(me)
            activity.open(R.id.action_global_lobby)
            runUntil { activity.current.requireView().withText("join").isNotEmpty() }
            activity.current.requireView().tap("join")
            runUntil { activity.getCurrentDestinationId() == R.id.joinLobbyGame_destination }

            TestServer.server.functions["leaveLobbyGame"]!!(JsonObject().apply { addProperty("redisKey", redisKey); addProperty("userId", me.id) }, null)
            runUntil(30_000) { activity.getCurrentDestinationId() != R.id.joinLobbyGame_destination }
            assertEquals(R.string.youHaveBeenKicked, AppVars.toastInfoFlag.value?.stringId)
        } finally {
            // the room still has open seats: other tests must not see it
            TestServer.server.functions["deleteLobbyGames"]!!(JsonObject().apply { addProperty("userId", creator.id) }, null)
        }
    }
}

/** The app's user [me], his friend whose device ([peer]) is online, and the app started as [me]. */
internal data class WithFriend(val me: TestUser, val friend: TestUser, val peer: OnlinePeer, val activity: com.obvodor.dartsmind.MainActivity)
internal fun withOnlineFriend(friendPrefix: String): WithFriend {
    val me = newUser("me")
    val friend = newUser(friendPrefix)
    befriend(me, friend)
    val peer = OnlinePeer(friend).open()
    return WithFriend(me, friend, peer, startOnline(me))
}

/** Opens [friend]'s profile page (once the app knows him as a friend) and its menu. */
internal fun com.obvodor.dartsmind.MainActivity.openProfileMenu(friend: TestUser) {
    runUntil { AppVars.friendIds.contains(friend.id) }
    open(R.id.action_global_userProfile, android.os.Bundle().apply {
        putString("playerId", friend.id); putString("playerName", friend.name); putBoolean("isPro", false)
    })
    settle()
    (current.requireView().all<com.obvodor.dartsmind.zlSupport.ZLBarButton>().last().parent as android.view.View).performClick()
    settle()
}
