/*
 * Scores a practice leg aimed at one chosen number, which is read from the game info string.
 * calculateScoreData records each dart's points in the per-dart and per-round tables and in the
 * running score, deciding hits through isShootInTargetZone and the section mode. calculateStats
 * then rebuilds hit counts and the hit rate from the stored shot records.
 * updateScoreDataAfterBackToThisDart rolls the same tables back on an undo.
 */
package com.obvodor.dartsmind.gameLogic

import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.GameSettings
import com.obvodor.dartsmind.gameLogic.logicHelper.Shoot
import com.obvodor.dartsmind.gameLogic.logicHelper.StatsKey
import com.obvodor.dartsmind.gameLogic.logicHelper.VsType

class PlayerBookPractice99(
    playerId: String,
    playerName: String,
    localHandicapString: String,
    gameName: GameName,
    playerAmount: Int,
    gameInfoString: String?,
    vsType: VsType
) : PlayerBook(playerId, playerName, localHandicapString, gameName, playerAmount, gameInfoString, vsType), HasTargetZoneInterface, ShowKeyStatsInterface, HasSectionModeInterface {

    /**
     * Every stat this leg tracks. The three lists below are subsets for the end screen, the
     * in-game display and the server, and the server list leaves out Hits and DartsThrown.
     */
    override val legStatsKeyArray: List<StatsKey> = listOf(StatsKey.Score, StatsKey.HitRate, StatsKey.Hits, StatsKey.DartsThrown, StatsKey.SingleHits, StatsKey.DoubleHits, StatsKey.TripleHits, StatsKey.IsLegWinner, StatsKey.PlayerAmount)
    override val legStatsToDisplayAtEndKeyArray: List<StatsKey> = listOf(StatsKey.HitRate, StatsKey.Hits, StatsKey.DartsThrown)
    override val legStatsToDisplayInGameKeyArray: List<StatsKey> = listOf(StatsKey.HitRate, StatsKey.Hits, StatsKey.DartsThrown)
    override val legStatsToSaveToServerKeyArray: List<StatsKey> = listOf(StatsKey.Score, StatsKey.HitRate, StatsKey.SingleHits, StatsKey.DoubleHits, StatsKey.TripleHits, StatsKey.IsLegWinner, StatsKey.PlayerAmount)

    /**
     * shootAmount is the 1-based count of darts thrown this round, including this one, so the dart
     * goes in slot shootAmount - 1.
     */
    override fun calculateScoreData(shoot: Shoot, roundFlag: Int, shootAmount: Int) {
        val isShootInTargetZone = isShootInTargetZone(shoot, roundFlag, null)

        var pointsToAdd = 0
        // Example with target 20: in mode 4 a triple 20 adds 3. In mode 2 a double 20 adds 1 and a
        // triple 20 adds 0, because isShootInTargetZone also demands the matching multiple.
        if (sectionMode == 4) { // Any section: points = multiple
            pointsToAdd = if (isShootInTargetZone) shoot.multiple else 0
        } else { // Single,Double,Triple
            pointsToAdd = if (isShootInTargetZone) 1 else 0
        }

        scoreGetOfEachDart[roundFlag - 1][shootAmount - 1] = pointsToAdd
        // The round total is summed again from the row rather than incremented, so slots zeroed by
        // an undo don't linger in it.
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
        var singleHits = 0
        var doubleHits = 0
        var tripleHits = 0
        var hitRate = 0.0
        // Counts darts from the round number, assuming three per finished round: round 4 with 2
        // darts gives 3 * 3 + 2 = 11.
        val dartsThrown = (roundFlag - 1) * 3 + shootAmount
        for (i in 0 until roundFlag) {
            for (shoot in shootRecords[i]) {
                if (isShootInTargetZone(shoot, i + 1, null)) {
                    // Multiples outside 1 to 3 are not counted; in modes 1 to 3 only that mode's
                    // counter can grow.
                    when (shoot.multiple) {
                        3 -> tripleHits += 1
                        2 -> doubleHits += 1
                        1 -> singleHits += 1
                    }
                }
            }
        }
        val totalHits = singleHits + doubleHits + tripleHits
        // Guards the division for a leg with no darts; for example, 4 hits over 11 darts gives
        // about 0.364.
        if (dartsThrown > 0) {
            hitRate = totalHits.toDouble() / dartsThrown
        }

        legStats[StatsKey.Score] = score.toDouble()
        legStats[StatsKey.HitRate] = hitRate
        legStats[StatsKey.Hits] = totalHits.toDouble()
        legStats[StatsKey.DartsThrown] = dartsThrown.toDouble()
        legStats[StatsKey.SingleHits] = singleHits.toDouble()
        legStats[StatsKey.DoubleHits] = doubleHits.toDouble()
        legStats[StatsKey.TripleHits] = tripleHits.toDouble()
    }

    override fun getExtraFieldDictForLegInfo(roundFlag: Int): Map<String, Any> {
        val extraFieldDict = mutableMapOf<String, Any>()
        // Only the per-dart rows of rounds already played, indices 0 through roundFlag - 1, go
        // into the leg info.
        extraFieldDict["scoresForEachRound"] = scoreGetOfEachDart.slice(0 until roundFlag)
        extraFieldDict["eachNumberResults"] = calculateEachZoneHitRateResults(roundFlag)

        return extraFieldDict
    }

    /**
     * Modes 1 to 3 require both the chosen number and that exact multiple, while any higher mode
     * accepts any multiple on the number. roundFlag and shootIndex don't change the result.
     */
    override fun isShootInTargetZone(shoot: Shoot, roundFlag: Int, shootIndex: Int?): Boolean {
        val targetZone = getTargetZone(roundFlag, null)
        return if (sectionMode <= 3) {
            shoot.multiple == sectionMode && shoot.zoneNumber == targetZone
        } else {
            shoot.zoneNumber == targetZone
        }
    }

    override fun getTargetZone(roundFlag: Int, shootIndex: Int?): Int {
        return GameSettings.getPractice99SelectedNumber(gameInfoString)
    }

    /**
     * Read from the settings on every access; the non-null assertion throws if no mode comes back.
     */
    override val sectionMode: Int get() {
        return GameSettings.getSectionMode(this.gameName, this.gameInfoString)!!
    }

    /**
     * Here shootAmount is the 0-based index of the dart being returned to. Only that slot's points
     * leave the score, then it and all later slots are zeroed. For example, shootAmount 1 keeps
     * dart 0 as the round total, and 0 leaves the round at 0.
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

    override val keyStatsKey: StatsKey
        get() = StatsKey.HitRate
}
