package com.obvodor.dartsmind.dartsVision

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.ImageFormat
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.SystemClock
import android.util.Size
import android.view.MotionEvent
import android.view.View
import androidx.camera.core.CameraSelector
import androidx.camera.lifecycle.ProcessCameraProvider
import cn.leancloud.LCUser
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.TestServer
import com.obvodor.dartsmind.agoraVideo.AgoraSelfVideoView
import com.obvodor.dartsmind.agoraVideo.SelfVideoConnectionView
import com.obvodor.dartsmind.agoraVideo.agoraManager
import com.obvodor.dartsmind.appSupport.MyApp
import com.obvodor.dartsmind.await
import com.obvodor.dartsmind.dartsVision.Board.box
import com.obvodor.dartsmind.dartsVision.Board.tip
import com.obvodor.dartsmind.gameLogic.logicHelper.GameSettings
import com.obvodor.dartsmind.gameLogic.logicHelper.Shoot
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlag
import com.obvodor.dartsmind.gamePage.DartGroup
import com.obvodor.dartsmind.gamePage.GameFragment
import com.obvodor.dartsmind.idle
import com.obvodor.dartsmind.idleUntil
import com.obvodor.dartsmind.onlineGame.DartIMCat
import com.obvodor.dartsmind.onlineGame.OnlinePeer
import com.obvodor.dartsmind.onlineGame.newUser
import com.obvodor.dartsmind.onlineGame.onlineGameManager
import com.obvodor.dartsmind.onlineGame.startOnline
import com.obvodor.dartsmind.startApp
import com.obvodor.dartsmind.virtualBoard.ZoneButton
import com.obvodor.dartsmind.withText
import com.obvodor.dartsmind.zlSupport.ZLButton
import io.agora.rtc2.ChannelMediaOptions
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowApplicationPackageManager
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.StreamConfigurationMapBuilder
import java.util.UUID
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

/**
 * The controls around the camera: the self tile and status pill of the video call, Darts Vision's setup hints,
 * confirm / edit / next / prev on the game page, and the silent DV speed check at start. The phone has a back and a
 * front camera (Robolectric's camera service), so CameraX binds and the pages stay open.
 */
@RunWith(RobolectricTestRunner::class)
class VisionControlsTest {
    @Before
    fun server() {
        TestServer.server
    }

    private val startScore = GameSettings.X01Setting.customDefinedNumber

