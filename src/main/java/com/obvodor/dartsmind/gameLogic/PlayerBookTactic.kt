/*
 * Scores one player's darts in a cricket-style Tactic game and derives stats, badges, leg-info
 * fields and UI flags from them. Each dart goes through calculateScoreData, which updates the
 * per-zone mark counts in cricketMarksDict and splits the dart into opening marks and scoring
 * marks. It stores the result as a CricketScoreIndicator in the round-by-dart grid
 * scoreIndicatorRecords, then calls updateScoreData to add points and pick a sound.
 * calculateStats, calculateBadges, getExtraFieldDictForLegInfo and produceUIFlagInfoSet only read
 * that grid and the mark dictionary, so they must run after the dart is recorded. Undo goes
 * through updateScoreDataAfterBackToThisDart, and seals made by other players arrive through
 * affectedByOthers.
 */
package com.obvodor.dartsmind.gameLogic

import com.obvodor.dartsmind.appSupport.stringArrayToString
import com.obvodor.dartsmind.appSupport.zlPrint
import com.obvodor.dartsmind.gameLogic.logicHelper.Badge
import com.obvodor.dartsmind.gameLogic.logicHelper.CricketScoreIndicator
import com.obvodor.dartsmind.gameLogic.logicHelper.GameContext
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
 * The zone and seal overrides near the end of the class forward explicitly to the CricketInterface
 * implementations.
 */
class PlayerBookTactic(playerId: String, playerName: String, localHandicapString: String, gameName: GameName, playerAmount: Int, gameInfoString: String?, vsType: VsType) : PlayerBook(playerId, playerName, localHandicapString, gameName, playerAmount, gameInfoString, vsType), CricketInterface, CanAffectOthersInterface, ShowKeyStatsInterface {
    /**
     * Maps a zone code to this player's mark count. init and resetData seed it with 0 for every
     * valid zone, and marks added here stop at 3. A count of 4 is what the checks below read as a
     * sealed zone: it gets the invalid_shoot sound, blocks the D/T redirect and triggers the
     * unseal flag.
     */
    override var cricketMarksDict: MutableMap<Int, Int> = mutableMapOf()

    /**
     * One row per round and three CricketScoreIndicator slots per row, indexed [roundFlag -
     * 1][dart index]. Unthrown slots hold all-zero indicators, so summing a whole row counts only
     * the darts actually thrown.
     */
    override var scoreIndicatorRecords: MutableList<MutableList<CricketScoreIndicator>> = mutableListOf()

    override val legStatsKeyArray: List<StatsKey> = listOf(StatsKey.MPR, StatsKey.MarksGet, StatsKey.RoundsUsed, StatsKey.DartsThrown, StatsKey.F9MPR, StatsKey.F9MarksGet, StatsKey.F9RoundsUsed, StatsKey.F9DartsThrown, StatsKey.Score, StatsKey.PlayerAmount, StatsKey.IsLegWinner, StatsKey.Marks5, StatsKey.Marks6, StatsKey.Marks7, StatsKey.Marks8, StatsKey.Marks9, StatsKey.WhiteHorse)
    override val legStatsToDisplayAtEndKeyArray: List<StatsKey> = listOf(StatsKey.MPR, StatsKey.F9MPR, StatsKey.DartsThrown, StatsKey.Marks5, StatsKey.Marks6, StatsKey.Marks7, StatsKey.Marks8, StatsKey.Marks9, StatsKey.WhiteHorse)
    /**
     * Same keys as the end-of-leg list, with Score placed first.
     */
    override val legStatsToDisplayInGameKeyArray: List<StatsKey> = listOf(StatsKey.Score) + legStatsToDisplayAtEndKeyArray
    override val legStatsToSaveToServerKeyArray: List<StatsKey> = listOf(StatsKey.MPR, StatsKey.MarksGet, StatsKey.RoundsUsed, StatsKey.F9MPR, StatsKey.F9MarksGet, StatsKey.F9RoundsUsed, StatsKey.Score, StatsKey.PlayerAmount, StatsKey.IsLegWinner, StatsKey.Marks5, StatsKey.Marks6, StatsKey.Marks7, StatsKey.Marks8, StatsKey.Marks9, StatsKey.WhiteHorse)
    override val keyStatsKey: StatsKey
        get() = StatsKey.MPR

