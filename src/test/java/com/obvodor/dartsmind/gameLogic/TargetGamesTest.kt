/*
 * Each test starts a target game through Play, with the default two players or only selfGeneralId,
 * throws scripted rounds or the targets the player book names, and checks the round counter, the
 * scores and the winner when the leg ends. playToEnd gives player 1 the scripted turn and makes
 * every other player miss, stopping the test after 250 turns (20 for Killer). The round numbers
 * asserted are the rounds in which the leg ended.
 */
package com.obvodor.dartsmind.gameLogic

import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The games of a target per round or per dart, fixed rounds, lives and halving. */
@RunWith(RobolectricTestRunner::class)
class TargetGamesTest {
    @Test
    fun aroundTheClockIsWonByHittingOneToBullInOrder() {
        val p = Play(GameName.AroundTheClock)
        // Singles of 1 to 20 and then the bull make 21 targets; at three darts a round, that ends
        // in round 7.
        p.playToEnd { p.hitTargets(1) }
        assertEquals("selfGeneralId", p.winner)
        assertEquals(7, p.logic.roundFlag)
    }

    @Test
    fun jdcEndsAfterNineteenRounds() {
        val p = Play(GameName.JDC)
        p.playToEnd { p.hitTargets() }
        assertEquals(19, p.logic.roundFlag)
        assertEquals("selfGeneralId", p.winner)
        assertTrue(p.state(), p.score(0) > 0)
    }

    @Test
    fun practice99EndsAfterNinetyNineDarts() {
        val p = Play(GameName.Practice99, listOf("selfGeneralId"))
        p.playToEnd { p.round("T20", "S20", "-") }
        // 99 darts at three a round is 33 rounds.
        assertEquals(33, p.logic.roundFlag)
        assertTrue(p.state(), p.done)
    }

    @Test
    fun roundTheWorldEndsAfterTheBullRound() {
        val p = Play(GameName.RoundTheWorld)
        p.playToEnd { p.hitTargets() }
        // One target per round, 1 to 20 and then the bull, ends in round 21.
        assertEquals(21, p.logic.roundFlag)
        assertEquals("selfGeneralId", p.winner)
    }

    @Test
    fun bobs27GainsOnDoublesAndLosesOnMisses() {
        val p = Play(GameName.Bobs27, listOf("selfGeneralId"))
        assertEquals(27, p.score(0))
        p.round("D1", "-", "-")
        // Double 1 adds 2: 27 + 2 = 29.
        assertEquals(29, p.score(0))
        p.round("-", "-", "-")          // no double 2: minus 4
        assertEquals(25, p.score(0))
        p.playToEnd { p.hitTargets(2) }
        assertEquals(20, p.logic.roundFlag)
        // From round 3 on, all three darts hit double n, adding 6n each round; rounds 3 to 20 sum
        // to 210 - 3 = 207, so the total is 25 + 1242 = 1267.
        assertEquals(25 + 6 * (210 - 3), p.score(0))
    }

    @Test
    fun countUpAddsEveryDartOverEightRounds() {
        val p = Play(GameName.CountUp)
        p.playToEnd { p.round("T20", "T20", "T20") }
        assertEquals(8 * 180, p.score(0))
        assertEquals("selfGeneralId", p.winner)
    }

    @Test
    fun halfItHalvesTheScoreOfARoundWithoutAHit() {
        val p = Play(GameName.HalfIt)
        // Player 2 starts on 40, then a round with no hit halves it to 20.
        assertEquals(40, p.score(1))
        p.hitTargets()
        p.round("-", "-", "-")
        assertEquals(20, p.score(1))
        p.playToEnd { p.hitTargets() }
        assertEquals("selfGeneralId", p.winner)
    }

    @Test
    fun killerTakesTheLivesOfTheOthers() {
        val p = Play(GameName.Killer)
        val own = (p.book(0) as PlayerBookKiller).selectedNumber
        val other = (p.book(1) as PlayerBookKiller).selectedNumber
        // Player 1 hits their own double first and then takes two lives with two doubles of player
        // 2's number each turn; player 2's score counts lives and ends at 0.
        p.playToEnd(20) { p.dart(2, own); p.dart(2, other); p.dart(2, other); p.next() }
        assertEquals("selfGeneralId", p.winner)
        assertEquals(0, p.score(1))
    }

    @Test
    fun shanghaiIsWonAtOnceBySingleDoubleAndTrebleOfTheNumber() {
        val p = Play(GameName.Shanghai)
        // Single, double and treble of round 1's number in one turn end the leg at once.
        p.round("S1", "D1", "T1")
        assertTrue(p.state(), p.done)
        assertEquals("selfGeneralId", p.winner)
    }

    @Test
    fun bermudaEndsAfterThirteenTargets() {
        val p = Play(GameName.Bermuda)
        p.playToEnd { p.hitTargets() }
        assertEquals(13, p.logic.roundFlag)
        assertEquals("selfGeneralId", p.winner)
        // Player 2 missed every round and ends on 0.
        assertEquals(0, p.score(1))
    }
}
