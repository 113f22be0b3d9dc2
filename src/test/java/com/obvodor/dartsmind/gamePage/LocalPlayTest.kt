/*
 * Robolectric tests that play local darts games through the real screens. Each test starts
 * MainActivity, opens a game page, the player selector or a settings page, and drives it mostly by
 * clicking views found in the view tree. It then checks the GameLogic view model, the static
 * GameSettings and the views on screen. The helpers at the end do the shared work: tree flattens a
 * hierarchy, text finds the clickable view for a label, tap clicks and then advances the main
 * looper, and tapDialog works on the topmost shown dialog. Nothing queued on the main thread runs
 * until the looper is advanced, so every click is followed by a pause, and longer pauses or idle
 * loops wait for animations and bot turns. GameSettings outlives each test's app, so the values
 * saved at construction and the After method restore it.
 */
package com.obvodor.dartsmind.gamePage

import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.obvodor.dartsmind.MainActivity
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.SelectPlayerFragment
import com.obvodor.dartsmind.gameLogic.GameLogic
import com.obvodor.dartsmind.gameLogic.PlayerBookX01
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.VsType
import com.obvodor.dartsmind.await
import com.obvodor.dartsmind.open
import com.obvodor.dartsmind.startApp
import com.obvodor.dartsmind.virtualBoard.VirtualBoardX01
import com.obvodor.dartsmind.virtualBoard.ZoneButton
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Local play, driven through the screens: taps on the boards, pads, menus and dialogs. */
@RunWith(RobolectricTestRunner::class)
class LocalPlayTest {
    /**
     * Set by every test, through openGame, startApp or startAsProUser, before leave reads it;
     * leave would throw if a test never assigned it.
     */
    private lateinit var activity: MainActivity
    /**
     * A copy of the shortcut scores taken when the test instance is built, before
     * padCheckoutAsksHowManyDartsWereUsed edits the first one to 99; leave puts the copy back.
     */
    private val savedShortcuts = com.obvodor.dartsmind.gameLogic.logicHelper.GameSettings.mostUsedScoresForInputMode.toList()
    /**
     * A copy, so that a test changing the match mode in place cannot alter what leave restores.
     */
    private val savedMatchMode = com.obvodor.dartsmind.gameLogic.logicHelper.GameSettings.X01Setting.matchMode.copy()

    /**
     * Runs after every test, whether it passed or failed, so the next test starts with the same
     * static settings and an empty settings store.
     */
    @After
    fun leave() {
        // settings are statics that outlive this test's app
        com.obvodor.dartsmind.gameLogic.logicHelper.GameSettings.X01Setting.isInputEachDart = true
        com.obvodor.dartsmind.gameLogic.logicHelper.GameSettings.KillerSetting.isAutomatic = true
        com.obvodor.dartsmind.gameLogic.logicHelper.GameSettings.X01Setting.matchMode = savedMatchMode
        com.obvodor.dartsmind.gameLogic.logicHelper.GameSettings.mostUsedScoresForInputMode = savedShortcuts
        // commit writes synchronously, so the cleared settings are stored before the next test's
        // app reads them.
        com.obvodor.dartsmind.appSupport.MyApp.sharedPref_gameSettings.edit().clear().commit()
        // The game page is closed inside the test that opened it (its receiver belongs to this test's app).
        activity.navHostFragment!!.navController.popBackStack(R.id.home_destination, false)
        // Lets the navigation queued by the pop run on the main looper before the test ends.
        pause()
    }

    /**
     * The fragment the nav host currently shows, used to check which screen a tap led to.
     */
    private fun current() = activity.navHostFragment!!.childFragmentManager.primaryNavigationFragment!!

    /**
     * Starts a fresh app, keeps it in activity for leave, and opens the game page for the given
     * player ids in that order.
     */
    private fun openGame(game: GameName, vararg ids: String): GameFragment {
        activity = startApp()
        return activity.openLocalGame(game, *ids)
    }

    /**
     * The first X01 board in the game page's tree, found depth-first.
     */
    private fun x01Board(gf: GameFragment) = tree(gf.requireView()).filterIsInstance<VirtualBoardX01>().first()
    /**
     * The button whose main label reads n; for example, n = 20 in tButtons gives the treble 20.
     * first throws if no button has that label.
     */
    private fun zone(list: List<ZoneButton>, n: Int) = list.first { it.mainTextView!!.text.toString() == n.toString() }
    /**
     * Casts to PlayerBookX01, so it only works in X01 games.
     */
    private fun score(gf: GameFragment, i: Int) = (logic(gf).playerBooks[i] as PlayerBookX01).score