    /**
     * This and the zone getters below are re-read from gameInfoString on every access.
     */
    private val isSlop: Boolean
        get() = GameSettings.getTacticIsSlop(gameInfoString)

    val validDZones: List<Int>
        get() = GameSettings.getTacticValidDZones(gameInfoString)

    val validTZones: List<Int>
        get() = GameSettings.getTacticValidTZones(gameInfoString)

    override val validZones: List<Int>
        get() = GameSettings.getTacticZones(gameInfoString)

    /**
     * Turns a finished indicator into points and a sound. The dart's points are zoneNumber times
     * markForScore and go into the per-dart table, the round total and the running score.
     */
    private fun updateScoreData(scoreIndicator: CricketScoreIndicator, roundFlag: Int, shootAmount: Int) {
        val score = scoreIndicator.zoneNumber * scoreIndicator.markForScore
        scoreGetOfEachDart[roundFlag - 1][shootAmount - 1] = score
        // The round total is rebuilt from the first shootAmount darts, so recording a dart again
        // replaces its value instead of adding to it.
        scoreGetOfEachRound[roundFlag - 1] = (0 until shootAmount).sumBy {
            scoreGetOfEachDart[roundFlag - 1][it]
        }
        this.score += score
        val zoneCode = scoreIndicator.zoneCode
        // The checks run in a fixed order: invalid zone, then a seal made by this dart, then an
        // already-sealed zone, then overkill. A dart that seals a zone therefore plays "seal" even
        // if it was also flagged.
        if (!validZones.contains(zoneCode)) {
            addSoundForShoot("miss", roundFlag, shootAmount - 1)
        } else {
            if (scoreIndicator.isSealTheZone) {
                addSoundForShoot("seal", roundFlag, shootAmount - 1)
            } else {
                val markCount = cricketMarksDict[zoneCode]
                if (markCount != null && markCount == 4) {
                    addSoundForShoot("invalid_shoot", roundFlag, shootAmount - 1)
                } else {
                    if (scoreIndicator.overkillPlayerFlags != null) {
                        addSoundForShoot("overkill", roundFlag, shootAmount - 1)
                    } else {
                        addSoundForShoot("dart_shoot", roundFlag, shootAmount - 1)
                    }
                }
            }
        }
    }

