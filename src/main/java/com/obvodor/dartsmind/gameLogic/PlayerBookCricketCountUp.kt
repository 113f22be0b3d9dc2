/*
 * Scores a count-up cricket leg in which each round has one target number: round 1 targets 20 and
 * each later round one less, until rounds at or past maxRound target the bull. A dart scores its
 * multiple only when its zone number equals that round's target. calculateScoreData records points
 * per dart and per round, and calculateBadges builds the round's badges from those per-dart
 * points. calculateStats recomputes marks and MPR from shootRecords, and
 * updateScoreDataAfterBackToThisDart clears dart points when play returns to an earlier dart. All
 * of this state (score, scoreGetOfEachDart, shootRecords, badgeDict, legStats) is inherited from
 * PlayerBook.
 */
package com.obvodor.dartsmind.gameLogic

import com.obvodor.dartsmind.coins.ViewHelpers
import com.obvodor.dartsmind.gameLogic.logicHelper.Badge
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.Shoot
import com.obvodor.dartsmind.gameLogic.logicHelper.StatsKey
import com.obvodor.dartsmind.gameLogic.logicHelper.VsType
import kotlin.math.min

class PlayerBookCricketCountUp(
    playerId: String,
    playerName: String,
    localHandicapString: String,
    gameName: GameName,
    playerAmount: Int,
    gameInfoString: String?,
    vsType: VsType
) : PlayerBook(
    playerId,
    playerName,
    localHandicapString,
    gameName,
    playerAmount,
    gameInfoString,
    vsType
), HasTargetZoneInterface, ShowKeyStatsInterface {
    /**
     * Every stat this game tracks per leg; calculateStats fills these except PlayerAmount and
     * IsLegWinner.
     */
    override val legStatsKeyArray: List<StatsKey> = listOf(
        StatsKey.MPR,
        StatsKey.MarksGet,
        StatsKey.RoundsUsed,
        StatsKey.DartsThrown,
        StatsKey.F9MPR,
        StatsKey.F9MarksGet,
        StatsKey.F9RoundsUsed,
        StatsKey.F9DartsThrown,
        StatsKey.Score,
        StatsKey.PlayerAmount,
        StatsKey.IsLegWinner,
        StatsKey.Marks5,
        StatsKey.Marks6,
        StatsKey.Marks7,
        StatsKey.Marks8,
        StatsKey.Marks9,
        StatsKey.WhiteHorse
    )

    override val legStatsToDisplayAtEndKeyArray: List<StatsKey> = listOf(
        StatsKey.MPR,
        StatsKey.F9MPR,
        StatsKey.DartsThrown,
        StatsKey.Marks5,
        StatsKey.Marks6,
        StatsKey.Marks7,
        StatsKey.Marks8,
        StatsKey.Marks9,
    )

    /**
     * The in-game list is Score followed by the end-of-leg list.
     */
    override val legStatsToDisplayInGameKeyArray: List<StatsKey> =
        listOf(StatsKey.Score) + legStatsToDisplayAtEndKeyArray

    /**
     * Same as legStatsKeyArray without the two darts-thrown counts.
     */
    override val legStatsToSaveToServerKeyArray: List<StatsKey> = listOf(
        StatsKey.MPR,
        StatsKey.MarksGet,
        StatsKey.RoundsUsed,
        StatsKey.F9MPR,
        StatsKey.F9MarksGet,
        StatsKey.F9RoundsUsed,
        StatsKey.Score,
        StatsKey.PlayerAmount,
        StatsKey.IsLegWinner,
        StatsKey.Marks5,
        StatsKey.Marks6,
        StatsKey.Marks7,
        StatsKey.Marks8,
        StatsKey.Marks9,
        StatsKey.WhiteHorse
    )

    override fun calculateBadges(roundFlag: Int, shootAmount: Int) {
        // With fewer than two darts recorded, the round gets no badges and badgesOfEachRound keeps
        // its old entry.
        if (shootAmount < 2) {
            return
        }
        // Per-dart points are the multiples of in-zone darts, so the sum ranges 0 to 9; e.g.
        // triple 20, double 20 and a miss in round 1 give 3+2+0=5.
        val additionNumber = scoreGetOfEachDart[roundFlag - 1].sum()
        if (additionNumber <= 2) {
            return
        }
        // Now the addition number is between 3 to 9. So there can be badges for this round.
        val shootsOfThisRound = shootRecords[roundFlag - 1]
        // The three darts are each checked against this round's single target; indexes 0 to 2 are
        // read whether or not a third dart has been thrown.
        var number251IsInTargetZone: Boolean =
            isShootInTargetZone(shootsOfThisRound[0], roundFlag, null)
        var number252IsInTargetZone: Boolean =
            isShootInTargetZone(shootsOfThisRound[1], roundFlag, null)
        var number253IsInTargetZone: Boolean =
            isShootInTargetZone(shootsOfThisRound[2], roundFlag, null)

        // Hat trick, three in the black, three in a bed
        val theArray = arrayListOf<Badge>()
        // The do/while(false) block lets break skip the bull checks once Three in a Bed is
        // awarded, while the marks badges below are still added.
        do {
            if (
                number251IsInTargetZone
                &&
                number252IsInTargetZone
                &&
                number253IsInTargetZone
            ) {
                // All three darts hit the target zone
                if (additionNumber == 9) {
                    // Check if all numbers are the same number. Then charge for this
                    val zoneNumbers = ArrayList<Int>(shootsOfThisRound.size)
                    for (shoot in shootsOfThisRound) {
                        ViewHelpers.addZoneNumber(shoot, zoneNumbers)
                    }
                    // Three in a Bed needs the collected zone numbers to reduce to one distinct
                    // value.
                    if (zoneNumbers.toSet().size == 1) {
                        // Here we count it as three in a bed
                        theArray.add(Badge.ThreeInABed)
                        break
                    }
                }
                // if its three in a bullseye, I will just give a hattrick
                val zoneNumbers = ArrayList<Int>(shootsOfThisRound.size)
                for (shoot in shootsOfThisRound) {
                    ViewHelpers.addZoneNumber(shoot, zoneNumbers)
                }
                // Only the bull round reaches this check; with three doubles the multiples set is
                // {2} and Three in the Black is given, otherwise a Hat Trick.
                if (ViewHelpers.isSingletonSet(zoneNumbers.toSet(), 25)) {
                    // It means that its only the bullseye
                    // Now if it consists of three red bullseye
                    if (ViewHelpers.isSingletonSet(shootsOfThisRound.map { it.multiple }.toSet(), 2)) {
                        theArray.add(Badge.ThreeInTheBlack)
                    } else {
                        theArray.add(Badge.HatTrick)
                    }
                }
            }
        } while (false)
        // Marks badges
        when (additionNumber) {
            5 -> theArray.add(Badge.FiveMarks)
            6 -> theArray.add(Badge.SixMarks)
            7 -> theArray.add(Badge.SevenMarks)
            8 -> theArray.add(Badge.EightMarks)
            9 -> theArray.add(Badge.NineMarks)
        }
        // Replaces the round's whole badge list, so recalculating a round does not stack badges.
        badgesOfEachRound[roundFlag - 1] = theArray
    }

    /**
     * Must be called once per dart in order, because score grows by each dart's points and is only
     * reduced by updateScoreDataAfterBackToThisDart.
     */
    override fun calculateScoreData(shoot: Shoot, roundFlag: Int, shootAmount: Int) {
        val isInTargetZone = isShootInTargetZone(shoot, roundFlag, null)
        var scoreToAdd = 0
        if (isInTargetZone) {
            // The shoot is in the field
            scoreToAdd = shoot.multiple
        }
        scoreGetOfEachDart[roundFlag - 1][shootAmount - 1] = scoreToAdd
        // The round total is refolded over darts 0 to shootAmount-1, so it counts only darts
        // thrown so far.
        scoreGetOfEachRound[roundFlag - 1] =
            (0 until shootAmount).fold(0) { acc, i ->
                acc + scoreGetOfEachDart[roundFlag - 1][i]
            }

        score += scoreToAdd
        if (isInTargetZone) {
            // Add dartShoot voice 
            addSoundForShoot("dart_shoot", roundFlag, shootAmount - 1)
        } else {
            addSoundForShoot("miss", roundFlag, shootAmount - 1)
        }
    }

    override fun calculateStats(roundFlag: Int, shootAmount: Int) {
        var MarksGet = 0.0
        // Marks are recounted from shootRecords for every round up to and including the current
        // one, not taken from score.
        for (round in 0 until roundFlag) {
            val theRoundShoots = shootRecords[round]
            for (shoot in theRoundShoots) {
                // Marks only count for shoots in the round's target zone
                if (isShootInTargetZone(shoot, round + 1, null)) {
                    MarksGet += shoot.multiple.toDouble()
                }
            }
        }
        // Assumes three darts in each completed round; e.g. second dart of round 4 gives 3*3+2=11
        // darts, 11/3≈3.67 rounds.
        var DartsThrown = 3 * (roundFlag - 1) + shootAmount
        val roundsUsed = DartsThrown.toDouble() / 3
        val MPR = if (roundsUsed > 0) MarksGet / roundsUsed else 0.0
        // Notice, this f9 stats are only calculated for the first 9 darts (3 rounds)!
        var f9MarksGet = 0.0
        // First-nine marks always come from the first three rounds, whatever roundFlag is.
        for (round in 0..2) {
            val theRoundShoots = shootRecords[round]
            for (shoot in theRoundShoots) {
                // Marks only count for shoots in the round's target zone
                if (isShootInTargetZone(shoot, round + 1, null)) {
                    f9MarksGet += shoot.multiple.toDouble()
                }
            }
        }
        // Capped at 9, so after 5 darts F9 rounds is 5/3 and from 9 darts on it stays 3.
        val f9VirtualDartsThrown: Int = min(9, DartsThrown)
        val f9RoundsUsed = f9VirtualDartsThrown.toDouble() / 3
        val f9MPR = if (f9RoundsUsed > 0) f9MarksGet / f9RoundsUsed else 0.0
        // Badge counts come from badgeDict and default to 0 when a badge was never recorded.
        val marks5 =
            if (badgeDict[Badge.FiveMarks] != null) badgeDict[Badge.FiveMarks]!!.toDouble() else 0.0
        val marks6 =
            if (badgeDict[Badge.SixMarks] != null) badgeDict[Badge.SixMarks]!!.toDouble() else 0.0
        val marks7 =
            if (badgeDict[Badge.SevenMarks] != null) badgeDict[Badge.SevenMarks]!!.toDouble() else 0.0
        val marks8 =
            if (badgeDict[Badge.EightMarks] != null) badgeDict[Badge.EightMarks]!!.toDouble() else 0.0
        val marks9 =
            if (badgeDict[Badge.NineMarks] != null) badgeDict[Badge.NineMarks]!!.toDouble() else 0.0
        val whiteHorse =
            if (badgeDict[Badge.WhiteHorse] != null) badgeDict[Badge.WhiteHorse]!!.toDouble() else 0.0
        legStats[StatsKey.MPR] = MPR
        legStats[StatsKey.MarksGet] = MarksGet
        legStats[StatsKey.RoundsUsed] = roundsUsed
        legStats[StatsKey.DartsThrown] = DartsThrown.toDouble()
        legStats[StatsKey.F9MPR] = f9MPR
        legStats[StatsKey.F9MarksGet] = f9MarksGet
        legStats[StatsKey.F9RoundsUsed] = f9RoundsUsed
        legStats[StatsKey.F9DartsThrown] = f9VirtualDartsThrown.toDouble()
        legStats[StatsKey.Score] = score.toDouble()
        legStats[StatsKey.Marks5] = marks5
        legStats[StatsKey.Marks6] = marks6
        legStats[StatsKey.Marks7] = marks7
        legStats[StatsKey.Marks8] = marks8
        legStats[StatsKey.Marks9] = marks9
        legStats[StatsKey.WhiteHorse] = whiteHorse
    }

    /**
     * Gives the per-dart point lists for rounds played so far plus the zone hit-rate results from
     * calculateEachZoneHitRateResults.
     */
    override fun getExtraFieldDictForLegInfo(roundFlag: Int): Map<String, Any> {
        val results = LinkedHashMap<String, Any>()
        val theListForFE = scoreGetOfEachDart.slice(0 until roundFlag)
        results["scoresForEachRound"] = theListForFE

        results["eachNumberResults"] = calculateEachZoneHitRateResults(roundFlag)
        return results
    }

    /**
     * shootIndex is ignored, so all darts in a round share one target; e.g. roundFlag 3 targets
     * 18.
     */
    override fun getTargetZone(roundFlag: Int, shootIndex: Int?): Int {
        if (roundFlag < maxRound) {
            return 21 - roundFlag   // Round 1 targets 20, round 2 targets 19, and so on
        } else {
            return 25
        }
    }

    /**
     * Only the zone number is compared, so singles, doubles and triples all count as in zone and
     * the multiple sets the points.
     */
    override fun isShootInTargetZone(shoot: Shoot, roundFlag: Int, shootIndex: Int?): Boolean {
        val targetZone = getTargetZone(roundFlag, null)
        return shoot.zoneNumber == targetZone
    }

    /**
     * Here shootAmount is the 0-based index of the dart being rethrown; that dart and all later
     * darts in the round are set to 0.
     */
    override fun updateScoreDataAfterBackToThisDart(roundFlag: Int, shootAmount: Int) {
        // Remember the round amount is the round we are currently recording, so we should minus 1 here to find the index.
        val roundIndex = roundFlag - 1
        // Score loses only the points of the dart at index shootAmount.
        val scoreToRemove = scoreGetOfEachDart[roundIndex][shootAmount]
        score -= scoreToRemove
        // Change all shoot score after the shootAmount
        for (i in shootAmount until 3) {
            scoreGetOfEachDart[roundIndex][i] = 0
        }
        // The round total is rebuilt from the darts before the index; e.g. shootAmount 2 keeps
        // darts 0 and 1.
        scoreGetOfEachRound[roundIndex] = when (shootAmount) {
            0 -> 0
            1 -> scoreGetOfEachDart[roundIndex][0]
            2 -> scoreGetOfEachDart[roundIndex][0] + scoreGetOfEachDart[roundIndex][1]
            else -> 0
        }
    }

    /**
     * MPR is the stat reported as this game's key stat.
     */
    override val keyStatsKey: StatsKey get() {
        return StatsKey.MPR
    }
}