    @Test
    fun x01LegByDartToItsWinnerThenNewLegAndQuit() {
        val gf = openGame(GameName.Game501, "localPlayer_1", "localPlayer_2")
        val board = x01Board(gf)
        // two rounds of 180 each, then player 1 checks out 141 with T20 T19 D12
        repeat(2) {
            // Each inner pass is one round: three treble 20s (180), then Next. Two passes per
            // player give 501 − 180 − 180 = 141 each.
            repeat(2) { repeat(3) { tap(zone(board.tButtons, 20)) }; tap(board.nextPlayerOrRoundButton!!) }
        }
        assertEquals(listOf(141, 141), listOf(score(gf, 0), score(gf, 1)))
        // the checkout guide shows player 1's way out
        assertTrue(logic(gf).uiFlagInfoSet.any { it.flag == com.obvodor.dartsmind.gameLogic.logicHelper.UIFlag.CheckoutGuide && it.info == "T-20,T-19,D-12" })
        // 60 + 57 + 24 = 141, the remaining score exactly, so this dart finishes the leg.
        tap(zone(board.tButtons, 20)); tap(zone(board.tButtons, 19)); tap(zone(board.dButtons, 12))
        assertTrue(dialogTexts().contains(activity.getString(R.string.legWillFinish)))
        tapDialog(activity.getString(R.string.btn_ok))
        // The leg counts as complete only after the confirmation dialog's OK.
        assertTrue(logic(gf).judgeBook.isLegComplete)
        val page = tree(gf.requireView()).filterIsInstance<LegCompletedPage>().single()
        // the winner's leg stats: 9 darts, 141 checked out
        assertTrue(tree(page).any { it is TextView && it.text == "100% (1/1)" })
        // text climbs from the label to the clickable parent, so the Next Leg button itself
        // receives the click.
        tap(text(page, activity.getString(R.string.btn_nextLeg)))
        assertTrue(tree(gf.requireView()).none { it is LegCompletedPage })
        // Both scores are back to the 501 start.
        assertEquals(listOf(501, 501), listOf(score(gf, 0), score(gf, 1)))
        // The leg counter now reads 2.
        assertEquals(2, logic(gf).judgeBook.legFlag)
        // Quit from the pop menu: the game page closes
        tap(tree(gf.requireView()).filterIsInstance<InGameTopButton>().first())
        tap(text(gf.requireView(), activity.getString(R.string.btn_quitGame)))
        tapDialog(activity.getString(R.string.btn_quitGame))
        // After the confirmation, the nav host no longer shows a GameFragment.
        assertTrue(current() !is GameFragment)
    }

    @Test
    fun bustAndUndoOfDartsAndPlayers() {
        val gf = openGame(GameName.Game301, "localPlayer_1", "localPlayer_2")
        val board = x01Board(gf)
        // 301 − 60 − 5 = 236.
        tap(zone(board.tButtons, 20)); tap(zone(board.sButtons, 5))
        assertEquals(236, score(gf, 0))
        // undo a dart
        tap(board.backButton())
        // Undoing the single 5 gives 236 + 5 = 241.
        assertEquals(241, score(gf, 0))
        // A second T20 brings player 1 to 181, and Next passes the turn.
        tap(zone(board.tButtons, 20)); tap(board.nextPlayerOrRoundButton!!)
        // playerFlag reads one-based here, so 2 − 1 = 1 is the second player's index.
        assertEquals(1, logic(gf).playerFlag - 1)
        // undo back to the previous player: player 1 again, his two darts kept
        tap(board.backButton())
        assertEquals(0, logic(gf).playerFlag - 1)
        // 241 − 60 = 181: both of player 1's darts still count.
        assertEquals(181, score(gf, 0))
        // then undo his last dart
        tap(board.backButton()); tap(board.backButton())
        // After the two taps the score is back to 241 with one dart thrown, so the second T20 is
        // gone.
        assertEquals(241, score(gf, 0))
        assertEquals(1, logic(gf).dart.shootAmount)
        // player 1 ends at 181, player 2 at 121; then player 1 busts: three T20 would leave 1
        tap(zone(board.tButtons, 20)); tap(board.nextPlayerOrRoundButton!!)
        // Player 1 reaches 181 again; player 2 then throws three T20 for 301 − 180 = 121.
        repeat(3) { tap(zone(board.tButtons, 20)) }; tap(board.nextPlayerOrRoundButton!!)
        assertEquals(listOf(181, 121), listOf(score(gf, 0), score(gf, 1)))
        repeat(3) { tap(zone(board.tButtons, 20)) }
        // 181 − 180 would leave 1, so the round busts and player 1's score stays at 181.
        assertEquals(181, score(gf, 0))
        assertTrue(logic(gf).uiFlagInfoSet.any { it.flag == com.obvodor.dartsmind.gameLogic.logicHelper.UIFlag.Bust })
    }