    /**
     * roundFlag and shootAmount are 1-based. The dart's marks go first to opening its zone
     * (markForOpenZone) and any surplus to scoring (markForScore), unless the zone gets sealed or
     * overkill applies.
     */
    override fun calculateScoreData(shoot: Shoot, roundFlag: Int, shootAmount: Int) {
        val zoneCode = shoot.zoneCode
        val context = delegate!!.get()!!.fetchGameContext()
        var markForOpenZone = 0
        var markForScore = 0
        var fSealTheZone = false
        var fInOverKill = false
        // Parsed as zoneCode in validZones || (isSlop && multiple >= 2), so in slop mode any
        // double or triple is processed even outside the valid zones.
        if (zoneCode in validZones || isSlop && shoot.multiple >= 2) {
            when (zoneCode) {
                // The D and T zone codes. The existing comment below explains that each hit adds
                // one mark whatever the multiple.
                2 * 111, 3 * 111 -> {
                    val markCount = cricketMarksDict[zoneCode]
                    // A count of 3 means the zone is open, so the full multiple scores. A count of
                    // 4 fails both branches and the dart gets no marks.
                    if (markCount != null && markCount == 3) {
                        markForScore = shoot.multiple
                    } else if (cricketMarksDict.getValue(zoneCode) < 3) {
                        // the D/T zone takes one mark per hit, whatever the multiple
                        val newMarkCount = cricketMarksDict.getValue(zoneCode) + 1
                        zlPrint("markCount for $zoneCode: $newMarkCount")
                        cricketMarksDict[zoneCode] = newMarkCount
                        markForOpenZone = 1
                        // The third hit opens the zone. isZoneShouldBeSealed decides from the game
                        // context whether opening it also seals it.
                        if (newMarkCount == 3) {
                            fSealTheZone = isZoneShouldBeSealed(zoneCode, context)
                            if (fSealTheZone) {
                                sealTheZone(zoneCode)
                            }
                        }
                    }
                }
                in validZones -> {
                    val markCount = cricketMarksDict[zoneCode]
                    // The zone is already open, so every mark of the dart scores.
                    if (markCount != null && markCount == 3) {
                        markForScore = shoot.multiple
                    } else if (cricketMarksDict.getValue(zoneCode) >= 3) {
                        // the zone is sealed: a double or triple may still count for the D/T zone
                        if (shoot.multiple == 2) {
                            // A double on a sealed zone is moved to the D zone, unless that zone
                            // is itself sealed.
                            val dMarkCount = cricketMarksDict[2 * 111]
                            if (dMarkCount == null || dMarkCount != 4) {
                                // The shoot is rewritten in place and in shootRecords, then the
                                // whole calculation reruns under the new code. The return skips
                                // the recording below, so the dart is stored only once.
                                shoot.zoneCode = 2 * 111
                                shootRecords[roundFlag - 1][shootAmount - 1] = shoot
                                calculateScoreData(shoot, roundFlag, shootAmount)
                                return
                            }
                        } else if (shoot.multiple == 3) {
                            val tMarkCount = cricketMarksDict[3 * 111]
                            if (tMarkCount == null || tMarkCount != 4) {
                                shoot.zoneCode = 3 * 111
                                shootRecords[roundFlag - 1][shootAmount - 1] = shoot
                                calculateScoreData(shoot, roundFlag, shootAmount)
                                return
                            }
                        }
                    } else {
                        // Example: 2 marks plus a triple gives 5. The count is capped at 3,
                        // markForScore becomes 2 and markForOpenZone becomes 1.
                        val newMarkCount = cricketMarksDict.getValue(zoneCode) + shoot.multiple
                        if (newMarkCount < 3) {
                            markForOpenZone = shoot.multiple
                            cricketMarksDict[zoneCode] = newMarkCount
                        } else {
                            cricketMarksDict[zoneCode] = 3
                            markForScore = newMarkCount - 3
                            markForOpenZone = shoot.multiple - markForScore
                            // If opening the zone seals it, the surplus marks are dropped and the
                            // dart scores nothing.
                            fSealTheZone = isZoneShouldBeSealed(zoneCode, context)
                            if (fSealTheZone) {
                                sealTheZone(zoneCode)
                                markForScore = 0
                            }
                        }
                    }
                }
                else -> {
                    // In slop mode a double outside the valid zones is moved to the D zone, and a
                    // triple to the T zone in the next block. Otherwise the dart keeps zero marks.
                    if (isSlop && shoot.multiple >= 2 && shoot.multiple == 2) {
                        val markCount = cricketMarksDict[2 * 111]
                        if (markCount == null || markCount != 4) {
                            // 获取迭代DDD的对象，处理水花
                            shoot.zoneCode = 2 * 111
                            shootRecords[roundFlag - 1][shootAmount - 1] = shoot
                            calculateScoreData(shoot, roundFlag, shootAmount)
                            return
                        }
                    }

                    if (isSlop && shoot.multiple >= 2 && shoot.multiple == 3) {
                        val markCount = cricketMarksDict[3 * 111]
                        if (markCount == null || markCount != 4) {
                            // 获取迭代TTT的对象，处理水花
                            shoot.zoneCode = 3 * 111
                            shootRecords[roundFlag - 1][shootAmount - 1] = shoot
                            calculateScoreData(shoot, roundFlag, shootAmount)
                            return
                        }
                    }
                }
            }

            // overkill: no score once this player leads another one by 200 or more
            if (isOverkillModeOn && shoot.zoneNumber * markForScore > 0 && score >= 200) {
                // score still excludes this dart's points here, because updateScoreData adds them
                // afterwards. Example: score 250 and another score of 40 gives a lead of 210, so
                // markForScore becomes 0.
                for (s in context.scores) {
                    if (score - s >= 200) {
                        fInOverKill = true
                        markForScore = 0
                        break
                    }
                }
            }
        }

        // Built for every dart, including darts outside the valid zones with zero marks, so the
        // grid slot is always overwritten.
        val thisDartPerformance = CricketScoreIndicator(shoot.zoneNumber, markForOpenZone, markForScore, fSealTheZone, zoneCode)
        // The flag list holds only the current player's flag, taken from the game context.
        if (fInOverKill) thisDartPerformance.overkillPlayerFlags = listOf(context.playerFlag)
        scoreIndicatorRecords[roundFlag - 1][shootAmount - 1] = thisDartPerformance
        updateScoreData(thisDartPerformance, roundFlag, shootAmount)
    }

