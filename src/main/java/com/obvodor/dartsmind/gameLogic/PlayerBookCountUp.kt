/*
 * Keeps a count-up player's running total, with per-dart and per-round scores, badges and leg
 * statistics, for both dart-by-dart and whole-round score input. A dart goes through
 * calculateScoreData into updateScoreData. A whole-round score goes through processingInputScore,
 * which also refreshes badges and stats as a full three-dart round. The undo methods subtract the
 * removed points from score and clear the same per-round arrays. Rounds are 1-based (roundFlag)
 * and every array is read at roundFlag - 1.
 */
package com.obvodor.dartsmind.gameLogic

import com.obvodor.dartsmind.coins.ViewHelpers
import com.obvodor.dartsmind.gameLogic.logicHelper.Badge
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.GameSettings
import com.obvodor.dartsmind.gameLogic.logicHelper.InputScoreInfo
import com.obvodor.dartsmind.gameLogic.logicHelper.LogicSignal
import com.obvodor.dartsmind.gameLogic.logicHelper.ScoreInputMode
import com.obvodor.dartsmind.gameLogic.logicHelper.Shoot
import com.obvodor.dartsmind.gameLogic.logicHelper.StatsKey
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo
import com.obvodor.dartsmind.gameLogic.logicHelper.VsType
import com.obvodor.dartsmind.zlSupport.StringIdInfo
import java.util.Date
import kotlin.math.max

/**
 * Unlike a checkout game, no input is refused or busted here: every accepted dart or round only
 * adds to score.
 */