    private fun openSelectPlayer(game: GameName): SelectPlayerFragment {
        // The selector gets the game through the "gameName" argument; the pause lets the fragment
        // build its views.
        val sp = activity.open(R.id.selectPlayer_destination, Bundle().apply { putSerializable("gameName", game) }) as SelectPlayerFragment
        pause()
        return sp
    }

    /** Taps the players' names in the selector until exactly these players are chosen, in this order. */
    private fun choose(sp: SelectPlayerFragment, vararg ids: String) {
        // Taps every already chosen player once to deselect them. toList iterates over a copy,
        // because each tap changes playerIds.
        sp.viewModel.playerIds.toList().forEach { id -> tap(tree(sp.playerSelectorView).first { it.tag == id }) }
        // Selecting from an empty choice makes the order of the taps the order of ids.
        ids.forEach { id -> tap(tree(sp.playerSelectorView).first { it.tag == id }) }
        assertEquals(ids.toList(), sp.viewModel.playerIds)
    }

    @Test
    fun chooseCategoryAndGameThenPlayersAndStart() {
        activity = startApp()
        // Opens the game list for the cricket category, given by its string id.
        activity.open(R.id.selectGame_destination, Bundle().apply { putInt("gameTypeStringId", R.string.cricketGames) })
        pause()
        val circles = tree(current().requireView()).filterIsInstance<com.obvodor.dartsmind.views.GameCircle>()
        assertTrue(circles.any { it.gameName == GameName.StandardCricket })
        // The circle's background view takes the tap that opens the player selector for that game.
        tap(circles.first { it.gameName == GameName.StandardCricket }.bgCircle)
        val sp = current() as SelectPlayerFragment
        assertEquals(GameName.StandardCricket, sp.viewModel.gameName)
        choose(sp, "localPlayer_1", "localPlayer_2", "localPlayer_3")
        // leave player 2 out through his sheet
        tap(sp.draggableView.onScreenAvatars.first { it.playerId == "localPlayer_2" })
        tapDialog(activity.getString(R.string.deselect))
        tap(sp.actionButton)
        val gf = current() as GameFragment
        // The game's players are the selector's list after the deselection, in the same order.
        assertEquals(sp.viewModel.playerIds, logic(gf).playerBooks.map { it.playerId })
        assertTrue(logic(gf).playerBooks.none { it.playerId == "localPlayer_2" })
    }

    @Test
    fun handicapChosenOnThePlayerSheetReachesTheGame() {
        activity = startApp()
        val sp = openSelectPlayer(GameName.Game501)
        choose(sp, "localPlayer_1", "localPlayer_2")
        tap(sp.draggableView.onScreenAvatars.first { it.playerId == "localPlayer_2" })
        tapDialog(activity.getString(R.string.handicapSettings))
        // The handicap dialog offers its option as a label; 501 − 100 = 401.
        tapDialog("(-100)   401")
        tap(sp.actionButton)
        val gf = current() as GameFragment
        // The game may order its players differently from the selector, so player 2's index is
        // looked up.
        val p2 = logic(gf).playerBooks.indexOfFirst { it.playerId == "localPlayer_2" }
        assertEquals(401, score(gf, p2))
        // With two players, 1 − p2 is the other player's index.
        assertEquals(501, score(gf, 1 - p2))
    }

