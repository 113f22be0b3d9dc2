/*
 * Keeps one player's X01 leg: score counts down from the start score (initial score minus
 * handicap) as darts or whole-round totals come in, busts are detected and refunded, and badges,
 * leg stats and set/match totals are derived from the same per-round arrays. Per-dart input goes
 * through calculateScoreData, whole-round input through processingInputScore, which runs score
 * update, calculateBadges, calculateStats and produceUIFlagInfoSet in that order because each step
 * reads what the previous one wrote. score, scoreGetOfEachDart, scoreGetOfEachRound, shootRecords
 * and legStats are shared by all of these. At leg end resetData folds this leg into the
 * finished-leg set/match totals before the base reset, and the two back-to methods put score and
 * arrays back when darts or rounds are undone.
 */
package com.obvodor.dartsmind.gameLogic

import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.gameLogic.logicHelper.Badge
import com.obvodor.dartsmind.gameLogic.logicHelper.DartScorePossibility
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.GameSettings
import com.obvodor.dartsmind.gameLogic.logicHelper.InMode
import com.obvodor.dartsmind.gameLogic.logicHelper.InputScoreInfo
import com.obvodor.dartsmind.gameLogic.logicHelper.LogicSignal
import com.obvodor.dartsmind.gameLogic.logicHelper.MatchModeType
import com.obvodor.dartsmind.gameLogic.logicHelper.OutMode
import com.obvodor.dartsmind.gameLogic.logicHelper.PlayerType
import com.obvodor.dartsmind.gameLogic.logicHelper.ProgressIndicator
import com.obvodor.dartsmind.gameLogic.logicHelper.ScoreInputMode
import com.obvodor.dartsmind.gameLogic.logicHelper.Shoot
import com.obvodor.dartsmind.gameLogic.logicHelper.StatsKey
import com.obvodor.dartsmind.gameLogic.logicHelper.StatsType
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlag
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo
import com.obvodor.dartsmind.gameLogic.logicHelper.VsType
import com.obvodor.dartsmind.onlineGame.GameInfoParser
import com.obvodor.dartsmind.zlSupport.StringIdInfo
import java.util.Date
import java.util.Locale
import kotlin.math.max
import kotlin.math.min

/**
 * Player book for X01 games, adding checkout analysis, match stats, whole-round input, a PPD key
 * stat and handicap points on top of PlayerBook.
 */
