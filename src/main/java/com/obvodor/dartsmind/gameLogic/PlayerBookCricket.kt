/*
 * Keeps one player's state in a Cricket leg: marks per zone, a record of how each dart's marks
 * split between opening a zone and scoring, the running score, and leg, set and match statistics
 * built from those records. Each dart goes through calculateScoreData, which reads the shared game
 * context from the delegate, splits the marks, applies the sealing and overkill rules, stores the
 * result and hands it to updateScoreData for points and sound. calculateStats, calculateBadges and
 * produceUIFlagInfoSet read the stored records afterwards, so for a given dart they must run after
 * calculateScoreData. Undo runs through updateScoreDataAfterBackToThisDart, and seals made by
 * other players arrive through affectedByOthers. resetData folds a finished leg into the set and
 * match totals before it clears the per-leg state.
 */
package com.obvodor.dartsmind.gameLogic

import com.obvodor.dartsmind.appSupport.stringArrayToString
import com.obvodor.dartsmind.coins.ViewHelpers
import com.obvodor.dartsmind.gameLogic.logicHelper.Badge
import com.obvodor.dartsmind.gameLogic.logicHelper.CricketScoreIndicator
import com.obvodor.dartsmind.gameLogic.logicHelper.GameContext
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.GameSettings
import com.obvodor.dartsmind.gameLogic.logicHelper.LogicSignal
import com.obvodor.dartsmind.gameLogic.logicHelper.MatchModeType
import com.obvodor.dartsmind.gameLogic.logicHelper.ProgressIndicator
import com.obvodor.dartsmind.gameLogic.logicHelper.Shoot
import com.obvodor.dartsmind.gameLogic.logicHelper.StatsKey
import com.obvodor.dartsmind.gameLogic.logicHelper.StatsType
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlag
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo
import com.obvodor.dartsmind.gameLogic.logicHelper.VsType

/**
 * Most methods take roundFlag and shootAmount as 1-based values.
 * updateScoreDataAfterBackToThisDart is the exception: there shootAmount is the 0-based index of
 * the dart being undone.
 */
