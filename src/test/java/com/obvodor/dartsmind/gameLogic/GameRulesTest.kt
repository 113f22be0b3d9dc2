/*
 * Each test builds a Play, which applies the optional X01Setting changes before GameLogicFactory
 * creates the logic, then drives darts, whole-round scores, undo and turn changes and checks
 * scores, flags, the player and round counters and the judge book. The settings are global fields,
 * so the class captures them when it is constructed and @After puts them back, letting every test
 * start from the same in, out and match modes. The logic runs some steps later on the main looper,
 * so each step is followed by a pause that idles Robolectric's looper before anything is asserted.
 */
package com.obvodor.dartsmind.gameLogic

import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.GameSettings.X01Setting
import com.obvodor.dartsmind.gameLogic.logicHelper.InMode
import com.obvodor.dartsmind.gameLogic.logicHelper.InputScoreInfo
import com.obvodor.dartsmind.gameLogic.logicHelper.MatchMode
import com.obvodor.dartsmind.gameLogic.logicHelper.OutMode
import com.obvodor.dartsmind.gameLogic.logicHelper.PlayerType
import com.obvodor.dartsmind.gameLogic.logicHelper.ProgressIndicator
import com.obvodor.dartsmind.gameLogic.logicHelper.StatsKey
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlag
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules the games rest on: bust and the in/out modes, undo, matches of sets and legs, the bot's turn, handicaps. */
@RunWith(RobolectricTestRunner::class)
class GameRulesTest {
    /**
     * JUnit makes a new instance for each test, so this holds the modes as they were before that
     * test's settings lambda ran.
     */
    private val saved = Triple(X01Setting.inMode, X01Setting.outMode, X01Setting.matchMode)

    @After
    fun restoreSettings() {
        X01Setting.inMode = saved.first; X01Setting.outMode = saved.second; X01Setting.matchMode = saved.third
    }

    @Test
    fun bustRestoresTheRoundAndDoubleOutNeedsADouble() {
        val p = Play(GameName.Game301)
        p.round("T20", "T20", "T20")
        p.round("-", "-", "-")
        // After 301 - 180 = 121, this round takes 60 + 1 + 20 = 81, leaving 40.
        p.round("T20", "S1", "S20")
        assertEquals(40, p.score(0))
        p.round("-", "-", "-")
        // 40 - 20 = 20; the next dart, 19, would leave 1.
        p.dart(1, 20)
        p.dart(1, 19)                   // leaves 1: a bust ends the turn and gives back the round
        assertTrue(UIFlag.Bust in p.flags)
        assertEquals(40, p.score(0))
        // After a bust no dart is taken, so next() is needed to move on.
        assertTrue(!p.logic.dart.canShoot)
        p.next()
        p.round("-", "-", "-")
        p.round("S20", "S20")           // reaching zero on a single is a bust under double out
        assertEquals(40, p.score(0))
        p.round("-", "-", "-")
        // 40 - 40 = 0 with a double ends the leg.
        p.round("D20")
        assertTrue(p.state(), p.done)
        // The winner is the first id in Play's default player list.
        assertEquals("selfGeneralId", p.winner)
    }

    @Test
    fun doubleInCountsNothingBeforeTheFirstDoubleAndStraightOutEndsOnASingle() {
        // The lambda runs before GameLogicFactory creates the logic, so both modes are in force
        // from the first dart.
        val p = Play(GameName.Game301) { X01Setting.inMode = InMode.D; X01Setting.outMode = OutMode.S }
        // The first T20 counts nothing; D20 opens the scoring and T20 follows, so 40 + 60 comes
        // off.
        p.round("T20", "D20", "T20")
        assertEquals(301 - 40 - 60, p.score(0))
        p.round("-", "-", "-")
        // Player 2 never hit a double, so nothing was taken off.
        assertEquals(301, p.score(1))
        // 201 - 180 = 21.
        p.round("T20", "T20", "T20")
        p.round("-", "-", "-")
        p.round("S1", "S20")            // 21 down to zero with a single
        assertTrue(p.state(), p.done)
        assertEquals(0, p.score(0))
        assertEquals("selfGeneralId", p.winner)
    }

    @Test
    fun wholeRoundScoresAreEnteredAndAFinishIsConfirmedWithItsDarts() {
        val p = Play(GameName.Game301)
        assertTrue(p.logic.inputScore(InputScoreInfo(180)).isAccepted)
        p.pause()
        // 301 - 180 = 121, and the turn passes to player 2 without any single darts.
        assertEquals(121, p.score(0))
        assertEquals(2, p.logic.playerFlag)
        // 181 is above the most three darts can score, so it is refused.
        assertTrue(!p.logic.inputScore(InputScoreInfo(181)).isAccepted)
        assertTrue(p.logic.inputScore(InputScoreInfo(100)).isAccepted)
        p.pause()
        // 301 - 100 = 201.
        assertEquals(201, p.score(1))
        val finish = InputScoreInfo(121)
        assertTrue(!p.logic.inputScore(finish).isAccepted)          // reaching zero: the page asks with how many darts
        assertEquals(121, p.score(0))
        finish.specifiedShootAmount = 3
        // With the dart count set and the authority given, the same 121 is accepted and finishes
        // the leg.
        assertTrue(p.logic.inputScore(finish, giveAuthorityToGameLogic = true).isAccepted)
        p.pause()
        assertTrue(p.state(), p.done)
        assertEquals("selfGeneralId", p.winner)
    }

