package com.obvodor.dartsmind.dartsVision

import android.Manifest
import android.view.View
import cn.leancloud.LCObject
import cn.leancloud.LCQuery
import cn.leancloud.LCUser
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.TestServer
import com.obvodor.dartsmind.appSupport.MyApp
import com.obvodor.dartsmind.await
import com.obvodor.dartsmind.gameLogic.logicHelper.Shoot
import com.obvodor.dartsmind.gamePage.DVButton
import com.obvodor.dartsmind.gamePage.GameFragment
import com.obvodor.dartsmind.idle
import com.obvodor.dartsmind.startApp
import com.obvodor.dartsmind.withText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.UUID
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

/** Detections of a board seen square-on: centre (500, 500), double ring's outer edge at radius 400, in a 1000x1000 frame. */
object Board {
    const val W = 1000
    private val s45 = sin(PI / 4); private val c45 = cos(PI / 4)
    private val s63 = sin(1.0995574287564276); private val c63 = cos(1.0995574287564276)
    /** the 8 calibration points on the double ring, as the model labels them p1..p8 */
    val calibration = listOf(s45 to -c45, s63 to -c63, s63 to c63, s45 to c45, -s45 to c45, -s63 to c63, -s63 to -c63, -s45 to -c45)
        .mapIndexed { i, (x, y) -> box(500 + x * 400, 500 + y * 400, "p${i + 1}") }

    fun box(x: Double, y: Double, cls: String, cnf: Float = 0.95f): BBox {
        val cx = (x / W).toFloat(); val cy = (y / W).toFloat(); val half = 0.01f
        return BBox(cx - half, cy - half, cx + half, cy + half, cx, cy, 2 * half, 2 * half, cnf, cls)
    }

    /** a dart tip at [r] (1 = outer edge of the double ring) and [angle] (radians clockwise from 3 o'clock, y down) */
    fun tip(r: Double, angle: Double) = box(500 + cos(angle) * r * 400, 500 + sin(angle) * r * 400, "tip", 0.9f)
}

@RunWith(RobolectricTestRunner::class)
class VisionTest {
    @Before
    fun server() {
        TestServer.server
    }

    /** The game page of this test is closed before the next test starts its app (they share the app's statics). */
    @org.junit.After
    fun closeGame() {
        closeApp()
    }

    /**
     * The DV page of a local game, opened with the DV button (free trial) on a device whose compatibility check passed
     * before (a stored measurement; no model runs here). CameraX finds no camera under Robolectric: the app tears the
     * page down on the main looper's next turn, so the caller feeds its detections before letting the looper run.
     */
    private fun openDartsVision(): Pair<GameFragment, DartsVisionVideo> {
        val game = openDvTrial()
        val video = game.requireView().find(DartsVisionVideo::class.java).single()
        return game to video
    }

    private fun frame(video: DartsVisionVideo, vararg extra: BBox, calibration: List<BBox> = Board.calibration) {
        video.processDetection("0", calibration + extra, Board.W, Board.W, 120)
        Thread.sleep(60)
    }


    /** 8 calibration boxes over several frames, then three darts thrown one by one: T20, inner bull, single 1 are scored into the game. */
    @Test
    fun detectionsOfABoardScoreDartsIntoTheGame() {
        val (game, video) = openDartsVision()
        val before = game.logic.playerBooks[0].score
        repeat(6) { frame(video) }
        val t20 = Board.tip(0.6, 3 * PI / 2)
        val bull = Board.tip(0.02, 0.0)
        val s1 = Board.tip(0.4, 8 * PI / 5)
        val thrown = mutableListOf<BBox>()
        for (dart in listOf(t20, bull, s1)) {
            thrown.add(dart)
            repeat(8) { frame(video, *thrown.toTypedArray()) }
            Thread.sleep(1700)
            repeat(4) { frame(video, *thrown.toTypedArray()) }
        }
        val shoots = game.roundShoots()
        assertEquals(setOf(Shoot(3, 20), Shoot(2, 25), Shoot(1, 1)), shoots.toSet())
        assertEquals(before - 60 - 50 - 1, game.logic.playerBooks[0].score)
    }

    /** The DV button's page on a phone without a camera: binding fails, so the capture stops and the error is saved for the user. */
    @Test
    fun dvPageWithoutACameraStopsCaptureAndSavesTheError() {
        val (_, video) = openDartsVision()
        assertTrue(video.isAttachedToWindow)
        later(500)
        assertEquals(ZLVideoCaptureStatus.Stopped, zlVideoCapture.status)
        val errors = LCQuery<LCObject>("DVError").whereEqualTo("userId", LCUser.currentUser().objectId).findInBackground().await()
        assertTrue(errors.isNotEmpty() && errors.all { it.getString("errorTag").startsWith("cannot start camera") })
    }

    /** With only two calibration points the board cannot be mapped: the page says no dartboard is seen and no dart is scored. */
    @Test
    fun tooFewCalibrationPointsScoreNothing() {
        val (game, video) = openDartsVision()
        val two = Board.calibration.take(2)
        repeat(12) { frame(video, Board.tip(0.6, 3 * PI / 2), calibration = two) }
        Thread.sleep(1700)
        repeat(12) { frame(video, Board.tip(0.6, 3 * PI / 2), calibration = two) }
        assertTrue(game.roundShoots().isEmpty())
        assertEquals(1, video.withText(game.getString(R.string.noDartboard)).size)
    }
}

/** The darts of the current round, its empty places (Shoot(0, 0)) left out. */
internal fun GameFragment.roundShoots(): List<Shoot> = logic.currentPlayer.shootRecords[logic.roundFlag - 1].filter { it != Shoot(0, 0) }

/**
 * A local game's DV page, opened with the DV button (free trial) by a new user logged in after start, on a device whose
 * compatibility check passed before (a stored measurement; no model runs here).
 */
internal fun openDvTrial(): GameFragment {
    val activity = startApp()
    val name = "dv" + UUID.randomUUID().toString().take(6)
    LCUser().apply { username = name; password = "pw123456"; email = "$name@example.com" }.signUpInBackground().await()
    LCUser.logIn(name, "pw123456").await()
    shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
    MyApp.sharedPref.edit().putInt("checkInferenceAvgTime_t201", 200).putString("bestDetectorDevice_t201", "CPU").commit()
    val game = activity.openLocalGame()
    game.requireView().find(DVButton::class.java).single().performClick()
    idle()
    val trial = ShadowDialog.getLatestDialog().window!!.decorView.withText(activity.getString(R.string.freeTrial) + " (5)").single()
    (if (trial.hasOnClickListeners()) trial else trial.parent as View).performClick()
    return game
}
