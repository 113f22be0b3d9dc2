package com.obvodor.dartsmind.gamePage

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.obvodor.dartsmind.MainActivity
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.gameLogic.PlayerBookKiller
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.GameSettings
import com.obvodor.dartsmind.gameLogic.logicHelper.PlayerInfo
import com.obvodor.dartsmind.onlineGame.DartIMCat
import com.obvodor.dartsmind.onlineGame.InvitationPayload
import com.obvodor.dartsmind.onlineGame.OnlinePeer
import com.obvodor.dartsmind.onlineGame.current
import com.obvodor.dartsmind.onlineGame.newUser
import com.obvodor.dartsmind.onlineGame.runUntil
import com.obvodor.dartsmind.onlineGame.startOnline
import com.obvodor.dartsmind.onlineGame.tap
import com.obvodor.dartsmind.open
import com.obvodor.dartsmind.startApp
import com.obvodor.dartsmind.virtualBoard.VirtualBoard
import com.obvodor.dartsmind.virtualBoard.ZoneButton
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The game screen's jobs that LocalPlayTest leaves, driven through the screens: the pop menu's change order
 * and rules, the player order on SelectPlayer, the bust / zero / miss-all confirm dialogs, quitting from the
 * leg completed page, every other virtual board, the checkout guide and the in-game heatmap.
 * Each game page is drawn as a device draws it, so art the page cannot draw fails its test.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class GameScreenJobsTest {
    private lateinit var activity: MainActivity

    @After
    fun leave() {
        GameSettings.X01Setting.isInputEachDart = true
        com.obvodor.dartsmind.appSupport.MyApp.sharedPref_gameSettings.edit().clear().commit()
        activity.navHostFragment!!.navController.popBackStack(R.id.home_destination, false)
        pause()
    }

    private fun openGame(game: GameName, vararg ids: String): GameFragment {
        activity = startApp()
        return activity.openLocalGame(game, *ids).also { draw() }
    }

    /** Draws the activity's window, the game page in it, into a bitmap. */
    private fun draw() {
        val root = activity.window.decorView
        root.draw(Canvas(Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)))
    }

    private fun board(gf: GameFragment) = tree(gf.requireView()).filterIsInstance<VirtualBoard>().single()
    /** Taps the board's zone labelled [label] (and of [multiple] when the board shows one number thrice). */
    private fun hit(gf: GameFragment, label: String, multiple: Int? = null) =
        tap(tree(board(gf)).filterIsInstance<ZoneButton>().first { it.mainTextView?.text == label && (multiple == null || it.multiple == multiple) && it.isShown })
    private fun next(gf: GameFragment) = tap(board(gf).nextPlayerOrRoundButton!!)
    private fun scores(gf: GameFragment) = logic(gf).playerBooks.map { it.score }
    private fun two(game: GameName) = openGame(game, "localPlayer_1", "localPlayer_2")
    /** A 501 game for two in which player 1 has thrown a T20, its pop menu's [item] tapped. */
    private fun fromMenu(item: Int) = two(GameName.Game501).also { gf ->
        hit(gf, "20", 3)
        openMenu(gf)
        tap(text(gf.requireView(), activity.getString(item)))
    }
    /** A game of [game] for two in which player 1 hits the board's zones labelled [zones]. */
    private fun play(game: GameName, vararg zones: String) = two(game).also { gf -> zones.forEach { hit(gf, it) } }

    /** Presses an avatar, holds it past the long-press time, drags it by (dx, dy) and lets go, as a finger does. */
    private fun drag(v: View, dx: Float, dy: Float) {
        val t = SystemClock.uptimeMillis()
        val x = v.x + v.width / 2f
        val y = v.y + v.height / 2f
        fun send(action: Int, ex: Float, ey: Float) = MotionEvent.obtain(t, SystemClock.uptimeMillis(), action, ex, ey, 0).also { v.dispatchTouchEvent(it); it.recycle() }
        send(MotionEvent.ACTION_DOWN, x, y); pause(150)
        send(MotionEvent.ACTION_MOVE, x + dx, y + dy); pause(400)
        send(MotionEvent.ACTION_UP, x + dx, y + dy); pause(400)
    }

    @Test
    fun popMenuChangeOrderByDraggingAvatarsRestartsTheLegInTheNewOrder() {
        val gf = fromMenu(R.string.btn_changeOrder)
        val page = tree(gf.requireView()).filterIsInstance<ChangeOrderPage>().single()
        val avatars = tree(page).filterIsInstance<com.obvodor.dartsmind.views.DraggableAvatarView>().single().onScreenAvatars
        assertEquals(listOf("localPlayer_1", "localPlayer_2"), avatars.map { it.playerId })
        // player 1's avatar dragged onto player 2's place
        val (a, b) = avatars.toList()
        drag(a, b.x - a.x, b.y - a.y)
        assertEquals(listOf("localPlayer_2", "localPlayer_1"), avatars.map { it.playerId })
        tap(text(page, activity.getString(R.string.btn_doneAndRestartLeg)))
        assertTrue(tree(gf.requireView()).none { it is ChangeOrderPage })
        assertEquals(listOf("localPlayer_2", "localPlayer_1"), logic(gf).playerBooks.map { it.playerId })
        assertEquals(listOf(501, 501), scores(gf))
        assertEquals(0, logic(gf).dart.shootAmount)
    }

    @Test
    fun popMenuChangeOrderCancelKeepsTheLeg() {
        val gf = fromMenu(R.string.btn_changeOrder)
        tap(text(tree(gf.requireView()).filterIsInstance<ChangeOrderPage>().single(), activity.getString(R.string.btn_cancel)))
        assertTrue(tree(gf.requireView()).none { it is ChangeOrderPage })
        assertEquals(listOf("localPlayer_1", "localPlayer_2"), logic(gf).playerBooks.map { it.playerId })
        assertEquals(listOf(441, 501), scores(gf))
    }

    @Test
    fun popMenuRulesOpenOverTheGameAndBackReturnsToIt() {
        fromMenu(R.string.dartsRules)
        assertTrue(activity.current is com.obvodor.dartsmind.DartsRulesFragment)
        activity.onBackPressedDispatcher.onBackPressed(); pause()
        val back = activity.current as GameFragment
        assertEquals(listOf(441, 501), scores(back))
        assertEquals(1, logic(back).dart.shootAmount)
    }

    @Test
    fun selectPlayerOrderByDraggingAvatarsIsTheGameOrder() {
        activity = startApp()
        val sp = activity.open(R.id.selectPlayer_destination, Bundle().apply { putSerializable("gameName", GameName.Game501) }) as com.obvodor.dartsmind.SelectPlayerFragment
        pause()
        sp.viewModel.playerIds.toList().forEach { id -> tap(tree(sp.playerSelectorView).first { it.tag == id }) }
        listOf("localPlayer_1", "localPlayer_2").forEach { id -> tap(tree(sp.playerSelectorView).first { it.tag == id }) }
        val (a, b) = sp.draggableView.onScreenAvatars.toList()
        drag(a, b.x - a.x, b.y - a.y)
        assertEquals(listOf("localPlayer_2", "localPlayer_1"), sp.viewModel.playerIds)
        tap(sp.actionButton)
        val gf = activity.current as GameFragment
        assertEquals(listOf("localPlayer_2", "localPlayer_1"), logic(gf).playerBooks.map { it.playerId })
    }

    @Test
    fun padScoreThatCannotCheckOutAsksBeforeTheBust() {
        GameSettings.X01Setting.isInputEachDart = false
        val gf = two(GameName.Game301)
        val pad = tree(gf.requireView()).filterIsInstance<com.obvodor.dartsmind.virtualBoard.VirtualBoardInputWholeRound>().single()
        fun round(n: Int) {
            n.toString().forEach { tap(text(pad, it.toString())) }
            tap(tree(pad).filterIsInstance<com.obvodor.dartsmind.virtualBoard.SubmitScoreButton>().single())
            pause(3000)
        }
        round(142); round(0)
        assertEquals(listOf(159, 301), scores(gf))
        // 159 is left, and no three darts check it out: the pad asks before it takes 159 as a bust
        round(159)
        assertTrue(dialogTexts().any { it.startsWith(activity.getString(R.string.canNotCheckoutWithThisScore, "159", "")) })
        tapDialog(activity.getString(R.string.btn_confirmInput))
        pause(3000)
        assertEquals(listOf(159, 301), scores(gf))
        assertEquals(2, logic(gf).playerFlag)
    }

    @Test
    fun legCompletedPageQuitsTheGame() {
        val gf = two(GameName.Game301)
        repeat(3) { hit(gf, "20", 3) }; next(gf); next(gf)
        hit(gf, "20", 3); hit(gf, "11", 3); hit(gf, "14", 2)
        tapDialog(activity.getString(R.string.btn_ok))
        val page = tree(gf.requireView()).filterIsInstance<LegCompletedPage>().single()
        tap(text(page, activity.getString(R.string.btn_quitGame)))
        tapDialog(activity.getString(R.string.btn_quitGame))
        assertTrue(activity.current !is GameFragment)
    }

    /** On a cricket-type board T20 closes the 20, the second T20 scores 60, then player 2 is up. */
    private fun twoTreble20s(game: GameName) {
        val gf = two(game)
        hit(gf, "20", 3); hit(gf, "20", 3)
        next(gf)
        assertEquals(listOf(60, 0), scores(gf))
        assertEquals(2, logic(gf).playerFlag)
    }

    @Test
    fun cricketBoard() = twoTreble20s(GameName.StandardCricket)

    @Test
    fun tacticBoard() = twoTreble20s(GameName.Tactic)

    @Test
    fun jdcBoard() {
        assertEquals(listOf(50, 0), scores(play(GameName.JDC, "T-10", "D-10")))
    }

    @Test
    fun targetZoneBoardShanghai() {
        val gf = play(GameName.Shanghai, "T-1", "D-1", "MISS")
        next(gf)
        assertEquals(listOf(5, 0), scores(gf))
        assertEquals(2, logic(gf).playerFlag)
    }

    @Test
    fun killerBoard() {
        val gf = two(GameName.Killer)
        val (n1, n2) = logic(gf).playerBooks.map { (it as PlayerBookKiller).selectedNumber }
        // player 1 hits his own double and becomes a killer, then takes a life of player 2
        hit(gf, "D-$n1"); hit(gf, "D-$n2")
        assertEquals(listOf(3, 2), scores(gf))
    }

    @Test
    fun anyDoubleTrebleBoardHalfIt() {
        val gf = two(GameName.HalfIt)
        // rounds 15 and 16: player 1 scores, player 2 throws nothing and is halved
        hit(gf, "S-15"); hit(gf, "MISS"); hit(gf, "MISS"); next(gf); next(gf)
        hit(gf, "S-16"); hit(gf, "MISS"); hit(gf, "MISS"); next(gf); next(gf)
        assertEquals(listOf(71, 10), scores(gf))
        // round 3 takes any double, from the board's double section
        hit(gf, "D-20"); hit(gf, "D-BULL")
        assertEquals(listOf(161, 10), scores(gf))
    }

    @Test
    fun oneTargetZoneBoardBobs27() {
        val gf = play(GameName.Bobs27, "D-1", "MISS", "MISS")
        next(gf)
        assertEquals(listOf(29, 27), scores(gf))
    }

    @Test
    fun nineDartsBoardAndItsCheckoutGuide() {
        // the guide is for Pro accounts: a paid user on the stand-in server, logged in after start
        activity = startAsProUser("guide")
        val gf = activity.openLocalGame(GameName.NineDartsDoubleOut, "localPlayer_1", "localPlayer_2")
        draw()
        // turned on from the pop menu
        openMenu(gf)
        val title = tree(gf.requireView()).first { it is TextView && it.text.toString().equals(activity.getString(R.string.showCheckoutGuide), true) }
        tap(tree(title.parent as View).filterIsInstance<com.obvodor.dartsmind.zlSupport.ZLSegmentedControl>().single().items[1])
        assertEquals(true, GameSettings.getIsShowCheckoutGuide(GameName.NineDartsDoubleOut))
        // 121: the way out is T-18 T-17 D-8; after the first dart the big guide shows the other two
        fun dartSection() = tree(gf.requireView()).filter { it is TextView && it.isShown && it.parent is com.obvodor.dartsmind.zlSupport.ZLNestTextView }.map { (it as TextView).text.toString() }.filter { it.isNotBlank() }
        assertEquals(listOf("T-18", "T-17", "D-8"), dartSection())
        hit(gf, "18", 3)
        assertEquals(listOf(67, 121), scores(gf))
        val guide = tree(gf.requireView()).filterIsInstance<BigCheckoutGuideView>().single()
        assertEquals("T-18", dartSection()[0])
        assertEquals(listOf("T-17", "D-8"), tree(guide).filterIsInstance<TextView>().map { it.text.toString() }.filter { it.contains("-") })
    }

    @Test
    fun inGameHeatmapOfEachPlayer() {
        val gf = two(GameName.Game501)
        hit(gf, "20", 3); next(gf)
        openMenu(gf)
        tap(text(gf.requireView(), activity.getString(R.string.statsAndHeatmap)))
        val page = tree(gf.requireView()).filterIsInstance<InGameStatsPage>().single()
        val heatmap = tree(page).filterIsInstance<AllPlayerHeatmapView>().single()
        assertFalse(heatmap.isShown)
        tap(text(page, "LEG " + activity.getString(R.string.heatmap)))
        assertTrue(heatmap.isShown)
        // darts entered by hand carry no board position: the map asks for auto-scored darts
        val reminder = activity.getString(R.string.heatmapReminder, 9)
        assertTrue(tree(heatmap).any { it is TextView && it.text == reminder && it.isShown })
        assertEquals(1, heatmap.seg!!.currentIndex)
        tap(heatmap.seg!!.items[0])
        assertEquals(0, heatmap.seg!!.currentIndex)
    }

    /** An X01 game on the internet against [peer], the app's user throwing first, started as an accepted invitation is. */
    private fun internetGame(eachDart: Boolean): GameFragment {
        val me = newUser("me")
        val peer = OnlinePeer(newUser("peer")).open()
        activity = startOnline(me)
        GameSettings.X01Setting.isInputEachDart = eachDart
        val invitation = InvitationPayload(listOf(PlayerInfo(me.id, me.name, false), PlayerInfo(peer.id, peer.user.name, false)),
            PlayerInfo(peer.id, peer.user.name, false), GameName.GameX01, "0,0")
        GameSettings.X01Setting.isInputEachDart = true
        peer.sendDart(DartIMCat.Invitation, invitation.gameInfoString, invitation.messageCode, listOf(me.id), "invitation")
        runUntil { activity.getCurrentDestinationId() == R.id.receiveInvitationCard_destination }
        activity.current.requireView().tap("accept")
        val accept = peer.await(DartIMCat.AcceptInvitation)
        peer.sendDart(DartIMCat.StartGame, invitation.gameInfoString, "${invitation.messageCode},${accept.text}", listOf(me.id), "onlineGame")
        runUntil { activity.getCurrentDestinationId() == R.id.game_destination }
        pause(1000)
        return activity.current as GameFragment
    }

    @Test
    fun internetGameAsksBeforeAZeroRoundOnThePad() {
        val gf = internetGame(eachDart = false)
        assertEquals(1, logic(gf).playerFlag)
        val pad = tree(gf.requireView()).filterIsInstance<com.obvodor.dartsmind.virtualBoard.VirtualBoardInputWholeRound>().single()
        tap(text(pad, "0"))
        tap(tree(pad).filterIsInstance<com.obvodor.dartsmind.virtualBoard.SubmitScoreButton>().single())
        assertTrue(dialogTexts().any { it.equals(activity.getString(R.string.inputZeroPointTitle), true) })
        // cancelled: still his turn
        tapDialog(activity.getString(R.string.btn_cancel))
        assertEquals(1, logic(gf).playerFlag)
        tap(text(pad, "0"))
        tap(tree(pad).filterIsInstance<com.obvodor.dartsmind.virtualBoard.SubmitScoreButton>().single())
        tapDialog(activity.getString(R.string.btn_inputZeroPoint))
        pause(2000)
        assertEquals(2, logic(gf).playerFlag)
        assertEquals(listOf(501, 501), scores(gf))
    }

    @Test
    fun internetGameAsksBeforeMissingAllDarts() {
        val gf = internetGame(eachDart = true)
        assertEquals(1, logic(gf).playerFlag)
        next(gf)
        assertTrue(dialogTexts().any { it.equals(activity.getString(R.string.missAll3DartsTitle), true) })
        tapDialog(activity.getString(R.string.btn_cancel))
        assertEquals(1, logic(gf).playerFlag)
        next(gf)
        tapDialog(activity.getString(R.string.btn_missAllDarts))
        assertEquals(2, logic(gf).playerFlag)
    }
}