    @Test
    fun undoTakesBackTheLastDartAndThePreviousPlayersTurn() {
        val p = Play(GameName.Game301)
        p.dart(3, 20)
        assertEquals(241, p.score(0))
        // The undo restores both the score and the dart count of the turn.
        p.logic.backToPreviousDart()
        p.pause()
        assertEquals(301, p.score(0))
        assertEquals(0, p.logic.dart.shootAmount)
        p.round("T20", "T20", "S5")
        // 60 + 60 + 5 = 125 off 301.
        assertEquals(176, p.score(0))
        assertEquals(2, p.logic.playerFlag)
        p.logic.backToPreviousDart()    // from the start of the next turn: back to the end of the previous one
        p.pause()
        assertEquals(1, p.logic.playerFlag)
        assertEquals(3, p.logic.dart.shootAmount)
        assertEquals(176, p.score(0))
        p.logic.backToPreviousDart()    // then its last dart
        p.pause()
        assertEquals(2, p.logic.dart.shootAmount)
        // The S5 is taken back: 176 + 5 = 181, with two darts thrown.
        assertEquals(181, p.score(0))
        p.dart(1, 20)
        p.next()
        // The turn ends with 181 - 20 = 161.
        assertEquals(161, p.score(0))
        p.logic.backToPreviousPlayer()  // the previous player's whole turn is taken back
        p.pause()
        assertEquals(1, p.logic.playerFlag)
        // Undo goes back to the start of round 1: all three darts and the 20 are undone, so 301
        // comes back.
        assertEquals(1, p.logic.roundFlag)
        assertEquals(0, p.logic.dart.shootAmount)
        assertEquals(301, p.score(0))
    }

    @Test
    fun aMatchOfTwoSetsOfTwoLegsEndsAfterFourLegs() {
        // MatchMode(2, 2) stands for two sets of two legs each; the expected indicators below
        // follow from it.
        val p = Play(GameName.Game301) { X01Setting.matchMode = MatchMode(2, 2) }
        val expected = listOf(ProgressIndicator.ShouldToNewLeg, ProgressIndicator.ShouldToNewSet, ProgressIndicator.ShouldToNewLeg, ProgressIndicator.ShouldToNewMatch)
        for ((leg, indicator) in expected.withIndex()) {
            // Every leg after the first has to be started by hand; both scores must then be back
            // at 301.
            if (leg > 0) { p.logic.startNewLeg(); p.pause() }
            assertEquals(listOf(301, 301), p.logic.playerBooks.map { it.score })
            // When player 2 is up, they miss a round so that the checkout below is always thrown
            // by selfGeneralId.
            if (p.logic.currentPlayer.playerId != "selfGeneralId") p.round("-", "-", "-")
            p.checkoutByGuide()
            p.next()
            assertTrue(p.state(), p.done)
            assertEquals("selfGeneralId", p.winner)
            // A set is won after legs 2 and 4; leg 4 also takes the second set and so ends the
            // match.
            assertEquals("leg ${leg + 1}", indicator, p.logic.judgeBook.progressIndicator)
        }
        val winner = p.logic.playerBooks.first { it.playerId == "selfGeneralId" }
        assertEquals(1.0, winner.legStats[StatsKey.IsMatchWinner])
        // The same player won both sets, and both set wins are recorded for the current match.
        assertEquals(2, p.logic.judgeBook.setWinnerIdsOfCurrentMatch.size)
    }

    @Test
    fun theBotThrowsItsTurnAndHandsBack() {
        // The id prefix "dartBot_" makes the second player a bot, as the type check below shows.
        val p = Play(GameName.Game501, listOf("selfGeneralId", "dartBot_3"))
        assertEquals(PlayerType.SelfBot, p.book(1).playerType)
        p.round("T20", "T20", "T20")
        // The long idle gives the bot's delayed darts time to be thrown and the turn time to come
        // back.
        p.pause(10_000)
        assertEquals(p.state(), 1, p.logic.playerFlag)
        assertEquals(2, p.logic.roundFlag)
        val botDarts = p.book(1).shootRecords[0]
        // None of the bot's darts in its first round has zone number 0.
        assertTrue(botDarts.toString(), botDarts.all { it.zoneNumber != 0 })
        assertTrue(p.state(), p.score(1) < 501)
    }

    @Test
    fun aHandicapLowersTheStartScoreOfThatPlayer() {
        // Handicaps line up with the ids; the empty string leaves player 1 at 501, and "100" takes
        // player 2 to 401.
        val p = Play(GameName.Game501, handicaps = listOf("", "100"))
        assertEquals(501, p.score(0))
        assertEquals(401, p.score(1))
        // Player 1 misses, so player 2 checks out first and wins.
        p.round("-", "-", "-")
        p.checkoutByGuide()
        p.next()
        assertTrue(p.state(), p.done)
        assertEquals("localPlayer_2", p.winner)
    }
}