    /**
     * Rebuilds the leg stats from the indicator grid and badgeDict after a dart; roundFlag and
     * shootAmount describe the latest dart.
     */
    override fun calculateStats(roundFlag: Int, shootAmount: Int) {
        var MarksGet = 0.0
        repeat(roundFlag) { roundIndex ->
            scoreIndicatorRecords[roundIndex].forEach {
                MarksGet += (it.markForOpenZone + it.markForScore)
            }
        }

        // Example: roundFlag 2 and shootAmount 1 give 4 darts, 4/3 rounds, and an MPR of MarksGet
        // divided by 1.333.
        val DartsThrown = ((3 * (roundFlag - 1)) + shootAmount).toDouble()
        val RoundsUsed = DartsThrown / 3.0
        val MPR = if (RoundsUsed > 0.0) {
            MarksGet / RoundsUsed
        } else {
            0.0
        }

        var F9MarksGet = 0.0
        // Always reads the first three rows, so the grid needs at least three rounds. Unplayed
        // rows contribute zero.
        repeat(3) { roundIndex ->
            scoreIndicatorRecords[roundIndex].forEach {
                F9MarksGet += (it.markForOpenZone + it.markForScore)
            }
        }

        // Caps the first-nine darts at 9, so after round 3 F9MPR stops changing.
        val F9DartsThrown = min(DartsThrown, 9.0)
        val F9RoundsUsed = F9DartsThrown / 3.0

        val F9MPR = if (F9RoundsUsed > 0) {
            F9MarksGet / F9RoundsUsed
        } else {
            0.0
        }


        // Badge totals default to 0 when the badge has not been earned.
        val FiveMarks = (badgeDict[Badge.FiveMarks] ?: 0).toDouble()
        val SixMarks = (badgeDict[Badge.SixMarks] ?: 0).toDouble()
        val SevenMarks = (badgeDict[Badge.SevenMarks] ?: 0).toDouble()
        val EightMarks = (badgeDict[Badge.EightMarks] ?: 0).toDouble()
        val NineMarks = (badgeDict[Badge.NineMarks] ?: 0).toDouble()
        val WhiteHorse = (badgeDict[Badge.WhiteHorse] ?: 0).toDouble()


        legStats[StatsKey.MPR] = MPR
        legStats[StatsKey.MarksGet] = MarksGet
        legStats[StatsKey.RoundsUsed] = RoundsUsed
        legStats[StatsKey.DartsThrown] = DartsThrown
        legStats[StatsKey.F9MPR] = F9MPR
        legStats[StatsKey.F9MarksGet] = F9MarksGet
        legStats[StatsKey.F9RoundsUsed] = F9RoundsUsed
        legStats[StatsKey.F9DartsThrown] = F9DartsThrown
        legStats[StatsKey.Score] = score.toDouble()

        legStats[StatsKey.Marks5] = FiveMarks
        legStats[StatsKey.Marks6] = SixMarks
        legStats[StatsKey.Marks7] = SevenMarks
        legStats[StatsKey.Marks8] = EightMarks
        legStats[StatsKey.Marks9] = NineMarks

        legStats[StatsKey.WhiteHorse] = WhiteHorse
    }