    @Test
    fun settingsChangeReachesTheNextGameAndARoundByTheNumberPad() {
        activity = startApp()
        val sp = openSelectPlayer(GameName.Game501)
        choose(sp, "localPlayer_1", "localPlayer_2")
        // the game's settings over the page: input each round
        tap((tree(sp.navBar).first { it is com.obvodor.dartsmind.views.GameSettingButton }.parent as View))
        val page = tree(sp.requireView()).filterIsInstance<com.obvodor.dartsmind.gameSettingsPage.GameSettingsPage>().single()
        // Switching to round input replaces the dart board with the number pad in the next game.
        tap(text(page, activity.getString(R.string.inputEachRound)))
        tap(text(page, activity.getString(R.string.confirm)))
        tap(sp.actionButton)
        val gf = current() as GameFragment
        val pad = tree(gf.requireView()).filterIsInstance<com.obvodor.dartsmind.virtualBoard.VirtualBoardInputWholeRound>().single()
        // The pad takes a score digit by digit: 1, 0, 0 enters 100.
        tap(text(pad, "1")); tap(text(pad, "0")); tap(text(pad, "0"))
        tap(tree(pad).filterIsInstance<com.obvodor.dartsmind.virtualBoard.SubmitScoreButton>().single())
        // Two seconds of looper time so that the submitted round is applied before the score is
        // read.
        pause(2000)
        // 501 − 100 = 401, and the turn has passed to the second player.
        assertEquals(401, score(gf, 0))
        assertEquals(1, logic(gf).playerFlag - 1)
        // an impossible score is refused by the pad: 179 cannot be made with three darts
        tap(text(pad, "1")); tap(text(pad, "7")); tap(text(pad, "9"))
        val submit = tree(pad).filterIsInstance<com.obvodor.dartsmind.virtualBoard.SubmitScoreButton>().single()
        // The pad disables its submit button instead of taking the score.
        assertTrue(!submit.isEnabled)
        assertTrue(tree(submit).any { it is TextView && it.text.toString().equals(activity.getString(R.string.impossibleScoreWithin3Darts), true) })
        // Player 2's score is unchanged because nothing was submitted.
        assertEquals(501, score(gf, 1))
    }

