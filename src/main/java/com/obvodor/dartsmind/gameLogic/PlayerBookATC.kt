/*
 * Tracks one player's progress through the zones of changeableCommonZones, each of which must be
 * hit getAmountShouldHit times, in order. zoneProgress holds the current zone and its hit count.
 * calculateScoreData scores each dart, records it in the dart, round and total scores, and moves
 * on to the next zone once enough hits land; updateScoreDataAfterBackToThisDart reverses this when
 * a dart is taken back. zoneProgress is lateinit, so setUpPlayerBook or resetData must run before
 * any target or scoring call.
 */
package com.obvodor.dartsmind.gameLogic

import com.obvodor.dartsmind.gameLogic.logicHelper.ATCZoneProgress
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.GameSettings
import com.obvodor.dartsmind.gameLogic.logicHelper.LogicSignal
import com.obvodor.dartsmind.gameLogic.logicHelper.Shoot
import com.obvodor.dartsmind.gameLogic.logicHelper.StatsKey
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlag
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo
import com.obvodor.dartsmind.gameLogic.logicHelper.VsType

class PlayerBookATC(
    playerId: String,
    playerName: String,
    localHandicapString: String,
    gameName: GameName,
    playerAmount: Int,
    gameInfoString: String?,
    vsType: VsType
) : PlayerBook(playerId, playerName, localHandicapString, gameName, playerAmount, gameInfoString, vsType), HasTargetZoneInterface, HasSectionModeInterface, ShowKeyStatsInterface {

    override val legStatsKeyArray: List<StatsKey> = listOf(
        StatsKey.HitRate,
        StatsKey.Hits,
        StatsKey.DartsThrown,
        StatsKey.IsLegWinner,
        StatsKey.PlayerAmount,
        StatsKey.TargetNumberReached,
        StatsKey.CurrentZoneHits,
    )

    override val legStatsToDisplayAtEndKeyArray: List<StatsKey> = listOf(
        StatsKey.HitRate
    )

    override val legStatsToDisplayInGameKeyArray: List<StatsKey> = listOf(
        StatsKey.HitRate
    )

    override val legStatsToSaveToServerKeyArray: List<StatsKey> = listOf(
        StatsKey.Hits,
        StatsKey.DartsThrown,
        StatsKey.IsLegWinner,
        StatsKey.PlayerAmount,
        StatsKey.TargetNumberReached,
        StatsKey.CurrentZoneHits,
    )

    override val keyStatsKey: StatsKey get() {
        return StatsKey.HitRate
    }

    /**
     * Per-zone results from calculateEachZoneHitRateResults, refreshed by calculateStats and
     * emptied by resetData.
     */
    var eachNumberResults: List<List<Int>> = emptyList()

    lateinit var zoneProgress: ATCZoneProgress

    override fun getTargetZone(roundFlag: Int, shootIndex: Int?): Int {
        return zoneProgress.zoneNumber
    }

    override val sectionMode: Int get() {
        // The !! throws if the settings give no section mode for this game name and info string.
        return GameSettings.getSectionMode(gameName, gameInfoString)!!
    }

    override fun isShootInTargetZone(shoot: Shoot, roundFlag: Int, shootIndex: Int?): Boolean {
        // The target is the current zone, whatever round or dart is asked about.
        val targetZone = getTargetZone(roundFlag, null)
        val sectionMode = this.sectionMode
        // At 3 or below, a dart counts only if its multiple equals the section mode and it lands
        // on the target zone; above 3, any multiple on the target zone counts.
        if (sectionMode <= 3) {
            return (shoot.multiple == sectionMode) && (shoot.zoneNumber == targetZone)
        } else {
            return (shoot.zoneNumber == targetZone)
        }
    }

    fun getAmountShouldHit(): Int {
        return GameSettings.getATCHitAmount(gameInfoString)
    }

    override fun getExtraFieldDictForLegInfo(roundFlag: Int): Map<String, Any> {
        val eachNumberResults: List<List<Int>> =
            calculateEachZoneHitRateResults(roundFlag)
        var dict = LinkedHashMap<String, Any>()
        dict["eachNumberResults"] = eachNumberResults
        return dict
    }

    fun getNextNumber(): Int? {
        // Returns the zone after the current one, or null when the current zone is the last one or
        // is not in the list.
        val comingNumber = changeableCommonZones
        val idx: Int = comingNumber.indexOf(zoneProgress.zoneNumber)
        if (idx == (comingNumber.size - 1) || idx == -1) {
            return null
        } else {
            return comingNumber[idx + 1]
        }
    }

    override fun produceUIFlagInfoSet(roundFlag: Int, shootAmount: Int, signal: LogicSignal): MutableSet<UIFlagInfo> {
        val results = mutableSetOf<UIFlagInfo>()
        // Hits on the last zone never move progress on, so only there can hitAmount sit at the
        // required amount, which marks the player as finishing.
        if (zoneProgress.zoneNumber == changeableCommonZones.last() && zoneProgress.hitAmount == getAmountShouldHit()) {
            val tempUiFlag = UIFlagInfo(UIFlag.PlayerWillFinishHisGame)
            results.add(tempUiFlag)
        }
        // Raised on the third dart of the last round.
        if (roundFlag == maxRound && shootAmount == 3) {
            val tempUiFlag = UIFlagInfo(UIFlag.PlayerUseOutAllDarts)
            results.add(tempUiFlag)
        }
        return results
    }

    /**
     * A hit scores 1, so score counts hits. With 2 hits required, progress at zone 1 with 1 hit,
     * and zones 1 and 2 in the list, a hit raises hitAmount to 2 and progress becomes zone 2 with
     * 0 hits.
     */
    override fun calculateScoreData(shoot: Shoot, roundFlag: Int, shootAmount: Int) {
        val thisZero = isShootInTargetZone(shoot, roundFlag, null)
        val targetNumber = 1
        var thisShotScore = 0
        if (thisZero) {
            thisShotScore = targetNumber
        }
        // shootAmount is 1-based here, so dart n is stored at index n-1.
        scoreGetOfEachDart[roundFlag - 1][shootAmount - 1] = thisShotScore
        // the round score is the sum of the darts thrown so far in this round
        var thisRoundScore = 0
        for (i in 0 until shootAmount) {
            thisRoundScore += scoreGetOfEachDart[roundFlag - 1][i]
        }
        scoreGetOfEachRound[roundFlag - 1] = thisRoundScore

        score += thisShotScore

        if (thisZero) {
            zoneProgress.hitAmount += 1
            if (zoneProgress.hitAmount >= getAmountShouldHit() && zoneProgress.zoneNumber != changeableCommonZones.last()) {
                val inx: Int = changeableCommonZones.indexOf(zoneProgress.zoneNumber)
                zoneProgress = ATCZoneProgress(changeableCommonZones[inx + 1], 0)
            }
        }

        if (thisShotScore != 0) {
            addSoundForShoot("dart_shoot", roundFlag, shootAmount - 1)
        } else {
            addSoundForShoot("miss", roundFlag, shootAmount - 1)
        }
    }

    override fun updateScoreDataAfterBackToThisDart(roundFlag: Int, shootAmount: Int) {
        // Here shootAmount is the 0-based index of the dart taken back, which equals the number of
        // darts kept; that dart and the later ones in the round are cleared.
        val thisDartScore = scoreGetOfEachDart[roundFlag - 1][shootAmount]
        score -= thisDartScore
        for (i in shootAmount until 3) {
            scoreGetOfEachDart[roundFlag - 1][i] = 0
        }
        // Rebuilds the round score from the darts kept: nothing for index 0, the first dart for 1,
        // the first two darts for 2.
        val thisRoundScore = when (shootAmount) {
            1 -> scoreGetOfEachDart[roundFlag - 1][0]
            2 -> scoreGetOfEachDart[roundFlag - 1][0] + scoreGetOfEachDart[roundFlag - 1][1]
            else -> 0
        }
        scoreGetOfEachRound[roundFlag - 1] = thisRoundScore

        // A taken-back hit lowers hitAmount. Going below 0 means this was the hit that moved
        // progress on, so progress returns to the previous zone one hit short: with 2 required,
        // (zone 2, 0 hits) becomes (zone 1, 1 hit).
        if (thisDartScore != 0) {
            zoneProgress.hitAmount -= 1
            if (zoneProgress.hitAmount < 0) {
                val inx: Int = changeableCommonZones.indexOf(zoneProgress.zoneNumber)
                zoneProgress = ATCZoneProgress(changeableCommonZones[inx - 1], getAmountShouldHit() - 1)
            }
        }
    }


    override fun resetData(judgeBook: JudgeBook) {
        // Progress restarts at the first zone with no hits before the base reset runs.
        zoneProgress = ATCZoneProgress(changeableCommonZones[0], 0)
        eachNumberResults = emptyList()
        super.resetData(judgeBook)
    }

    override fun setUpPlayerBook() {
        super.setUpPlayerBook()
        zoneProgress = ATCZoneProgress(changeableCommonZones[0], 0)
    }

    override fun calculateStats(roundFlag: Int, shootAmount: Int) {
        val hitsValue = score.toDouble()
        // Counts three darts per finished round plus the darts of this round: round 3 with 2 darts
        // gives 8, and 5 hits then give a hit rate of 0.625.
        val dartsThrown = (roundFlag - 1) * 3 + shootAmount
        val hitRate = if (dartsThrown > 0) hitsValue / dartsThrown else 0.0
        
        legStats[StatsKey.HitRate] = hitRate
        legStats[StatsKey.Hits] = hitsValue
        legStats[StatsKey.DartsThrown] = dartsThrown.toDouble()
        legStats[StatsKey.TargetNumberReached] = zoneProgress.zoneNumber.toDouble()
        legStats[StatsKey.CurrentZoneHits] = zoneProgress.hitAmount.toDouble()
        
        // todo isLegWinner, playerAmount
        eachNumberResults = calculateEachZoneHitRateResults(roundFlag)
    }
}