class PlayerBookCountUp(
    playerId: String,
    playerName: String,
    localHandicapString: String,
    gameName: GameName,
    playerAmount: Int,
    gameInfoString: String?,
    vsType: VsType
) : PlayerBook(
    playerId,
    playerName,
    localHandicapString,
    gameName,
    playerAmount,
    gameInfoString,
    vsType
), CanInputWholeRoundInterface,
    ShowKeyStatsInterface {

    /**
     * Leg statistics kept for this player; calculateStats fills most of these keys.
     */
    override val legStatsKeyArray: List<StatsKey> = listOf(
        StatsKey.PPD,
        StatsKey.ScoreGet,
        StatsKey.DartsThrown,
        StatsKey.F9PPD,
        StatsKey.F9ScoreGet,
        StatsKey.F9DartsThrown,
        StatsKey.Score,
        StatsKey.PlayerAmount,
        StatsKey.IsLegWinner,
        StatsKey.Over40,
        StatsKey.Over60,
        StatsKey.Over100,
        StatsKey.Over140,
        StatsKey.Ton80
    )

    override val legStatsToDisplayAtEndKeyArray: List<StatsKey> = listOf(
        StatsKey.PPD,
        StatsKey.F9PPD,
        StatsKey.DartsThrown,
        StatsKey.Over40,
        StatsKey.Over60,
        StatsKey.Over100,
        StatsKey.Over140,
        StatsKey.Ton80
    )

    /**
     * The in-game list is the end-of-leg list with the running Score put in front.
     */
    override val legStatsToDisplayInGameKeyArray: List<StatsKey> =
        listOf(StatsKey.Score) + legStatsToDisplayAtEndKeyArray

    override val legStatsToSaveToServerKeyArray: List<StatsKey> = listOf(
        StatsKey.ScoreGet,
        StatsKey.PPD,
        StatsKey.ScoreGet,
        StatsKey.DartsThrown,
        StatsKey.F9PPD,
        StatsKey.F9ScoreGet,
        StatsKey.F9DartsThrown,
        StatsKey.PlayerAmount,
        StatsKey.IsLegWinner,
        StatsKey.Over40,
        StatsKey.Over60,
        StatsKey.Over100,
        StatsKey.Over140,
        StatsKey.Ton80
    )

    /**
     * Holds one slot per round, up to maxRound from the base class, each starting as a zero
     * InputScoreInfo; resetData rebuilds it the same way.
     */
    override var scoreInputInfoRecords: MutableList<InputScoreInfo> = MutableList(maxRound) {
        InputScoreInfo(0)
    }


    /**
     * Returns no UI flags, because any whole-round score is accepted as given.
     */
    override fun preCheckInputScore(inputScoreInfo: InputScoreInfo): MutableSet<UIFlagInfo> {
        return mutableSetOf()
    }


    override fun silentlyCheckInputScore(scoreGet: Int): StringIdInfo? {
        return null  // no restrictions
    }


    /**
     * Whole-round entry: the round total is stored once and counted as three darts, so badges and
     * stats are computed as for a completed round.
     */
    override fun processingInputScore(
        inputScoreInfo: InputScoreInfo, roundFlag: Int
    ): MutableSet<UIFlagInfo> {
        // The record is kept so the round's input can be looked up again by round.
        scoreInputInfoRecords[roundFlag - 1] = inputScoreInfo
        this.calculateScoreDataByInputScore(inputScoreInfo, roundFlag)
        this.calculateBadges(roundFlag, 3)
        this.calculateStats(roundFlag, 3)

        return this.produceUIFlagInfoSet(roundFlag, 3, LogicSignal.InputScoreAccepted)
    }


    /**
     * A frozen or dead player is left unchanged and gets no UI flags; otherwise the whole round is
     * wiped and its points are taken back out of the running score.
     */
    override fun processingAfterBackToPreviousPlayer(roundFlag: Int): MutableSet<UIFlagInfo> {
        if (this.frozenFlag.isFrozen || this.deadFlag.isDead) {
            return mutableSetOf()
        } else {
            val roundIndex = roundFlag - 1
            val lastRoundScore = this.scoreGetOfEachRound[roundIndex]

            // This must happen before the round total is zeroed below, or the points could not be
            // subtracted.
            this.score -= lastRoundScore
            this.scoreInputInfoRecords[roundIndex] = InputScoreInfo(0)
            for (dartIndex in 0 until 3) {
                this.scoreGetOfEachDart[roundIndex][dartIndex] = 0
                this.shootRecords[roundIndex][dartIndex] = Shoot(0, 0)
            }
            this.scoreGetOfEachRound[roundIndex] = 0
            // Restarts the round timer, since the round will be thrown again.
            this.startTimeOfThisRound = Date().time
            this.timeUsedOfEachRound[roundIndex] = 0
            this.removeBadgesOfThisRound(roundFlag)
            // A shootAmount of 0 makes this round add no darts: for round 3 the stats count 3 * 2
            // + 0 = 6 darts.
            this.calculateStats(roundFlag, 0)

            return this.produceUIFlagInfoSet(
                roundFlag, 0, LogicSignal.BackToPreviousPlayer
            )
        }
    }

    /**
     * shootAmount is the number of darts kept. The dart at that index has its score removed from
     * the running total, and the round total becomes the sum of the kept darts. Example:
     * shootAmount 1 with darts 20, 60 leaves the round at 20 and takes 60 off score.
     */
    override fun updateScoreDataAfterBackToThisDart(roundFlag: Int, shootAmount: Int) {
        val roundIndex = roundFlag - 1
        val oldDartScore = this.scoreGetOfEachDart[roundIndex][shootAmount]
        this.score -= oldDartScore

        // Clears the undone dart and every later slot in this round.
        for (i in shootAmount until 3) {
            this.scoreGetOfEachDart[roundIndex][i] = 0
        }
        this.scoreGetOfEachRound[roundIndex] = when (shootAmount) {
            1 -> this.scoreGetOfEachDart[roundIndex][0]
            2 -> this.scoreGetOfEachDart[roundIndex][0] + this.scoreGetOfEachDart[roundIndex][1]
            else -> 0
        }
    }


    private fun calculateScoreDataByInputScore(
        inputScoreInfo: InputScoreInfo,
        roundFlag: Int
    ) {
        this.updateScoreData(inputScoreInfo.scoreGet, roundFlag, null)
    }

    /**
     * Dart score is multiple times zone number, so a treble 20 gives 60.
     */
    override fun calculateScoreData(shoot: Shoot, roundFlag: Int, shootAmount: Int) {
        val multiple = shoot.multiple
        val number = shoot.zoneNumber
        val scoreGet: Int = multiple * number
        this.updateScoreData(scoreGet, roundFlag, shootAmount)

        // Zone number 26 plays the miss sound, any other positive score plays a hit sound, and a
        // zero score plays the invalid sound. Sounds are keyed by the 0-based dart index.
        if (number == 26) {
            this.addSoundForShoot(
                "miss", roundFlag, shootAmount - 1
            )
        } else if (scoreGet > 0) {
            this.addSoundForShoot(
                "dart_shoot", roundFlag, shootAmount - 1
            )
        } else {
            this.addSoundForShoot(
                "invalid_shoot", roundFlag, shootAmount - 1
            )
        }
    }

    /**
     * With a dart count, the dart is stored at index shootAmount - 1 and the round total is
     * rebuilt from the darts so far: darts 20 then 60 give 80 after the second dart. With null
     * (whole-round input), scoreGet becomes the round total directly.
     */
    private fun updateScoreData(scoreGet: Int, roundFlag: Int, shootAmount: Int?) {
        val roundIndex = roundFlag - 1

        if (shootAmount != null) {
            this.scoreGetOfEachDart[roundIndex][shootAmount - 1] = scoreGet
            var updatedScore = 0
            for (i in 0 until shootAmount) {
                updatedScore += this.scoreGetOfEachDart[roundIndex][i]
            }
            this.scoreGetOfEachRound[roundIndex] = updatedScore
        } else {
            this.scoreGetOfEachRound[roundIndex] = scoreGet
        }

        // The running total grows by the new points only, not by the rebuilt round total.
        this.score += scoreGet
    }


    /**
     * Read from GameSettings on every access, so it follows the game's current settings.
     */
    override val scoreInputMode: ScoreInputMode
        get() = GameSettings.getScoreInputMode(this.gameName, this.gameInfoString)

    override fun calculateBadges(roundFlag: Int, shootAmount: Int) {
        // Badges are only judged on a finished round of three darts.
        if (shootAmount < 3) {
            return
        }
        val roundIndex = roundFlag - 1
        val totalScoreOfThisRound = this.scoreGetOfEachRound[roundIndex]
        val shoots = this.shootRecords[roundIndex]
        val badges = mutableListOf<Badge>()

        // Dart-by-dart input allows shape badges. ThreeInABed needs every multiple to be 3 and one
        // single zone number. A round that fails that and whose zone numbers all match 25 gets
        // ThreeInTheBlack if every multiple is 2, and HatTrick otherwise.
        if (this.scoreInputMode == ScoreInputMode.EachDart) {
            val multipleList = shoots.map { it.multiple }
            val zoneNumberList = ArrayList<Int>(shoots.size)
            for (shoot in shoots) {
                ViewHelpers.addZoneNumber(shoot, zoneNumberList)
            }

            if (ViewHelpers.isSingletonSet(multipleList.toSet(), 3) && zoneNumberList.toSet().size == 1) {
                badges.add(Badge.ThreeInABed)
            } else {
                if (ViewHelpers.isSingletonSet(zoneNumberList.toSet(), 25)) {
                    if (ViewHelpers.isSingletonSet(multipleList.toSet(), 2)) {
                        badges.add(Badge.ThreeInTheBlack)
                    } else {
                        badges.add(Badge.HatTrick)
                    }
                }
            }
        }
        else {  // not 'each-dart' mode
            // with whole-round input only a 180 can be recognised as three in a bed
            if (totalScoreOfThisRound == 180) {
                badges.add(Badge.ThreeInABed)
            }
        }

        // The score bands do not overlap, so a round gets at most one of these badges. A
        // whole-round 180 gets both ThreeInABed and Ton80.
        if (totalScoreOfThisRound == 180) {
            // Example: a round of 85 gets only Over60, and a round under 40 gets no score badge.
            badges.add(Badge.Ton80)
        } else if (totalScoreOfThisRound in 140..179) {
            badges.add(Badge.Over140)
        } else if (totalScoreOfThisRound in 100..139) {
            badges.add(Badge.Over100)
        } else if (totalScoreOfThisRound in 60..99) {
            badges.add(Badge.Over60)
        } else if (totalScoreOfThisRound in 40..59) {
            badges.add(Badge.Over40)
        }
        // Replaces, rather than adds to, any badges this round held before.
        this.badgesOfEachRound[roundIndex] = badges
    }

    /**
     * Rebuilds every leg stat from the round arrays each time, so it works the same after input
     * and after undo.
     */
    override fun calculateStats(
        roundFlag: Int, shootAmount: Int
    ) {
        val roundIndex = roundFlag - 1
        // A negative round total counts as a full three-dart round and adds nothing to the score
        // sums, because max(0, …) clamps it.
        val busted = this.scoreGetOfEachRound[roundIndex] < 0

        var scoreGetSum = 0.0
        for (ri in 0 until roundFlag) {
            scoreGetSum += max(0, this.scoreGetOfEachRound[ri])
        }

        // Earlier rounds count three darts each. Example: roundFlag 4 with shootAmount 2 gives 3 *
        // 3 + 2 = 11 darts.
        val dartsThrown = (3 * roundIndex) + (if (busted) 3 else shootAmount)
        val ppd = if (dartsThrown > 0) scoreGetSum / dartsThrown else 0.0

        var f9ScoreGet = 0.0
        // Always sums slots 0 to 2 whatever the round, so in rounds 1 and 2 the later slots add
        // whatever they currently hold.
        for (ri in 0 until 3) {
            f9ScoreGet += max(0, this.scoreGetOfEachRound[ri])
        }
        // Capped at nine darts: after round 5, with 15 darts, the first-nine divisor is 9.
        val f9DartsThrown = minOf(dartsThrown, 9).toDouble()
        val f9Ppd = if (f9DartsThrown > 0) f9ScoreGet / f9DartsThrown else 0.0

        // Counts come from badgeDict, and a badge never earned counts as 0.
        val is40 = this.badgeDict[Badge.Over40]?.toDouble() ?: 0.0
        val is60 = this.badgeDict[Badge.Over60]?.toDouble() ?: 0.0
        val is100 = this.badgeDict[Badge.Over100]?.toDouble() ?: 0.0
        val is140 = this.badgeDict[Badge.Over140]?.toDouble() ?: 0.0
        val is180 = this.badgeDict[Badge.Ton80]?.toDouble() ?: 0.0

        this.legStats[StatsKey.Score] = this.score.toDouble()
        this.legStats[StatsKey.ScoreGet] = scoreGetSum
        this.legStats[StatsKey.DartsThrown] = dartsThrown.toDouble()
        this.legStats[StatsKey.PPD] = ppd
        this.legStats[StatsKey.F9ScoreGet] = f9ScoreGet
        this.legStats[StatsKey.F9DartsThrown] = f9DartsThrown
        this.legStats[StatsKey.F9PPD] = f9Ppd
        this.legStats[StatsKey.Over40] = is40
        this.legStats[StatsKey.Over60] = is60
        this.legStats[StatsKey.Over100] = is100
        this.legStats[StatsKey.Over140] = is140
        this.legStats[StatsKey.Ton80] = is180
    }

    /**
     * Both lists are cut to the rounds reached so far; round totals and per-dart scores are kept
     * under separate keys.
     */
    override fun getExtraFieldDictForLegInfo(roundFlag: Int): Map<String, Any> {
        return mapOf(
            "totalScoreForEachRound" to this.scoreGetOfEachRound.slice(0..<roundFlag),
            "scoresForEachRound" to this.scoreGetOfEachDart.slice(0..<roundFlag)
        )
    }

    override fun resetData(judgeBook: JudgeBook) {
        // Recreated before the base reset so the per-round input records start empty along with
        // the rest of the leg.
        this.scoreInputInfoRecords = MutableList(maxRound) { InputScoreInfo(0) }
        super.resetData(judgeBook)
    }

    /**
     * Points per dart is the headline statistic for this game.
     */
    override val keyStatsKey: StatsKey get() {
        return StatsKey.PPD
    }
}