    @Test
    fun cricketLegByDart() {
        val gf = openGame(GameName.StandardCricket, "localPlayer_1", "localPlayer_2")
        val board = tree(gf.requireView()).filterIsInstance<com.obvodor.dartsmind.virtualBoard.VirtualBoardCricket>().single()
        // Finds a zone by its label and multiplier, so hit("20", 3) is the treble 20.
        fun hit(zone: String, multiple: Int) = tap(tree(board).filterIsInstance<ZoneButton>().first { it.mainTextView?.text == zone && it.multiple == multiple })
        val next = board.nextPlayerOrRoundButton!!
        // player 1 closes 20..15 with trebles and the bull with 2 double bulls; player 2 only misses
        val zones = listOf("20", "19", "18", "17", "16", "15")
        for (r in 0 until 2) {
            // Round r covers zones r*3 to r*3+2 of the list: 20, 19, 18 first, then 17, 16, 15.
            for (z in zones.subList(r * 3, r * 3 + 3)) hit(z, 3)
            // The first Next ends player 1's round; the second ends player 2's round with no
            // darts.
            tap(next); tap(next)
        }
        // Two double bulls give four marks on the bull.
        hit("BULL", 2); hit("BULL", 2)
        // The OK confirms the leg's end, as in the X01 test.
        tapDialog(activity.getString(R.string.btn_ok))
        assertTrue(logic(gf).judgeBook.isLegComplete)
        assertTrue(tree(gf.requireView()).any { it is LegCompletedPage })
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun gameAgainstTheBotWithItsLevelSet() {
        // the bot is for Pro accounts: a paid user on the stand-in server, logged in after start
        activity = startAsProUser("bot")
        val sp = openSelectPlayer(GameName.Game501)
        // The bot joins under the id "dartBot_"; the game later shows it with its level appended.
        choose(sp, "localPlayer_1", "dartBot_")
        // the bot's sheet: its level, one up from the default 6
        tap(sp.draggableView.onScreenAvatars.first { it.playerId == "dartBot_" })
        tapDialog(activity.getString(R.string.dartBotSettings))
        val stepper = tree(shownDialogs().last().window!!.decorView).filterIsInstance<com.obvodor.dartsmind.zlSupport.ZLStepper>().single()
        // The stepper's second ZLButton is tapped to raise the level from 6 to 7.
        tap(tree(stepper).filterIsInstance<com.obvodor.dartsmind.zlSupport.ZLButton>()[1])
        // the stepper's title names the level chosen
        assertEquals("LEVEL 7", stepper.currentValueView.text.toString())
        tapDialog(activity.getString(R.string.btn_done))
        // The level is kept per game in GameSettings.
        assertEquals(7, com.obvodor.dartsmind.gameLogic.logicHelper.GameSettings.getBotLevel(GameName.Game501))
        tap(sp.actionButton)
        val gf = current() as GameFragment
        // The bot's id in the game carries the level chosen: dartBot_7.
        assertEquals(listOf("localPlayer_1", "dartBot_7"), logic(gf).playerBooks.map { it.playerId })
        // player 1's round, then the bot throws its own
        val board = x01Board(gf)
        repeat(3) { tap(zone(board.tButtons, 20)) }
        tap(board.nextPlayerOrRoundButton!!)
        // the bot's page during its turn, drawn: its score boards show through the line drawn over the board
        com.obvodor.dartsmind.idleUntil(30_000) { pause(100); tree(gf.requireView()).any { it is BotPlayingPage && it.isShown } }
        val botBoard = tree(gf.requireView()).filterIsInstance<BotPlayingPage>().single().autoPlayBoardView
        // Draws the bot's board into an ARGB bitmap of its own size.
        val shot = Bitmap.createBitmap(botBoard.width, botBoard.height, Bitmap.Config.ARGB_8888).also { botBoard.draw(Canvas(it)) }
        val scores = botBoard.playerSection
        // Collects every pixel colour inside playerSection; more than two distinct colours means
        // the score section is drawn and not blank.
        assertTrue((scores.left until scores.right).flatMap { x -> (scores.top until scores.bottom).map { y -> shot.getPixel(x, y) } }.toSet().size > 2)
        // Waits until the turn is back with player 1 (flag 1 in its one-based reading), meaning
        // the bot's round is over.
        com.obvodor.dartsmind.idleUntil(30_000) { pause(500); logic(gf).playerFlag == 1 }
        // 501 − 180 = 321 for player 1, while the bot has scored at least something.
        assertEquals(321, score(gf, 0))
        assertTrue(score(gf, 1) < 501)
    }


    @Test
    fun popMenuRestartsTheLegShowsStatsAndSwitchesTheAverage() {
        val gf = openGame(GameName.Game501, "localPlayer_1", "localPlayer_2")
        val board = x01Board(gf)
        // Three treble 20 take player 1 to 321.
        repeat(3) { tap(zone(board.tButtons, 20)) }
        assertEquals(321, score(gf, 0))
        openMenu(gf)
        tap(text(gf.requireView(), activity.getString(R.string.btn_restartLeg)))
        tapDialog(activity.getString(R.string.btn_restart))
        // The restart gives back the 501 start and clears the darts of the round.
        assertEquals(501, score(gf, 0))
        assertEquals(0, logic(gf).dart.shootAmount)
        // in-game stats, closed by Back
        tap(zone(board.tButtons, 19))
        openMenu(gf)
        tap(text(gf.requireView(), activity.getString(R.string.statsAndHeatmap)))
        assertTrue(tree(gf.requireView()).any { it is InGameStatsPage })
        // Back closes the stats page first, and the game page stays.
        activity.onBackPressedDispatcher.onBackPressed(); pause()
        assertTrue(tree(gf.requireView()).none { it is InGameStatsPage })
        assertTrue(current() is GameFragment)
        // Back on the game itself asks before quitting
        activity.onBackPressedDispatcher.onBackPressed(); pause()
        assertTrue(dialogTexts().any { it.equals(activity.getString(R.string.quitGameDialogTitle), true) })
        tapDialog(activity.getString(R.string.btn_cancel))
        assertTrue(current() is GameFragment)
        // a toggle: the average shown switches from PPD to PPR and is kept
        val before = com.obvodor.dartsmind.gameLogic.logicHelper.GameSettings.usePPD
        openMenu(gf)
        // The average title and its segmented control share a parent, so the control is found
        // through the title's parent.
        val title = tree(gf.requireView()).first { it is TextView && it.text.toString().equals(activity.getString(R.string.avgScore), true) }
        val seg = tree(title.parent as View).filterIsInstance<com.obvodor.dartsmind.zlSupport.ZLSegmentedControl>().single()
        // Taps the segment that is not selected: index 1 when PPD is on, 0 when it is off.
        tap(seg.items[if (before) 1 else 0])
        assertEquals(!before, com.obvodor.dartsmind.gameLogic.logicHelper.GameSettings.usePPD)
        // The new value is also saved under "usePPDKey"; the default passed is the old value, so a
        // missing key fails the check.
        assertEquals(!before, com.obvodor.dartsmind.appSupport.MyApp.sharedPref_gameSettings.getBoolean("usePPDKey", before))
    }

    @Test
    fun killerPlayersPickTheirNumbersWhenTheSettingsSayManual() {
        activity = startApp()
        val sp = openSelectPlayer(GameName.Killer)
        choose(sp, "localPlayer_1", "localPlayer_2")
        tap((tree(sp.navBar).first { it is com.obvodor.dartsmind.views.GameSettingButton }.parent as View))
        val settings = tree(sp.requireView()).filterIsInstance<com.obvodor.dartsmind.gameSettingsPage.GameSettingsPage>().single()
        // Manual number choice makes the game open with the number selection page.
        tap(text(settings, activity.getString(R.string.manual)))
        tap(text(settings, activity.getString(R.string.confirm)))
        tap(sp.actionButton)
        val gf = current() as GameFragment
        val page = tree(gf.requireView()).filterIsInstance<ManuallySelectNumberPage>().single()
        val names = logic(gf).playerBooks.map { it.playerName }
        // Each player is chosen by name, then given a number: 7 for the first, 13 for the second.
        tap(text(page, names[0])); tap(text(page, "7"))
        tap(text(page, names[1])); tap(text(page, "13"))
        tap(text(page, activity.getString(R.string.btn_done)))
        // One second so that the selection page closes and the numbers reach the player books.
        pause(1000)
        assertEquals(listOf(7, 13), logic(gf).playerBooks.map { (it as com.obvodor.dartsmind.gameLogic.PlayerBookKiller).selectedNumber })
        assertTrue(tree(gf.requireView()).none { it is ManuallySelectNumberPage })
    }

    @Test
    fun halfItCustomZonesKeepTheOrderTheyWereChosenInAfterARestart() {
        // custom zones are for Pro accounts
        activity = startAsProUser("halfit")
        val sp = openSelectPlayer(GameName.HalfIt)
        tap((tree(sp.navBar).first { it is com.obvodor.dartsmind.views.GameSettingButton }.parent as View))
        val settings = tree(sp.requireView()).filterIsInstance<com.obvodor.dartsmind.gameSettingsPage.GameSettingsPage>().single()
        tap(text(settings, activity.getString(R.string.custom)))
        // 14 taken out and put back: it is now the last zone
        val fourteen = tree(settings).filterIsInstance<TextView>().first { it.tag == 14 }
        // The first tap removes 14 and the second adds it back at the end.
        tap(fourteen); tap(fourteen)
        // as the app reads the settings at its next start
        com.obvodor.dartsmind.gameLogic.logicHelper.GameSettings.loadSettings()
        // The list the zones are expected in after reloading, with 14 last.
        assertEquals(listOf(15, 16, 222, 17, 18, 333, 19, 20, 25, 14), com.obvodor.dartsmind.gameLogic.logicHelper.GameSettings.generateHalfItZones())
    }

    @Test
    fun rulesFromTheGameSettings() {
        activity = startApp()
        val sp = openSelectPlayer(GameName.Game501)
        tap((tree(sp.navBar).first { it is com.obvodor.dartsmind.views.GameSettingButton }.parent as View))
        val settings = tree(sp.requireView()).filterIsInstance<com.obvodor.dartsmind.gameSettingsPage.GameSettingsPage>().single()
        tap(text(settings, activity.getString(R.string.dartsRules)))
        // The rules link replaces the selector with the rules screen.
        assertTrue(current() is com.obvodor.dartsmind.DartsRulesFragment)
    }

    /**
     * Enters n digit by digit, for example 141 as 1, 4, 1, then submits and waits three seconds
     * for the round to apply.
     */
    private fun padRound(pad: View, n: Int) {
        n.toString().forEach { tap(text(pad, it.toString())) }
        tap(tree(pad).filterIsInstance<com.obvodor.dartsmind.virtualBoard.SubmitScoreButton>().single())
        pause(3000)
    }

    @Test
    fun padCheckoutAsksHowManyDartsWereUsed() {
        activity = startApp()
        val sp = openSelectPlayer(GameName.Game501)
        choose(sp, "localPlayer_1", "localPlayer_2")
        tap((tree(sp.navBar).first { it is com.obvodor.dartsmind.views.GameSettingButton }.parent as View))
        val settings = tree(sp.requireView()).filterIsInstance<com.obvodor.dartsmind.gameSettingsPage.GameSettingsPage>().single()
        tap(text(settings, activity.getString(R.string.inputEachRound)))
        tap(text(settings, activity.getString(R.string.confirm)))
        tap(sp.actionButton)
        val gf = current() as GameFragment
        val pad = tree(gf.requireView()).filterIsInstance<com.obvodor.dartsmind.virtualBoard.VirtualBoardInputWholeRound>().single()
        // the shortcut scores, edited from the pop menu: the first becomes 99
        tap(tree(gf.requireView()).filterIsInstance<InGameTopButton>().first())
        tap(text(gf.requireView(), activity.getString(R.string.editShortcutScores)))
        // The first EditText in the topmost dialog holds the first shortcut score.
        val field = tree(shownDialogs().last().window!!.decorView).filterIsInstance<android.widget.EditText>().first()
        field.setText("99")
        tapDialog(activity.getString(R.string.btn_done))
        assertEquals(99, com.obvodor.dartsmind.gameLogic.logicHelper.GameSettings.mostUsedScoresForInputMode[0])
        // The pad's shortcut row shows the new 99.
        assertTrue(tree(pad).any { it is TextView && it.text == "99" })
        // Player 1 scores 180 twice and player 2 scores 0 twice: 501 − 360 = 141 against 501.
        padRound(pad, 180); padRound(pad, 0); padRound(pad, 180); padRound(pad, 0)
        assertEquals(listOf(141, 501), listOf(score(gf, 0), score(gf, 1)))
        // 141 is player 1's remaining score, so this round checks out.
        padRound(pad, 141)
        // the pad asks how many darts the checkout took
        assertTrue(dialogTexts().any { it.contains(activity.getString(R.string.threeDarts)) })
        tapDialog(activity.getString(R.string.threeDarts))
        assertTrue(logic(gf).judgeBook.isLegComplete)
        assertTrue(tree(gf.requireView()).any { it is LegCompletedPage })
    }

    @Test
    fun matchSettingsReachTheGameAndItsProgressShowsAfterALeg() {
        activity = startApp()
        val sp = openSelectPlayer(GameName.Game501)
        choose(sp, "localPlayer_1", "localPlayer_2")
        // the match settings: first to 2 legs
        tap(sp.actionButton.matchInfoView)
        val settings = tree(sp.requireView()).filterIsInstance<com.obvodor.dartsmind.gameSettingsPage.GameSettingsPage>().single()
        tap(text(settings, activity.getString(R.string.legsFormat)))
        tap(text(settings, activity.getString(R.string.confirm)))
        tap(sp.actionButton)
        val gf = current() as GameFragment
        // The match mode reaches the game's judge book unchanged.
        assertEquals(com.obvodor.dartsmind.gameLogic.logicHelper.MatchMode(1, 2), logic(gf).judgeBook.matchMode)
        val board = x01Board(gf)
        // The same 180, 180 rounds and T20 T19 D12 checkout as the first X01 test: player 1 wins
        // the leg.
        repeat(2) { repeat(2) { repeat(3) { tap(zone(board.tButtons, 20)) }; tap(board.nextPlayerOrRoundButton!!) } }
        tap(zone(board.tButtons, 20)); tap(zone(board.tButtons, 19)); tap(zone(board.dButtons, 12))
        tapDialog(activity.getString(R.string.btn_ok))
        // the next leg of the match opens with the match progress board (it goes away after its animation)
        val page = tree(gf.requireView()).filterIsInstance<LegCompletedPage>().single()
        // performClick skips tap's 400 ms pause, so polling starts at once and can catch the
        // progress board before its animation ends.
        text(page, activity.getString(R.string.btn_nextLeg)).performClick()
        var seen = false
        // Sixty polls of 100 ms; seen stays true once the board has appeared in any poll.
        repeat(60) { pause(100); seen = seen || tree(gf.requireView()).any { it is MatchProgressView } }
        assertTrue(seen)
        // After those six seconds the board has gone again.
        assertTrue(tree(gf.requireView()).none { it is MatchProgressView })
        assertEquals(2, logic(gf).judgeBook.legFlag)
    }
}

/**
 * The back button is the first zone button with an image that is not the Next button.
 */
private fun VirtualBoardX01.backButton(): View = tree(this).filterIsInstance<ZoneButton>().first { it.imageView != null && it !== nextPlayerOrRoundButton }

// The game screen's helpers, shared with GameScreenJobsTest.
internal fun tree(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { tree(g.getChildAt(it)) } } ?: emptyList())
/**
 * Advances the main looper's clock by ms and runs the tasks due by then. Without it, the results
 * of a click stay queued.
 */