open class PlayerBookX01(
    playerId: String,
    playerName: String,
    localHandicapString: String,
    gameName: GameName,
    playerAmount: Int,
    gameInfoString: String?,
    vsType: VsType,
) : PlayerBook(
    playerId = playerId,
    playerName = playerName,
    localHandicapString = localHandicapString,
    gameName = gameName,
    playerAmount = playerAmount,
    gameInfoString = gameInfoString,
    vsType = vsType
), CanCheckoutInterface, MatchInterface, CanInputWholeRoundInterface, ShowKeyStatsInterface, HasHandicapPointsInterface {
    /**
     * Keys of the per-leg stats; calculateStats writes most of them, while the winner flags are
     * not written in this class but are read when legs and sets won are summed.
     */
    override val legStatsKeyArray = listOf(
        StatsKey.PointsLeft, StatsKey.PPD, StatsKey.ScoreGet, StatsKey.DartsThrown,
        StatsKey.F9PPD, StatsKey.F9ScoreGet, StatsKey.F9DartsThrown,
        StatsKey.CheckoutPct, StatsKey.CheckoutAmount, StatsKey.CheckoutChances, StatsKey.CheckoutPoints,
        StatsKey.DartsThrownInCheckout501,
        StatsKey.StartScore, StatsKey.PlayerAmount,
        StatsKey.IsLegWinner, StatsKey.IsSetWinner, StatsKey.IsMatchWinner,
        StatsKey.Over60, StatsKey.Over100, StatsKey.Over140, StatsKey.Ton80,
        StatsKey.ScoreGetOfLatestActiveRound
    )

    /**
     * Subset of leg stats shown when a leg ends.
     */
    override val legStatsToDisplayAtEndKeyArray: List<StatsKey> = listOf(
        StatsKey.PPD, StatsKey.F9PPD, StatsKey.DartsThrown,
        StatsKey.CheckoutPct, StatsKey.CheckoutPoints,
        StatsKey.Over60, StatsKey.Over100, StatsKey.Over140, StatsKey.Ton80
    )

    /**
     * Subset shown live during play; unlike the end-of-leg list it includes PointsLeft.
     */
    override val legStatsToDisplayInGameKeyArray: List<StatsKey> = listOf(
        StatsKey.PointsLeft, StatsKey.PPD, StatsKey.F9PPD, StatsKey.DartsThrown,
        StatsKey.CheckoutPct, StatsKey.CheckoutPoints, StatsKey.Over60, StatsKey.Over100,
        StatsKey.Over140, StatsKey.Ton80
    )

    /**
     * Leg stats passed to getStatsForSaver for upload, in this order.
     */
    override val legStatsToSaveToServerKeyArray: List<StatsKey> = listOf(
        StatsKey.PPD, StatsKey.ScoreGet, StatsKey.DartsThrown, StatsKey.F9PPD, StatsKey.F9ScoreGet, StatsKey.F9DartsThrown,
        StatsKey.CheckoutPct, StatsKey.CheckoutAmount, StatsKey.CheckoutChances, StatsKey.CheckoutPoints,
        StatsKey.DartsThrownInCheckout501,
        StatsKey.StartScore, StatsKey.PlayerAmount,
        StatsKey.IsLegWinner,
        StatsKey.Over60, StatsKey.Over100, StatsKey.Over140, StatsKey.Ton80,
    )

    /**
     * One InputScoreInfo per round, replaced in init by a list of maxRound empty entries.
     */
    override var scoreInputInfoRecords = mutableListOf<InputScoreInfo>()
    /**
     * Keys of per-set aggregates; checkout points and 501 checkout darts become best and minimum
     * values here, and legs won replaces the per-leg winner flag.
     */
    override val setStatsKeyArray = listOf(
        StatsKey.PPD, StatsKey.ScoreGet, StatsKey.DartsThrown,
        StatsKey.F9PPD, StatsKey.F9ScoreGet, StatsKey.F9DartsThrown,
        StatsKey.CheckoutPct, StatsKey.CheckoutAmount, StatsKey.CheckoutChances,
        StatsKey.BestCheckoutPoints, StatsKey.MinDartsInCheckout501,
        StatsKey.StartScore, StatsKey.PlayerAmount,
        StatsKey.LegsWinInThisSet,
        StatsKey.Over60, StatsKey.Over100, StatsKey.Over140, StatsKey.Ton80
    )

    /**
     * Set stats shown to the player.
     */
    override val setStatsToDisplayKeyArray = listOf(
        StatsKey.PPD, StatsKey.F9PPD, StatsKey.LegsWinInThisSet,
        StatsKey.CheckoutPct, StatsKey.BestCheckoutPoints,
        StatsKey.Over60, StatsKey.Over100, StatsKey.Over140, StatsKey.Ton80
    )

    /**
     * Set stats uploaded through setStatsForUploader, in this order.
     */
    override val setStatsToSaveToServerKeyArray = listOf(
        StatsKey.PPD, StatsKey.ScoreGet, StatsKey.DartsThrown,
        StatsKey.F9PPD, StatsKey.F9ScoreGet, StatsKey.F9DartsThrown,
        StatsKey.CheckoutPct, StatsKey.CheckoutAmount, StatsKey.CheckoutChances,
        StatsKey.BestCheckoutPoints, StatsKey.MinDartsInCheckout501,
        StatsKey.StartScore, StatsKey.PlayerAmount,
        StatsKey.LegsWinInThisSet,
        StatsKey.Over60, StatsKey.Over100, StatsKey.Over140, StatsKey.Ton80
    )

    /**
     * Keys of per-match aggregates, counting both legs and sets won.
     */
    override val matchStatsKeyArray = listOf(
        StatsKey.PPD, StatsKey.ScoreGet, StatsKey.DartsThrown,
        StatsKey.F9PPD, StatsKey.F9ScoreGet, StatsKey.F9DartsThrown,
        StatsKey.CheckoutPct, StatsKey.CheckoutAmount, StatsKey.CheckoutChances,
        StatsKey.BestCheckoutPoints, StatsKey.MinDartsInCheckout501,
        StatsKey.StartScore, StatsKey.PlayerAmount,
        StatsKey.LegsWinInThisMatch, StatsKey.SetsWinInThisMatch,
        StatsKey.Over60, StatsKey.Over100, StatsKey.Over140, StatsKey.Ton80
    )

    /**
     * Chosen once at construction from matchMode; only the sets format also shows sets won.
     */
    override val matchStatsToDisplayKeyArray = if (
        matchMode.type == MatchModeType.SetsFormat
    ) listOf(
        StatsKey.PPD, StatsKey.F9PPD, StatsKey.LegsWinInThisMatch, StatsKey.SetsWinInThisMatch,
        StatsKey.CheckoutPct, StatsKey.BestCheckoutPoints,
        StatsKey.Over60, StatsKey.Over100, StatsKey.Over140, StatsKey.Ton80
    ) else listOf(
        StatsKey.PPD, StatsKey.F9PPD, StatsKey.LegsWinInThisMatch,
        StatsKey.CheckoutPct, StatsKey.BestCheckoutPoints,
        StatsKey.Over60, StatsKey.Over100, StatsKey.Over140, StatsKey.Ton80
    )

    /**
     * Match stats uploaded through matchStatsForUploader; sets won is not among them.
     */
    override val matchStatsToSaveToServerKeyArray = listOf(
        StatsKey.PPD, StatsKey.ScoreGet, StatsKey.DartsThrown,
        StatsKey.F9PPD, StatsKey.F9ScoreGet, StatsKey.F9DartsThrown,
        StatsKey.CheckoutPct, StatsKey.CheckoutAmount, StatsKey.CheckoutChances,
        StatsKey.BestCheckoutPoints, StatsKey.MinDartsInCheckout501,
        StatsKey.StartScore, StatsKey.PlayerAmount,
        StatsKey.LegsWinInThisMatch,
        StatsKey.Over60, StatsKey.Over100, StatsKey.Over140, StatsKey.Ton80
    )

    /**
     * One map per set in the current match holding totals from finished legs only; the last entry
     * is the set in progress, so the list must never be empty.
     */
    override var eachSetStatsFromFinishedLegs: MutableList<Map<StatsKey, Double>> = mutableListOf()
    /**
     * Match totals from finished legs only; the live leg is added on read by
     * calculateSetOrMatchStats.
     */
    override var matchStatsFromFinishedLegs: Map<StatsKey, Double> = mutableMapOf()
    /**
     * With online game info the handicap is taken from the handicap array at the same index as
     * this player's id, e.g. ids [a, b] and handicaps ["0", "40"] give player b 40; an unknown id
     * or a non-numeric entry gives 0, and without game info the local string is parsed the same
     * way.
     */
    override var handicapPoints: Int = if (gameInfoString != null) {
        val handicapStringArray = GameInfoParser.getHandicapStringArray(gameInfoString)
        val playerIdArray = GameInfoParser.getAllPlayerIds(gameInfoString)
        var handicapPoints = 0
        for (index in playerIdArray.indices) {
            if (playerId == playerIdArray[index]) {
                handicapPoints = try {
                    handicapStringArray[index].toInt()
                } catch (_: NumberFormatException) {
                    0
                }
                break
            }
        }
        handicapPoints
    } else try {
        localHandicapString.toInt()
    } catch (_: NumberFormatException) {
        0
    }

    /**
     * Runs after the property initializers above, so handicapPoints is already known; e.g. initial
     * score 501 with handicap 40 starts the player at 461.
     */
    init {
        // 创建 List 长度是规则要求的回合数
        scoreInputInfoRecords = MutableList(maxRound) { _ -> InputScoreInfo(0) }
        // Seeds the first set with zeroed totals so calculateSetOrMatchStats can call last() from
        // the first leg.
        eachSetStatsFromFinishedLegs = mutableListOf(resetStats(setStatsKeyArray))
        matchStatsFromFinishedLegs = resetStats(matchStatsKeyArray)
        startScore = initialScore - handicapPoints
        score = startScore
    }

    /**
     * Each of these getters asks GameSettings again on every read instead of caching the value.
     */
    override val scoreInputMode: ScoreInputMode get() = GameSettings.getScoreInputMode(gameName, gameInfoString)
    /**
     * The !! throws if GameSettings has no in mode for this game.
     */
    override val inMode: InMode get() = GameSettings.getInMode(gameName, gameInfoString)!!
    override val outMode: OutMode get() = GameSettings.getOutMode(gameName, gameInfoString)!!
    override val matchStatsForUploader: List<Double> get() = getStatsForSaver(matchStats, matchStatsToSaveToServerKeyArray)
    override val setStatsForUploader: List<Double> get() = getStatsForSaver(setStatsOfCurrentSet, setStatsToSaveToServerKeyArray)
    /**
     * Current set totals are rebuilt on each read from finished legs plus the live leg.
     */
    override val setStatsOfCurrentSet: Map<StatsKey, Double> get() = calculateSetOrMatchStats(StatsType.SetStats)

    override val matchStats: Map<StatsKey, Double> get() = calculateSetOrMatchStats(StatsType.MatchStats)
    /**
     * The !! throws if GameSettings has no checkout-guide setting for this game.
     */
    override val isShowCheckoutGuide: Boolean get() = GameSettings.getIsShowCheckoutGuide(gameName)!!
    override val impossibleInSet get() = super<CanCheckoutInterface>.impossibleInSet
    override val impossibleOutSet get() = super<CanCheckoutInterface>.impossibleOutSet
    /**
     * PPD is the stat this player book reports as its key stat.
     */
    override val keyStatsKey: StatsKey get() = StatsKey.PPD
    /**
     * Estimates how many darts of a whole-round entry had a checkout chance, returning a list of
     * candidate counts with a paired Int, or null when no dart could have had one; e.g. score 150
     * with 60 scored leaves 90, which is above 60, so the result is null.
     */
    override fun analyseCheckoutChances(inputScoreInfo: InputScoreInfo): Pair<MutableList<Int>, Int>? {
        if ((score > 180) || (score - inputScoreInfo.scoreGet > 60 && inputScoreInfo.isMarkedAsBustByUser != true)
        ) {
            return null
        } else if (impossibleOutSet.contains(score)) {
            // 如果非法
            return null
        }

        val pointsPlayerWillLeftWithMaxThreeDartsLeft = score - inputScoreInfo.scoreGet
        val canCheckoutWithOneDart = checkoutWithOneDartSet.contains(score)
        // A round counts as a bust when the rules say so or the user marked it.
        val isPlayerWillBustAfterInputScoreInfo =
                isTheScoreWillBust(inputScoreInfo.scoreGet) || inputScoreInfo.isMarkedAsBustByUser == true

        // On a bust the finishes passed on the way are unknown, so the answer depends only on the
        // starting score.
        if (isPlayerWillBustAfterInputScoreInfo) {
            // 如果玩家此回合会直接 bust
            return if (canCheckoutWithOneDart) {
                // 如果 score 可以被一镖打出，会被 bust 而错过的话只有 1 个机会
                Pair(mutableListOf(1, 2, 3), 1)
            } else {
                // 反之 score 不能被一镖打出时，向左侧一格一格检索，如果能被打出，就可以生成 checkoutChances
                for (i in score downTo 0) {
                    // Walks down from the score to the nearest one-dart finish; the gap to it sets
                    // the outcome, e.g. a gap of 70 gives (0, 1) with 0 and a gap of 30 gives (0,
                    // 1, 2) with 1.
                    if (checkoutWithOneDartSet.contains(i)) {
                        return if (score - i > 120) {
                            // 如果大于 120 那么该分数第三镖一般会被 bust
                            null
                        } else if (score - i > 60) {
                            // 如果大于 60 那么该分数第二镖一般会被 bust
                            Pair(mutableListOf(0, 1), 0)
                        } else {
                            // 否则的话，最后一个镖 bust 是一个概率问题
                            Pair(mutableListOf(0, 1, 2), 1)
                        }
                    }
                }
                // Reached only if no value from score down to 0 is a one-dart finish.
                return Pair(mutableListOf(0, 1, 2), 1)
            }
        } else {
            // 仅当投中 0 分时才会留在原分数
            val stayAtTheSameScore = pointsPlayerWillLeftWithMaxThreeDartsLeft == score

            // 本回合途经的第一个可一镖打出的分数
            var remainingPoints: Int? = null
            // With 0 scored the player never left the score, so only the score itself can be a
            // finish; otherwise the search covers the values passed through this round.
            val isActuallyHaveCheckoutChance = if (stayAtTheSameScore) {
                canCheckoutWithOneDart
            } else {
                var found = false
                // Searching downward makes remainingPoints the highest one-dart finish reached,
                // i.e. the first one the player landed on.
                for (points in (score - 1) downTo pointsPlayerWillLeftWithMaxThreeDartsLeft) {
                    if (checkoutWithOneDartSet.contains(points)) {
                        remainingPoints = points
                        found = true
                        break
                    }
                }
                found
            }

            // Standing on a one-dart finish all three darts are candidates; a zero-point round
            // pairs them with 2, any other total with 1.
            if (canCheckoutWithOneDart) {
                // 如果可以直接一镖打出
                return if (inputScoreInfo.scoreGet == 0) {
                    Pair(mutableListOf(1, 2, 3), 2)
                } else {
                    Pair(mutableListOf(1, 2, 3), 1)
                }
            } else if (!isActuallyHaveCheckoutChance) {
                return null
            } else {
                // Candidates start at 0, 1 and 2 and are trimmed: a gap above 60 to the first
                // finish reached drops 2, and ending on exactly zero drops 0 since the finishing
                // dart itself was a chance.
                val fewerResultList = mutableListOf(0, 1, 2)
                if (remainingPoints != null) {
                    if (score - remainingPoints > 120) {
                        return null
                    } else if (score - remainingPoints > 60) {
                        fewerResultList.removeAt(fewerResultList.lastIndex)
                    }
                }
                // 给 fewerResultList 处理的最后一步
                if (pointsPlayerWillLeftWithMaxThreeDartsLeft == 0) {
                    fewerResultList.removeAt(0)
                }
                // A trimmed list is paired with its last index, e.g. (1, 2) gives 1 and (1) gives
                // 0; the full list keeps 1.
                return if (fewerResultList.count() < 3) {
                    Pair(fewerResultList, fewerResultList.count() - 1)
                } else {
                    Pair(fewerResultList, 1)
                }
            }
        }
    }

    /**
     * Badges are only worked out when the round is over, i.e. three darts thrown, or the player
     * has just reached zero.
     */
    override fun calculateBadges(roundFlag: Int, shootAmount: Int) {
        if (shootAmount < 3 && score != 0) {
            // 如果是 bust 或者 miss 而且最后分数不为 0
            return
        }
        // A bust round holds a negative total and a missed round 0, so both fall into the removal
        // branch below.
        var roundScore = this.scoreGetOfEachRound[roundFlag - 1]

        if (roundScore <= 0) {
            // bust or miss 都走这个，把徽章删去，然后返回
            removeBadgesOfThisRound(roundFlag)
            return
        }
        val badges = mutableListOf<Badge>()
        val shootsOfThisRound = shootRecords[roundFlag - 1]
        // Pattern badges need each dart's zone and multiple, which only exist in each-dart input
        // mode.
        val isHistoryEnabled = scoreInputMode == ScoreInputMode.EachDart

        if (isHistoryEnabled) {
            // Every dart a treble on one single zone gives ThreeInABed.
            if (shootsOfThisRound.map { s -> s.multiple }.toSet() == setOf(3) &&
                shootsOfThisRound.map { s -> s.zoneNumber }.toSet().count() == 1) {
                // 如果三镖都中了同一区域的 3 倍区
                badges.add(Badge.ThreeInABed)
            } else if (shootsOfThisRound.map { s -> s.zoneNumber }.toSet() == setOf(25)) {
                // Every dart on the bull (zone 25): all doubles give ThreeInTheBlack, any mix
                // gives HatTrick.
                if (shootsOfThisRound.map { s -> s.multiple }.toSet() == setOf(2)) {
                    // 如果三镖一样中了 2倍 bull
                    badges.add(Badge.ThreeInTheBlack)
                } else {
                    // 否则获得 hat trick
                    badges.add(Badge.HatTrick)
                }
            }
        } else if (roundScore == 180) {
            // 如果没输入过程 180 可能是直接 180
            badges.add(Badge.ThreeInABed)
        }

        // Bands are disjoint, so each round gets at most one score badge, e.g. 140 gives Over140
        // only and 99 gives Over60.
        if (roundScore == 180) {
            badges.add(Badge.Ton80)
        } else if (roundScore in 140 until 180) {
            badges.add(Badge.Over140)
        } else if (roundScore in 100 until 140) {
            badges.add(Badge.Over100)
        } else if (roundScore in 60 until 100) {
            badges.add(Badge.Over60)
        }

        // Overwrites whatever badges this round had before, so recalculating a round does not
        // stack badges.
        this.badgesOfEachRound[roundFlag - 1] = badges
    }

    /**
     * Applies a single dart: scores it, checks the in and out rules, then updates the arrays and
     * queues a sound.
     */
    override fun calculateScoreData(shoot: Shoot, roundFlag: Int, shootAmount: Int) {
        var scoreGetOfThisShoot = shoot.multiple * shoot.zoneNumber

        // While the player is still on the start score the in rule applies: double-in needs a
        // double and master-in refuses singles, so e.g. a single 20 at 501 under double-in scores
        // 0.
        if ((inMode == InMode.D && score == initialScore - handicapPoints && shoot.multiple != 2) ||
            (inMode == InMode.M && score == initialScore - handicapPoints && shoot.multiple == 1)) {
            scoreGetOfThisShoot = 0
        }

        // The Shoot is passed so a dart that reaches zero can be checked against the out rule's
        // multiple.
        if (isTheScoreWillBust(scoreGetOfThisShoot, shoot)) {
            updateScoreDataWhenBust(roundFlag, shootAmount)
        } else {
            updateScoreData(scoreGetOfThisShoot, roundFlag, shootAmount)
            // 不管是 Miss 还是常规飞镖，只要不是 bust，都会走到这里

            if (shoot.zoneNumber == 26) {
                // The sound is attached to the dart slot, which is shootAmount - 1.
                addSoundForShoot("miss", roundFlag, shootAmount - 1)
            } else {
                if (scoreGetOfThisShoot > 0) {
                    addSoundForShoot("dart_shoot", roundFlag, shootAmount - 1)
                } else {
                    addSoundForShoot("invalid_shoot", roundFlag, shootAmount - 1)
                }
            }
        }
    }

    /**
     * Rebuilds this leg's stats from the round arrays up to roundFlag, so it can be called after
     * any dart or after an undo.
     */
    override fun calculateStats(roundFlag: Int, shootAmount: Int) {
        val roundDataIndex = roundFlag - 1
        var scoreGetOfThisRound = scoreGetOfEachRound[roundDataIndex]
        // Bust rounds are stored as -shootAmount, so a negative total marks a bust.
        val isPlayerBust = scoreGetOfThisRound < 0

        // Sum of all rounds so far with busts counted as 0.
        val scoreGetUntilThisRound = (0 until roundFlag).map { i: Int ->
            scoreGetOfEachRound[i].coerceAtLeast(0)
        }.fold(0.0) { a, b -> a + b }

        val pPD = run {
            // Darts thrown are full earlier rounds plus this round's darts, with a bust always
            // counting 3; e.g. round 2 after one dart gives 4, and PPD falls back to 0 when no
            // dart is counted yet.
            val denominator = roundDataIndex * 3 + if (isPlayerBust) {
                3
            } else {
                shootAmount
            }
            if (denominator > 0) {
                scoreGetUntilThisRound / denominator
            } else 0.0
        }

        // Always reads the first three rounds regardless of roundFlag, so unplayed rounds must
        // still hold 0 or a negative value for this to be a true first-nine sum.
        val scoreGetUntilThisRoundInF9 = (0..2).map { i: Int ->
            scoreGetOfEachRound[i].coerceAtLeast(0)
        }.fold(0.0) { a, b -> a + b }

        // The same dart count capped at 9, so from round 4 on the first-nine PPD is the first-nine
        // score over 9.
        val f9PPD = run {
            val denominator = ((roundDataIndex * 3) + if (isPlayerBust) {
                3
            } else {
                shootAmount
            }).coerceAtMost(9)
            if (denominator > 0) {
                scoreGetUntilThisRoundInF9 / denominator
            } else 0.0
        }

        // 分数归零即完成 checkout
        val checkoutAmount = if (score == 0) 1.0 else 0.0
        // Counts darts flagged with a checkout chance across all rounds so far; null and false
        // both count 0.
        val checkoutChances = (0 until roundFlag).map { i ->
            (0..2).map { n ->
                if (shootRecords[i][n].hasCheckoutChance == true) 1.0 else 0.0
            }.fold(0.0) { a, b -> a + b }
        }.fold(0.0) { a, b -> a + b }
        // A leg has at most one checkout, so this is either 0 or 1 divided by the number of
        // chances, e.g. 1/3 after finishing on the third chance.
        val checkoutPct = if (checkoutChances > 0) checkoutAmount / checkoutChances else 0.0
        // differPoint is 0 exactly when this leg was checked out.
        val differPoint: Int = checkoutAmount.compareTo(1.0)
        // The points of the finishing round, clamped at 0.
        val checkoutPoints = if (differPoint == 0) scoreGetOfEachRound[roundDataIndex].coerceAtLeast(0).toDouble() else 0.0
        // Only recorded for games with an initial score of 501; uses the same dart count as
        // DartsThrown.
        val dartsThrownInCheckout501 = if (differPoint == 0 && initialScore == 501) {
            (roundDataIndex * 3 + if (isPlayerBust) 3 else shootAmount).toDouble()
        } else {
            0.0
        }

        // Inside apply, this is badgeDict, so the badge counts below come from it while legStats
        // is the player's own map.
        badgeDict.apply {
            legStats[StatsKey.PointsLeft] = score.toDouble()
            legStats[StatsKey.ScoreGet] = scoreGetUntilThisRound
            legStats[StatsKey.DartsThrown] = ((roundFlag - 1) * 3 + (if (isPlayerBust) {
                3.0
            } else {
                shootAmount.toDouble()
            }))
            legStats[StatsKey.PPD] = pPD
            legStats[StatsKey.F9ScoreGet] = scoreGetUntilThisRoundInF9
            // Capped at 9 to match the first-nine PPD denominator.
            legStats[StatsKey.F9DartsThrown] = minOf(9.0, ((roundFlag - 1) * 3 + (if (isPlayerBust) {
                3.0
            } else {
                shootAmount.toDouble()
            })))
            legStats[StatsKey.F9PPD] = f9PPD
            legStats[StatsKey.CheckoutPct] = checkoutPct
            legStats[StatsKey.CheckoutAmount] = checkoutAmount
            legStats[StatsKey.CheckoutChances] = checkoutChances
            legStats[StatsKey.CheckoutPoints] = checkoutPoints
            legStats[StatsKey.DartsThrownInCheckout501] = dartsThrownInCheckout501
            legStats[StatsKey.StartScore] = startScore.toDouble()
            legStats[StatsKey.Over60] = this.getOrDefault(Badge.Over60, 0).toDouble()
            legStats[StatsKey.Over100] = this.getOrDefault(Badge.Over100, 0).toDouble()
            legStats[StatsKey.Over140] = this.getOrDefault(Badge.Over140, 0).toDouble()
            legStats[StatsKey.Ton80] = this.getOrDefault(Badge.Ton80, 0).toDouble()

            // 获取分数供 score banner 或者 Leg 列表等使用，建议是 > 0 正常裸露该数字，小于时，使用一个语义为 BUST
            if (shootAmount >= 1) {
                // While darts have been thrown this round its total is shown, with a bust as 0;
                // with 0 darts, as after an undo, the previous round's total is shown instead, or
                // 0 in round 1.
                legStats[StatsKey.ScoreGetOfLatestActiveRound] = scoreGetOfThisRound.coerceAtLeast(0).toDouble()
            } else {
                val previousRoundData = if (roundFlag >= 2) {
                    scoreGetOfEachRound[roundFlag - 1 - 1]
                } else 0
                legStats[StatsKey.ScoreGetOfLatestActiveRound] = previousRoundData.coerceAtLeast(0).toDouble()
            }
        }
    }

    override val checkoutGuideDict get() = super<CanCheckoutInterface>.checkoutGuideDict
    override val checkoutWithOneDartSet get() = super<CanCheckoutInterface>.checkoutWithOneDartSet
    /**
     * Bust rounds and bust dart slots keep their negative encoding in these slices.
     */
    override fun getExtraFieldDictForLegInfo(roundFlag: Int): Map<String, Any> = mapOf(
        "totalScoreForEachRound" to this.scoreGetOfEachRound.slice(0 until roundFlag),
        "scoresForEachRound" to this.scoreGetOfEachDart.slice(0 until roundFlag)
    )

    /**
     * Checks a whole-round total before it is accepted and returns UI flags asking for a warning
     * or a confirmation dialog; an empty set means nothing to ask.
     */
    override fun preCheckInputScore(inputScoreInfo: InputScoreInfo): MutableSet<UIFlagInfo> {
        val signalSet = mutableSetOf<UIFlagInfo>()
        // Under double-in or master-in a total of 1 from the start score cannot be a legal
        // check-in; the in-mode value is passed to the UI.
        return if ((inputScoreInfo.scoreGet == 1) && ((score == initialScore - handicapPoints) && (inMode != InMode.S))) {
            signalSet.add(UIFlagInfo(UIFlag.CanNotGetInWith1, inMode.value.toString()))
            signalSet
        } else if (inputScoreInfo.scoreGet == score) {
            if (isTheScoreWillBust(inputScoreInfo.scoreGet)) {
                signalSet.add(
                    UIFlagInfo(
                        UIFlag.WillBustBecauseImpossibleToCheckoutByThisScore,
                        inputScoreInfo.toJsonString()
                    )
                )
                signalSet
            } else {
                signalSet.add(
                    UIFlagInfo(
                        UIFlag.WillReachZeroAfterInputScoreSheetDialog,
                        inputScoreInfo.toJsonString()
                    )
                )
                signalSet
            }
        } else {
            signalSet
        }
    }

    /**
     * Builds the string resource ids for the darts-used choices after a total that reaches zero,
     * e.g. a total that is a one-dart finish at 60 or less offers one, two and three darts.
     */
    override fun produceSheetItemsForWillReachZeroConfirmationSheetDialog(scoreGet: Int): MutableList<Int> {
        val listOfSheetElementNameStringId = mutableListOf<Int>()
        val inMiddleR = R.string.twoDarts
        val finalR = R.string.threeDarts
        if (scoreGet <= 60) {
            // 不超过 60 分时，可能一镖或两镖打出
            if (checkoutWithOneDartSet.contains(scoreGet)) {
                listOfSheetElementNameStringId.addAll(
                    mutableListOf(
                        R.string.oneDart, inMiddleR, finalR
                    )
                )
            } else {
                listOfSheetElementNameStringId.addAll(
                    mutableListOf(inMiddleR, finalR)
                )
            }
        } else if (scoreGet in 61..120) {
            // 61 to 120 needs at least two darts; totals listed as impossible with two darts offer
            // three only.
            if (DartScorePossibility.impossibleScoreWithTwoDarts.contains(scoreGet)) {
                listOfSheetElementNameStringId.addAll(
                    mutableListOf(finalR)
                )
            } else {
                // Tries every straight-out one-dart value as the first dart with a finishing dart
                // from the current out mode's set; once a pair is found the flag stays true.
                var canBeCheckoutByTwoDarts = false
                for (scoreFromFirstDart in DartScorePossibility.checkoutWithOneDart_SO.reversed()) {
                    for (scoreFromSecondDart in checkoutWithOneDartSet.reversed()) {
                        if (scoreFromFirstDart + scoreFromSecondDart == scoreGet) {
                            canBeCheckoutByTwoDarts = true
                            break
                        }
                    }
                }
                if (canBeCheckoutByTwoDarts) {
                    listOfSheetElementNameStringId.addAll(
                        mutableListOf(
                            inMiddleR, finalR
                        )
                    )
                } else {
                    listOfSheetElementNameStringId.addAll(
                        mutableListOf(finalR)
                    )
                }
            }
        } else {
            // 否则的话，只有三镖
            listOfSheetElementNameStringId.addAll(
                mutableListOf(finalR)
            )
        }
        // A bust choice is added only when the out mode is not straight out.
        if (outMode != OutMode.S) {
            listOfSheetElementNameStringId.addAll(mutableListOf(R.string.bust))
        }
        return listOfSheetElementNameStringId
    }

    /**
     * Turns the player's state after a dart, round or undo into UI flags: bust, all darts used,
     * finished and checkout guides.
     */
    override fun produceUIFlagInfoSet(roundFlag: Int, shootAmount: Int, signal: LogicSignal): MutableSet<UIFlagInfo> {
        val signalSet = mutableSetOf<UIFlagInfo>()
        // The bust flag carries the dart count on which the bust happened.
        if (scoreGetOfEachRound[roundFlag - 1] < 0) {
            signalSet.add(UIFlagInfo(UIFlag.Bust, shootAmount.toString()))
            if (roundFlag == this.maxRound) {
                signalSet.add(UIFlagInfo(UIFlag.PlayerUseOutAllDarts))
            }
        }
        // Completing three darts in the last round uses up the player's darts even without a bust.
        if ((roundFlag == this.maxRound) && (shootAmount == 3)) {
            // 如果最后一回合已投完三镖，也当作 UIFlag 查看
            signalSet.add(UIFlagInfo(UIFlag.PlayerUseOutAllDarts))
        }
        if (score == 0) {
            signalSet.add(UIFlagInfo(UIFlag.PlayerWillFinishHisGame))
        }

        // Guides are only offered while the round still has darts left.
        if (shootAmount < 3) {
            // A guide string lists alternatives separated by "|", each a comma-separated list of
            // darts.
            checkoutGuideDict[score]?.let { wholeStringGuide ->
                val splitFlag = "|"
                val stringGuideArray = wholeStringGuide.split(splitFlag)
                var checkoutWithThisShoot = false

                for (oneGuider in stringGuideArray) {
                    val oneGuideNum = oneGuider.split(",").count()
                    // Only alternatives that fit in the remaining darts qualify, e.g. after one
                    // dart those of one or two darts.
                    val range = 1..(3 - shootAmount)
                    if (oneGuideNum in range) {
                        // 添加信号，单个 checkoutGuide 要求玩家以正确 shoot 来触发。
                        signalSet.add(
                            UIFlagInfo(
                                UIFlag.CheckoutGuide, oneGuider
                            )
                        )
                        // BigCheckoutGuide is added only when this call has not flagged a bust and
                        // the player's type is in PlayerType.selfSideNunBotPlayerTypes.
                        if (!signalSet.any { it.flag == UIFlag.Bust }) {
                            // 如果没有 bust 过再去判断是不是 selfSide
                            if (playerType in PlayerType.selfSideNunBotPlayerTypes) {
                                signalSet.add(
                                    UIFlagInfo(
                                        UIFlag.BigCheckoutGuide, oneGuider
                                    )
                                )
                            }
                        }

                        checkoutWithThisShoot = true
                        // 由于本次循环有值，break 退出 for 循环。
                        break
                    }
                }

                // When no alternative fits the darts left and more rounds remain, the shortest
                // alternative is shown instead; only counts below 3 replace index 0 and ties keep
                // the earliest, e.g. counts [3, 2, 2] pick index 1.
                if (roundFlag != maxRound && !checkoutWithThisShoot) {
                    var needDartCount = 3
                    var guideArrayIndex = 0
                    stringGuideArray.forEachIndexed { index, checkoutGuide ->
                        val currentGuideNeedDarts = checkoutGuide.split(",").count()
                        if (needDartCount > currentGuideNeedDarts) {
                            needDartCount = currentGuideNeedDarts
                            guideArrayIndex = index
                        }
                    }

                    signalSet.add(
                        UIFlagInfo(
                            UIFlag.CheckoutGuide,
                            stringGuideArray[guideArrayIndex]
                        )
                    )
                }
            }
        }
        return signalSet
    }

    /**
     * At the end of a leg in match mode, folds this leg into the finished-leg set and match totals
     * before the base reset, using legStats as they stand at leg end.
     */
    override fun resetData(judgeBook: JudgeBook) {
        if (judgeBook.isLegComplete) {
            if (matchMode.type != MatchModeType.NoMatch) {
                (eachSetStatsFromFinishedLegs)[eachSetStatsFromFinishedLegs.size - 1] = setStatsOfCurrentSet
                matchStatsFromFinishedLegs = matchStats

                // A new set appends a fresh totals entry; a new match clears both stores back to a
                // single zeroed set.
                if (judgeBook.progressIndicator == ProgressIndicator.ShouldToNewSet) {
                    (eachSetStatsFromFinishedLegs).add(resetStats(setStatsKeyArray))
                } else if (judgeBook.progressIndicator == ProgressIndicator.ShouldToNewMatch) {
                    eachSetStatsFromFinishedLegs = mutableListOf(resetStats(setStatsKeyArray))
                    matchStatsFromFinishedLegs = resetStats(matchStatsKeyArray)
                }
            }
        }
        // Round input records are cleared on every reset, whether or not the leg finished.
        scoreInputInfoRecords = MutableList(maxRound) { _ -> InputScoreInfo(0) }
        super.resetData(judgeBook)
    }

    /**
     * Returns a message when a total cannot be used to check in from the start score, or null
     * otherwise; the mode name is upper-cased with Locale.ENGLISH so the text does not depend on
     * the device locale.
     */
    override fun silentlyCheckInputScore(scoreGet: Int): StringIdInfo? {
        if ((score == (initialScore - handicapPoints)) && (impossibleInSet.contains(scoreGet))) {
            return StringIdInfo(
                R.string.canNotCheckInWithThisScore,
                listOf(scoreGet.toString(), inMode.fullName().uppercase(Locale.ENGLISH))
            )
        }
        return null
    }

    /**
     * Undoes darts from slot shootAmount onward in one round, giving their points back to score
     * and recomputing the round total.
     */
    override fun updateScoreDataAfterBackToThisDart(roundFlag: Int, shootAmount: Int) {
        val roundDataIndex = roundFlag - 1

        // A normal dart gives its points back; a bust slot holds -(p + 1), so adding it + 1 takes
        // p off again, reversing the refund made at the bust, e.g. stored -41 undoes a refund of
        // 40.
        scoreGetOfEachDart[roundDataIndex][shootAmount].run {
            // bust 的镖存的是 -(有效分数 + 1)
            score += if (this < 0) {
                this + 1
            } else this
        }

        // Slots from shootAmount to 2 are zeroed, which also clears any bust marker among them.
        scoreGetOfEachDart[roundDataIndex].indices.forEach { i: Int ->
            if (i in shootAmount..2) {
                scoreGetOfEachDart[roundDataIndex][i] = 0
            }
        }

        // Cleared slots are 0, so each branch gives the sum of the darts kept; this also replaces
        // a negative bust total.
        scoreGetOfEachRound[roundDataIndex] = when (shootAmount) {
            0 -> {
                scoreGetOfEachDart[roundDataIndex][0]
            }
            1 -> {
                scoreGetOfEachDart[roundDataIndex][0] + scoreGetOfEachDart[roundDataIndex][1]
            }
            2 -> {
                (0..2).map(scoreGetOfEachDart[roundDataIndex]::get).sum()
            }
            else -> {
                (0..2).map { i: Int ->
                    scoreGetOfEachDart[roundDataIndex][i]
                }.fold(0) { a, b -> a + b }
            }
        }
    }

    /**
     * Handles a whole-round entry; the order matters because badges and stats read the arrays
     * written by the score update.
     */
    override fun processingInputScore(inputScoreInfo: InputScoreInfo, roundFlag: Int): MutableSet<UIFlagInfo> {
        scoreInputInfoRecords[roundFlag - 1] = inputScoreInfo
        calculateScoreDataByInputScore(inputScoreInfo, roundFlag)
        // Without a specified dart count the round is taken as three darts.
        val shootAmount = inputScoreInfo.specifiedShootAmount?.toInt() ?: 3

        calculateBadges(roundFlag, shootAmount)
        calculateStats(roundFlag, shootAmount)
        return produceUIFlagInfoSet(roundFlag, shootAmount, LogicSignal.InputScoreAccepted)
    }

    /**
     * Records a bust for a round, whether per dart or whole round, and gives back any points
     * already taken off this round.
     */
    private fun updateScoreDataWhenBust(roundFlag: Int, shootAmount: Int) {
        addSoundForShoot("bust", roundFlag, shootAmount - 1)
        // 由于 bust 前面的有效飞镖要正常显示，而之后则不显示，所以这里把最高分的标记设为负数
        // bust 的负数则是 -总实际飞镖数量。 如 有效-无效-无效 则是 这个 round 的 rawInt 为 -3
        val roundDataIndex = roundFlag - 1

        // 本回合 bust 前已计入的有效分数需要加回 score
        if (this.isActuallyInputEachDart(roundFlag = roundFlag)) {
            // Only darts before the busting one were subtracted by updateScoreData, e.g. with the
            // bust on dart 3 after 20 and 40 the player gets 60 back.
            val pointsOfEffectiveShootsBusted = when (shootAmount) {
                3 -> {
                    scoreGetOfEachDart[roundDataIndex][0] + scoreGetOfEachDart[roundDataIndex][1]
                }
                1 -> {
                    0
                }
                2 -> {
                    scoreGetOfEachDart[roundDataIndex][0]
                }
                else -> {
                    0
                }
            }

            // Adding 1 keeps the marker negative even when nothing is refunded, so a first-dart
            // bust stores -1.
            this.scoreGetOfEachDart[roundFlag - 1][shootAmount - 1] =
                -(pointsOfEffectiveShootsBusted + 1)
            this.score += pointsOfEffectiveShootsBusted
        }
        // Whole-round entries never took points off score, so only the round total is marked, e.g.
        // -2 for a bust on dart 2.
        this.scoreGetOfEachRound[roundFlag - 1] = -shootAmount
    }

    /**
     * Applies a whole-round total: sets the checkout-chance flags on the round's dart records,
     * then updates score or records a bust.
     */
    private fun calculateScoreDataByInputScore(inputScoreInfo: InputScoreInfo, roundFlag: Int) {
        val shootAmount = inputScoreInfo.specifiedShootAmount?.toInt() ?: 3
        val checkoutChanceAmount = inputScoreInfo.checkoutChance?.toInt() ?: 0
        val isPlayerMarkedBustByUser: Boolean = inputScoreInfo.isMarkedAsBustByUser ?: false

        // The first checkoutChanceAmount darts are flagged first, so the dart-count rules below
        // can overwrite those flags.
        if (checkoutChanceAmount >= 1) {
            (0 until checkoutChanceAmount).forEach { i: Int ->
                shootRecords[roundFlag - 1][i].hasCheckoutChance = true
            }
        }
        // The one-dart finish set follows the out mode; any mode other than S or D uses the
        // master-out set.
        val checkoutChanceWith1Dark = when (outMode) {
            OutMode.S -> DartScorePossibility.checkoutWithOneDart_SO
            OutMode.D -> DartScorePossibility.checkoutWithOneDart_DO
            else -> DartScorePossibility.checkoutWithOneDart_MO
        }

        // One dart: only the first dart had a chance and the other slots are set to null; two
        // darts: the third is null and the first two are flagged only if the total is itself a
        // one-dart finish, otherwise the second is null.
        when (shootAmount) {
            1 -> {
                shootRecords[roundFlag - 1][0].hasCheckoutChance = true
                shootRecords[roundFlag - 1][1].hasCheckoutChance = null
                shootRecords[roundFlag - 1][2].hasCheckoutChance = null
            }
            2 -> {
                shootRecords[roundFlag - 1][2].hasCheckoutChance = null
                if (inputScoreInfo.scoreGet in checkoutChanceWith1Dark) {
                    shootRecords[roundFlag - 1][0].hasCheckoutChance = true
                    shootRecords[roundFlag - 1][1].hasCheckoutChance = true
                } else {
                    shootRecords[roundFlag - 1][1].hasCheckoutChance = null
                }
            }
            else -> {
                // For three darts, finishing on a total that is not a one-dart finish clears the
                // third dart's flag.
                if ((score == inputScoreInfo.scoreGet) && (inputScoreInfo.scoreGet !in checkoutChanceWith1Dark)) {
                    shootRecords[roundFlag - 1][2].hasCheckoutChance = null
                }
            }
        }

        when {
            (isPlayerMarkedBustByUser || isTheScoreWillBust(inputScoreInfo.scoreGet)) -> {
                updateScoreDataWhenBust(roundFlag, shootAmount)
            }
            else -> {
                // No dart count is passed, so only the round total is written and the per-dart
                // slots stay as they are.
                updateScoreData(inputScoreInfo.scoreGet, roundFlag)
            }
        }
    }

    /**
     * True when the round is scored dart by dart: each-dart input mode, a bot player, or any dart
     * record in the round that is not Shoot(0, 0).
     */
    private fun isActuallyInputEachDart(roundFlag: Int): Boolean {
        return shootRecords[roundFlag - 1].any { shoot ->
            return@any !(shoot.multiple == 0 && shoot.zoneNumber == 0)
        }.let {
            scoreInputMode == ScoreInputMode.EachDart || (playerType in PlayerType.botTypes) || it
        }
    }

    /**
     * With a dart slot, stores that dart and recomputes the round from darts 1 to shootAmount,
     * e.g. 20 then 60 gives 80; without one, the round total is the given value; either way the
     * points come off score.
     */
    private fun updateScoreData(scoreGetOfThisShoot: Int, roundFlag: Int, shootAmount: Int? = null) {
        if (shootAmount != null) {
            scoreGetOfEachDart[roundFlag - 1][shootAmount - 1] = scoreGetOfThisShoot
            scoreGetOfEachRound[roundFlag - 1] =
                (0 until shootAmount).map { n ->
                    scoreGetOfEachDart[roundFlag - 1][n]
                }
                .fold(0) { a, b ->
                    a + b
                }
        } else {
            scoreGetOfEachRound[roundFlag - 1] = scoreGetOfThisShoot
        }

        score -= scoreGetOfThisShoot
    }

    /**
     * Bust rule: scoring more than the score always busts; under D or M out leaving exactly 1
     * busts; reaching exactly zero busts when the finishing dart breaks the out rule or, in
     * whole-round mode, when the total is in impossibleOutSet.
     */
    private fun isTheScoreWillBust(scoreGetOfThisShoot: Int, shoot: Shoot? = null): Boolean {
        if (scoreGetOfThisShoot < score) {
            if ((outMode == OutMode.D || outMode == OutMode.M) && ((score - scoreGetOfThisShoot == 1))) {
                return true
            }
        } else if (scoreGetOfThisShoot > score) {
            return true
        } else {
            if (shoot != null) {
                // EACH_DART 情况下走到这个分支
                if ((outMode == OutMode.D && shoot.multiple != 2) || (outMode == OutMode.M && shoot.multiple == 1)
                ) {
                    return true
                }
            } else {
                // WHOLE_ROUND 情况下走到这个分支
                if (scoreInputMode == ScoreInputMode.WholeRound) {
                    if (impossibleOutSet.contains(scoreGetOfThisShoot)) {
                        return true
                    }
                }
            }
        }
        return false
    }

    /**
     * Set or match totals are the finished-leg store plus the live leg; every !! read throws if a
     * key is missing from either map.
     */
    private fun calculateSetOrMatchStats(statsType: StatsType): Map<StatsKey, Double> {
        val processingStats = if (statsType == StatsType.SetStats) {
            eachSetStatsFromFinishedLegs.last().toMap()
        } else {
            matchStatsFromFinishedLegs
        }

        val latestStats = if (statsType == StatsType.SetStats) {
            resetStats(setStatsKeyArray)
        } else {
            resetStats(matchStatsKeyArray)
        }

        // PPD comes from combined score and darts rather than averaging leg PPDs, e.g. 300 over 30
        // darts plus 200 over 10 gives 500 / 40 = 12.5.
        val pPD = calculateSetOrMatchPPD(
            processingStats[StatsKey.ScoreGet]!!, processingStats[StatsKey.DartsThrown]!!,
            legStats[StatsKey.ScoreGet]!!, legStats[StatsKey.DartsThrown]!!
        )
        val f9PPD = calculateSetOrMatchPPD(
            processingStats[StatsKey.F9ScoreGet]!!, processingStats[StatsKey.F9DartsThrown]!!,
            legStats[StatsKey.F9ScoreGet]!!, legStats[StatsKey.F9DartsThrown]!!
        )


        // Checkout percentage also comes from combined checkouts over combined chances, and is 0
        // with no chances.
        val checkoutPct =
            if ((processingStats[StatsKey.CheckoutChances]!! + legStats[StatsKey.CheckoutChances]!!) > 0) (processingStats[StatsKey.CheckoutAmount]!! + legStats[StatsKey.CheckoutAmount]!!) / (processingStats[StatsKey.CheckoutChances]!! + legStats[StatsKey.CheckoutChances]!!) else 0.0
        // This leg's CheckoutPoints is 0 unless the leg was finished, so an unfinished leg never
        // raises the best.
        val bestCheckoutPoints = max(processingStats[StatsKey.BestCheckoutPoints]!!,
            legStats[StatsKey.CheckoutPoints]!!)
        // 0 means no 501 checkout yet, so the other value is taken; e.g. prior 0 and leg 15 give
        // 15, prior 12 and leg 0 give 12, both set give the smaller.
        val minDartsInCheckout501 = if (processingStats[StatsKey.MinDartsInCheckout501]!! == 0.0) {
            legStats[StatsKey.DartsThrownInCheckout501]!!
        } else if (legStats[StatsKey.DartsThrownInCheckout501]!! == 0.0) {
            processingStats[StatsKey.MinDartsInCheckout501]!!
        } else min(
            processingStats[StatsKey.MinDartsInCheckout501]!!,
            legStats[StatsKey.DartsThrownInCheckout501]!!
        )

        // Legs and sets won are summed only when the finished store holds that key, so set totals
        // carry legs won in the set and match totals carry legs and sets won in the match.
        processingStats[StatsKey.LegsWinInThisSet]?.let {
            latestStats[StatsKey.LegsWinInThisSet] = processingStats[StatsKey.LegsWinInThisSet]!! + legStats[StatsKey.IsLegWinner]!!
        }
        processingStats[StatsKey.LegsWinInThisMatch]?.let {
            latestStats[StatsKey.LegsWinInThisMatch] = processingStats[StatsKey.LegsWinInThisMatch]!! + legStats[StatsKey.IsLegWinner]!!
        }
        processingStats[StatsKey.SetsWinInThisMatch]?.let {
            latestStats[StatsKey.SetsWinInThisMatch] = processingStats[StatsKey.SetsWinInThisMatch]!! + legStats[StatsKey.IsSetWinner]!!
        }

        val over60 = processingStats[StatsKey.Over60]!! + legStats[StatsKey.Over60]!!
        val over100 = processingStats[StatsKey.Over100]!! + legStats[StatsKey.Over100]!!
        val over140 = processingStats[StatsKey.Over140]!! + legStats[StatsKey.Over140]!!
        val ton80 = processingStats[StatsKey.Ton80]!! + legStats[StatsKey.Ton80]!!

        latestStats[StatsKey.PPD] = pPD
        latestStats[StatsKey.ScoreGet] = (processingStats[StatsKey.ScoreGet]!! + legStats[StatsKey.ScoreGet]!!)
        latestStats[StatsKey.DartsThrown] = (processingStats[StatsKey.DartsThrown]!! + legStats[StatsKey.DartsThrown]!!)
        latestStats[StatsKey.F9PPD] = f9PPD
        latestStats[StatsKey.F9ScoreGet] = (processingStats[StatsKey.F9ScoreGet]!! + legStats[StatsKey.F9ScoreGet]!!)
        latestStats[StatsKey.F9DartsThrown] = (processingStats[StatsKey.F9DartsThrown]!! + legStats[StatsKey.F9DartsThrown]!!)
        latestStats[StatsKey.CheckoutPct] = checkoutPct
        latestStats[StatsKey.CheckoutAmount] = (processingStats[StatsKey.CheckoutAmount]!! + legStats[StatsKey.CheckoutAmount]!!)
        latestStats[StatsKey.CheckoutChances] = (processingStats[StatsKey.CheckoutChances]!! + legStats[StatsKey.CheckoutChances]!!)
        latestStats[StatsKey.BestCheckoutPoints] = bestCheckoutPoints
        latestStats[StatsKey.MinDartsInCheckout501] = minDartsInCheckout501
        // Start score is taken from the live leg, not summed.
        latestStats[StatsKey.StartScore] = legStats[StatsKey.StartScore]!!
        latestStats[StatsKey.PlayerAmount] = playerAmount.toDouble()
        latestStats[StatsKey.Over60] = over60
        latestStats[StatsKey.Over100] = over100
        latestStats[StatsKey.Over140] = over140
        latestStats[StatsKey.Ton80] = ton80

        return latestStats
    }

    /**
     * Combined PPD helper; returns 0 when no darts have been thrown.
     */
    private fun calculateSetOrMatchPPD(
        latestScoreGet: Double,
        latestDartsThrow: Double,
        scoreGetInThisLeg: Double,
        dartsThrownInThisLeg: Double
    ): Double {
        val scoreGetFromStartToNow = latestScoreGet + scoreGetInThisLeg
        val dartsThrowFromStartToNow = latestDartsThrow + dartsThrownInThisLeg
        return if (dartsThrowFromStartToNow > 0) {
            scoreGetFromStartToNow / dartsThrowFromStartToNow
        } else {
            0.0
        }
    }

    /**
     * Undoes this player's whole round when play steps back to them; a frozen or dead player is
     * left untouched and gets no flags.
     */
    override fun processingAfterBackToPreviousPlayer(roundFlag: Int): MutableSet<UIFlagInfo> {
        if (!frozenFlag.isFrozen && !deadFlag.isDead) {
            val roundDataIndex = roundFlag - 1
            // Bust rounds are clamped to 0 because their refund already left score as it was
            // before the round.
            this.score += scoreGetOfEachRound[roundDataIndex].coerceAtLeast(0)
            this.scoreInputInfoRecords[roundDataIndex] = InputScoreInfo(0)
            (0..2).forEach { i: Int ->
                this.scoreGetOfEachDart[roundDataIndex][i] = 0
                this.shootRecords[roundDataIndex][i] = Shoot(0, 0)
            }
            this.scoreGetOfEachRound[roundDataIndex] = 0
            // The round timer restarts at the current time in milliseconds.
            this.startTimeOfThisRound = Date().time
            this.timeUsedOfEachRound[roundDataIndex] = 0
            removeBadgesOfThisRound(roundFlag)
            // Recomputing with 0 darts makes ScoreGetOfLatestActiveRound show the previous round
            // again.
            this.calculateStats(roundFlag, 0)
            return produceUIFlagInfoSet(roundFlag, 0, LogicSignal.BackToPreviousPlayer)
        } else {
            return mutableSetOf()
        }
    }
}
