/*
 * Drives each game that is played down to zero through the Play helper and checks scores, turns
 * and the end of the leg. A test builds a Play for one GameName, optionally with a player list,
 * and feeds it rounds of dart codes such as "T20", "S5", "D10" and "-" for a miss, or single darts
 * with dart and miss. checkoutByGuide plays out the current score, and next follows it. The
 * assertions read scores by player index, the player's book (start score and stats), done, winner,
 * the UI flags and the logic's round and dart counters, with state() as the failure message.
 */
package com.obvodor.dartsmind.gameLogic

import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.LogicSignal
import com.obvodor.dartsmind.gameLogic.logicHelper.StatsKey
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlag
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The games played down to zero: the X01 family, the checkout practices and Gotcha. */
@RunWith(RobolectricTestRunner::class)
class CheckoutGamesTest {
    @Test
    fun x01FamilyIsWonByTheFirstPlayerToCheckOut() {
        // Each pair is a game and its start score; GameX01 is checked from 901.
        for ((name, start) in listOf(GameName.Game301 to 301, GameName.Game501 to 501, GameName.Game701 to 701, GameName.GameX01 to 901)) {
            val p = Play(name)
            assertEquals(start, p.score(0))
            // For Game301 this leaves 301 - 180 = 121, as the next line asserts.
            p.round("T20", "T20", "T20")
            assertEquals(start - 180, p.score(0))
            // Only the S5 scores, so the second player is at start - 5, for example 296 in
            // Game301.
            p.round("-", "S5", "-")
            assertEquals(start - 5, p.score(1))
            // The first player checks out the remaining start - 180 (121 in Game301), which the
            // asserts below see as score 0 and a done leg.
            p.checkoutByGuide()
            p.next()
            assertTrue(p.state(), p.done)
            assertEquals("$name: ${p.state()}", "selfGeneralId", p.winner)
            assertEquals(0, p.score(0))
            // The leg-completed page must be the only UI flag raised.
            assertEquals(listOf(UIFlag.LegCompletedPage), p.flags)
            assertTrue(LogicSignal.LegCompleted in p.page.signals)
        }
    }

    @Test
    fun checkout41to60EndsWhen60IsCheckedOut() {
        val p = Play(GameName.Checkout41to60, listOf("selfGeneralId"))
        p.round("T20")              // 60 on 41 busts: the same number is played again
        assertEquals(41, p.score(0))
        // One checkout per number, 20 in all; each number must be the book's start score before it
        // is played.
        for (n in 41..60) {
            assertEquals(n, p.book(0).startScore)
            p.checkoutByGuide()
            p.next()
        }
        assertTrue(p.state(), p.done)
        // CheckoutAmount divided by the 20 numbers gives 1.0, so the stat must be exactly 20.
        assertEquals(1.0, (p.book(0) as HasSubLegInterface).mainLegStats[StatsKey.CheckoutAmount]!! / 20, 0.0)
    }

    @Test
    fun catch40PlaysEachNumberFrom61To100Once() {
        val p = Play(GameName.Catch40, listOf("selfGeneralId"))
        p.round("T20", "-", "-", "-")   // 61 - 60 leaves 1: a bust ends the first round, three misses the second
        p.pause()                       // 61 not checked out in six darts: on to 62 all the same
        assertEquals(62, p.book(0).startScore)
        // The remaining 39 numbers, 62 to 100, are each checked out once.
        for (n in 62..100) {
            p.checkoutByGuide()
            p.next()
        }
        assertTrue(p.state(), p.done)
        assertTrue((p.book(0) as HasSubLegInterface).mainLegStats[StatsKey.MainScore]!! > 39.0)
    }