internal fun pause(ms: Long = 400) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
/**
 * Every tap is followed by 400 ms of looper time.
 */
internal fun tap(v: View) { v.performClick(); pause() }
/**
 * ShadowDialog keeps every dialog ever shown, so the list is narrowed to those still showing.
 */
internal fun shownDialogs(): List<Dialog> = ShadowDialog.getShownDialogs().filter { it.isShowing }
/**
 * The texts of every TextView in every showing dialog, used to check what a dialog says.
 */
internal fun dialogTexts(): List<String> = shownDialogs().flatMap { tree(it.window!!.decorView) }.filterIsInstance<TextView>().map { it.text.toString() }
/** Taps the button of the topmost shown dialog that has this text (not the start's alert). */
internal fun tapDialog(text: String) = tap(text(shownDialogs().last { d ->
    tree(d.window!!.decorView).none { it is TextView && it.text == RuntimeEnvironment.getApplication().getString(R.string.onlyOfficalAppWorks) } }.window!!.decorView, text))
/**
 * ViewModelProvider on the same fragment returns the GameLogic instance the fragment already uses,
 * not a new one.
 */
internal fun logic(gf: GameFragment) = ViewModelProvider(gf)[GameLogic::class.java]
/** The view a user taps to hit the text [s] under [v]: the text itself or the nearest parent that takes the tap. */
internal fun text(v: View, s: String): View {
    // The match ignores case; first throws if no TextView has the text.
    var t: View = tree(v).first { it is TextView && it.text.toString().equals(s, true) }
    // Climbs until a view has a click listener; if none does, it stops at the topmost View
    // ancestor.
    while (!t.hasOnClickListeners() && t.parent is View) t = t.parent as View
    return t
}
/**
 * The first InGameTopButton opens the in-game pop menu.
 */
