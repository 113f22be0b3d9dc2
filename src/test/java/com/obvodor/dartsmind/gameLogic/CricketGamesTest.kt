/*
 * Plays each cricket variant through the Play helper, mostly by letting closeAll mark every valid
 * zone of the first player's book, then checks done, winner and each variant's score rule.
 * closeAll reads the zones from the book, turns them into dart codes and plays them three per
 * round. Between these rounds the second player throws only misses.
 */
package com.obvodor.dartsmind.gameLogic

import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The games of marks on numbers: the cricket variants. */
@RunWith(RobolectricTestRunner::class)
class CricketGamesTest {
    /** The first player closes every zone of the game with trebles (bull with a double and a single); the other misses. */
    private fun closeAll(p: Play, extra: List<String> = emptyList()) {
        // The darts below must be thrown by the first player. If playerFlag is not 1, one round of
        // misses passes the turn first.
        if (p.logic.playerFlag != 1) p.round("-", "-", "-")
        val zones = (p.book(0) as CricketInterface).validZones
        // Bull gets DB plus S25; zones 222 and 333 get three DDD or three TTT darts; every other
        // zone gets a single treble. The extra darts go at the end.
        val darts = zones.flatMap { if (it == 25) listOf("DB", "S25") else if (it == 222) listOf("DDD", "DDD", "DDD") else if (it == 333) listOf("TTT", "TTT", "TTT") else listOf("T$it") } + extra
        // The last chunk may hold fewer than three darts. After the winning round no miss round is
        // played.
        darts.chunked(3).forEach { p.round(*it.toTypedArray()); if (!p.done) p.round("-", "-", "-") }
    }

    @Test
    fun standardCricketIsWonByClosingEveryZoneAhead() {
        val p = Play(GameName.StandardCricket)
        p.round("T20", "T20", "-")
        assertEquals(60, p.score(0))
        p.round("S20", "-", "-")      // the other's mark on 20 scores nothing: 20 is not closed
        assertEquals(0, p.score(1))
        closeAll(p)
        assertTrue(p.state(), p.done)
        assertEquals("selfGeneralId", p.winner)
        // 20 was closed in the first round with 60 to spare, and closeAll's T20 adds another 60:
        // 120.
        assertEquals(120, p.score(0))
        assertTrue((p.book(0) as CricketInterface).isAllZoneOpened())
    }

    @Test
    fun noScoreCricketIsWonByClosingEveryZone() {
        val p = Play(GameName.NoScoreCricket)
        closeAll(p)
        assertTrue(p.state(), p.done)
        assertEquals("selfGeneralId", p.winner)
        // The surplus marks from closeAll still score nothing in this variant.
        assertEquals(0, p.score(0))
    }

    @Test
    fun tacticIsWonByClosingNumbersDoublesTreblesAndBull() {
        val p = Play(GameName.Tactic)
        closeAll(p)
        assertTrue(p.state(), p.done)
        assertEquals("selfGeneralId", p.winner)
    }

    @Test
    fun randomCricketIsWonByClosingItsDrawnZones() {
        val p = Play(GameName.RandomCricket)
        // The valid zones must be exactly the book's changeableCommonZones.
        assertEquals(p.book(0).changeableCommonZones, (p.book(0) as CricketInterface).validZones)
        closeAll(p)
        assertTrue(p.state(), p.done)
        assertEquals("selfGeneralId", p.winner)
    }

    @Test
    fun cutThroatGivesPointsToTheOpponentAndTheLowestScoreWins() {
        val p = Play(GameName.CutThroat)
        p.round("T20", "T20", "-")
        // In cut throat the first player's spare marks on 20 go to the opponent.
        assertEquals(0, p.score(0))
        assertEquals(60, p.score(1))
        closeAll(p)
        assertTrue(p.state(), p.done)
        assertEquals("selfGeneralId", p.winner)
        // closeAll's T20 gives the opponent another 60. With 0 the first player has the lowest
        // score and wins.
        assertEquals(120, p.score(1))
    }

    @Test
    fun cricketCountUpAddsMarksOverSevenRounds() {
        val p = Play(GameName.CricketCountUp)
        p.playToEnd { p.hitTargets() }
        assertEquals(7, p.logic.roundFlag)
        assertEquals("selfGeneralId", p.winner)
        assertTrue(p.state(), p.score(0) > 0)
        assertEquals(0, p.score(1))
    }

    @Test
    fun hammerCricketEndsAfterEightRounds() {
        val p = Play(GameName.HammerCricket)
        p.playToEnd { p.hitTargets() }
        assertEquals(8, p.logic.roundFlag)
        assertEquals("selfGeneralId", p.winner)
        assertTrue(p.state(), p.score(0) > 0)
        // These are the second player's targets for rounds 1 to 8. A missed round with target 20,
        // for example, costs 60.
        val targets = (1..8).map { (p.book(1) as HasTargetZoneInterface).getTargetZone(it) }
        assertEquals("a round without a hit costs three times its target: $targets", -3 * targets.sum(), p.score(1))
    }
}