    @Test
    fun nineDartsDoubleOutEndsWhen170IsCheckedOut() {
        val p = Play(GameName.NineDartsDoubleOut, listOf("selfGeneralId"))
        // The game starts at 121 and moves one number up after each checkout.
        assertEquals(121, p.score(0))
        p.round("T20", "T20", "-")
        p.round("-", "-", "-")
        p.round("-", "-", "-")        // nine darts without a checkout: 121 is played again
        assertEquals(121, p.score(0))
        p.checkoutByGuide()
        p.next()
        assertEquals(122, p.score(0))
        var n = 0
        // At most 60 checkouts are allowed, so a leg that never ends fails with its state instead
        // of looping. Going from 122 to 170 takes 49.
        while (!p.done) {
            check(n++ < 60) { p.state() }
            p.checkoutByGuide()
            p.next()
        }
        assertTrue(p.state(), p.done)
    }

    @Test
    fun randomCheckoutEndsWhenTheDrawnGoalIsCheckedOut() {
        val p = Play(GameName.RandomCheckout, listOf("selfGeneralId"))
        val goal = p.score(0)
        assertTrue("$goal", goal in 2..170)
        p.checkoutByGuide()
        p.next()
        assertTrue(p.state(), p.done)
        assertEquals(0, p.score(0))
    }

    @Test
    fun practice170IsWonFrom170() {
        val p = Play(GameName.Practice170)
        // 170 - 60 - 60 - 25 = 25.
        p.round("T20", "T20", "S25")
        assertEquals(25, p.score(0))
        p.round("-", "-", "-")
        // Two darts finish it: 25 - 5 - 20 = 0, with the D10 as the checkout.
        p.round("S5", "D10")
        p.next()
        assertTrue(p.state(), p.done)
        assertEquals("selfGeneralId", p.winner)
    }

    @Test
    fun gotchaIsWonByReachingTheGoalScore() {
        val p = Play(GameName.Gotcha)
        // Gotcha counts up, so three trebles give 180.
        p.round("T20", "T20", "T20")
        assertEquals(180, p.score(0))
        p.round("T20", "T20", "T20")   // equal to the leader's score: the leader goes back to 0
        assertEquals(0, p.score(0))
        assertEquals(180, p.score(1))
        // The first player is back at 0 and on turn, and the guide's darts reach the goal.
        p.checkoutByGuide()
        p.next()
        assertTrue(p.state(), p.done)
        assertEquals("selfGeneralId", p.winner)
    }

    @Test
    fun nineDartsDoubleOutUndoReturnsToAThirdRoundCheckout() {
        val p = Play(GameName.NineDartsDoubleOut, listOf("selfGeneralId"))
        p.dart(3, 20); p.dart(3, 17); p.miss()   // 121 - 60 - 51 = 10
        // A whole round of misses follows, and the score stays at 10.
        p.miss(); p.miss(); p.miss()
        p.dart(2, 5)                              // the seventh dart checks out
        p.next()
        // The checked-out 121 has moved the game on to 122.
        assertEquals(p.state(), 122, p.score(0))
        p.logic.backToPreviousDart(); p.pause()   // back into the checked-out 121
        // The state is now just after the seventh dart, so round three holds only the D5.
        assertEquals(p.state(), 3, p.logic.roundFlag)
        assertEquals(p.state(), 1, p.logic.dart.shootAmount)
        p.logic.backToPreviousDart(); p.pause()   // the D5 is taken back
        assertEquals(p.state(), 10, p.score(0))
    }

    @Test
    fun gotchaCountsOnlyKillsThatScoredAndStood() {
        val p = Play(GameName.Gotcha)
        p.round("-", "S5")             // a miss on the shared 0 is no kill
        // Only the S5 scored, and the kill count stays 0.
        assertEquals(0.0, p.book(0).legStats[StatsKey.KillingAmount]!!, 0.0)
        p.round("S5")                  // lands on 5: the first player goes back to 0
        assertEquals(0, p.score(0))
        // 0 + 5 equals the other player's 5, so that player goes back to 0.
        p.round("S5")                  // and back: a kill
        assertEquals(0, p.score(1))
        assertEquals(1.0, p.book(0).legStats[StatsKey.KillingAmount]!!, 0.0)
        p.round("-", "-", "-")
        p.round("-", "-", "-")         // a round without points keeps the earlier kill
        assertEquals(1.0, p.book(0).legStats[StatsKey.KillingAmount]!!, 0.0)
    }
}
