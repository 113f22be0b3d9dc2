/*
 * Scores a leg in which each round has its own target number, taken from changeableCommonZones by
 * round. calculateScoreData gives a dart its multiple as points when it hits that round's number,
 * keeping the per-dart, per-round and leg totals in step. calculateStats rereads every stored shot
 * to build hit counts, per-multiple hit rates and marks per round, plus the same marks figures for
 * the first nine darts. updateScoreDataAfterBackToThisDart rolls the tables back on an undo before
 * new darts are scored.
 */
package com.obvodor.dartsmind.gameLogic

import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.Shoot
import com.obvodor.dartsmind.gameLogic.logicHelper.StatsKey
import com.obvodor.dartsmind.gameLogic.logicHelper.VsType

class PlayerBookRTW(
    playerId: String,
    playerName: String,
    localHandicapString: String,
    gameName: GameName,
    playerAmount: Int,
    gameInfoString: String?,
    vsType: VsType
) : PlayerBook(playerId, playerName, localHandicapString, gameName, playerAmount, gameInfoString, vsType), HasTargetZoneInterface, ShowKeyStatsInterface {

    /**
     * The full set of stats this leg tracks; the three lists that follow are the subsets shown at
     * the end, shown during play and sent to the server.
     */
    override val legStatsKeyArray: List<StatsKey> = listOf(
        StatsKey.Score,
        StatsKey.HitRate,
        StatsKey.SingleHits,
        StatsKey.SingleHitRate,
        StatsKey.DoubleHits,
        StatsKey.DoubleHitRate,
        StatsKey.TripleHits,
        StatsKey.TripleHitRate,
        StatsKey.IsLegWinner,
        StatsKey.PlayerAmount,
        StatsKey.MPR,
        StatsKey.MarksGet,
        StatsKey.RoundsUsed,
        StatsKey.DartsThrown,
        StatsKey.F9MPR,
        StatsKey.F9MarksGet,
        StatsKey.F9RoundsUsed
    )
    override val legStatsToDisplayAtEndKeyArray: List<StatsKey> = listOf(
        StatsKey.Score,
        StatsKey.HitRate,
        StatsKey.SingleHitRate,
        StatsKey.DoubleHitRate,
        StatsKey.TripleHitRate,
        StatsKey.MPR,
        StatsKey.F9MPR,
        StatsKey.DartsThrown
    )
    override val legStatsToDisplayInGameKeyArray: List<StatsKey> = listOf(
        StatsKey.Score,
        StatsKey.HitRate,
        StatsKey.SingleHitRate,
        StatsKey.DoubleHitRate,
        StatsKey.TripleHitRate,
        StatsKey.MPR,
        StatsKey.F9MPR,
        StatsKey.DartsThrown
    )
    override val legStatsToSaveToServerKeyArray: List<StatsKey> = listOf(
        StatsKey.Score,
        StatsKey.HitRate,
        StatsKey.SingleHits,
        StatsKey.DoubleHits,
        StatsKey.TripleHits,
        StatsKey.IsLegWinner,
        StatsKey.PlayerAmount,
        StatsKey.MPR,
        StatsKey.MarksGet,
        StatsKey.RoundsUsed,
        StatsKey.F9MPR,
        StatsKey.F9MarksGet,
        StatsKey.F9RoundsUsed
    )

    /**
     * shootAmount is the 1-based dart count in the round, so the dart goes in slot shootAmount -
     * 1. A hit on the round's number scores its multiple, e.g. 3 for a triple and 1 for a single.
     */
    override fun calculateScoreData(shoot: Shoot, roundFlag: Int, shootAmount: Int) {
        val isShootInTargetZone = isShootInTargetZone(shoot, roundFlag, null)
        var pointsToAdd = if (isShootInTargetZone) shoot.multiple else 0
        scoreGetOfEachDart[roundFlag - 1][shootAmount - 1] = pointsToAdd
        // The round total is summed from the row rather than incremented, so slots zeroed by an
        // undo don't linger in it.
        var roundScore = 0
        for (i in 0 until shootAmount) {
            roundScore += scoreGetOfEachDart[roundFlag - 1][i]
        }
        scoreGetOfEachRound[roundFlag - 1] = roundScore
        score += pointsToAdd
        if (isShootInTargetZone) {
            addSoundForShoot("dart_shoot", roundFlag, shootAmount - 1)
        } else {
            addSoundForShoot("miss", roundFlag, shootAmount - 1)
        }
    }

    override fun calculateStats(roundFlag: Int, shootAmount: Int) {
        var marksGet = 0
        var singleHits = 0
        var doubleHits = 0
        var tripleHits = 0
        var mpr = 0.0
        var roundsUsed = 0.0
        var dartsThrown = 0
        var hitRate = 0.0
        var f9MPR = 0.0
        var f9MarksGet = 0
        var f9RoundsUsed = 0.0
        var singleHitRate = 0.0
        var doubleHitRate = 0.0
        var tripleHitRate = 0.0

        // Each round's shots are matched against that round's own target, so a hit on the previous
        // round's number counts as a miss.
        for (i in 0 until roundFlag) {
            for (shoot in shootRecords[i]) {
                if (isShootInTargetZone(shoot, i + 1, null)) {
                    marksGet += shoot.multiple
                    when (shoot.multiple) {
                        3 -> tripleHits += 1
                        2 -> doubleHits += 1
                        1 -> singleHits += 1
                    }
                }
            }
        }

        // Example: round 5 after its third dart gives 15 darts and 5.0 rounds, and 7 marks then
        // give an MPR of 1.4. A partial round counts as a fraction, so 4 darts are about 1.333
        // rounds.
        dartsThrown = (roundFlag - 1) * 3 + shootAmount
        roundsUsed = dartsThrown.toDouble() / 3.0
        if (roundsUsed > 0) {
            mpr = marksGet.toDouble() / roundsUsed
        }
        // All four rates share the darts-thrown denominator, so the single, double and triple
        // rates together make up the overall hit rate.
        if (dartsThrown > 0) {
            hitRate = (singleHits + doubleHits + tripleHits).toDouble() / dartsThrown
            singleHitRate = singleHits.toDouble() / dartsThrown
            doubleHitRate = doubleHits.toDouble() / dartsThrown
            tripleHitRate = tripleHits.toDouble() / dartsThrown
        }

        // The first-nine figures always read the records of the first three rounds, whatever
        // roundFlag is.
        for (i in 0 until 3) {
            for (shoot in shootRecords[i]) {
                if (isShootInTargetZone(shoot, i + 1, null)) {
                    f9MarksGet += shoot.multiple
                }
            }
        }
        // Capped at 9 darts. After 15 darts f9RoundsUsed is 3.0, and f9MPR is the marks from
        // rounds 1 to 3 divided by 3. With 4 darts it is about 1.333.
        f9RoundsUsed = minOf(dartsThrown, 9).toDouble() / 3.0
        if (f9RoundsUsed > 0) {
            f9MPR = f9MarksGet.toDouble() / f9RoundsUsed
        }

        legStats[StatsKey.MPR] = mpr
        legStats[StatsKey.MarksGet] = marksGet.toDouble()
        legStats[StatsKey.RoundsUsed] = roundsUsed
        legStats[StatsKey.DartsThrown] = dartsThrown.toDouble()
        legStats[StatsKey.HitRate] = hitRate
        legStats[StatsKey.SingleHits] = singleHits.toDouble()
        legStats[StatsKey.SingleHitRate] = singleHitRate
        legStats[StatsKey.DoubleHits] = doubleHits.toDouble()
        legStats[StatsKey.DoubleHitRate] = doubleHitRate
        legStats[StatsKey.TripleHits] = tripleHits.toDouble()
        legStats[StatsKey.TripleHitRate] = tripleHitRate
        legStats[StatsKey.F9MPR] = f9MPR
        legStats[StatsKey.F9MarksGet] = f9MarksGet.toDouble()
        legStats[StatsKey.F9RoundsUsed] = f9RoundsUsed
        legStats[StatsKey.Score] = score.toDouble()
    }

    override fun getExtraFieldDictForLegInfo(roundFlag: Int): Map<String, Any> {
        val extraFieldDict = mutableMapOf<String, Any>()
        val eachNumberResultsForSave = calculateEachZoneHitRateResults(roundFlag)
        extraFieldDict["eachNumberResults"] = eachNumberResultsForSave
        return extraFieldDict
    }

    /**
     * roundFlag is 1-based, so round 1 reads element 0; shootIndex is ignored.
     */
    override fun getTargetZone(roundFlag: Int, shootIndex: Int?): Int {
        return changeableCommonZones[roundFlag - 1]
    }

    override fun isShootInTargetZone(shoot: Shoot, roundFlag: Int, shootIndex: Int?): Boolean {
        val targetZone = getTargetZone(roundFlag, null)
        return shoot.zoneNumber == targetZone
    }

    override val keyStatsKey: StatsKey
        get() {
            return StatsKey.HitRate
        }

    /**
     * shootAmount is the 0-based index of the dart being returned to. Only that slot's points
     * leave the score, then that slot and all later ones are zeroed. The round total is rebuilt
     * from the darts kept before it, e.g. dart 0 alone when shootAmount is 1, and 0 when
     * shootAmount is 0.
     */
    override fun updateScoreDataAfterBackToThisDart(roundFlag: Int, shootAmount: Int) {
       var pointsToRemove = this.scoreGetOfEachDart[roundFlag - 1][shootAmount]
        score -= pointsToRemove
        for (i in shootAmount until 3) {
            this.scoreGetOfEachDart[roundFlag - 1][i] = 0
        }
        this.scoreGetOfEachRound[roundFlag - 1] = when (shootAmount) {
            1 -> this.scoreGetOfEachDart[roundFlag - 1][0]
            2 -> this.scoreGetOfEachDart[roundFlag - 1][0] + this.scoreGetOfEachDart[roundFlag - 1][1]
            else -> 0
        }
    }


}
