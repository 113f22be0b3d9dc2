/*
 * Keeps one player's Cut-Throat cricket book: marks per zone, one score indicator per dart,
 * badges, and leg stats. calculateScoreData turns each dart into opened marks, scoring marks, a
 * possible seal, and a per-player list of points for opponents, which affectedByOthers later adds
 * to each opponent's score. It reads other players' marks, scores and frozen flags from the
 * delegate's game context. The stored indicators, in a grid of maxRound rounds by three darts,
 * feed badges, MPR stats, UI flags, leg-info export and undo. setUpPlayerBook or resetData must
 * build that grid before any calculation indexes it.
 */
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

class PlayerBookCutThroat(
    playerId: String,
    playerName: String,
    localHandicapString: String,
    gameName: GameName,
    playerAmount: Int,
    gameInfoString: String?,
    vsType: VsType
): PlayerBook(
    playerId,
    playerName,
    localHandicapString,
    gameName,
    playerAmount,
    gameInfoString,
    vsType
), CricketInterface, CanAffectOthersInterface,
    CanLetPlayerFinishGameWhenAffectedByOthersProtocol, ShowKeyStatsInterface {
    override val keyStatsKey: StatsKey
        get() = StatsKey.MPR
    /**
     * Maps zone code to marks on that zone: 0 to 3 while opening, and 4 is treated as a dead zone.
     * Setup fills every valid zone with 0, which the getValue calls rely on.
     */
    override var cricketMarksDict: MutableMap<Int, Int> = mutableMapOf()
    /**
     * Indexed as [round - 1][dart - 1], with exactly three slots per round. Slots not yet thrown
     * hold zero placeholders.
     */
    override var scoreIndicatorRecords: MutableList<MutableList<CricketScoreIndicator>> = mutableListOf()
    /**
     * Recomputed from changeableCommonZones on every read.
     */
    override val validZones: List<Int>
        get() = changeableCommonZones.toList()
    /**
     * Applies another player's dart to this book. The source must be a CricketScoreIndicator with
     * scoreAffectedToAllPlayers set, or the !! throws. affectedPlayerFlag is 1-based, so flag 2
     * reads entry 1. ShootDart adds the points and BackToPreviousDart subtracts the same amount,
     * so an undo restores the score exactly. Any other signal changes nothing.
     */
    override fun affectedByOthers(
        affectedPlayerFlag: Int,
        sourcePlayerFlag: Int,
        source: Any?,
        signal: LogicSignal
    ) {
        val newJustCalculateNumber = source!! as CricketScoreIndicator
        val numberToAdd = newJustCalculateNumber.scoreAffectedToAllPlayers!![affectedPlayerFlag - 1]
        if (signal == LogicSignal.ShootDart) {
            this.score += numberToAdd
            // Mirrors the new score into legStats, so the Score stat reflects points received from
            // others.
            legStats[StatsKey.Score] = this.score.toDouble()
            if (newJustCalculateNumber.isSealTheZone) {
                this.sealTheZone(newJustCalculateNumber.zoneCode)
            }
        } else if (signal == LogicSignal.BackToPreviousDart) {
            this.score -= numberToAdd
            legStats[StatsKey.Score] = this.score.toDouble()
            if (newJustCalculateNumber.isSealTheZone) {
                this.unSealTheZone(newJustCalculateNumber.zoneCode)
            }
        }
    }

    override val legStatsKeyArray: List<StatsKey> = listOf(
        StatsKey.MPR, StatsKey.MarksGet, StatsKey.RoundsUsed, StatsKey.DartsThrown,
        StatsKey.F9MPR,  StatsKey.F9MarksGet, StatsKey.F9RoundsUsed, StatsKey.F9DartsThrown,
        StatsKey.Score, StatsKey.PlayerAmount,
        StatsKey.IsLegWinner, StatsKey.IsSetWinner, StatsKey.IsMatchWinner,
        StatsKey.Marks5, StatsKey.Marks6, StatsKey.Marks7, StatsKey.Marks8, StatsKey.Marks9, StatsKey.WhiteHorse
    )
    override val legStatsToDisplayAtEndKeyArray: List<StatsKey> = listOf(
        StatsKey.MPR, StatsKey.F9MPR, StatsKey.DartsThrown,
        StatsKey.Marks5, StatsKey.Marks6, StatsKey.Marks7, StatsKey.Marks8, StatsKey.Marks9, StatsKey.WhiteHorse
    )
    override val legStatsToDisplayInGameKeyArray: List<StatsKey> = listOf(
        StatsKey.Score,
        StatsKey.MPR, StatsKey.F9MPR, StatsKey.DartsThrown,
        StatsKey.Marks5, StatsKey.Marks6, StatsKey.Marks7, StatsKey.Marks8, StatsKey.Marks9, StatsKey.WhiteHorse
    )
    override val legStatsToSaveToServerKeyArray: List<StatsKey> = listOf(
        StatsKey.MPR, StatsKey.MarksGet, StatsKey.RoundsUsed,
        StatsKey.F9MPR, StatsKey.F9MarksGet, StatsKey.F9RoundsUsed,
        StatsKey.Score, StatsKey.PlayerAmount,
        StatsKey.IsLegWinner,
        StatsKey.Marks5, StatsKey.Marks6, StatsKey.Marks7, StatsKey.Marks8, StatsKey.Marks9,
        StatsKey.WhiteHorse
    )

    /**
     * Badges need at least two darts and more than two marks in the round. Nine marks in a single
     * zone gives ThreeInABed, and nine marks across three distinct zones gives WhiteHorse. All
     * darts in zone 25, with none of them worth zero marks, gives ThreeInTheBlack when every dart
     * is a double and HatTrick otherwise. For example, three double bulls make 6 marks, giving
     * ThreeInTheBlack plus SixMarks. Totals of 3 or 4 earn no count badge.
     */
    override fun calculateBadges(roundFlag: Int, shootAmount: Int) {
        if (shootAmount < 2) {
            return
        }
        val thisRoundScoreIndicatorsRecord = this.scoreIndicatorRecords[roundFlag-1]
        val combinedMarksInThisRound = thisRoundScoreIndicatorsRecord.sumOf { it.markForOpenZone + it.markForScore }

        // No Need to check badges, as marks is lower than 3.
        if (combinedMarksInThisRound <= 2) {
            return
        }
        val shootsInThisRound = this.shootRecords[roundFlag-1]

        val thisRoundBadges = mutableListOf<Badge>()

        if (combinedMarksInThisRound == 9) {
            if (shootsInThisRound.map { it.zoneCode }.toSet().size == 1) {
                thisRoundBadges.add(Badge.ThreeInABed)
            } else if (shootsInThisRound.map { it.zoneCode }.toSet().size == 3) {
                thisRoundBadges.add(Badge.WhiteHorse)
            }
        } else if (shootsInThisRound.map { it.zoneCode }.toSet() == setOf(25)) {
            val firstDartZoneNotHit = thisRoundScoreIndicatorsRecord.find { it.markForOpenZone + it.markForScore == 0 }
            if (firstDartZoneNotHit == null) {
                if (shootsInThisRound.map { it.multiple }.toSet() == setOf(2)) {
                    thisRoundBadges.add(Badge.ThreeInTheBlack)
                } else {
                    thisRoundBadges.add(Badge.HatTrick)
                }
            }
        }

        when (combinedMarksInThisRound) {
            5 -> {
                thisRoundBadges.add(Badge.FiveMarks)
            }
            6 -> {
                thisRoundBadges.add(Badge.SixMarks)
            }
            7 -> {
                thisRoundBadges.add(Badge.SevenMarks)
            }
            8 -> {
                thisRoundBadges.add(Badge.EightMarks)
            }
            9 -> {
                thisRoundBadges.add(Badge.NineMarks)
            }
        }

        // Assigns rather than appends, so recomputing a round replaces its badges instead of
        // duplicating them.
        badgesOfEachRound[roundFlag-1] = thisRoundBadges

    }

    /**
     * Example: zone 20 holds 2 marks and a treble 20 lands. marksAfterThisShoot is 5, the zone is
     * capped at 3, marksToGet is 1 and markForScore is 2. That gives 40 points to each opponent
     * who has not closed 20. If the zone should be sealed instead, markForScore drops to 0 and
     * nobody receives points. A dart outside validZones leaves every value at zero and plays the
     * miss sound.
     */
    override fun calculateScoreData(shoot: Shoot, roundFlag: Int, shootAmount: Int) {
        val zoneCodeOfThisShoot = shoot.zoneCode
        var marksToGet = 0
        var markForScore = 0
        var isZoneSeal = false
        val playerOverkillPlayerFlags = mutableListOf<Int>()
        var pointToReduceForEachPlayers = List(playerAmount) { 0 }
        // Both the delegate holder and its target must be non-null, or this throws.
        val delegate = this.delegate!!.get()!!
        val gameContext = delegate.fetchGameContext()
        if (this.validZones.contains(zoneCodeOfThisShoot)) {
            if (this.cricketMarksDict[zoneCodeOfThisShoot] != 3) {
                // A zone at 4 skips this branch and the else below, so the dart earns no marks at
                // all.
                if (this.cricketMarksDict.getValue(zoneCodeOfThisShoot) < 3) {
                    val marksAfterThisShoot = this.cricketMarksDict.getValue(zoneCodeOfThisShoot) + shoot.multiple
                    if (marksAfterThisShoot >= 3) {
                        this.cricketMarksDict[zoneCodeOfThisShoot] = 3
                        markForScore = marksAfterThisShoot - 3
                        marksToGet = shoot.multiple - markForScore
                        if (this.isZoneShouldBeSealed(zoneCodeOfThisShoot, gameContext)) {
                            this.sealTheZone(zoneCodeOfThisShoot)
                            isZoneSeal = true
                            markForScore = 0
                        }
                    } else {

                        this.cricketMarksDict[zoneCodeOfThisShoot] = marksAfterThisShoot
                        marksToGet = shoot.multiple
                    }
                }
            } else {
                // The zone is already open, so the whole multiple scores.
                markForScore = shoot.multiple
            }
            val pointsForScore = markForScore * shoot.zoneNumber

            //Calculating Effect

            if (pointsForScore > 0) {
                for (playerIndex in 1..this.playerAmount) {
                    // playerFlag is 1-based like playerIndex. The thrower's own slot stays 0.
                    if (playerIndex == gameContext.playerFlag) {
                        pointToReduceForEachPlayers =
                            pointToReduceForEachPlayers.toMutableList()
                                .apply { this[playerIndex - 1] = 0 }
                        continue
                    }
                    // Opponents who have 3 marks on this zone receive nothing from it.
                    if (gameContext.cricketMarkDictArray!![playerIndex - 1][zoneCodeOfThisShoot] == 3) {
                        pointToReduceForEachPlayers =
                            pointToReduceForEachPlayers.toMutableList()
                                .apply { this[playerIndex - 1] = 0 }
                        continue
                    }
                    if (this.isOverkillModeOn) {
                        // A player already 200 or more points above any player gets no more points
                        val isOverkillThisPlayer = gameContext.scores.any {
                            // Example: with scores [300, 90], player 1 is 210 ahead of player 2,
                            // so player 1 receives nothing and is recorded as overkilled.
                            gameContext.scores[playerIndex-1] - it >= 200
                        }
                        if (isOverkillThisPlayer) {
                            pointToReduceForEachPlayers =
                                pointToReduceForEachPlayers.toMutableList()
                                    .apply { this[playerIndex - 1] = 0 }
                            playerOverkillPlayerFlags.add(playerIndex)
                            continue
                        }
                    }
                    pointToReduceForEachPlayers =
                        pointToReduceForEachPlayers.toMutableList()
                            .apply { this[playerIndex - 1] = pointsForScore }
                }
                // When no player can receive points, the scoring marks are dropped too, so MPR
                // does not count them.
                if (pointToReduceForEachPlayers == List(playerAmount){0}) {
                    markForScore = 0
                }
            }
        }

        //Calculating Indicator

        val newCricketScoreIndicator = CricketScoreIndicator(shoot.zoneNumber, marksToGet, markForScore, isZoneSeal)
        // Stored as null rather than an empty list when nobody was overkilled.
        // produceUIFlagInfoSet skips the Overkill flag on null.
        newCricketScoreIndicator.overkillPlayerFlags = if (playerOverkillPlayerFlags.isEmpty()) null else playerOverkillPlayerFlags.toList()
        newCricketScoreIndicator.scoreAffectedToAllPlayers = pointToReduceForEachPlayers.toList()
        // Overwrites the placeholder slot for this dart, where shootAmount is 1-based.
        this.scoreIndicatorRecords[roundFlag-1][shootAmount-1] = newCricketScoreIndicator
        if (this.validZones.contains(zoneCodeOfThisShoot)) {
            if (newCricketScoreIndicator.isSealTheZone) {
                this.addSoundForShoot("seal", roundFlag, shootAmount - 1)
            } else {
                // Sound precedence is seal, then dead zone (4), then normal or overkill.
                if (this.cricketMarksDict[newCricketScoreIndicator.zoneCode] == 4) {
                    this.addSoundForShoot("invalid_shoot", roundFlag, shootAmount - 1)
                } else {
                    // Overkill sounds only when someone was overkilled and no player received a
                    // positive amount.
                    if (newCricketScoreIndicator.overkillPlayerFlags == null || newCricketScoreIndicator.overkillPlayerFlags!!.isEmpty() || pointToReduceForEachPlayers.sortedDescending()[0] > 0) {
                        this.addSoundForShoot("dart_shoot", roundFlag, shootAmount - 1)
                    } else {
                        this.addSoundForShoot("overkill", roundFlag, shootAmount - 1)
                    }
                }
            }
        } else {
            this.addSoundForShoot("miss", roundFlag, shootAmount - 1)
        }
    }

    /**
     * Marks are summed over every slot of rounds 1 to roundFlag, and unthrown placeholders add 0.
     * Example: round 4 after 2 darts gives 11 darts, 3.667 rounds, and MPR is marks / 3.667. With
     * no darts thrown, MPR is 0.
     */
    override fun calculateStats(roundFlag: Int, shootAmount: Int) {
        val allMarksGet = (0..<roundFlag).sumOf { roundNowForMPR -> this.scoreIndicatorRecords[roundNowForMPR].sumOf { it.markForOpenZone + it.markForScore} }
        val dartThrown = (((roundFlag)-1) * 3) + shootAmount
        val roundUsedForGettingMPR = dartThrown / 3.0

        val mpr = if (roundUsedForGettingMPR > 0.0) {
            allMarksGet / roundUsedForGettingMPR
        } else {0.0}

        // Always sums rounds 1 to 3, so the grid must hold at least three rounds. Later rounds are
        // excluded, and unthrown early rounds add 0.
        val allF9MarksGet = (0..<3).sumOf { roundNowForMPR -> this.scoreIndicatorRecords[roundNowForMPR].sumOf { it.markForOpenZone + it.markForScore} }
        // First-nine darts are capped at 9. For example, 11 darts thrown gives 9 darts and 3.0
        // rounds.
        val f9DartThrown = min(dartThrown, 9)
        val roundUsedForGettingF9MpR = f9DartThrown.toDouble()/ 3.0

        val f9Mpr = if (roundUsedForGettingF9MpR > 0.0) {
            allF9MarksGet / roundUsedForGettingF9MpR
        } else { 0.0 }

        // Badge counts come from badgeDict, and an absent badge counts as 0.
        val Marks5Get = this.badgeDict[Badge.FiveMarks]?.toDouble() ?: 0.0
        val Marks6Get = this.badgeDict[Badge.SixMarks]?.toDouble() ?: 0.0
        val Marks7Get = this.badgeDict[Badge.SevenMarks]?.toDouble() ?: 0.0
        val Marks8Get = this.badgeDict[Badge.EightMarks]?.toDouble() ?: 0.0
        val Marks9Get = this.badgeDict[Badge.NineMarks]?.toDouble() ?: 0.0
        val WhiteHorseGet = this.badgeDict[Badge.WhiteHorse]?.toDouble() ?: 0.0

        this.legStats[StatsKey.MPR] = mpr
        this.legStats[StatsKey.MarksGet] = allMarksGet.toDouble()
        this.legStats[StatsKey.RoundsUsed] = roundUsedForGettingMPR
        this.legStats[StatsKey.DartsThrown] = dartThrown.toDouble()
        this.legStats[StatsKey.F9MPR] = f9Mpr
        this.legStats[StatsKey.F9MarksGet] = allF9MarksGet.toDouble()
        this.legStats[StatsKey.F9RoundsUsed] = roundUsedForGettingF9MpR
        this.legStats[StatsKey.F9DartsThrown] = f9DartThrown.toDouble()
        this.legStats[StatsKey.Score] = this.score.toDouble();
        this.legStats[StatsKey.Marks5] = Marks5Get
        this.legStats[StatsKey.Marks6] = Marks6Get
        this.legStats[StatsKey.Marks7] = Marks7Get
        this.legStats[StatsKey.Marks8] = Marks8Get
        this.legStats[StatsKey.Marks9] = Marks9Get
        this.legStats[StatsKey.WhiteHorse] = WhiteHorseGet
    }

    /**
     * A player counts as finished when they are not frozen and every valid zone is at 3 or more.
     * Each player's marks must contain every valid zone, or the !! throws. Among finished players,
     * the first whose score equals the lowest score on the table is returned as a 0-based index
     * string. For example, scores [40, 0, 5] with only index 2 finished gives null, because the
     * lowest score, 0, belongs to index 1.
     */
    override fun checkIfAnyPlayerFinishGameAfterAllInfluenceApplied(currentPlayerIndex: Int): UIFlagInfo? {
        val delegate = this.delegate!!.get()!!
        val gameContext = delegate.fetchGameContext()
        val finishedPlayers = mutableListOf<Int>()
        for (playerIndex in gameContext.isFrozenArray.indices) {
            if (gameContext.isFrozenArray[playerIndex]) {continue}
            val marksDictOfPlayer = gameContext.cricketMarkDictArray!![playerIndex]
            if (this.validZones.any { marksDictOfPlayer[it]!! < 3 }) {
                continue
            }
            finishedPlayers.add(playerIndex)
        }
        if (finishedPlayers.isEmpty()) {return null} //No player finished.
        // The lowest score is taken over all players, frozen ones included.
        val lowestScore = gameContext.scores.sorted()[0]
        val finishedPlayerWithLowScore = finishedPlayers.firstOrNull { gameContext.scores[it] == lowestScore }
        return if (finishedPlayerWithLowScore == null) { null } else { UIFlagInfo(UIFlag.PlayerWillFinishHisGame, finishedPlayerWithLowScore.toString()) }
    }

    /**
     * Exports one row per dart for rounds 1 to roundFlag, laid out as zone number, opened marks,
     * scoring marks, a seal flag of 1 or 0, then one points entry per player. For example, a
     * two-player row could be [20, 1, 2, 0, 0, 40]. roundFlag must not exceed maxRound.
     */
    override fun getExtraFieldDictForLegInfo(roundFlag: Int): Map<String, Any> {
        val returnDict = mutableMapOf<String, Any>()
        val nested = this.scoreIndicatorRecords.slice(0..<roundFlag).map { roundString ->
            roundString.map { indicator ->
                listOf<Int>(
                    indicator.zoneNumber,
                    indicator.markForOpenZone,
                    indicator.markForScore,
                    if (indicator.isSealTheZone) 1 else 0,
                ) + indicator.scoreAffectedToAllPlayers!!
            }
        }
        returnDict["scoreIndicatorsForEachRound"] = nested
        return returnDict
    }

    /**
     * For shoot and turn-change signals, this reads the current dart's indicator, skipped when no
     * dart has been thrown yet. Overkilled flags are joined with "|", for example "2|3".
     * PlayerWillFinishHisGame is raised when every zone is open and no unfrozen player has a
     * strictly lower score, so ties still allow finishing. PlayerUseOutAllDarts fires on the last
     * dart of the last round under any signal.
     */
    override fun produceUIFlagInfoSet(roundFlag: Int, shootAmount: Int, signal: LogicSignal): MutableSet<UIFlagInfo> {
        val uiFlagInfoSet = mutableSetOf<UIFlagInfo>()
        val delegate = this.delegate!!.get()!!
        val gameContext = delegate.fetchGameContext()
        if (signal in listOf(LogicSignal.ShootDart, LogicSignal.BeforeToNextPlayer, LogicSignal.AfterToNextPlayer)) {
            if (shootAmount >= 1) {
                val thisShootIndicator = this.scoreIndicatorRecords[roundFlag-1][shootAmount-1]
                thisShootIndicator.overkillPlayerFlags?.let {
                    uiFlagInfoSet.add(UIFlagInfo(UIFlag.Overkill, stringArrayToString(it.map { it.toString() }, "|")))
                }
                if (thisShootIndicator.isSealTheZone) {
                    uiFlagInfoSet.add(UIFlagInfo(UIFlag.SealTheZone, thisShootIndicator.zoneCode.toString()))
                }
            }
            val canFinishThisGame = gameContext.isFrozenArray.indices.none { !gameContext.isFrozenArray[it] && gameContext.scores[it] < this.score }
            if (canFinishThisGame && this.isAllZoneOpened()) {
                uiFlagInfoSet.add(UIFlagInfo(UIFlag.PlayerWillFinishHisGame))
            }
        }
        if (roundFlag == this.maxRound && shootAmount == 3) {
            uiFlagInfoSet.add(UIFlagInfo(UIFlag.PlayerUseOutAllDarts))
        }
        if (signal == LogicSignal.BackToPreviousDart) {
            // On undo, this reports at most one zone: the first whose context entry for the
            // current player still reads 4 while this book now reads 3 or less.
            for ((zoneCode, status) in gameContext.cricketMarkDictArray!![gameContext.playerFlag-1]) {
                if (status == 4 && this.cricketMarksDict.getValue(zoneCode) <= 3) {
                    uiFlagInfoSet.add(UIFlagInfo(UIFlag.UnsealTheZone, zoneCode.toString()))
                    break
                }
            }
        }
        return uiFlagInfoSet
    }

    /**
     * Rebuilds this book's marks and indicator grid before super.resetData runs. Each placeholder
     * carries a zero-points list sized to playerAmount, so the later !! reads of
     * scoreAffectedToAllPlayers never meet null.
     */
    override fun resetData(judgeBook: JudgeBook) {
        this.cricketMarksDict = mutableMapOf<Int, Int>().apply {
            this@PlayerBookCutThroat.validZones.forEach { this[it] = 0 }
        }
        this.scoreIndicatorRecords = mutableListOf<MutableList<CricketScoreIndicator>>().apply {
            repeat(this@PlayerBookCutThroat.maxRound) {
                add(mutableListOf<CricketScoreIndicator>().apply {
                    repeat(3) {
                        add(CricketScoreIndicator(0, 0, 0, false).apply {
                            this@apply.scoreAffectedToAllPlayers = List(this@PlayerBookCutThroat.playerAmount) {0}
                        })
                    }
                })
            }
        }
        super.resetData(judgeBook)
    }


    /**
     * Builds the same fresh state as resetData, but only after super.setUpPlayerBook has run.
     */
    override fun setUpPlayerBook() {
        super.setUpPlayerBook()
        this.cricketMarksDict = mutableMapOf<Int, Int>().apply {
            this@PlayerBookCutThroat.validZones.forEach { this[it] = 0 }
        }
        this.scoreIndicatorRecords = mutableListOf<MutableList<CricketScoreIndicator>>().apply {
            repeat(this@PlayerBookCutThroat.maxRound) {
                add(mutableListOf<CricketScoreIndicator>().apply {
                    repeat(3) {
                        add(CricketScoreIndicator(0, 0, 0, false).apply {
                            this@apply.scoreAffectedToAllPlayers = List(this@PlayerBookCutThroat.playerAmount) {0}
                        })
                    }
                })
            }
        }
    }

    /**
     * Here shootAmount is the 0-based slot of the dart being undone, unlike calculateScoreData.
     * Example: zone 20 at 4, where the undone dart opened 1 mark, becomes min(4, 3) - 1 = 2. That
     * slot and every later slot in the round are reset to placeholders. Points given to opponents
     * are not touched here; affectedByOthers subtracts them on BackToPreviousDart.
     */
    override fun updateScoreDataAfterBackToThisDart(roundFlag: Int, shootAmount: Int) {
        val thisShootIndicator = this.scoreIndicatorRecords[roundFlag - 1][shootAmount]
        if (thisShootIndicator.markForOpenZone > 0) {
            this.cricketMarksDict[thisShootIndicator.zoneCode] =
                min(this.cricketMarksDict[thisShootIndicator.zoneCode]!!, 3) - thisShootIndicator.markForOpenZone
        }
        for (indexNow in (shootAmount..2)) {
            this.scoreIndicatorRecords[roundFlag-1][indexNow] = CricketScoreIndicator(0, 0, 0, false).apply {
                scoreAffectedToAllPlayers = List(this@PlayerBookCutThroat.playerAmount) {0}
            }
        }
    }

    /**
     * Reread from GameSettings on every access, using this book's gameInfoString.
     */
    override val isOverkillModeOn: Boolean get() {
        return GameSettings.getIsOverkill(GameName.CutThroat, this.gameInfoString)
    }
}