    /**
     * Awards badges for the current round from the marks recorded so far.
     */
    override fun calculateBadges(roundFlag: Int, shootAmount: Int) {
        // Fewer than two darts or at most 2 marks in the round gives no badge, and the stored
        // badge list for the round is left unchanged.
        if (shootAmount < 2) return
        var markCountInThisRound = 0
        scoreIndicatorRecords[roundFlag - 1].forEach {
            markCountInThisRound += it.markForOpenZone + it.markForScore
        }

        if (markCountInThisRound <= 2) return
        val shootRecordsInThisRound = shootRecords[roundFlag - 1]
        var badges = mutableListOf<Badge>()

        // Nine marks on one zone number gives ThreeInABed, and the count switch below also adds
        // NineMarks.
        if (markCountInThisRound == 9 && shootRecordsInThisRound.map { it.zoneNumber }.toHashSet().size == 1) {
            // 凿洞 9 marks 1 zone
            badges.add(Badge.ThreeInABed)
        }
        else if (markCountInThisRound == 9 && shootRecordsInThisRound.map { it.zoneNumber }.toHashSet().size == 3) {
            // 白马 9 marks。     三只白马都不重合
            badges.add(Badge.WhiteHorse)
        }
        else if (shootRecordsInThisRound.map { it.zoneNumber }.toHashSet() == setOf(25)
                && scoreIndicatorRecords[roundFlag - 1].find {
                it.markForOpenZone + it.markForScore == 0
            } == null
        ) {
            // all three darts in the bull, each one counting
            if (shootRecordsInThisRound.map { it.multiple }.toHashSet() == setOf(2)) {
                // all three in the double bull
                badges.add(Badge.ThreeInTheBlack)
            }
            else {
                // 其他的都是打帽子。
                badges.add(Badge.HatTrick)
            }
        }




        // 根据markCountInThisRound的值 插入相关成就。
        when (markCountInThisRound) {
            5 -> {
                badges.add(Badge.FiveMarks)
            }
            6 -> {
                badges.add(Badge.SixMarks)
            }
            7 -> {
                badges.add(Badge.SevenMarks)
            }
            8 -> {
                badges.add(Badge.EightMarks)
            }
            9 -> {
                badges.add(Badge.NineMarks)
            }
            else -> {
            }
        }
        // Replaces the round's badge list, so each later dart in the round recomputes it from
        // scratch.
        badgesOfEachRound[roundFlag - 1] = badges
    }

    /**
     * Exports one entry per played round: each dart becomes [zoneNumber, open marks, score marks,
     * sealed 0/1, overkill 0/1].
     */
    override fun getExtraFieldDictForLegInfo(roundFlag: Int): Map<String, Any> {
        val dict = mutableMapOf<String, Any>()
        dict["scoreIndicatorsForEachRound"] = scoreIndicatorRecords.slice(0 until roundFlag).map { roundRecords ->
            roundRecords.map {
                listOf(it.zoneNumber, it.markForOpenZone, it.markForScore, if (it.isSealTheZone) 1 else 0, if (it.overkillPlayerFlags != null) 1 else 0)
            }
        }
        return dict
    }

    override fun isAllZoneOpened(): Boolean {
        return super<CricketInterface>.isAllZoneOpened()
    }

    /**
     * Here shootAmount is the 0-based index of the dart being taken back, not a dart count.
     */
    override fun updateScoreDataAfterBackToThisDart(roundFlag: Int, shootAmount: Int) {
        score -= scoreGetOfEachDart[roundFlag - 1][shootAmount]
        val indicator = scoreIndicatorRecords[roundFlag - 1][shootAmount]
        if (indicator.markForOpenZone > 0) {
            val markCount = cricketMarksDict[indicator.zoneCode]!!
            // A sealed count of 4 is first brought back to 3 before the dart's opening marks are
            // removed. Example: count 4 and an opening mark of 1 leave 2.
            cricketMarksDict[indicator.zoneCode] = min(markCount, 3) - indicator.markForOpenZone
        }

        (shootAmount until 3).forEach {
            // Clears this dart and every later slot of the round, so the grid again only covers
            // darts still standing.
            scoreGetOfEachDart[roundFlag - 1][it] = 0
            scoreIndicatorRecords[roundFlag - 1][it] = CricketScoreIndicator(0, 0, 0, false)
        }
        // Rebuilds the round total from the darts before the removed one; index 0 leaves the round
        // at 0.
        scoreGetOfEachRound[roundFlag - 1] = when (shootAmount) {
            1 -> {
                scoreGetOfEachDart[roundFlag - 1][0]
            }
            2 -> {
                scoreGetOfEachDart[roundFlag - 1][0] + scoreGetOfEachDart[roundFlag - 1][1]
            }
            else -> {
                0
            }
        }
    }

    /**
     * Reacts to another player's dart by mirroring that player's seal, or by lifting it when that
     * dart is taken back.
     */
    override fun affectedByOthers(affectedPlayerFlag: Int, sourcePlayerFlag: Int, source: Any?, signal: LogicSignal) {
        // source must be a CricketScoreIndicator; null or any other type fails here.
        val info = source!! as CricketScoreIndicator
        if (signal == LogicSignal.ShootDart) {
            if (info.isSealTheZone) {
                // 说明有玩家将某个靶标区域进行了封盘。
                sealTheZone(info.zoneCode)
            }
        }
        else if (signal == LogicSignal.BackToPreviousDart) {
            if (info.isSealTheZone) {
                unSealTheZone(info.zoneCode)
            }
        }
    }

