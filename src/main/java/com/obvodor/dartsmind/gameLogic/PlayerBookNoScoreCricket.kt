/*
 * Tracks one player's leg in a cricket variant where hits only open zones and never add points.
 * Each dart's opening marks are worked out and stored per round and dart, then turned into sounds,
 * round badges, leg stats and UI flags. calculateScoreData updates cricketMarksDict, where a zone
 * holds 0 to 2 marks while opening and 4 once closed, and writes a CricketScoreIndicator into
 * scoreIndicatorRecords. calculateBadges and calculateStats then read those records.
 * setUpPlayerBook or resetData must run first, since both build the zeroed mark map and the
 * maxRound-by-3 grid that every other method indexes.
 */
package com.obvodor.dartsmind.gameLogic

import com.obvodor.dartsmind.coins.ViewHelpers
import com.obvodor.dartsmind.gameLogic.logicHelper.Badge
import com.obvodor.dartsmind.gameLogic.logicHelper.CricketScoreIndicator
import com.obvodor.dartsmind.gameLogic.logicHelper.GameContext
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.LogicSignal
import com.obvodor.dartsmind.gameLogic.logicHelper.Shoot
import com.obvodor.dartsmind.gameLogic.logicHelper.StatsKey
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlag
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo
import com.obvodor.dartsmind.gameLogic.logicHelper.VsType
import kotlin.math.min

