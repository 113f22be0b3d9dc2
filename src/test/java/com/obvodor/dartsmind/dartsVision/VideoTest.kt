package com.obvodor.dartsmind.dartsVision

import android.Manifest
import android.content.pm.PackageManager
import cn.leancloud.LCUser
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.TestServer
import com.obvodor.dartsmind.agoraVideo.AgoraRemoteVideoView
import com.obvodor.dartsmind.agoraVideo.AgoraSelfVideoView
import com.obvodor.dartsmind.agoraVideo.SelfVideoConnectionView
import com.obvodor.dartsmind.agoraVideo.agoraManager
import com.obvodor.dartsmind.appSupport.MyApp
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.PlayerInfo
import com.obvodor.dartsmind.gamePage.GameFragment
import com.obvodor.dartsmind.idle
import com.obvodor.dartsmind.idleUntil
import com.obvodor.dartsmind.withText
import com.obvodor.dartsmind.onlineGame.DartIMCat
import com.obvodor.dartsmind.onlineGame.InvitationPayload
import com.obvodor.dartsmind.onlineGame.OnlinePeer
import com.obvodor.dartsmind.onlineGame.newUser
import com.obvodor.dartsmind.onlineGame.onlineGameManager
import com.obvodor.dartsmind.onlineGame.startOnline
import com.obvodor.dartsmind.onlineGame.withTextButton
import io.agora.rtc2.Constants
import io.agora.rtc2.IRtcEngineEventHandler
import io.agora.rtc2.RtcEngine
import io.agora.rtc2.RtcEngineConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VideoTest {
    @Before
    fun server() {
        TestServer.server
    }

    @After
    fun closeGame() {
        agoraManager.leaveChannel()
        closeApp()
    }

    private lateinit var me: com.obvodor.dartsmind.onlineGame.TestUser
    private lateinit var peer: OnlinePeer
    private lateinit var activity: com.obvodor.dartsmind.MainActivity
    private lateinit var game: GameFragment
    private lateinit var code: String

    /** An online X01 game with a peer, accepted from the invitation card, on a device with a camera. */
    private fun startOnlineGame() {
        me = newUser("me", mapOf("coins" to 3))
        peer = OnlinePeer(newUser("peer")).open()
        activity = startOnline(me)
        // A device with a camera that the user allowed; the engine is created as MyApp does where the signature check passes.
        shadowOf(activity.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true)
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        agoraManager.initAgora()
        assertTrue(onlineGameManager.isDeviceSupportVideoGame)

        game = activity.acceptGameOf(peer, me)
        code = onlineGameManager.data.activeMessageCode!!

    }

    /**
     * An online X01 game with a peer who pays for the video: the app joins the game's channel on the Agora stand-in
     * (token from the stand-in server), shows its own tile and the status pill, sees the peer's engine join, mutes and
     * unmutes its microphone, and leaves the channel when the peer runs out of coins.
     */
    @Test
    fun paidVideoJoinsChannelAndShowsViews() {
        startOnlineGame()
        // The peer pays; the app records the activator and joins the channel named by the game's message code.
        peer.sendDart(DartIMCat.PayToActivateVideo, peer.user.name, code, listOf(me.id), "onlineGame")
        idleUntil { agoraManager.isSelfInChannel() }
        assertEquals(peer.id, onlineGameManager.data.videoActivator.current)
        assertEquals(Constants.CONNECTION_STATE_CONNECTED, agoraManager.selfConnection)
        val selfView = game.requireView().find(AgoraSelfVideoView::class.java).single()
        assertEquals(1, game.requireView().find(SelfVideoConnectionView::class.java).size)
        assertEquals(1, game.requireView().withText(activity.getString(R.string.videoServerConnected)).size)

        // The peer's phone joins the same channel with its uid (its position in the game).
        val peerEvents = mutableListOf<String>()
        val peerEngine = RtcEngine.create(RtcEngineConfig().apply {
            mContext = activity; mAppId = "peer"
            mEventHandler = object : IRtcEngineEventHandler() {
                override fun onUserJoined(uid: Int, elapsed: Int) { peerEvents.add("joined $uid") }
                override fun onRemoteAudioStateChanged(uid: Int, state: Int, reason: Int, elapsed: Int) { peerEvents.add("audio $uid $state") }
                override fun onUserOffline(uid: Int, reason: Int) { peerEvents.add("offline $uid") }
            }
        })
        val peerUid = agoraManager.possibleUids(peer.id).single()
        val myUid = agoraManager.possibleUids(me.id).single()
        peerEngine.joinChannel("token", code, peerUid, io.agora.rtc2.ChannelMediaOptions().apply { publishCustomVideoTrack = true })
        idle()
        assertEquals(true, agoraManager.remoteVideoStatusInfoDict[peerUid.toString()]?.inChannel)
        assertTrue("joined $myUid" in peerEvents)

        // Microphone: joined muted, toggled on (the peer hears it), then off again.
        assertTrue(!agoraManager.isSelfAudioOn())
        agoraManager.toggleAudio(); idle()
        assertTrue(agoraManager.isSelfAudioOn())
        assertTrue("audio $myUid ${Constants.REMOTE_AUDIO_STATE_DECODING}" in peerEvents)
        agoraManager.toggleAudio(); idle()
        assertTrue("audio $myUid ${Constants.REMOTE_AUDIO_STATE_STOPPED}" in peerEvents)

        // The peer has used up its coins: the video ends and the app leaves the channel.
        peer.sendDart(DartIMCat.UseUpCoins, peer.user.name, code, listOf(me.id), "onlineGame")
        idleUntil { !agoraManager.isSelfInChannel() }
        assertTrue("offline $myUid" in peerEvents)
        assertTrue(game.requireView().find(AgoraSelfVideoView::class.java).isEmpty())
        peerEngine.leaveChannel()
    }

    /** The app's user pays for the video: after two minutes of the leg the payer is recorded, and when the game ends one coin is deducted on the server. */
    @Test
    fun videoPayerPaysOneCoinWhenTheGameEnds() {
        startOnlineGame()
        peer.sendDart(DartIMCat.VideoPayerRecorded, "${me.id},${me.name}", code, listOf(me.id), "onlineGame")
        idleUntil { agoraManager.isSelfInChannel() }
        assertEquals(me.id, onlineGameManager.data.videoActivator.current)
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(125))
        assertEquals(me.id, MyApp.sharedPref.getString("needDeductCoinUserIdKey", null))

        peer.sendDart(DartIMCat.GameTerminated, peer.user.name, code, listOf(me.id), "onlineGame")
        idleUntil { MyApp.sharedPref.getString("needDeductCoinUserIdKey", null) == null }
        assertEquals(2, TestServer.server.get("_User", me.id)!!["coins"].asInt)
        assertTrue(!agoraManager.isSelfInChannel())
    }
}

/** [peer] invites [me] to an online X01 game; the app accepts it from the invitation card and the peer starts it. */
internal fun com.obvodor.dartsmind.MainActivity.acceptGameOf(peer: OnlinePeer, me: com.obvodor.dartsmind.onlineGame.TestUser): GameFragment {
    val invitation = InvitationPayload(
        listOf(PlayerInfo(peer.id, peer.user.name, false), PlayerInfo(me.id, me.name, false)),
        PlayerInfo(peer.id, peer.user.name, false), GameName.GameX01, "0,0"
    )
    peer.sendDart(DartIMCat.Invitation, invitation.gameInfoString, invitation.messageCode, listOf(me.id), "invitation")
    idleUntil { getCurrentDestinationId() == R.id.receiveInvitationCard_destination }
    current().requireView().withTextButton("accept").performClick()
    val accept = peer.await(DartIMCat.AcceptInvitation)
    peer.sendDart(DartIMCat.StartGame, invitation.gameInfoString, "${invitation.messageCode},${accept.text}", listOf(me.id), "onlineGame")
    idleUntil { getCurrentDestinationId() == R.id.game_destination }
    return current() as GameFragment
}
