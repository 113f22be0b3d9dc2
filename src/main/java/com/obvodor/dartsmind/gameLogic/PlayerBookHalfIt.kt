/*
 * Keeps one player's Half It scoring. Each round has one target from changeableCommonZones, and a
 * dart in it adds zone number times multiple. A round with no hit costs half the current score.
 * calculateScoreData runs for each dart and writes through updateScoreData into the per-dart
 * gains, the round totals, the running score and scoreAtEachDart, and
 * updateScoreDataAfterBackToThisDart reverses this on undo. calculateScoreDataBeforeToNextPlayer
 * must run when a turn ends, so that rounds with fewer than three darts still get their gaps
 * filled and their halving. calculateStats then reads the shot records and running totals again to
 * build the leg stats.
 */
package com.obvodor.dartsmind.gameLogic

import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.Shoot
import com.obvodor.dartsmind.gameLogic.logicHelper.StatsKey
import com.obvodor.dartsmind.gameLogic.logicHelper.VsType

class PlayerBookHalfIt : PlayerBook, HasTargetZoneInterface, RecordHighScoreReachedInterface,
    ShowKeyStatsInterface {
    constructor(
        playerId: String,
        playerName: String,
        localHandicapString: String,
        gameName: GameName,
        playerAmount: Int,
        gameInfoString: String?,
        vsType: VsType
    ) : super(
        playerId, playerName,
        localHandicapString, gameName, playerAmount, gameInfoString, vsType
    ) {}

    override val legStatsKeyArray: List<StatsKey> =
        listOf(
                StatsKey.Score,
                StatsKey.HighScoreReached,
                StatsKey.Hits,
                StatsKey.DartsThrown,
                StatsKey.HitRate,
                StatsKey.MPR,
                StatsKey.MarksGet,
                StatsKey.RoundsUsed,
                StatsKey.IsLegWinner,
                StatsKey.PlayerAmount,
            )
            .toList()

    override val legStatsToDisplayAtEndKeyArray: List<StatsKey> =
        listOf(
                StatsKey.HighScoreReached,
                StatsKey.MPR,
                StatsKey.Hits,
                StatsKey.DartsThrown,
                StatsKey.HitRate,
            )
            .toList()

    /**
     * Puts the live Score first, followed by the same five stats that are shown at the end of the
     * leg.
     */
    override val legStatsToDisplayInGameKeyArray: List<StatsKey> =
        listOf(StatsKey.Score) + legStatsToDisplayAtEndKeyArray

    /**
     * Has the same keys as legStatsKeyArray, except HitRate.
     */
    override val legStatsToSaveToServerKeyArray: List<StatsKey> =
        listOf(
            StatsKey.Score,
            StatsKey.HighScoreReached,
            StatsKey.Hits,
            StatsKey.DartsThrown,
            StatsKey.MPR,
            StatsKey.MarksGet,
            StatsKey.RoundsUsed,
            StatsKey.IsLegWinner,
            StatsKey.PlayerAmount,
        )
    override val keyStatsKey: StatsKey = StatsKey.MPR
    /**
     * Holds the running score after each dart, as one row of three per round, indexed by round
     * minus one; darts that missed or were never thrown stay 0 until
     * calculateScoreDataBeforeToNextPlayer fills them in.
     */
    override var scoreAtEachDart: MutableList<MutableList<Int>> =
        MutableList(maxRound) { MutableList(3) { 0 } }

    /**
     * Each slice takes the first roundFlag rows, so roundFlag 0 gives empty lists and roundFlag
     * must not be above the number of rows.
     */
    override fun getExtraFieldDictForLegInfo(roundFlag: Int): Map<String, Any> {
        val dict = mutableMapOf<String, Any>()
        dict["scoresForEachRound"] = scoreGetOfEachDart.slice(0..<(roundFlag))
        dict["totalScoreAtEachRound"] = scoreAtEachDart.slice(0..<(roundFlag))
        dict["eachNumberResults"] = calculateEachZoneHitRateResults(roundFlag)
        return dict
    }

    override fun calculateScoreData(
        shoot: Shoot,
        roundFlag: Int,
        shootAmount: Int
    ) {
        var scoreGetCurrent = 0
        val flag = isShootInTargetZone(shoot, roundFlag)
        var isShootInRightZone = false
        if (flag) {
            // For example, a triple 20 in a round whose target is 20 gives 1 * 20 * 3 = 60.
            scoreGetCurrent = 1 * shoot.zoneNumber * shoot.multiple
            isShootInRightZone = true
        }
        // do half it
        if (shootAmount == 3 && !isShootInRightZone) {
            // A missed third dart checks the round's records at positions 0 and 1; if neither is
            // in the target, the gain is minus half the score rounded down, with a minimum of 1,
            // so 45 drops to 23, 1 drops to 0 and 0 stays 0.
            val currentShootRecord = shootRecords[roundFlag - 1]
            val middleDartResult: Boolean =
                isShootInTargetZone(currentShootRecord.elementAt(0), roundFlag)
            val firstDartResult: Boolean =
                isShootInTargetZone(currentShootRecord.elementAt(1), roundFlag)
            if (!middleDartResult && !firstDartResult) scoreGetCurrent =
                if (score >= 1) -kotlin.math.max((score * 0.5).toInt(), 1) else 0
        }
        // do half it end
        updateScoreData(scoreGetCurrent, roundFlag, shootAmount)


        // The sound is tied to dart index shootAmount - 1 and depends only on the target check,
        // not on any halving.
        if (flag) {
            addSoundForShoot("dart_shoot", roundFlag, shootAmount - 1)
        } else addSoundForShoot("miss", roundFlag, shootAmount - 1)
    }

    override fun updateScoreDataAfterBackToThisDart(roundFlag: Int, shootAmount: Int) {
        // shootAmount is the zero-based index of the dart being undone: only that dart's gain
        // comes off the score, its slot and every later slot in the round are cleared, and the
        // round total is rebuilt from the earlier darts, or left at 0 when shootAmount is 0.
        val scoreGetRemove = this.scoreGetOfEachDart[roundFlag - 1][shootAmount]
        score -= scoreGetRemove
        for (i in shootAmount..<3) {
            this.scoreGetOfEachDart[roundFlag - 1][i] = 0
            this.scoreAtEachDart[roundFlag - 1][i] = 0
        }
        this.scoreGetOfEachRound[roundFlag - 1] = 0

        when (shootAmount) {
            1 -> this.scoreGetOfEachRound[roundFlag - 1] =
                this.scoreGetOfEachDart[roundFlag - 1][0]

            2 -> this.scoreGetOfEachRound[roundFlag - 1] =
                this.scoreGetOfEachDart[roundFlag - 1][0] + this.scoreGetOfEachDart[roundFlag - 1][1]
        }
    }

    /**
     * shootAmount is one-based, and the round total is summed again from dart 0 on each call, so
     * any partial round stays consistent.
     */
    private fun updateScoreData(scoreGet: Int, roundFlag: Int, shootAmount: Int) {
        this.scoreGetOfEachDart[roundFlag - 1][shootAmount - 1] = scoreGet
        var scoreGetRound = 0
        for (k in 0..<shootAmount)
            scoreGetRound += this.scoreGetOfEachDart[roundFlag - 1][k]
        this.scoreGetOfEachRound[roundFlag - 1] = scoreGetRound
        score += scoreGet
        this.scoreAtEachDart[roundFlag - 1][shootAmount - 1] = score
    }

    override fun calculateScoreDataBeforeToNextPlayer(roundFlag: Int) {
        // Gives each missed, still-zero dart the current score, so the running totals used for
        // HighScoreReached have no false zeros.
        for (i in 0..<3) {
            if (!isShootInTargetZone(shootRecords[roundFlag - 1][i], roundFlag)
                && scoreAtEachDart[roundFlag - 1][i] == 0
            ) {
                scoreAtEachDart[roundFlag - 1][i] = score
            }
        }
        // All three gains are zero only when nothing scored; a halving already applied on the
        // third dart leaves a negative gain there, so it is not applied a second time.
        if (scoreGetOfEachDart[roundFlag - 1][0] == 0
            && scoreGetOfEachDart[roundFlag - 1][1] == 0
            && scoreGetOfEachDart[roundFlag - 1][2] == 0
        )
            updateScoreData(
                if (score >= 1) -kotlin.math.max((score * 0.5).toInt(), 1) else 0, roundFlag, 3
            )
    }

    override fun calculateStats(roundFlag: Int, shootAmount: Int) {
        // Starts at the current score and rises to the highest running total seen in any round so
        // far.
        var scoreMax: Int = score
        var MarkCurrent = 0.0
        var shootIntZoneUntilCurrentRound = 0.0
        for (i in 0..<roundFlag) {
            for (shoot in shootRecords[i]) {
                val zone = isShootInTargetZone(shoot, i + 1)
                if (zone) {
                    MarkCurrent += shoot.multiple
                    shootIntZoneUntilCurrentRound += 1.0
                }
            }
            // This loop variable hides the score property inside the loop.
            for (score in scoreAtEachDart[i]) {
                if (score > scoreMax) {
                    scoreMax = score
                }
            }
        }

        // For example, 2 darts into round 4 gives 12 - 1 = 11 darts and about 3.67 rounds, and MPR
        // divides the marks by that fraction.
        val dartThrown: Double = (roundFlag * 3 - (3 - shootAmount)).toDouble()
        val roundUsed: Double = dartThrown / 3.0

        val mpr = if (roundUsed > 0) MarkCurrent / roundUsed else 0.0
        val hitRate = if (dartThrown > 0) shootIntZoneUntilCurrentRound / dartThrown else 0.0

        this.legStats[StatsKey.Score] = score.toDouble()
        this.legStats[StatsKey.HighScoreReached] = scoreMax.toDouble()
        this.legStats[StatsKey.Hits] = shootIntZoneUntilCurrentRound
        this.legStats[StatsKey.DartsThrown] = dartThrown
        this.legStats[StatsKey.HitRate] = hitRate
        this.legStats[StatsKey.MPR] = mpr
        this.legStats[StatsKey.MarksGet] = MarkCurrent
        this.legStats[StatsKey.RoundsUsed] = roundUsed
    }

    override fun getTargetZone(roundFlag: Int, shootIndex: Int?): Int {
        return changeableCommonZones[roundFlag - 1]
    }

    override fun isShootInTargetZone(
        shoot: Shoot,
        roundFlag: Int,
        shootIndex: Int?,
    ): Boolean {
        // 222 and 333 stand for "any double" and "any triple" rounds
        return when (val targetZone = this.getTargetZone(roundFlag)) {
            222 -> shoot.multiple == 2
            333 -> shoot.multiple == 3
            else -> shoot.zoneNumber == targetZone
        }
    }

    override fun resetData(judgeBook: JudgeBook) {
        // The matrix is rebuilt here because it belongs to this class, and the superclass reset
        // runs after it.
        scoreAtEachDart = MutableList(maxRound) { MutableList(3) { 0 } }
        super.resetData(judgeBook)
    }
}
