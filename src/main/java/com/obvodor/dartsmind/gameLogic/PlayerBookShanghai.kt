/*
 * Tracks one player's leg in a Shanghai-style game, where each round has a single target number
 * from changeableCommonZones and only darts on that number score their multiple times its value.
 * calculateScoreData runs for each dart: it updates the per-dart, per-round and total scores, and
 * on the third dart it sets specialWinInfo when the round holds a single, double and triple on the
 * target. produceUIFlagInfoSet turns that state into UI flags. calculateStats recomputes hits,
 * marks, MPR and hit rate from shootRecords, while calculateBadges judges the round's marks once
 * two or more darts are in. Backing up a dart and resetting both clear specialWinInfo and undo the
 * affected scores.
 */
package com.obvodor.dartsmind.gameLogic

import com.obvodor.dartsmind.gameLogic.logicHelper.Badge
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.LogicSignal
import com.obvodor.dartsmind.gameLogic.logicHelper.Shoot
import com.obvodor.dartsmind.gameLogic.logicHelper.StatsKey
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlag
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo
import com.obvodor.dartsmind.gameLogic.logicHelper.VsType

class PlayerBookShanghai(
    playerId: String,
    playerName: String,
    localHandicapString: String,
    gameName: GameName,
    playerAmount: Int,
    gameInfoString: String?,
    vsType: VsType
) : PlayerBook(playerId, playerName, localHandicapString, gameName, playerAmount, gameInfoString, vsType),
    HasTargetZoneInterface,
    HasSpecialWinConditionInterface {

    /**
     * Stays null until a special win is seen; it then holds a six-item list of multiple and target
     * pairs in throw order, e.g. [3, 7, 1, 7, 2, 7].
     */
    override var specialWinInfo: Any? = null

    override val legStatsKeyArray: List<StatsKey> = listOf(
        StatsKey.Score, StatsKey.Hits, StatsKey.DartsThrown, StatsKey.MPR, StatsKey.MarksGet, StatsKey.RoundsUsed, StatsKey.PlayerAmount, StatsKey.IsLegWinner, StatsKey.HitRate
    )

    override val legStatsToDisplayAtEndKeyArray: List<StatsKey> = listOf(
        StatsKey.MPR, StatsKey.Hits, StatsKey.DartsThrown, StatsKey.HitRate
    )

    override val legStatsToDisplayInGameKeyArray: List<StatsKey> = listOf(
        StatsKey.Score, StatsKey.MPR, StatsKey.Hits, StatsKey.DartsThrown, StatsKey.HitRate
    )

    override val legStatsToSaveToServerKeyArray: List<StatsKey> = listOf(
        StatsKey.Score, StatsKey.Hits, StatsKey.DartsThrown, StatsKey.MPR, StatsKey.MarksGet, StatsKey.RoundsUsed, StatsKey.IsLegWinner, StatsKey.PlayerAmount  // not HitRate
    )

    override fun calculateBadges(roundFlag: Int, shootAmount: Int) {
        if (shootAmount < 2) return
        val roundShoots = shootRecords[roundFlag - 1]
        // Counts marks, not darts: each on-target dart adds its multiple, so a triple, a double
        // and a single on the target give 6.
        val hits = roundShoots.sumOf { if (isShootInTargetZone(it, roundFlag, null)) it.multiple else 0 }
        // Rounds with fewer than three marks leave this round's badge entry as it was.
        if (hits > 2) {
            val result = mutableListOf<Badge>()

            val firstShootHit = isShootInTargetZone(roundShoots[0], roundFlag, null)
            val secondShootHit = isShootInTargetZone(roundShoots[1], roundFlag, null)
            val thirdShootHit = isShootInTargetZone(roundShoots[2], roundFlag, null)
            if (firstShootHit && secondShootHit && thirdShootHit) {
                // Nine marks means three triples; since all three darts already hit the same
                // target, the one-zone check holds here.
                if (hits == 9 && roundShoots.map { it.zoneNumber }.toSet().count() == 1) {
                    result.add(Badge.ThreeInABed)
                } else if (roundShoots.map { it.zoneNumber }.toSet() == setOf(25)) {
                    if (roundShoots.map { it.multiple }.toSet() == setOf(2)) {
                        result.add(Badge.ThreeInTheBlack)
                    } else {
                        result.add(Badge.HatTrick)
                    }
                }
            }

            // Mark-count badges add to any pattern badge, e.g. three triples on the target give
            // ThreeInABed plus NineMarks.
            when (hits) {
                5 -> result.add(Badge.FiveMarks)
                6 -> result.add(Badge.SixMarks)
                7 -> result.add(Badge.SevenMarks)
                8 -> result.add(Badge.EightMarks)
                9 -> result.add(Badge.NineMarks)
            }

            // Replaces the round's badge list outright, so a later call for the same round
            // overwrites earlier results.
            badgesOfEachRound[roundFlag - 1] = result
        }
    }

    override fun calculateScoreData(shoot: Shoot, roundFlag: Int, shootAmount: Int) {
        val shootHit = isShootInTargetZone(shoot, roundFlag, null)
        // A double on target 7 scores 14; any dart off the target scores 0 whatever its multiple.
        val score = if (shootHit) {
            shoot.multiple * shoot.zoneNumber
        } else 0
        scoreGetOfEachDart[roundFlag - 1][shootAmount - 1] = score
        // The round total is re-summed from the first shootAmount darts rather than incremented.
        scoreGetOfEachRound[roundFlag - 1] = (0 until shootAmount).sumOf { scoreGetOfEachDart[roundFlag - 1][it] }
        // The running total is later reduced by updateScoreDataAfterBackToThisDart when a dart is
        // taken back.
        this.score += score

        if (shootAmount == 3) {
            val roundShoots = shootRecords[roundFlag - 1]
            val firstShootHit = isShootInTargetZone(roundShoots[0], roundFlag, null)
            val secondShootHit = isShootInTargetZone(roundShoots[1], roundFlag, null)
            val thirdShootHit = isShootInTargetZone(roundShoots[2], roundFlag, null)
            if (firstShootHit && secondShootHit && thirdShootHit) {
                // Multiples are sorted, so any throw order works, e.g. 2, 3, 1 becomes 1, 2, 3.
                if (roundShoots.map { it.multiple }.sorted() == listOf(1, 2, 3)) {
                    specialWinInfo = listOf(
                        roundShoots[0].multiple,
                        getTargetZone(roundFlag, null),
                        roundShoots[1].multiple,
                        getTargetZone(roundFlag, null),
                        roundShoots[2].multiple,
                        getTargetZone(roundFlag, null)
                    )
                }
            }
        }

        if (shootHit) {
            // The sound slot is the zero-based dart index within the round.
            addSoundForShoot("dart_shoot", roundFlag, shootAmount - 1)
        } else {
            addSoundForShoot("miss", roundFlag, shootAmount - 1)
        }
    }

    override fun getExtraFieldDictForLegInfo(roundFlag: Int): Map<String, Any> {
        return mapOf(
            "scoresForEachRound" to scoreGetOfEachDart.slice(0 until roundFlag),
            "eachNumberResults" to calculateEachZoneHitRateResults(roundFlag)
        )
    }

    override fun calculateStats(roundFlag: Int, shootAmount: Int) {
        var hits = 0
        var marksGet = 0
        // Stats are rebuilt from scratch each call; each round is judged against its own target
        // through round + 1.
        for (round in 0 until roundFlag) {
            shootRecords[round].forEach { shoot ->
                if (isShootInTargetZone(shoot, round + 1, null)) {
                    hits += 1
                    marksGet += shoot.multiple
                }
            }
        }

        // Earlier rounds count as three darts each, e.g. round 4 after two darts gives 11 darts.
        val dartsThrown = (roundFlag - 1) * 3 + shootAmount
        // MPR is marks per three darts: 7 marks over 11 darts gives 7 / (11 / 3), about 1.91.
        val mpr = if (dartsThrown > 0) marksGet.toDouble() / (dartsThrown.toDouble() / 3.0) else 0.0
        val hitRate = if (dartsThrown > 0) hits.toDouble() / dartsThrown.toDouble() else 0.0

        legStats.apply {
            put(StatsKey.Score, score.toDouble())
            put(StatsKey.Hits, hits.toDouble())
            put(StatsKey.DartsThrown, dartsThrown.toDouble())
            put(StatsKey.MPR, mpr)
            put(StatsKey.MarksGet, marksGet.toDouble())
            // Fractional for an unfinished round, e.g. 11 darts gives about 3.67 rounds.
            put(StatsKey.RoundsUsed, dartsThrown.toDouble() / 3.0)
            put(StatsKey.HitRate, hitRate)
        }
    }

    /**
     * shootIndex is ignored, so every dart in a round shares one target.
     */
    override fun getTargetZone(roundFlag: Int, shootIndex: Int?): Int = changeableCommonZones[roundFlag - 1]

    override fun isShootInTargetZone(shoot: Shoot, roundFlag: Int, shootIndex: Int?): Boolean {
        // Only the zone number decides a hit; the multiple never affects it.
        return shoot.zoneNumber == getTargetZone(roundFlag, null)
    }

    override fun produceUIFlagInfoSet(roundFlag: Int, shootAmount: Int, signal: LogicSignal): MutableSet<UIFlagInfo> {
        val result = mutableSetOf<UIFlagInfo>()
        if (specialWinInfo != null) {
            result.add(UIFlagInfo(UIFlag.PlayerWillFinishHisGame))
        }
        // Flags the final dart of the last round.
        if (roundFlag == maxRound && shootAmount == 3) {
            result.add(UIFlagInfo(UIFlag.PlayerUseOutAllDarts))
        }
        return result
    }

    override fun resetData(judgeBook: JudgeBook) {
        specialWinInfo = null
        super.resetData(judgeBook)
    }

    /**
     * shootAmount is the zero-based index of the dart returned to; that dart leaves the total, it
     * and any later darts are zeroed, and the round total keeps only earlier darts, e.g. index 2
     * keeps darts 0 and 1.
     */
    override fun updateScoreDataAfterBackToThisDart(roundFlag: Int, shootAmount: Int) {
        specialWinInfo = null
        score -= scoreGetOfEachDart[roundFlag - 1][shootAmount]
        for (i in shootAmount until 3) {
            scoreGetOfEachDart[roundFlag - 1][i] = 0
        }
        // Index 0 keeps no darts, so the round total becomes 0.
        scoreGetOfEachRound[roundFlag - 1] = when (shootAmount) {
            1 -> scoreGetOfEachDart[roundFlag - 1][0]
            2 -> scoreGetOfEachDart[roundFlag - 1][0] + scoreGetOfEachDart[roundFlag - 1][1]
            else -> 0
        }
    }
}