class PlayerBookNoScoreCricket(
    playerId: String,
    playerName: String,
    localHandicapString: String,
    gameName: GameName,
    playerAmount: Int,
    gameInfoString: String?,
    vsType: VsType
) : PlayerBook(
    playerId, playerName, localHandicapString, gameName, playerAmount, gameInfoString, vsType
), CricketInterface, ShowKeyStatsInterface {

    override val keyStatsKey: StatsKey = StatsKey.MPR

    /**
     * Outer list has one entry per round (maxRound of them) and inner list one slot per dart (3);
     * unthrown slots hold all-zero indicators, which the badge and stats sums rely on.
     */
    override var scoreIndicatorRecords: MutableList<MutableList<CricketScoreIndicator>> = mutableListOf()

    /**
     * Keyed by every valid zone code; getValue and !! below throw for a valid zone missing here,
     * so the map must be rebuilt whenever the zone list is.
     */
    override var cricketMarksDict: MutableMap<Int, Int> = mutableMapOf()

    /**
     * Returns a new list copied from changeableCommonZones on every read, so membership follows
     * that collection's current contents.
     */
    override val validZones: List<Int>
        get() = changeableCommonZones.toList()

    override val legStatsKeyArray: List<StatsKey> = listOf(
        StatsKey.MPR, StatsKey.MarksGet, StatsKey.RoundsUsed, StatsKey.DartsThrown,
        StatsKey.F9MPR, StatsKey.F9MarksGet, StatsKey.F9RoundsUsed, StatsKey.F9DartsThrown,
        StatsKey.PlayerAmount, StatsKey.IsLegWinner,
        StatsKey.Marks5, StatsKey.Marks6, StatsKey.Marks7, StatsKey.Marks8, StatsKey.Marks9, StatsKey.WhiteHorse
    )

    override val legStatsToDisplayInGameKeyArray: List<StatsKey> = listOf(
        StatsKey.MPR, StatsKey.F9MPR, StatsKey.DartsThrown,
        StatsKey.Marks5, StatsKey.Marks6, StatsKey.Marks7, StatsKey.Marks8, StatsKey.Marks9, StatsKey.WhiteHorse
    )

    override val legStatsToDisplayAtEndKeyArray: List<StatsKey> = listOf(
        StatsKey.MPR, StatsKey.F9MPR, StatsKey.DartsThrown,
        StatsKey.Marks5, StatsKey.Marks6, StatsKey.Marks7, StatsKey.Marks8, StatsKey.Marks9, StatsKey.WhiteHorse
    )

    /**
     * Unlike legStatsKeyArray, this leaves out DartsThrown and F9DartsThrown.
     */
    override val legStatsToSaveToServerKeyArray: List<StatsKey> = listOf(
        StatsKey.MPR, StatsKey.MarksGet, StatsKey.RoundsUsed,
        StatsKey.F9MPR, StatsKey.F9MarksGet, StatsKey.F9RoundsUsed,
        StatsKey.PlayerAmount, StatsKey.IsLegWinner,
        StatsKey.Marks5, StatsKey.Marks6, StatsKey.Marks7, StatsKey.Marks8, StatsKey.Marks9, StatsKey.WhiteHorse
    )

    override fun isAllZoneOpened(): Boolean = super.isAllZoneOpened()

    /**
     * Always false for this mode.
     */
    override val isOverkillModeOn: Boolean get() = false

    override fun isZoneShouldBeSealed(zoneCode: Int, gameInterface: GameContext): Boolean =
        super.isZoneShouldBeSealed(zoneCode, gameInterface)

    /**
     * Queues the sound for slot shootAmount - 1: miss when the zone is not valid, invalid_shoot
     * when the zone was already at 4 or 3 and this dart added no opening marks, and dart_shoot
     * otherwise.
     */
    private fun updateScoreData(scoreIndicator: CricketScoreIndicator, roundFlag: Int, shootAmount: Int) {
        val zoneCode = scoreIndicator.zoneCode

        if (validZones.contains(zoneCode)) {
            val dartIndex = shootAmount - 1
            val marksForZone = cricketMarksDict[zoneCode]

            if (marksForZone == 4 && scoreIndicator.markForOpenZone == 0) {
                addSoundForShoot("invalid_shoot", roundFlag, dartIndex)
            } else if (marksForZone == 3 && scoreIndicator.markForOpenZone == 0) {
                addSoundForShoot("invalid_shoot", roundFlag, dartIndex)
            } else {
                addSoundForShoot("dart_shoot", roundFlag, dartIndex)
            }
        } else {
            addSoundForShoot("miss", roundFlag, shootAmount - 1)
        }
    }

    /**
     * Awards badges from the opening marks summed over the round's three slots and replaces that
     * round's badgesOfEachRound entry; with fewer than 2 darts, or 2 or fewer marks, it returns
     * early and leaves that entry as it was.
     */
    override fun calculateBadges(roundFlag: Int, shootAmount: Int) {
        if (shootAmount < 2) return

        var countMark = 0
        val roundIndex = roundFlag - 1

        for (scoreIndicator in scoreIndicatorRecords[roundIndex]) {
            countMark += scoreIndicator.markForOpenZone
        }

        if (countMark <= 2) return

        val shoots = shootRecords[roundIndex]

        val badgesOfCurrentRound = mutableListOf<Badge>()

        // Only the first matching special badge of the round is awarded
        run specialBadges@{
            // Nine marks with one distinct zone gives ThreeInABed; with three distinct zones, as
            // for T20, T19, T18 on fresh zones, it gives WhiteHorse.
            if (countMark == 9) {
                val zoneSet = mutableListOf<Int>().also { zones -> shoots.forEach { ViewHelpers.addZoneNumber(it, zones) } }.toSet()
                if (zoneSet.size == 1) {
                    badgesOfCurrentRound.add(Badge.ThreeInABed)
                    return@specialBadges
                }
            }

            if (countMark == 9) {
                val zoneSet = mutableListOf<Int>().also { zones -> shoots.forEach { ViewHelpers.addZoneNumber(it, zones) } }.toSet()
                if (zoneSet.size == 3) {
                    badgesOfCurrentRound.add(Badge.WhiteHorse)
                    return@specialBadges
                }
            }

            // Otherwise the bull check runs: if the thrown zones reduce to 25 and every slot
            // gained opening marks, all doubles give ThreeInTheBlack and any other mix gives
            // HatTrick.
            val zoneSet = mutableListOf<Int>().also { zones -> shoots.forEach { ViewHelpers.addZoneNumber(it, zones) } }.toSet()
            if (ViewHelpers.isSingletonSet(zoneSet, 25)) {
                if (scoreIndicatorRecords[roundIndex].all { it.markForOpenZone != 0 }) {
                    val multiplySet = shoots.map { it.multiple }.toSet()
                    if (ViewHelpers.isSingletonSet(multiplySet, 2)) {
                        badgesOfCurrentRound.add(Badge.ThreeInTheBlack)
                    } else {
                        badgesOfCurrentRound.add(Badge.HatTrick)
                    }
                }
            }
        }

        // Count badges are added on top of any special badge, so a WhiteHorse round also gets
        // NineMarks; 3 or 4 marks get no count badge.
        when (countMark) {
            5 -> badgesOfCurrentRound.add(Badge.FiveMarks)
            6 -> badgesOfCurrentRound.add(Badge.SixMarks)
            7 -> badgesOfCurrentRound.add(Badge.SevenMarks)
            8 -> badgesOfCurrentRound.add(Badge.EightMarks)
            9 -> badgesOfCurrentRound.add(Badge.NineMarks)
        }

        badgesOfEachRound[roundIndex] = badgesOfCurrentRound
    }

    /**
     * Counts only the marks this dart adds toward opening its zone. Invalid zones and zones
     * already at 3 or more record 0 marks, yet the dart still fills its slot.
     */
    override fun calculateScoreData(shoot: Shoot, roundFlag: Int, shootAmount: Int) {
        val zoneCode = shoot.zoneCode
        var markForScore = 0

        if (validZones.contains(zoneCode) && cricketMarksDict.getValue(zoneCode) < 3) {
            val currentMarkForThisZone = cricketMarksDict.getValue(zoneCode)
            val targetMark = currentMarkForThisZone + shoot.multiple

            if (targetMark >= 3) {
                // Only the marks up to 3 count: from 1 mark, a treble gives targetMark 4 and 3 -
                // (4 - 3) = 2 marks, and the zone jumps to 4 to show it is closed.
                markForScore = shoot.multiple - (targetMark - 3)
                cricketMarksDict[zoneCode] = 4
            } else {
                markForScore = shoot.multiple
                cricketMarksDict[zoneCode] = targetMark
            }
        }

        // The local markForScore goes in as the second argument; the slot is overwritten, so a
        // dart thrown again after an undo replaces the old record.
        val scoreIndicator = CricketScoreIndicator(shoot.zoneNumber, markForScore, 0, false)
        val roundIndex = roundFlag - 1
        val dartIndex = shootAmount - 1

        scoreIndicatorRecords[roundIndex][dartIndex] = scoreIndicator
        updateScoreData(scoreIndicator, roundFlag, shootAmount)
    }

    /**
     * Recomputes every leg stat from scratch on each call from the records of rounds 1 to
     * roundFlag, adding both mark fields of each slot; empty slots add 0.
     */
    override fun calculateStats(roundFlag: Int, shootAmount: Int) {
        var calculatedMPRValue = 0.0
        var calculatedMarksGetValue = 0.0

        var f9CalculatedMPRValue = 0.0
        var f9CalculatedMarksGetValue = 0.0

        var calculatedRoundUsedValue = 0.0
        var calculatedDartsThrownValue = 0.0
        var f9CalculatedRoundUsedValue = 0.0
        var f9CalculatedDartsThrownValue = 0.0

        for (i in 0 until roundFlag) {
            for (scoreIndicator in scoreIndicatorRecords[i]) {
                calculatedMarksGetValue += scoreIndicator.markForScore + scoreIndicator.markForOpenZone
            }
        }
        // Darts are full earlier rounds plus this round's darts: in round 2 after one dart that is
        // 4 darts and 4/3 rounds, so 5 marks give MPR 3.75.
        calculatedDartsThrownValue = 3 * (roundFlag - 1) + shootAmount.toDouble()
        calculatedRoundUsedValue = calculatedDartsThrownValue / 3.0
        if (calculatedRoundUsedValue > 0) {
            calculatedMPRValue = calculatedMarksGetValue / calculatedRoundUsedValue
        }

        // The first-nine sums always read rounds 1 to 3, so they rely on later rounds still
        // holding zero placeholders and on maxRound being at least 3; the dart count is capped at
        // 9.
        for (i in 0 until 3) {
            for (scoreIndicator in scoreIndicatorRecords[i]) {
                f9CalculatedMarksGetValue += scoreIndicator.markForScore + scoreIndicator.markForOpenZone
            }
        }
        f9CalculatedDartsThrownValue = min(calculatedDartsThrownValue, 9.0)
        f9CalculatedRoundUsedValue = f9CalculatedDartsThrownValue / 3.0
        if (f9CalculatedRoundUsedValue > 0) {
            f9CalculatedMPRValue = f9CalculatedMarksGetValue / f9CalculatedRoundUsedValue
        }

        // The count and WhiteHorse stats are badge tallies read from badgeDict, with 0 for a badge
        // never awarded.
        val calculatedMark5Value = badgeDict[Badge.FiveMarks]?.toDouble() ?: 0.0
        val calculatedMark6Value = badgeDict[Badge.SixMarks]?.toDouble() ?: 0.0
        val calculatedMark7Value = badgeDict[Badge.SevenMarks]?.toDouble() ?: 0.0
        val calculatedMark8Value = badgeDict[Badge.EightMarks]?.toDouble() ?: 0.0
        val calculatedMark9Value = badgeDict[Badge.NineMarks]?.toDouble() ?: 0.0
        val calculatedWhiteHorseValue = badgeDict[Badge.WhiteHorse]?.toDouble() ?: 0.0

        legStats[StatsKey.MPR] = calculatedMPRValue
        legStats[StatsKey.MarksGet] = calculatedMarksGetValue
        legStats[StatsKey.RoundsUsed] = calculatedRoundUsedValue
        legStats[StatsKey.DartsThrown] = calculatedDartsThrownValue

        legStats[StatsKey.F9MPR] = f9CalculatedMPRValue
        legStats[StatsKey.F9MarksGet] = f9CalculatedMarksGetValue
        legStats[StatsKey.F9RoundsUsed] = f9CalculatedRoundUsedValue
        legStats[StatsKey.F9DartsThrown] = f9CalculatedDartsThrownValue

        legStats[StatsKey.Marks5] = calculatedMark5Value
        legStats[StatsKey.Marks6] = calculatedMark6Value
        legStats[StatsKey.Marks7] = calculatedMark7Value
        legStats[StatsKey.Marks8] = calculatedMark8Value
        legStats[StatsKey.Marks9] = calculatedMark9Value
        legStats[StatsKey.WhiteHorse] = calculatedWhiteHorseValue
    }

    /**
     * Exports, for each played round, one [zoneNumber, markForOpenZone, 0] triple per dart slot,
     * with a constant 0 as the third entry.
     */
    override fun getExtraFieldDictForLegInfo(roundFlag: Int): Map<String, Any> {
        val extraFieldDict = mutableMapOf<String, Any>()
        val roundsScoreString = scoreIndicatorRecords.slice(0 until roundFlag).map { round ->
            round.map { scoreIndicator ->
                listOf(scoreIndicator.zoneNumber, scoreIndicator.markForOpenZone, 0)
            }
        }
        extraFieldDict["scoreIndicatorsForEachRound"] = roundsScoreString
        return extraFieldDict
    }

    /**
     * PlayerWillFinishHisGame is raised on a dart, or on either side of the change of player, once
     * all zones are open; PlayerUseOutAllDarts is raised once the third dart of the last round is
     * in, and both can be set together.
     */
    override fun produceUIFlagInfoSet(roundFlag: Int, shootAmount: Int, signal: LogicSignal): MutableSet<UIFlagInfo> {
        val flagInfoSet = mutableSetOf<UIFlagInfo>()

        if (signal in listOf(LogicSignal.ShootDart, LogicSignal.AfterToNextPlayer, LogicSignal.BeforeToNextPlayer) && isAllZoneOpened()) {
            flagInfoSet.add(UIFlagInfo(UIFlag.PlayerWillFinishHisGame))
        }
        if (roundFlag == maxRound && shootAmount == 3) {
            flagInfoSet.add(UIFlagInfo(UIFlag.PlayerUseOutAllDarts))
        }
        return flagInfoSet
    }

    /**
     * Unlike setUpPlayerBook, the zeroed marks and a fresh maxRound-by-3 grid are built before the
     * base reset runs rather than after it.
     */
    override fun resetData(judgeBook: JudgeBook) {
        val marksDict = mutableMapOf<Int, Int>()
        for (zoneCode in validZones) {
            marksDict[zoneCode] = 0
        }
        this.cricketMarksDict = marksDict

        scoreIndicatorRecords = (0 until maxRound).map {
            (0 until 3).map {
                CricketScoreIndicator(0, 0, 0, false)
            }.toMutableList()
        }.toMutableList()

        super.resetData(judgeBook)
    }

    override fun sealTheZone(zoneCode: Int) {
        super.sealTheZone(zoneCode)
    }

    /**
     * Builds the same zeroed state as resetData, but after the base setup, so validZones and
     * maxRound are read as they stand once super.setUpPlayerBook has run.
     */
    override fun setUpPlayerBook() {
        super.setUpPlayerBook()

        val marksDict = mutableMapOf<Int, Int>()
        for (zoneCode in validZones) {
            marksDict[zoneCode] = 0
        }
        this.cricketMarksDict = marksDict

        scoreIndicatorRecords = (0 until maxRound).map {
            (0 until 3).map {
                CricketScoreIndicator(0, 0, 0, false)
            }.toMutableList()
        }.toMutableList()
    }

    override fun unSealTheZone(zoneCode: Int) {
        super.unSealTheZone(zoneCode)
    }

    /**
     * Here shootAmount is the number of darts kept in the round, so it is also the 0-based slot of
     * the dart being undone.
     */
    override fun updateScoreDataAfterBackToThisDart(roundFlag: Int, shootAmount: Int) {
        val roundIndex = roundFlag - 1
        val dartIndex = shootAmount
        val scoreIndicator = scoreIndicatorRecords[roundIndex][dartIndex]

        if (scoreIndicator.markForOpenZone > 0) {
            // min folds the closed value 4 back to 3 before the dart's marks come off: a zone at 1
            // hit by a treble stored 2 and went to 4, and undoing gives min(4, 3) - 2 = 1.
            cricketMarksDict[scoreIndicator.zoneCode] =
                min(cricketMarksDict[scoreIndicator.zoneCode]!!, 3) - scoreIndicator.markForOpenZone
        }

        // Clears the undone slot and every later one in the round, so badge and stat sums stop
        // counting them.
        for (i in shootAmount until 3) {
            scoreIndicatorRecords[roundIndex][i] = CricketScoreIndicator(0, 0, 0, false)
        }
    }
}