    /**
     * Read from the game settings on every access.
     */
    override val isOverkillModeOn: Boolean get() {
        return GameSettings.getIsOverkill(GameName.Tactic, gameInfoString)
    }

    /**
     * Zeroes the marks of every valid zone and rebuilds a fresh grid before the base reset runs.
     */
    override fun resetData(judgeBook: JudgeBook) {
        validZones.forEach { zone ->
            cricketMarksDict[zone] = 0
        }
        scoreIndicatorRecords = MutableList(maxRound, {MutableList(3, {CricketScoreIndicator(0, 0, 0, false)})})
        super.resetData(judgeBook)
    }

    override fun sealTheZone(zoneCode: Int) {
        super<CricketInterface>.sealTheZone(zoneCode)
    }

    override fun unSealTheZone(zoneCode: Int) {
        super<CricketInterface>.unSealTheZone(zoneCode)
    }

    override fun isZoneShouldBeSealed(zoneCode: Int, context: GameContext): Boolean {
        return super<CricketInterface>.isZoneShouldBeSealed(zoneCode, context)
    }

    /**
     * Collects the UI flags for the current dart and signal.
     */
    override fun produceUIFlagInfoSet(roundFlag: Int, shootAmount: Int, signal: LogicSignal): MutableSet<UIFlagInfo> {
        val context = delegate!!.get()!!.fetchGameContext()
        val uiFlagSet = mutableSetOf<UIFlagInfo>()
        // For a shot or a player change, the latest dart's indicator decides the overkill and seal
        // flags. The overkill value joins the flagged player numbers with "|".
        if (listOf(LogicSignal.ShootDart, LogicSignal.AfterToNextPlayer, LogicSignal.BeforeToNextPlayer).contains(signal)) {
            if (shootAmount >= 1) {
                val recordThisDart = scoreIndicatorRecords[roundFlag - 1][shootAmount - 1]
                if (recordThisDart.overkillPlayerFlags != null) {
                    uiFlagSet.add(UIFlagInfo(UIFlag.Overkill, recordThisDart.overkillPlayerFlags!!.map { "$it" }.stringArrayToString("|")))
                }
                if (recordThisDart.isSealTheZone) {
                    uiFlagSet.add(UIFlagInfo(UIFlag.SealTheZone, "${recordThisDart.zoneCode}"))
                }
            }

            // Frozen players are skipped. A tie still counts as finishing, since only a strictly
            // higher score clears fFinish.
            var fFinish = true
            context.isFrozenArray.size.let {
                (0 until it).forEach { playerIndex ->
                    if (context.isFrozenArray[playerIndex]) return@forEach
                    if (context.scores[playerIndex] > score) {
                        fFinish = false
                    }
                }
            }

            if (fFinish && isAllZoneOpened()) {
                uiFlagSet.add(UIFlagInfo(UIFlag.PlayerWillFinishHisGame))
            }
        }

        // Set on the last dart of the last round, whatever the signal.
        if (roundFlag == maxRound && shootAmount == 3) {
            uiFlagSet.add(UIFlagInfo(UIFlag.PlayerUseOutAllDarts))
        }

        // On undo, this player's entry in the shared context (playerFlag is 1-based) is compared
        // with the local counts.
        if (signal == LogicSignal.BackToPreviousDart) {
            val playerIndex = context.playerFlag - 1
            context.cricketMarkDictArray!![playerIndex].forEach {
                if (it.value == 4 && cricketMarksDict.getValue(it.key) <= 3) {
                    uiFlagSet.add(UIFlagInfo(UIFlag.UnsealTheZone, "${it.key}"))
                    // Stops at the first zone that is sealed in the context but no longer sealed
                    // locally, so at most one UnsealTheZone flag is added.
                    return uiFlagSet
                }
            }
        }

        return uiFlagSet
    }

    /**
     * Runs after the property initializers, so validZones can read gameInfoString. It seeds the
     * mark counts and sizes the grid to maxRound rows of three before any dart arrives.
     */
    init {
        validZones.forEach { zone ->
            cricketMarksDict[zone] = 0
        }
        // 强行对齐边界
        scoreIndicatorRecords = MutableList(maxRound, { MutableList(3, {CricketScoreIndicator(0, 0, 0, false)}) })
    }
}