    /** Leaves nothing behind for the next test: the channel, the camera, CameraX's cameras, seen darts, the X01 setting. */
    @After
    fun close() {
        // an engine the service dropped has no channel left to leave: it joins one to leave it
        if (agoraManager.selfConnection == Constants.CONNECTION_STATE_FAILED) agoraManager.rtcEngine?.joinChannel("token", "end", 999, ChannelMediaOptions())
        agoraManager.leaveChannel()
        closeApp()
        zlVideoCapture.stopCapture()
        // darts of this board are not remembered as still sticking in the next test's board
        dvMind.clearDetectData(); dvMind.clearRecallShoots()
        GameSettings.X01Setting.customDefinedNumber = startScore
        val manager = RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE) as CameraManager
        manager.cameraIdList.forEach { shadowOf(manager).removeCamera(it) }
        cameraManager.checkCamera()
        val shutdown = ProcessCameraProvider.getInstance(RuntimeEnvironment.getApplication()).get().shutdownAsync()
        idleUntil { shutdown.isDone }
    }

    /** The phone's back ("0") and front ("1") cameras as the camera service lists them; MyApp checks them at start. */
    private fun addCameras() {
        val manager = RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE) as CameraManager
        if (manager.cameraIdList.isEmpty()) for ((id, facing) in listOf("0" to CameraCharacteristics.LENS_FACING_BACK, "1" to CameraCharacteristics.LENS_FACING_FRONT)) {
            val c = ShadowCameraCharacteristics.newCameraCharacteristics()
            shadowOf(c).apply {
                set(CameraCharacteristics.LENS_FACING, facing)
                set(CameraCharacteristics.SENSOR_ORIENTATION, 90)
                set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED)
                set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES, intArrayOf(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE))
                set(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS, floatArrayOf(4.2f))
                set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, android.graphics.Rect(0, 0, 4032, 3024))
                set(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM, 8f)
                set(CameraCharacteristics.CONTROL_ZOOM_RATIO_RANGE, android.util.Range(1f, 8f))
                set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder().apply {
                    for (size in listOf(Size(1024, 768), Size(1280, 720), Size(640, 480))) for (f in listOf(ImageFormat.YUV_420_888, ImageFormat.PRIVATE, 0x21)) addOutputSize(f, size)
                }.build())
            }
            shadowOf(manager).addCamera(id, c)
        }
        shadowOf(RuntimeEnvironment.getApplication().packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true)
        cameraManager.checkCamera()
    }

    // ---- video call ----

    private lateinit var peer: OnlinePeer
    private lateinit var code: String

    /** An online X01 game with a peer who pays for the video; the app joins the channel and its camera runs in the self tile. */
    private fun videoCall(): Pair<GameFragment, AgoraSelfVideoView> {
        addCameras()
        val me = newUser("me", mapOf("coins" to 3))
        peer = OnlinePeer(newUser("peer")).open()
        val activity = startOnline(me)
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        agoraManager.initAgora()
        val game = activity.acceptGameOf(peer, me)
        code = onlineGameManager.data.activeMessageCode!!
        peer.sendDart(DartIMCat.PayToActivateVideo, peer.user.name, code, listOf(me.id), "onlineGame")
        idleUntil { agoraManager.isSelfInChannel() }
        laterUntil { zlVideoCapture.isVideoOn }
        later(1300)
        return game to game.requireView().find(AgoraSelfVideoView::class.java).single()
    }

    /** The tile's buttons: the microphone (first) and the camera switch (second). */
    private fun AgoraSelfVideoView.buttons() = find(ZLButton::class.java)

    @Test
    fun selfTileSwitchCameraTurnsToTheFrontLens() {
        val (_, tile) = videoCall()
        assertTrue(!zlVideoCapture.isUsingFrontCam)
        val (audio, switch) = tile.buttons()
        assertTrue(switch.isEnabled && switch.visibility == View.VISIBLE)
        switch.performClick()
        idle()
        assertTrue(!audio.isEnabled && !switch.isEnabled)
        laterUntil { zlVideoCapture.isVideoOn }
        assertTrue(zlVideoCapture.isUsingFrontCam)
        assertEquals(CameraSelector.LENS_FACING_FRONT, zlVideoCapture.camera!!.cameraInfo.lensFacing)
        later(1300)
        assertTrue(audio.isEnabled && switch.isEnabled)
    }

    @Test
    fun selfTileZoomDialSetsTheCameraZoom() {
        val (_, tile) = videoCall()
        val dial = tile.find(ZoomInOutView::class.java).single()
        assertEquals(View.VISIBLE, dial.visibility)
        val w = dial.width.toFloat(); val h = dial.height.toFloat(); val r = kotlin.math.hypot(w / 2, h / 2)
        val t0 = SystemClock.uptimeMillis()
        fun touch(action: Int, deg: Double) = dial.dispatchTouchEvent(
            MotionEvent.obtain(t0, SystemClock.uptimeMillis(), action, w + r * cos(deg * PI / 180).toFloat(), h + r * sin(deg * PI / 180).toFloat(), 0))
        // a finger turns the dial clockwise around its corner by 15 degrees
        touch(MotionEvent.ACTION_DOWN, 225.0)
        for (step in 0..20) { touch(MotionEvent.ACTION_MOVE, 225.0 + minOf(step, 15)); idle() }
        touch(MotionEvent.ACTION_UP, 240.0)
        idle()
        // 60 degrees span 1x..3x: a quarter turn of 15 degrees is 1.5x, on the camera, on the dial and in the settings
        assertEquals(1.5f, cameraManager.currentZoomFactor)
        assertEquals(1.5f, zlVideoCapture.camera!!.cameraInfo.zoomState.value!!.zoomRatio)
        assertEquals(2, dial.withText("1.5x").size)
        assertEquals(1.5f, MyApp.sharedPref.getFloat("currentZoomFactor", 0f))
    }

    @Test
    fun selfTileAudioButtonUnmutesTheMicrophone() {
        val (game, tile) = videoCall()
        val heard = mutableListOf<Int>()
        val peerEngine = RtcEngine.create(RtcEngineConfig().apply {
            mContext = game.requireContext(); mAppId = "peer"
            mEventHandler = object : IRtcEngineEventHandler() {
                override fun onRemoteAudioStateChanged(uid: Int, state: Int, reason: Int, elapsed: Int) { heard.add(state) }
            }
        })
        peerEngine.joinChannel("token", code, agoraManager.possibleUids(peer.id).single(), ChannelMediaOptions())
        idle()
        val audio = tile.buttons().first()
        assertTrue(!audio.isSelected)
        audio.performClick()
        idle()
        assertTrue(agoraManager.isSelfAudioOn() && audio.isSelected)
        assertEquals(listOf(Constants.REMOTE_AUDIO_STATE_DECODING), heard)
        peerEngine.leaveChannel()
    }

    @Test
    fun statusPillTurnsRedWhenAnotherDeviceTakesTheUid() {
        val (game, _) = videoCall()
        val pill = game.requireView().find(SelfVideoConnectionView::class.java).single()
        assertEquals(0f, pill.alpha)
        // the same account joins the channel from another phone: the service drops this one
        val other = RtcEngine.create(RtcEngineConfig().apply { mContext = game.requireContext(); mAppId = "other"; mEventHandler = object : IRtcEngineEventHandler() {} })
        other.joinChannel("token", code, agoraManager.possibleUids(LCUser.currentUser()!!.objectId).single(), ChannelMediaOptions())
        idle()
        assertEquals(Constants.CONNECTION_STATE_FAILED, agoraManager.selfConnection)
        assertEquals(1f, pill.alpha)
        assertEquals(1, pill.withText(game.getString(R.string.cannotConnectToVideoServer)).size)
        other.leaveChannel()
    }

    // ---- Darts Vision on the game page ----

    /** The 8 calibration points of a board centred in a 1000x1000 frame, radius 400 (squeezed vertically by [sy]). */
    private fun calibration(sy: Double = 1.0, r: Double = 400.0) = listOf(PI / 4, 1.0995574287564276).let { (a, b) ->
        listOf(sin(a) to -cos(a), sin(b) to -cos(b), sin(b) to cos(b), sin(a) to cos(a), -sin(a) to cos(a), -sin(b) to cos(b), -sin(b) to -cos(b), -sin(a) to -cos(a))
    }.mapIndexed { i, (x, y) -> box(500 + x * r, 500 + y * r * sy, "p${i + 1}") }

    private fun frame(video: DartsVisionVideo, vararg extra: BBox, sy: Double = 1.0, r: Double = 400.0) {
        video.processDetection("0", calibration(sy, r) + extra, 1000, 1000, 120)
        Thread.sleep(60)
        idle()
    }

    /** A dart thrown and seen until DVMind confirms it (1.5 s of wall clock). */
    private fun throwDart(video: DartsVisionVideo, vararg darts: BBox) {
        repeat(8) { frame(video, *darts) }
        Thread.sleep(1700)
        repeat(4) { frame(video, *darts) }
    }

    private fun openDartsVision(startScore: Int = 901): Pair<GameFragment, DartsVisionVideo> {
        addCameras()
        GameSettings.X01Setting.customDefinedNumber = startScore
        val game = openDvTrial()
        laterUntil { zlVideoCapture.isVideoOn }
        later(1000)
        val video = game.requireView().find(DartsVisionVideo::class.java).single()
        // a camera frame (rotated to portrait as the capture hands it on) sizes the overlays to the video
        video.processVideoBuffer(Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888))
        later(500)
        return game to video
    }

    @Test
    fun setupHintsFollowTheBoardsShape() {
        val (game, video) = openDartsVision()
        fun shown(text: Int) = video.withText(game.getString(text)).single().isShown
        // seen square-on the board is a perfect circle: the tips would hide behind the shafts
        repeat(12) { frame(video) }
        later(500)
        assertTrue(shown(R.string.cameraTooStraight))
        // seen from below it is an ellipse filling the video: ready
        repeat(12) { frame(video, sy = 0.9, r = 480.0) }
        later(500)
        assertTrue(shown(R.string.readyToDarts) && !shown(R.string.cameraTooStraight))
        // the same board far away
        repeat(12) { frame(video, sy = 0.9, r = 200.0) }
        later(500)
        assertTrue(shown(R.string.moveCameraCloser))
    }

    @Test
    fun confirmDialogCompletesTheLegWithTheDetectedDart() {
        val (game, video) = openDartsVision(startScore = 50)
        repeat(6) { frame(video) }
        throwDart(video, tip(0.02, 0.0))
        later(500)
        // the inner bull checks out 50: the app asks to confirm the detected darts before the leg ends
        assertEquals(listOf(Shoot(2, 25)), game.roundShoots())
        assertEquals(0, game.logic.playerBooks[0].score)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing && UIFlag.LegWillCompleteDialog in game.logic.uiFlagInfoSet.map { it.flag })
        dialog.window!!.decorView.withText(game.getString(R.string.confirm)).single().performClick()
        later(1000)
        assertTrue(!dialog.isShowing)
        assertTrue(UIFlag.LegCompletedPage in game.logic.uiFlagInfoSet.map { it.flag })
    }

    @Test
    fun editDetectedDartChangesTheScore() {
        val (game, video) = openDartsVision()
        val before = game.logic.playerBooks[0].score
        repeat(6) { frame(video) }
        throwDart(video, tip(0.6, 3 * PI / 2))
        assertEquals(listOf(Shoot(3, 20)), game.roundShoots())
        val page = game.requireView().find(DartsVisionPage::class.java).single()
        page.find(DartGroup::class.java).single().dartViews[0].performClick()
        later(1000)
        val edit = game.requireView().find(EditDartResultPage::class.java).single()
        edit.find(ZoneButton::class.java).single { it.multiple == 1 && it.zoneNumber == 19 }.performClick()
        later(500)
        edit.find(eightbitlab.com.blurview.BlurView::class.java).first().performClick()
        later(1000)
        assertEquals(listOf(Shoot(1, 19)), game.roundShoots())
        assertEquals(before - 19, game.logic.playerBooks[0].score)
    }

    @Test
    fun nextAndPrevButtonsMoveBetweenPlayers() {
        val (game, _) = openDartsVision()
        val first = game.logic.currentPlayer.playerId
        val section = game.requireView().find(VisionButtonSection::class.java).single()
        assertEquals(View.VISIBLE, section.visibility)
        section.withText(game.getString(R.string.nextShortForm) + " " + game.getString(R.string.player)).single().performClick()
        later(1000)
        assertEquals("localPlayer_2", game.logic.currentPlayer.playerId)
        // the first tap also explains how to switch players while the camera scores
        assertEquals(1, ShadowDialog.getLatestDialog().window!!.decorView.withText(game.getString(R.string.switchPlayerInDartsVisionTip)).size)
        section.withText(game.getString(R.string.previousShortForm) + " " + game.getString(R.string.player)).single().performClick()
        later(1000)
        assertEquals(first, game.logic.currentPlayer.playerId)
    }

    // ---- DV speed check at start ----

    @Test
    @LazyApplication(LazyApplication.LazyLoad.ON)
    fun speedCheckAtStartRecordsThatInferenceCannotRun() {
        // the phone has a camera before the app starts (MyApp decides on the check in its first onStart)
        ShadowApplicationPackageManager().setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true)
        org.robolectric.Robolectric.setupContentProvider(androidx.startup.InitializationProvider::class.java, "com.obvodor.dartsmind.androidx-startup")
        // a device never checked, its user logged in when the app comes to the front
        MyApp.sharedPref.edit().remove("checkInferenceAvgTime_t201").remove("bestDetectorDevice_t201").remove("checkInferenceAvgTime_isPassBefore").commit()
        val name = "sc" + UUID.randomUUID().toString().take(6)
        LCUser().apply { username = name; password = "pw123456"; email = "$name@example.com" }.signUpInBackground().await()
        val user = LCUser.logIn(name, "pw123456").await()
        startApp()
        // a second after start both detectors (GPU, CPU) fail to load the model: each counts as 100000 ms
        laterUntil { MyApp.sharedPref.getInt("checkInferenceAvgTime_t201", -1) != -1 }
        assertEquals(100000, MyApp.sharedPref.getInt("checkInferenceAvgTime_t201", -1))
        assertEquals("CPU", MyApp.sharedPref.getString("bestDetectorDevice_t201", null))
        assertTrue(!MyApp.sharedPref.getBoolean("checkInferenceAvgTime_isPassBefore", false))
        laterUntil { TestServer.server.get("_User", user.objectId)!!.has("dvTestSpeed") }
        assertEquals(100000, TestServer.server.get("_User", user.objectId)!!["dvTestSpeed"].asInt)
    }
}