internal fun openMenu(gf: GameFragment) = tap(tree(gf.requireView()).filterIsInstance<InGameTopButton>().first())
/** Starts the app and logs in a new paid (Pro) user, named [prefix] and a random tail, signed up on the stand-in server. */
internal fun startAsProUser(prefix: String): MainActivity {
    // Eight characters of a random UUID keep each run's user name unique.
    val name = prefix + java.util.UUID.randomUUID().toString().take(8)
    // The user is created with isPro true before the app starts.
    com.obvodor.dartsmind.TestServer.server.signUp(com.google.gson.JsonObject().apply {
        addProperty("username", name); addProperty("email", "$name@example.com"); addProperty("password", "secret12")
        addProperty("displayName", name); addProperty("isPro", true)
    })
    // The login happens after startApp, on the app that is already running.
    val activity = startApp()
    cn.leancloud.LCUser.logIn(name, "secret12").await()
    return activity
}
/** Opens the game page of a local game of [ids], with the arguments the game-setup screen passes. */
internal fun MainActivity.openLocalGame(game: GameName, vararg ids: String): GameFragment {
    // The same arguments the setup screen passes; player names are the ids in upper case.
    val gf = open(R.id.game_destination, Bundle().apply {
        putSerializable("gameName", game)
        putStringArray("playerIds", arrayOf(*ids))
        putStringArray("playerNames", ids.map { it.uppercase() }.toTypedArray())
        // One handicap entry per player, so the array matches playerIds in length.
        putStringArray("handicapInfo", ids.map { "" }.toTypedArray())
        putSerializable("vsType", VsType.AtLocal)
    }) as GameFragment
    // Lets the game page build its views before it is returned.
    pause()
    return gf
}