class PlayerBookCricket(
    playerId: String,
    playerName: String,
    localHandicapString: String,
    gameName: GameName,
    playerAmount: Int,
    gameInfoString: String?,
    vsType: VsType,
) : PlayerBook(playerId, playerName, localHandicapString, gameName, playerAmount, gameInfoString, vsType),
    CricketInterface, CanAffectOthersInterface, MatchInterface, ShowKeyStatsInterface {

    /**
     * calculateStats writes all of these except PlayerAmount and the three winner flags.
     * calculateSetOrMatchStats reads IsLegWinner and IsSetWinner with !!, so both must already be
     * present in legStats.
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
        StatsKey.IsSetWinner,
        StatsKey.IsMatchWinner,
        StatsKey.Marks5,
        StatsKey.Marks6,
        StatsKey.Marks7,
        StatsKey.Marks8,
        StatsKey.Marks9,
        StatsKey.WhiteHorse,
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
        StatsKey.WhiteHorse,
    )

    /**
     * The end-of-leg list with the current Score placed first.
     */
    override val legStatsToDisplayInGameKeyArray: List<StatsKey> = listOf(StatsKey.Score) + legStatsToDisplayAtEndKeyArray

    /**
     * Differs from legStatsKeyArray by leaving out DartsThrown, F9DartsThrown, IsSetWinner and
     * IsMatchWinner.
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
        StatsKey.WhiteHorse,
    )

    /**
     * calculateScoreData and updateScoreData treat any zoneCode outside this list as a miss. The
     * list's order also sets the iteration order of cricketMarksDict.
     */
    override val validZones: List<Int> = listOf(20, 19, 18, 17, 16, 15, 25)
    /**
     * calculateScoreData raises a count to at most 3, and 3 means the zone is open, so further
     * marks score. updateScoreData and produceUIFlagInfoSet read a value of 4 as sealed. A value
     * above 3 matches neither scoring branch in calculateScoreData, so a dart on that zone scores
     * nothing.
     */
    override var cricketMarksDict: MutableMap<Int, Int> = linkedMapOf<Int, Int>().apply {
        validZones.forEach { put(it, 0) }
    }
    /**
     * One row per round and three slots per row, pre-filled with all-zero placeholders. This lets
     * code sum a whole row before every dart in it has been thrown. calculateScoreData overwrites
     * slot [round-1][dart-1].
     */
    override var scoreIndicatorRecords: MutableList<MutableList<CricketScoreIndicator>> =
        MutableList(maxRound) {
            MutableList(3) { CricketScoreIndicator(0, 0, 0, false) }
        }

    /**
     * Set totals. LegsWinInThisSet appears only here, which lets calculateSetOrMatchStats tell a
     * set map from a match map. BestScore takes the place of the leg Score.
     */
    override val setStatsKeyArray: List<StatsKey> = listOf(
        StatsKey.MPR,
        StatsKey.MarksGet,
        StatsKey.RoundsUsed,
        StatsKey.DartsThrown,
        StatsKey.F9MPR,
        StatsKey.F9MarksGet,
        StatsKey.F9RoundsUsed,
        StatsKey.F9DartsThrown,
        StatsKey.BestScore,
        StatsKey.PlayerAmount,
        StatsKey.LegsWinInThisSet,
        StatsKey.Marks5,
        StatsKey.Marks6,
        StatsKey.Marks7,
        StatsKey.Marks8,
        StatsKey.Marks9,
        StatsKey.WhiteHorse,
    )

    override val setStatsToDisplayKeyArray: List<StatsKey> = listOf(
        StatsKey.MPR,
        StatsKey.F9MPR,
        StatsKey.BestScore,
        StatsKey.LegsWinInThisSet,
        StatsKey.Marks5,
        StatsKey.Marks6,
        StatsKey.Marks7,
        StatsKey.Marks8,
        StatsKey.Marks9,
        StatsKey.WhiteHorse,
    )

    /**
     * Leaves out DartsThrown and F9DartsThrown compared with setStatsKeyArray.
     */
    override val setStatsToSaveToServerKeyArray: List<StatsKey> = listOf(
        StatsKey.MPR,
        StatsKey.MarksGet,
        StatsKey.RoundsUsed,
        StatsKey.F9MPR,
        StatsKey.F9MarksGet,
        StatsKey.F9RoundsUsed,
        StatsKey.BestScore,
        StatsKey.PlayerAmount,
        StatsKey.LegsWinInThisSet,
        StatsKey.Marks5,
        StatsKey.Marks6,
        StatsKey.Marks7,
        StatsKey.Marks8,
        StatsKey.Marks9,
        StatsKey.WhiteHorse,
    )

    /**
     * Match totals. LegsWinInThisMatch and SetsWinInThisMatch appear only here, and
     * calculateSetOrMatchStats fills them because they are present.
     */
    override val matchStatsKeyArray: List<StatsKey> = listOf(
        StatsKey.MPR,
        StatsKey.MarksGet,
        StatsKey.RoundsUsed,
        StatsKey.DartsThrown,
        StatsKey.F9MPR,
        StatsKey.F9MarksGet,
        StatsKey.F9RoundsUsed,
        StatsKey.F9DartsThrown,
        StatsKey.BestScore,
        StatsKey.PlayerAmount,
        StatsKey.LegsWinInThisMatch,
        StatsKey.SetsWinInThisMatch,
        StatsKey.Marks5,
        StatsKey.Marks6,
        StatsKey.Marks7,
        StatsKey.Marks8,
        StatsKey.Marks9,
        StatsKey.WhiteHorse,
    )

    /**
     * Chosen once at construction from matchMode, so SetsWinInThisMatch is shown only in a
     * sets-format match.
     */
    override val matchStatsToDisplayKeyArray: List<StatsKey> =
        if (matchMode.type == MatchModeType.SetsFormat) listOf(
            StatsKey.MPR,
            StatsKey.F9MPR,
            StatsKey.BestScore,
            StatsKey.LegsWinInThisMatch,
            StatsKey.SetsWinInThisMatch,
            StatsKey.Marks5,
            StatsKey.Marks6,
            StatsKey.Marks7,
            StatsKey.Marks8,
            StatsKey.Marks9,
            StatsKey.WhiteHorse,
        ) else listOf(
            StatsKey.MPR,
            StatsKey.F9MPR,
            StatsKey.BestScore,
            StatsKey.LegsWinInThisMatch,
            StatsKey.Marks5,
            StatsKey.Marks6,
            StatsKey.Marks7,
            StatsKey.Marks8,
            StatsKey.Marks9,
            StatsKey.WhiteHorse,
        )

    /**
     * Leaves out SetsWinInThisMatch and both DartsThrown keys compared with matchStatsKeyArray.
     */
    override val matchStatsToSaveToServerKeyArray: List<StatsKey> = listOf(
        StatsKey.MPR,
        StatsKey.MarksGet,
        StatsKey.RoundsUsed,
        StatsKey.F9MPR,
        StatsKey.F9MarksGet,
        StatsKey.F9RoundsUsed,
        StatsKey.BestScore,
        StatsKey.PlayerAmount,
        StatsKey.LegsWinInThisMatch,
        StatsKey.Marks5,
        StatsKey.Marks6,
        StatsKey.Marks7,
        StatsKey.Marks8,
        StatsKey.Marks9,
        StatsKey.WhiteHorse,
    )

    /**
     * Holds one map per set of the match. Only the last entry, the set in progress, is read or
     * replaced, and it holds totals from that set's finished legs only.
     */
    override var eachSetStatsFromFinishedLegs: MutableList<Map<StatsKey, Double>> = mutableListOf(resetStats(setStatsKeyArray))
    /**
     * Totals from every finished leg of the match, not counting the leg in play; matchStats adds
     * the current leg on top.
     */
    override var matchStatsFromFinishedLegs: Map<StatsKey, Double> = resetStats(matchStatsKeyArray)

    override val keyStatsKey: StatsKey get() = StatsKey.MPR

    /**
     * Splits one dart's marks into markForOpenZone, which move the zone toward 3, and
     * markForScore, which earn zoneNumber points each. Example: a zone on 1 mark hit with multiple
     * 3 reaches 4, so 2 marks open the zone and 1 mark scores.
     */
    override fun calculateScoreData(shoot: Shoot, roundFlag: Int, shootAmount: Int) {
        val zoneCode = shoot.zoneCode
        // Throws if delegate is null or does not yield a PlayerBookDelegate.
        val gameContextHolder = delegate!!.get() as PlayerBookDelegate
        val gameContext = gameContextHolder.fetchGameContext()
        var markForScore = 0
        var markForOpenZone = 0
        var isSealTheZone = false
        var isOverkill = false

        if (zoneCode in validZones) {
            // A zone already at 3 goes to the else branch and scores the full multiple. A value
            // above 3 matches neither branch, so both counts stay 0.
            if (cricketMarksDict[zoneCode] != 3) {
                if (cricketMarksDict.getValue(zoneCode) < 3) {
                    val tmpResult = cricketMarksDict.getValue(zoneCode) + shoot.multiple
                    if (tmpResult >= 3) {
                        markForOpenZone = 3 - (cricketMarksDict[zoneCode] ?: 0)
                        markForScore = shoot.multiple - markForOpenZone
                        cricketMarksDict[zoneCode] = 3

                        // CricketInterface decides from the game context whether to seal. A
                        // sealing dart earns no points, even when it carried extra marks.
                        if (isZoneShouldBeSealed(zoneCode = zoneCode, gameContext = gameContext)) {
                            sealTheZone(zoneCode = zoneCode)
                            isSealTheZone = true
                            markForScore = 0
                        }
                    } else {
                        cricketMarksDict[zoneCode] = tmpResult
                        markForOpenZone = shoot.multiple
                        markForScore = 0
                    }
                }
            } else {
                markForScore = shoot.multiple
            }

            // Overkill cancels this dart's points when it would score and this player already
            // leads some player by 200 or more. The lead is measured with the score before this
            // dart is added. Example: a score of 250 against an opponent on 40 is a 210 lead, so
            // the dart scores 0. If scores includes this player, that entry gives a difference of
            // 0 and cannot trigger it.
            if (isOverkillModeOn && shoot.zoneNumber * markForScore > 0 && score >= 200) {
                for (scoreOfEach in gameContext.scores) {
                    if ((score - scoreOfEach) >= 200) {
                        markForScore = 0
                        isOverkill = true
                        break
                    }
                }
            }
        }

        val cricketScoreIndicator = CricketScoreIndicator(
            zoneNumber = shoot.zoneNumber,
            markForOpenZone = markForOpenZone,
            markForScore = markForScore,
            isSealTheZone = isSealTheZone,
        )

        if (isOverkill) {
            // Only this player's own flag is recorded as the source of the overkill.
            cricketScoreIndicator.overkillPlayerFlags = listOf(gameContext.playerFlag)
        }
        // The record is stored here so that calculateStats, calculateBadges and
        // produceUIFlagInfoSet can read this dart.
        scoreIndicatorRecords[roundFlag - 1][shootAmount - 1] = cricketScoreIndicator

        updateScoreData(cricketScoreIndicator, roundFlag, shootAmount)
    }

    /**
     * Rebuilds the leg stats from scoreIndicatorRecords on every call, so they are also correct
     * after an undo resets slots. Slots not yet thrown are zero placeholders, so summing whole
     * rows up to roundFlag counts only thrown darts. Example: round 4, dart 2 is 11 darts and 11/3
     * ≈ 3.67 rounds; 12 marks then give an MPR of about 3.27.
     */
    override fun calculateStats(roundFlag: Int, shootAmount: Int) {
        var marksGet = 0.0
        for (round in 0 until roundFlag) {
            for (cricketScoreIndicator in scoreIndicatorRecords[round]) {
                marksGet += (cricketScoreIndicator.markForScore + cricketScoreIndicator.markForOpenZone).toDouble()
            }
        }
        val dartThrown = ((roundFlag - 1) * 3 + shootAmount)
        val roundsUsed = dartThrown.toDouble() / 3
        val mpr = if (roundsUsed > 0) marksGet / roundsUsed else 0.0

        var f9MarksGet = 0.0
        // First-nine stats always sum rows 0 to 2, so maxRound must be at least 3. Rows not
        // reached yet still hold placeholders.
        for (round in 0 until 3) {
            for (cricketScoreIndicator in scoreIndicatorRecords[round]) {
                f9MarksGet += (cricketScoreIndicator.markForScore + cricketScoreIndicator.markForOpenZone).toDouble()
            }
        }
        // Darts are capped at 9. After 11 darts the F9 rounds are 3; after 2 darts they are 2/3.
        val f9DartThrown = minOf(dartThrown, 9)
        val f9rounds = f9DartThrown.toDouble() / 3
        val f9MPR = if (f9rounds > 0) f9MarksGet / f9rounds else 0.0

        legStats[StatsKey.MPR] = mpr
        legStats[StatsKey.MarksGet] = marksGet
        legStats[StatsKey.RoundsUsed] = roundsUsed
        legStats[StatsKey.DartsThrown] = dartThrown.toDouble()
        legStats[StatsKey.F9MPR] = f9MPR
        legStats[StatsKey.F9MarksGet] = f9MarksGet
        legStats[StatsKey.F9RoundsUsed] = f9rounds
        legStats[StatsKey.F9DartsThrown] = f9DartThrown.toDouble()
        legStats[StatsKey.Score] = score.toDouble()

        // This method does not fill badgeDict; a badge missing from it counts as 0.
        val fiveMarks = badgeDict[Badge.FiveMarks]?.toDouble() ?: 0.0
        val sixMarks = badgeDict[Badge.SixMarks]?.toDouble() ?: 0.0
        val sevenMarks = badgeDict[Badge.SevenMarks]?.toDouble() ?: 0.0
        val eightMarks = badgeDict[Badge.EightMarks]?.toDouble() ?: 0.0
        val nineMarks = badgeDict[Badge.NineMarks]?.toDouble() ?: 0.0
        val whiteHorse = badgeDict[Badge.WhiteHorse]?.toDouble() ?: 0.0
        legStats[StatsKey.Marks5] = fiveMarks
        legStats[StatsKey.Marks6] = sixMarks
        legStats[StatsKey.Marks7] = sevenMarks
        legStats[StatsKey.Marks8] = eightMarks
        legStats[StatsKey.Marks9] = nineMarks
        legStats[StatsKey.WhiteHorse] = whiteHorse
    }

    /**
     * Combines the current leg's stats with the totals from finished legs. Counts are added, MPR
     * is recomputed from the summed marks and darts rather than averaged, and BestScore keeps the
     * higher value. Example: 30 marks over 36 darts plus 20 marks over 24 darts gives 50 marks
     * over 20 rounds, an MPR of 2.5. If a key read with !! is missing from either map, a
     * NullPointerException is thrown.
     */
    private fun calculateSetOrMatchStats(statsType: StatsType): MutableMap<StatsKey, Double> {
        val tmpStatsKeyArray = if (statsType == StatsType.SetStats) setStatsKeyArray else matchStatsKeyArray
        // For a set, only the last map is used, which is the set in progress.
        val tmpStatsFromOtherLegs = if (statsType == StatsType.SetStats) eachSetStatsFromFinishedLegs.last() else matchStatsFromFinishedLegs
        val result = resetStats(tmpStatsKeyArray)
        val marksGet = legStats[StatsKey.MarksGet]!! + tmpStatsFromOtherLegs[StatsKey.MarksGet]!!
        val dartsThrown = legStats[StatsKey.DartsThrown]!! + tmpStatsFromOtherLegs[StatsKey.DartsThrown]!!
        val roundsUsed = dartsThrown / 3
        val mpr = if (roundsUsed > 0) marksGet / roundsUsed else 0.0
        val f9MarksGet = legStats[StatsKey.F9MarksGet]!! + tmpStatsFromOtherLegs[StatsKey.F9MarksGet]!!
        val f9RoundsUsed = (legStats[StatsKey.F9DartsThrown]!! + tmpStatsFromOtherLegs[StatsKey.F9DartsThrown]!!) / 3
        val f9MPR = if (f9RoundsUsed > 0) f9MarksGet / f9RoundsUsed else 0.0
        val bestScore = maxOf(tmpStatsFromOtherLegs[StatsKey.BestScore]!!, legStats[StatsKey.Score]!!)

        // A set map carries only LegsWinInThisSet, and a match map carries only the two match win
        // keys. These null checks therefore fill the win counts that belong to the requested kind
        // of map.
        if (tmpStatsFromOtherLegs[StatsKey.LegsWinInThisSet] != null) {
            result[StatsKey.LegsWinInThisSet] = legStats[StatsKey.IsLegWinner]!! + tmpStatsFromOtherLegs[StatsKey.LegsWinInThisSet]!!
        }
        if (tmpStatsFromOtherLegs[StatsKey.LegsWinInThisMatch] != null) {
            result[StatsKey.LegsWinInThisMatch] = legStats[StatsKey.IsLegWinner]!! + tmpStatsFromOtherLegs[StatsKey.LegsWinInThisMatch]!!
        }
        if (tmpStatsFromOtherLegs[StatsKey.SetsWinInThisMatch] != null) {
            result[StatsKey.SetsWinInThisMatch] = legStats[StatsKey.IsSetWinner]!! + tmpStatsFromOtherLegs[StatsKey.SetsWinInThisMatch]!!
        }

        val fiveMarks = legStats[StatsKey.Marks5]!! + tmpStatsFromOtherLegs[StatsKey.Marks5]!!
        val sixMarks = legStats[StatsKey.Marks6]!! + tmpStatsFromOtherLegs[StatsKey.Marks6]!!
        val sevenMarks = legStats[StatsKey.Marks7]!! + tmpStatsFromOtherLegs[StatsKey.Marks7]!!
        val eightMarks = legStats[StatsKey.Marks8]!! + tmpStatsFromOtherLegs[StatsKey.Marks8]!!
        val nineMarks = legStats[StatsKey.Marks9]!! + tmpStatsFromOtherLegs[StatsKey.Marks9]!!
        val whiteHorse = legStats[StatsKey.WhiteHorse]!! + tmpStatsFromOtherLegs[StatsKey.WhiteHorse]!!

        result[StatsKey.MPR] = mpr
        result[StatsKey.MarksGet] = marksGet
        result[StatsKey.RoundsUsed] = roundsUsed
        result[StatsKey.DartsThrown] = dartsThrown
        result[StatsKey.F9MPR] = f9MPR
        result[StatsKey.F9MarksGet] = f9MarksGet
        result[StatsKey.F9RoundsUsed] = f9RoundsUsed
        result[StatsKey.BestScore] = bestScore
        // PlayerAmount is taken from this book, not summed.
        result[StatsKey.PlayerAmount] = playerAmount.toDouble()
        result[StatsKey.Marks5] = fiveMarks
        result[StatsKey.Marks6] = sixMarks
        result[StatsKey.Marks7] = sevenMarks
        result[StatsKey.Marks8] = eightMarks
        result[StatsKey.Marks9] = nineMarks
        result[StatsKey.WhiteHorse] = whiteHorse

        return result
    }

    /**
     * matchStats is recomputed on each read, so the uploaded values include the leg in play.
     */
    override val matchStatsForUploader: List<Double> get() =
        getStatsForSaver(statsMap = matchStats, serverKeyArray = matchStatsToSaveToServerKeyArray)

    /**
     * Builds a new map on every access. resetData stores one of these maps as a snapshot, so it is
     * not affected by later legs.
     */
    override val matchStats: MutableMap<StatsKey, Double> get() =
        calculateSetOrMatchStats(statsType = StatsType.MatchStats)

    override val setStatsForUploader: List<Double> get() =
        getStatsForSaver(statsMap = setStatsOfCurrentSet, serverKeyArray = setStatsToSaveToServerKeyArray)

    /**
     * Works like matchStats but starts from the totals of the set in progress.
     */
    override val setStatsOfCurrentSet: MutableMap<StatsKey, Double> get() =
        calculateSetOrMatchStats(StatsType.SetStats)

    /**
     * Undoes the dart at 0-based index shootAmount of round roundFlag. It subtracts that dart's
     * points, gives back its opening marks, clears that slot and every later slot to placeholders,
     * and rebuilds the round total from the darts kept.
     */
    override fun updateScoreDataAfterBackToThisDart(roundFlag: Int, shootAmount: Int) {
        score -= scoreGetOfEachDart[roundFlag - 1][shootAmount]
        val cricketScoreIndicator = scoreIndicatorRecords[roundFlag - 1][shootAmount]

        // Only opening marks are given back, because scoring marks never raised the zone's count.
        // The count is first capped at 3. Example: a zone on 1 mark hit by a triple was opened
        // with 2 marks, so the zone returns to min(3, 3) - 2 = 1.
        if (cricketScoreIndicator.markForOpenZone > 0) {
            val zoneCode = cricketScoreIndicator.zoneCode
            cricketMarksDict[zoneCode] = minOf(cricketMarksDict[zoneCode]!!, 3) - cricketScoreIndicator.markForOpenZone
        }

        // reset
        for (index in shootAmount until 3) {
            scoreGetOfEachDart[roundFlag - 1][index] = 0
            scoreIndicatorRecords[roundFlag - 1][index] = CricketScoreIndicator(0, 0, 0, false)
        }

        // The round total comes from the darts before the undone one. Undoing index 0 keeps no
        // darts, so the total is 0.
        val result = when (shootAmount) {
            1 -> scoreGetOfEachDart[roundFlag - 1][0]
            2 -> scoreGetOfEachDart[roundFlag - 1][0] + scoreGetOfEachDart[roundFlag - 1][1]
            else -> 0
        }
        scoreGetOfEachRound[roundFlag - 1] = result
    }

    /**
     * Turns a stored record into points: markForScore × zoneNumber for this dart, so 1 scoring
     * mark on zoneNumber 20 gives 20. It then updates the round total and the running score and
     * queues one sound. The checks run in order: seal, then a zone at 4, then overkill, then a
     * plain hit; darts outside validZones get the miss sound.
     */
    private fun updateScoreData(scoreIndicator: CricketScoreIndicator, roundFlag: Int, shootAmount: Int) {
        val zoneNumber = scoreIndicator.zoneNumber
        val scoreThisDart = scoreIndicator.markForScore * zoneNumber
        scoreGetOfEachDart[roundFlag - 1][shootAmount - 1] = scoreThisDart
        // The round total is summed again from the stored slots rather than added to the old
        // total, so it stays correct when a slot has been rewritten.
        val scoreThisRound = scoreGetOfEachDart[roundFlag - 1].slice(indices = 0 until shootAmount).sum()
        scoreGetOfEachRound[roundFlag - 1] = scoreThisRound
        this.score += scoreThisDart

        if (scoreIndicator.zoneCode in validZones) {
            if (scoreIndicator.isSealTheZone) {
                addSoundForShoot("seal", roundFlag, shootAmount - 1)
            } else if (cricketMarksDict[scoreIndicator.zoneCode] == 4) {
                addSoundForShoot("invalid_shoot", roundFlag, shootAmount - 1)
            } else if (scoreIndicator.overkillPlayerFlags != null) {
                addSoundForShoot("overkill", roundFlag, shootAmount - 1)
            } else {
                addSoundForShoot("dart_shoot", roundFlag, shootAmount - 1)
            }
        } else {
            addSoundForShoot("miss", roundFlag, shootAmount - 1)
        }
    }

    /**
     * Read from GameSettings on every access, using GameName.StandardCricket and this game's
     * gameInfoString.
     */
    override val isOverkillModeOn: Boolean get() = GameSettings.getIsOverkill(GameName.StandardCricket, gameInfoString)

    // Works out the badges earned with the darts of this round
    override fun calculateBadges(roundFlag: Int, shootAmount: Int) {
        // Nothing is awarded before the second dart. Placeholder slots carry 0 marks, so markSum
        // counts only thrown darts. A round with 3 marks or fewer leaves badgesOfEachRound
        // unchanged.
        if (shootAmount >= 2) {
            val markSum = scoreIndicatorRecords[roundFlag - 1].sumOf { (it.markForScore + it.markForOpenZone).toInt() }

            if (markSum > 2) {
                val shootRecord = shootRecords[roundFlag - 1]
                val badges = mutableListOf<Badge>()
                // Nine marks on one number gives ThreeInABed; nine marks on three different
                // numbers gives WhiteHorse. Example: triples on 20, 19 and 18, each adding 3
                // opening marks, make 9 marks on 3 numbers, which gives WhiteHorse plus NineMarks.
                if (markSum == 9 && shootRecord.map { it.zoneNumber }.toSet().size == 1) {
                    badges.add(element = Badge.ThreeInABed)
                }else if (markSum == 9 && shootRecord.map { it.zoneNumber }.toSet().size == 3) {
                    badges.add(Badge.WhiteHorse)
                } else if (ViewHelpers.isSingletonSet(shootRecord.map { it.zoneNumber }.toSet(), 25)) {
                    val isAnyZoneOpen = scoreIndicatorRecords[roundFlag - 1].any { (it.markForScore + it.markForOpenZone) == 0 }
                    if (!isAnyZoneOpen) {
                        if (ViewHelpers.isSingletonSet(shootRecord.map { it.multiple }.toSet(), 2)) {
                            badges.add(element = Badge.ThreeInTheBlack)
                        } else {
                            badges.add(element = Badge.HatTrick)
                        }
                    }
                }

                // Mark-count badges are added on top of any badge chosen above, so a ThreeInABed
                // round also gets NineMarks.
                when (markSum) {
                    5 -> badges.add(element = Badge.FiveMarks)
                    6 -> badges.add(element = Badge.SixMarks)
                    7 -> badges.add(element = Badge.SevenMarks)
                    8 -> badges.add(element = Badge.EightMarks)
                    9 -> badges.add(element = Badge.NineMarks)
                }

                // The round's list is replaced, so recalculating after each dart keeps only the
                // latest result.
                badgesOfEachRound[roundFlag - 1] = badges
            }
        }
    }

    /**
     * Names the CricketInterface implementation explicitly; unSealTheZone below does the same.
     */
    override fun sealTheZone(zoneCode: Int) {
        super<CricketInterface>.sealTheZone(zoneCode = zoneCode)
    }

    override fun unSealTheZone(zoneCode: Int) {
        super<CricketInterface>.unSealTheZone(zoneCode = zoneCode)
    }

    /**
     * Copies another player's seals onto this book. A sealing dart seals the same zone here, and
     * undoing it unseals the zone; other signals and non-sealing darts change nothing. source must
     * be a CricketScoreIndicator, because the !! and the cast throw on null or any other type.
     */
    override fun affectedByOthers(affectedPlayerFlag: Int, sourcePlayerFlag: Int, source: Any?, signal: LogicSignal) {
        val tmpScoreIndicator = source!! as CricketScoreIndicator
        if (signal == LogicSignal.ShootDart) {
            if (tmpScoreIndicator.isSealTheZone) {
                sealTheZone(zoneCode = tmpScoreIndicator.zoneCode)
            }
        } else if (signal == LogicSignal.BackToPreviousDart) {
            if (tmpScoreIndicator.isSealTheZone) {
                unSealTheZone(zoneCode = tmpScoreIndicator.zoneCode)
            }
        }
    }

    /**
     * Collects the UI flags for the current dart: overkill and seal from the last thrown dart,
     * whether the player will finish, whether the last dart of the last round has been used, and,
     * on undo, a zone that must be unsealed.
     */
    override fun produceUIFlagInfoSet(roundFlag: Int, shootAmount: Int, signal: LogicSignal): MutableSet<UIFlagInfo> {
        val gameContextHolder = delegate!!.get() as PlayerBookDelegate
        val gameContext = gameContextHolder.fetchGameContext()
        val uIFlagInfoSet = mutableSetOf<UIFlagInfo>()

        // These checks run only on a dart or a change of player. When shootAmount is 0, the
        // per-dart flags are skipped.
        if (listOf(LogicSignal.ShootDart, LogicSignal.AfterToNextPlayer, LogicSignal.BeforeToNextPlayer).contains(signal)) {
            if (shootAmount >= 1) {
                val cricketScoreIndicator = scoreIndicatorRecords[roundFlag - 1][shootAmount - 1]

                if (cricketScoreIndicator.overkillPlayerFlags != null) {
                    // The overkill info is the recorded player flags joined with "|".
                    val playersNameString = cricketScoreIndicator.overkillPlayerFlags!!.map { "$it" }.stringArrayToString("|")
                    uIFlagInfoSet.add(element = UIFlagInfo(flag = UIFlag.Overkill, info = playersNameString))
                }
                if (cricketScoreIndicator.isSealTheZone) {
                    uIFlagInfoSet.add(element = UIFlagInfo(flag = UIFlag.SealTheZone, info = cricketScoreIndicator.zoneCode.toString()))
                }
            }

            // The player counts as finished when no unfrozen player has a higher score; a tie does
            // not block it. Example: a player on 120 is finished against a player on 140 who is
            // frozen, as long as all zones are open. scores needs at least as many entries as
            // isFrozenArray.
            var isPlayerFinishedHisGame = true
            for (index in 0 until gameContext.isFrozenArray.size) {
                val isFrozen = gameContext.isFrozenArray[index]
                if (!isFrozen && (gameContext.scores[index] > score)) {
                    isPlayerFinishedHisGame = false
                    break
                }
            }
            if (isPlayerFinishedHisGame) {
                if (isAllZoneOpened()) {
                    uIFlagInfoSet.add(element = UIFlagInfo(flag = UIFlag.PlayerWillFinishHisGame))
                }
            }
        }


        // Raised on any signal, undo included, once the third dart of maxRound is reached.
        if (roundFlag == this.maxRound && shootAmount == 3) {
            uIFlagInfoSet.add(element = UIFlagInfo(flag = UIFlag.PlayerUseOutAllDarts))
        }

        // On undo, a zone is reported for unsealing when this player's dict in the game context,
        // taken at playerFlag - 1, shows it at 4 while the live dict shows 3 or below. The method
        // returns at the first such zone, so each call flags at most one zone. If
        // cricketMarkDictArray is null, the !! throws.
        if (signal == LogicSignal.BackToPreviousDart) {
            val cricketDict = gameContext.cricketMarkDictArray!![gameContext.playerFlag - 1]
            cricketDict.keys.forEach { key ->
                if (cricketDict[key] == 4) {
                    if (cricketMarksDict.getValue(key = key) <= 3) {
                        uIFlagInfoSet.add(element = UIFlagInfo(flag = UIFlag.UnsealTheZone, info = key.toString()))
                        return uIFlagInfoSet
                    }
                }
            }
        }

        return uIFlagInfoSet
    }

    /**
     * Encodes each round played so far as five integers per dart: zoneNumber, opening marks,
     * scoring marks, 1 if the dart sealed, and 1 if it hit overkill. Example: a dart on zoneNumber
     * 20 that opened with 2 marks and scored 1 becomes [20, 2, 1, 0, 0]. Placeholder slots come
     * out as all zeros.
     */
    override fun getExtraFieldDictForLegInfo(roundFlag: Int): Map<String, Any> {
        val dict = mutableMapOf<String, Any>()
        val boardScoreIndicators = scoreIndicatorRecords.slice(indices = 0 until roundFlag).map { indicatorOfThisRound ->
            indicatorOfThisRound.map { listOf(it.zoneNumber, it.markForOpenZone, it.markForScore, if (it.isSealTheZone) 1 else 0, if (it.overkillPlayerFlags != null) 1 else 0) }
        }
        dict["scoreIndicatorsForEachRound"] = boardScoreIndicators
        return dict
    }

    /**
     * Both checks use the CricketInterface implementations.
     */
    override fun isZoneShouldBeSealed(zoneCode: Int, gameContext: GameContext): Boolean = super<CricketInterface>.isZoneShouldBeSealed(zoneCode = zoneCode, gameContext = gameContext)

    override fun isAllZoneOpened(): Boolean = super<CricketInterface>.isAllZoneOpened()

    /**
     * When a leg ends in match play, the leg is folded into the set and match totals first,
     * because setStatsOfCurrentSet and matchStats are computed from legStats when read. A new set
     * then appends a fresh map. A new match restarts both totals, discarding the values just
     * stored. Marks and records are rebuilt for the next leg every time, and the base class is
     * called last.
     */
    override fun resetData(judgeBook: JudgeBook) {
        if (judgeBook.isLegComplete) {
            if (matchMode.type != MatchModeType.NoMatch) {
                // Overwrites the current set's entry rather than appending, because that entry
                // already holds the set's earlier legs.
                eachSetStatsFromFinishedLegs[eachSetStatsFromFinishedLegs.size - 1] = setStatsOfCurrentSet
                matchStatsFromFinishedLegs = matchStats
                if (judgeBook.progressIndicator == ProgressIndicator.ShouldToNewSet) {
                    eachSetStatsFromFinishedLegs.add(resetStats(setStatsKeyArray))
                } else if (judgeBook.progressIndicator == ProgressIndicator.ShouldToNewMatch) {
                    eachSetStatsFromFinishedLegs = mutableListOf(resetStats(setStatsKeyArray))
                    matchStatsFromFinishedLegs = resetStats(matchStatsKeyArray)
                }
            }
        }

        cricketMarksDict = linkedMapOf<Int, Int>().apply {
            validZones.forEach { put(it, 0) }
        }
        scoreIndicatorRecords = MutableList(maxRound) {
            MutableList(3) { CricketScoreIndicator(0, 0, 0, false) }
        }
        super.resetData(judgeBook)
    }
}
