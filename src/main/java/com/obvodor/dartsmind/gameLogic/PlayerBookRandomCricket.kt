package com.obvodor.dartsmind.gameLogic

import com.obvodor.dartsmind.appSupport.stringArrayToString
import com.obvodor.dartsmind.gameLogic.logicHelper.Badge
import com.obvodor.dartsmind.gameLogic.logicHelper.CricketScoreIndicator
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.GameSettings
import com.obvodor.dartsmind.gameLogic.logicHelper.LogicSignal
import com.obvodor.dartsmind.gameLogic.logicHelper.Shoot
import com.obvodor.dartsmind.gameLogic.logicHelper.StatsKey
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlag
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo
import com.obvodor.dartsmind.gameLogic.logicHelper.VsType
import kotlin.math.min

/**
 * Scores a cricket leg for one player over a set of zones taken from changeableCommonZones,
 * tracking marks per zone, per-dart score indicators, badges and leg statistics, and sealing or
 * unsealing zones when another player's dart signals it.
 */
class PlayerBookRandomCricket(
    playerId: String,
    playerName: String,
    localHandicapString: String,
    gameName: GameName,
    playerAmount: Int,
    gameInfoString: String?,
    vsType: VsType,
) : PlayerBook(
    playerId,
    playerName,
    localHandicapString,
    gameName,
    playerAmount,
    gameInfoString,
    vsType
),
    CricketInterface, CanAffectOthersInterface, ShowKeyStatsInterface {

    override val keyStatsKey: StatsKey
        get() = StatsKey.MPR

    /**
     * Every stat key this class fills; calculateStats writes each of these except PlayerAmount and
     * IsLegWinner.
     */
    override val legStatsKeyArray = listOf(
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
    /**
     * Same keys as legStatsKeyArray minus DartsThrown and F9DartsThrown.
     */
    override val legStatsToSaveToServerKeyArray = listOf(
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
    override val legStatsToDisplayAtEndKeyArray = listOf(
        StatsKey.MPR,
        StatsKey.F9MPR,
        StatsKey.DartsThrown,
        StatsKey.Marks5,
        StatsKey.Marks6,
        StatsKey.Marks7,
        StatsKey.Marks8,
        StatsKey.Marks9,
        StatsKey.WhiteHorse
    )
    override val legStatsToDisplayInGameKeyArray = listOf(
        StatsKey.Score,
        StatsKey.MPR,
        StatsKey.F9MPR,
        StatsKey.DartsThrown,
        StatsKey.Marks5,
        StatsKey.Marks6,
        StatsKey.Marks7,
        StatsKey.Marks8,
        StatsKey.Marks9,
        StatsKey.WhiteHorse
    )
    /**
     * Marks per zone code: 0 to 3 while opening, 3 once closed; a value of 4 is handled apart from
     * 3 in updateScoreData and produceUIFlagInfoSet.
     */
    override var cricketMarksDict = mutableMapOf<Int, Int>()
    /**
     * One list per round, three CricketScoreIndicator slots each, indexed [roundFlag - 1][dart
     * index].
     */
    override var scoreIndicatorRecords: MutableList<MutableList<CricketScoreIndicator>> = mutableListOf()

    /**
     * Builds a new list from changeableCommonZones on every access, so callers can't change the
     * zone set through it.
     */
    override val validZones: List<Int>
        get() = changeableCommonZones.toList()

    /**
     * Records the dart's points (zoneNumber times markForScore, so a triple 20 on a closed 20
     * gives 60), rebuilds the round total from the darts thrown so far, adds to the running score,
     * then picks exactly one sound for the dart.
     */
    private fun updateScoreData(scoreIndicator: CricketScoreIndicator, roundFlag: Int, shootAmount: Int) {
        val zoneNumber = scoreIndicator.zoneNumber
        val score: Int = zoneNumber * scoreIndicator.markForScore
        scoreGetOfEachDart[roundFlag - 1][shootAmount - 1] = score
        var sum = 0
        for (i in 0..<shootAmount) {
            sum += scoreGetOfEachDart[roundFlag - 1][i]
        }
        scoreGetOfEachRound[roundFlag - 1] = sum
        this.score += score
        val zoneCode = scoreIndicator.zoneCode
        // A zone outside the game's set scores nothing and plays the miss sound.
        if (!validZones.contains(zoneCode)) {
            addSoundForShoot("miss", roundFlag, shootAmount - 1)
            return
        }
        if (scoreIndicator.isSealTheZone) {
            addSoundForShoot("seal", roundFlag, shootAmount - 1)
            return
        }
        // Zones whose marks value is 4 get the invalid sound; otherwise overkill takes priority
        // over the normal hit sound.
        if (cricketMarksDict[zoneCode] != 4) {
            if (scoreIndicator.overkillPlayerFlags != null) {
                addSoundForShoot("overkill", roundFlag, shootAmount - 1)
            } else {
                addSoundForShoot("dart_shoot", roundFlag, shootAmount - 1)
            }
        } else {
            addSoundForShoot("invalid_shoot", roundFlag, shootAmount - 1)
        }
    }

    /**
     * The source must be a CricketScoreIndicator; only the seal flag matters, so another player's
     * sealing dart seals the zone here too and undoing that dart unseals it.
     */
    override fun affectedByOthers(affectedPlayerFlag: Int, sourcePlayerFlag: Int, source: Any?, signal: LogicSignal) {
        val ind = source as CricketScoreIndicator
        when (signal) {
            LogicSignal.ShootDart -> {
                if (ind.isSealTheZone) {
                    sealTheZone(ind.zoneCode)
                }
            }

            LogicSignal.BackToPreviousDart -> {
                if (ind.isSealTheZone) {
                    unSealTheZone(ind.zoneCode)
                }
            }

            else -> {

            }
        }
    }

    /**
     * Read from GameSettings on every access, so a change to gameInfoString takes effect on the
     * next dart.
     */
    override val isOverkillModeOn: Boolean get() {
        return GameSettings.getIsOverkill(GameName.RandomCricket, gameInfoString)
    }

    /**
     * Needs at least two darts and more than two marks in the round; results overwrite
     * badgesOfEachRound for that round, so calling it again for the same dart gives the same list.
     */
    override fun calculateBadges(roundFlag: Int, shootAmount: Int) {
        if (shootAmount < 2) {
            return
        }
        val indicatorsOfThisRound = scoreIndicatorRecords[roundFlag - 1]
        val marksSum = indicatorsOfThisRound.sumOf { e -> e.markForOpenZone + e.markForScore }
        if (marksSum <= 2) {
            return
        }
        val shootOfThisRound = shootRecords[roundFlag - 1]
        val badgeList = mutableListOf<Badge>()
        // The do-while(false) lets break end the checks after the first special badge, so at most
        // one of ThreeInABed, WhiteHorse, ThreeInTheBlack or HatTrick is added.
        do {
            if (marksSum == 9 && shootOfThisRound.map { e -> e.zoneCode }.toSet().size == 1) {
                badgeList.add(Badge.ThreeInABed)
                break
            }
            // Example: T20, T19, T18 are 9 marks on 3 distinct zones, giving WhiteHorse plus
            // NineMarks below.
            if (marksSum == 9 && shootOfThisRound.map { e -> e.zoneCode }.toSet().size == 3) {
                badgeList.add(Badge.WhiteHorse)
                break
            }
            // All darts on zone code 25 earn a bull badge only when every indicator of the round
            // carries marks, so a bull dart that scored nothing blocks it.
            if (shootOfThisRound.map { e -> e.zoneCode }.toSet() == setOf(25)) {
                val indicatorThatMoveOnFromCB = indicatorsOfThisRound.firstOrNull { e -> e.markForOpenZone + e.markForScore == 0 }
                if (indicatorThatMoveOnFromCB == null) {
                    val shoot0Multiple = shootOfThisRound.map { e -> e.multiple }.toSet()
                    if (shoot0Multiple == setOf(2)) {
                        //every dart of the round has multiple 2
                        badgeList.add(Badge.ThreeInTheBlack)
                    } else {
                        badgeList.add(Badge.HatTrick)
                    }
                    break
                }
            }
        } while (false)
        // The mark-count badge is added on top of any special badge; 3 and 4 marks give none.
        when (marksSum) {
            5 -> {
                badgeList.add(Badge.FiveMarks)
            }

            6 -> {
                badgeList.add(Badge.SixMarks)
            }

            7 -> {
                badgeList.add(Badge.SevenMarks)
            }

            8 -> {
                badgeList.add(Badge.EightMarks)
            }

            9 -> {
                badgeList.add(Badge.NineMarks)
            }

            else -> {

            }
        }
        badgesOfEachRound[roundFlag - 1] = badgeList
    }

    /**
     * Splits the dart's multiple into marks that open the zone and marks that score, updates
     * cricketMarksDict, stores the indicator in its round and dart slot, then hands it to
     * updateScoreData.
     */
    override fun calculateScoreData(shoot: Shoot, roundFlag: Int, shootAmount: Int) {
        val shoot0ZoneCode = shoot.zoneCode
        val gameContext = delegate!!.get()!!.fetchGameContext()
        var markForOpenZone: Int = 0
        var markForScore: Int = 0
        var zoneShouldBeSealed = false
        if (validZones.contains(shoot0ZoneCode)) {
            // A closed zone (3) scores the full multiple; a zone holding any other value not below
            // 3 gets zero marks.
            when (cricketMarksDict[shoot0ZoneCode]) {
                3 -> {
                    markForOpenZone = 0
                    markForScore = shoot.multiple
                    zoneShouldBeSealed = false
                }

                else -> {
                    if (cricketMarksDict.getValue(shoot0ZoneCode) < 3) {
                        val newMarks = cricketMarksDict.getValue(shoot0ZoneCode) + shoot.multiple
                        if (newMarks >= 3) {
                            // Example: zone at 2 marks hit by a triple gives newMarks 5, so 1 mark
                            // opens it and 2 marks score.
                            markForOpenZone = shoot.multiple - (newMarks - 3)
                            markForScore = newMarks - 3
                            cricketMarksDict[shoot0ZoneCode] = 3
                            zoneShouldBeSealed = isZoneShouldBeSealed(shoot0ZoneCode, gameContext)
                            // When closing this zone seals it, the overflow marks score nothing.
                            if (zoneShouldBeSealed) {
                                sealTheZone(shoot0ZoneCode)
                                markForScore = 0
                            }
                        } else {
                            markForOpenZone = shoot.multiple
                            markForScore = 0
                            zoneShouldBeSealed = false
                            cricketMarksDict[shoot0ZoneCode] = newMarks
                        }
                    }
                }
            }

        }
        // overkill: no points once this player is 200 or more ahead of any player
        var overkillFlag = false
        do {
            if (!this.isOverkillModeOn) break
            // The score checked is the total before this dart; a dart worth zero points never
            // counts as overkill.
            if (shoot.zoneNumber * markForScore <= 0) break
            if (score < 200) break
            // Comparing against the own entry in gameContext.scores gives 0, so it never triggers
            // the check by itself.
            if ((gameContext.scores.any { e -> (score - e) >= 200 })) {
                markForScore = 0
                overkillFlag = true
            }
        } while (false)
        val inc = CricketScoreIndicator(shoot.zoneNumber, markForOpenZone, markForScore, zoneShouldBeSealed)

        if (overkillFlag) {
            inc.overkillPlayerFlags = listOf(gameContext.playerFlag)
        }

        scoreIndicatorRecords[roundFlag - 1][shootAmount - 1] = inc
        updateScoreData(inc, roundFlag, shootAmount)
    }

    /**
     * Marks come from all slots of rounds 1 to roundFlag, which relies on unthrown slots holding
     * zero-mark indicators from resetData or from undoing.
     */
    override fun calculateStats(roundFlag: Int, shootAmount: Int) {
        var marksGet = 0.0
        for (i in 0..<roundFlag) {
            val s = scoreIndicatorRecords[i].sumOf { e -> e.markForOpenZone + e.markForScore }
            marksGet += s.toDouble()
        }
        // Example: round 4, dart 2 gives 11 darts, 3.67 rounds and MPR equal to the marks divided
        // by 3.67.
        val dartsThrown = (3 * (roundFlag - 1) + shootAmount).toDouble()
        val roundsUsed = dartsThrown / 3.0
        var mpr = 0.0
        if (roundsUsed > 0.0) {
            mpr = marksGet / roundsUsed
        }
        var f9MarksGet = 0.0
        // The first-nine figures always read the first three rounds and cap darts at 9, so after
        // round 3 F9MPR is their marks divided by 3.
        for (i in 0..<3) {
            val s = scoreIndicatorRecords[i].sumOf { e -> e.markForOpenZone + e.markForScore }
            f9MarksGet += s.toDouble()
        }
        val f9dartsThrown = min(dartsThrown, 9.0)
        val f9roundsUsed = f9dartsThrown / 3.0
        var f9mpr = 0.0
        if (f9roundsUsed > 0.0) {
            f9mpr = f9MarksGet / f9roundsUsed
        }
        // Counts come from badgeDict, which this class does not fill directly; calculateBadges
        // writes only badgesOfEachRound.
        val marks5 = badgeDict.getOrDefault(Badge.FiveMarks, 0).toDouble()
        val marks6 = badgeDict.getOrDefault(Badge.SixMarks, 0).toDouble()
        val marks7 = badgeDict.getOrDefault(Badge.SevenMarks, 0).toDouble()
        val marks8 = badgeDict.getOrDefault(Badge.EightMarks, 0).toDouble()
        val marks9 = badgeDict.getOrDefault(Badge.NineMarks, 0).toDouble()
        val whiteHorse = badgeDict.getOrDefault(Badge.WhiteHorse, 0).toDouble()
        legStats[StatsKey.MPR] = mpr
        legStats[StatsKey.MarksGet] = marksGet
        legStats[StatsKey.RoundsUsed] = roundsUsed
        legStats[StatsKey.DartsThrown] = dartsThrown
        legStats[StatsKey.F9MPR] = f9mpr
        legStats[StatsKey.F9MarksGet] = f9MarksGet
        legStats[StatsKey.F9RoundsUsed] = f9roundsUsed
        legStats[StatsKey.F9DartsThrown] = f9dartsThrown
        legStats[StatsKey.Score] = score.toDouble()
        legStats[StatsKey.Marks5] = marks5
        legStats[StatsKey.Marks6] = marks6
        legStats[StatsKey.Marks7] = marks7
        legStats[StatsKey.Marks8] = marks8
        legStats[StatsKey.Marks9] = marks9
        legStats[StatsKey.WhiteHorse] = whiteHorse
    }

    /**
     * Each dart of the played rounds becomes [zoneNumber, open marks, score marks, sealed 0/1,
     * overkill 0/1].
     */
    override fun getExtraFieldDictForLegInfo(roundFlag: Int): Map<String, Any> {
        val dict = mutableMapOf<String, Any>()
        val indicatorsForEachRound = scoreIndicatorRecords.slice(0..<roundFlag).map { e ->
            e.map { obj ->
                listOf(
                    obj.zoneNumber,
                    obj.markForOpenZone,
                    obj.markForScore,
                    if (obj.isSealTheZone) 1 else 0,
                    if (obj.overkillPlayerFlags != null) 1 else 0
                )
            }
        }
        dict["scoreIndicatorsForEachRound"] = indicatorsForEachRound
        return dict
    }

    /**
     * On scoring signals, reports overkill and sealing from the latest dart, then whether the
     * player can finish; on the last dart of the last round, that all darts are used; on an undo,
     * which zone to unseal.
     */
    override fun produceUIFlagInfoSet(roundFlag: Int, shootAmount: Int, signal: LogicSignal): MutableSet<UIFlagInfo> {
        val gameContext = delegate!!.get()!!.fetchGameContext()
        val flagsSet = mutableSetOf<UIFlagInfo>()
        val scoreSignal = listOf(
            LogicSignal.ShootDart,
            LogicSignal.AfterToNextPlayer,
            LogicSignal.BeforeToNextPlayer
        )
        if (scoreSignal.contains(signal)) {
            if (shootAmount >= 1) {
                val trueShootAmount = shootAmount - 1
                // shootAmount counts darts thrown, so the latest dart sits at shootAmount - 1.
                val ind = scoreIndicatorRecords[roundFlag - 1][trueShootAmount]
                if (ind.overkillPlayerFlags != null) {
                    // Overkill player flags are joined with "|" into one string.
                    flagsSet.add(UIFlagInfo(UIFlag.Overkill, ind.overkillPlayerFlags!!.map { "$it" }.stringArrayToString("|")))
                }
                if (ind.isSealTheZone) {
                    flagsSet.add(UIFlagInfo(UIFlag.SealTheZone, "${ind.zoneCode}"))
                }
            }
            // A tie with an unfrozen player does not count as being behind, since only a strictly
            // higher score blocks the finish.
            val hasUnfrozenPlayerAhead = gameContext.isFrozenArray.indices.any { i ->
                !gameContext.isFrozenArray[i] && gameContext.scores[i] > score
            }
            if (!hasUnfrozenPlayerAhead) {
                if (isAllZoneOpened()) {
                    flagsSet.add(UIFlagInfo(UIFlag.PlayerWillFinishHisGame))
                }
            }
        }
        if (roundFlag == maxRound && shootAmount == 3) {
            flagsSet.add(UIFlagInfo(UIFlag.PlayerUseOutAllDarts))
        }
        when (signal) {
            LogicSignal.BackToPreviousDart -> {
                // playerFlag is 1-based; the context copy holds this player's marks before the
                // undo, so a zone at 4 there and at most 3 now was unsealed.
                val cricketMarkDictCopy = gameContext.cricketMarkDictArray!![gameContext.playerFlag - 1]
                for (ek in cricketMarkDictCopy.keys) {
                    val ev = cricketMarkDictCopy[ek]
                    if (ev == 4) {
                        if (cricketMarksDict.getValue(ek) <= 3) {
                            flagsSet.add(UIFlagInfo(UIFlag.UnsealTheZone, "$ek"))
                            // Only the first such zone is reported.
                            break
                        }
                    }
                }
            }

            else -> {

            }
        }
        return flagsSet
    }

    /**
     * Rebuilds the marks map with every valid zone at 0 and maxRound rounds of three blank
     * indicators before the base reset runs.
     */
    override fun resetData(judgeBook: JudgeBook) {
        cricketMarksDict =  validZones.associateWith { 0 }.toMutableMap()
        scoreIndicatorRecords = (0..<maxRound).map { e ->
            (0..<3).map { obj ->
                CricketScoreIndicator(
                    0,
                    0,
                    0,
                    false
                )
            }.toMutableList()
        }.toMutableList()
        super.resetData(judgeBook)
    }

    /**
     * Builds the same fresh state as resetData, but after the base setup rather than before it.
     */
    override fun setUpPlayerBook() {
        super.setUpPlayerBook()
        cricketMarksDict =  validZones.associateWith { 0 }.toMutableMap()
        scoreIndicatorRecords = (0..<maxRound).map { e ->
            (0..<3).map { obj ->
                CricketScoreIndicator(
                    0,
                    0,
                    0,
                    false
                )
            }.toMutableList()
        }.toMutableList()
    }

    /**
     * Here shootAmount is the 0-based index of the dart being undone: its points come off the
     * score, the marks it opened are taken back, and it and every later slot in the round are
     * cleared.
     */
    override fun updateScoreDataAfterBackToThisDart(roundFlag: Int, shootAmount: Int) {
        score -= scoreGetOfEachDart[roundFlag - 1][shootAmount]
        val ind = scoreIndicatorRecords[roundFlag - 1][shootAmount]
        if (ind.markForOpenZone > 0) {
            val zoneCode = ind.zoneCode
            val cricketMarksDictOfZoneCode = cricketMarksDict[ind.zoneCode]!!
            // min clamps a value of 4 to 3 first. Example: zone at 1 mark closed by a triple
            // opened 2, so the undo sets 3 - 2 = 1.
            cricketMarksDict[zoneCode] = min(cricketMarksDictOfZoneCode, 3) - ind.markForOpenZone
        }
        for (i in shootAmount..<3) {
            scoreGetOfEachDart[roundFlag - 1][i] = 0
            scoreIndicatorRecords[roundFlag - 1][i] = CricketScoreIndicator(0,0,0,false)
        }
        var roundScore = 0
        // Rebuilds the round total from the darts left before the undone one; undoing the first
        // dart leaves 0.
        when (shootAmount) {
            1 -> {
                roundScore = scoreGetOfEachDart[roundFlag - 1][0]
            }

            2 -> {
                roundScore = scoreGetOfEachDart[roundFlag - 1][0] + scoreGetOfEachDart[roundFlag - 1][1]
            }
        }
        scoreGetOfEachRound[roundFlag - 1] = roundScore
    }
}
