/*
 * Runs one player's side of a game that plays a run of numbers up to finalNumber as sub-legs
 * (allNumbers lists 41 to 60). Each sub-leg starts the score at the current number and gives
 * maxRound rounds of three darts to bring it to exactly zero under the out mode.
 * calculateScoreData applies each dart as a score or a bust, and calculateStats and
 * produceUIFlagInfoSet then derive the sub-leg's statistics and UI flags. toNextSubLeg archives
 * the sub-leg into four parallel finishedSubLeg lists and moves on, and toPreviousSubLeg pops them
 * back. A bust is stored as negative values in scoreGetOfEachDart and scoreGetOfEachRound, which
 * the undo and restore paths decode.
 */
package com.obvodor.dartsmind.gameLogic

import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.GameSettings
import com.obvodor.dartsmind.gameLogic.logicHelper.GameType
import com.obvodor.dartsmind.gameLogic.logicHelper.InMode
import com.obvodor.dartsmind.gameLogic.logicHelper.InputScoreInfo
import com.obvodor.dartsmind.gameLogic.logicHelper.LogicSignal
import com.obvodor.dartsmind.gameLogic.logicHelper.OutMode
import com.obvodor.dartsmind.gameLogic.logicHelper.PlayerType
import com.obvodor.dartsmind.gameLogic.logicHelper.Shoot
import com.obvodor.dartsmind.gameLogic.logicHelper.StatsKey
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlag
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo
import com.obvodor.dartsmind.gameLogic.logicHelper.VsType
import kotlin.math.absoluteValue
import kotlin.math.max

open class PlayerBook41to60(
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
    gameInfoString, vsType
), HasSubLegInterface, CanCheckoutInterface {
    /**
     * inMode and outMode are read from GameSettings on every access, and the !! throws a
     * NullPointerException if no setting exists for this game.
     */
    override val inMode: InMode
        get() = GameSettings.getInMode(gameName, gameInfoString)!!
    override val outMode: OutMode
        get() = GameSettings.getOutMode(gameName, gameInfoString)!!
    override val isShowCheckoutGuide: Boolean
        get() = GameSettings.getIsShowCheckoutGuide(gameName)!!
    /**
     * The checkout tables come from the CanCheckoutInterface defaults, which
     * super<CanCheckoutInterface> selects explicitly.
     */
    override val checkoutGuideDict: Map<Int, String>
        get() = super<CanCheckoutInterface>.checkoutGuideDict
    override val checkoutWithOneDartSet: Set<Int>
        get() = super<CanCheckoutInterface>.checkoutWithOneDartSet
    override val impossibleInSet: Set<Int>
        get() = super<CanCheckoutInterface>.impossibleInSet
    override val impossibleOutSet: Set<Int>
        get() = super<CanCheckoutInterface>.impossibleOutSet
    override val allNumbers: List<Int>
        get() = (41..60).toList()
    /**
     * True only once the final number's sub-leg has been checked out, because a failed attempt at
     * that number leaves the score above zero.
     */
    override val isAtFinalSubLeg: Boolean
        get() = (currentInitialScore == finalNumber && score == 0)
    /**
     * Computes the round and dart to restore when going back into the last archived sub-leg, so it
     * must be read before toPreviousSubLeg pops that entry. After a checkout it restores the dart
     * that finished: for example, 5 darts thrown gives round 2, dart 2. Otherwise it restores the
     * end of the final round, or, if that round busted, the dart count stored as the round's
     * negative total: a total of -2 gives dart 2.
     */
    override val progressFlagIfBackToPreviousSubLeg: Pair<Int, Int>
        get() {
            val previousLegStats = finishedSubLegStatsArray.last()
            val previousScoreGetOfEachRound = finishedSubLegScoreGetOfEachRound.last()
            var round = maxRound
            var shoot = 3
            if (previousLegStats[StatsKey.CheckoutAmount] == 1.0) {
                val dartThrown = previousLegStats[StatsKey.DartsThrown]!!
                if (dartThrown <= 3) {
                    round = 1
                    shoot = dartThrown.toInt()
                } else {
                    round = 2
                    shoot = dartThrown.toInt() - 3
                }
            } else {
                if ((previousScoreGetOfEachRound[round - 1] < 0) &&
                    GameType.canCheckoutTypes.contains(gameName)
                ) {
                    shoot = previousScoreGetOfEachRound[round - 1].absoluteValue
                }
            }
            return Pair(round, shoot)
        }

    /**
     * resetStats sets up these keys in legStats for each sub-leg. calculateStats also writes
     * MainScoreGet, which this list does not include.
     */
    override val legStatsKeyArray: List<StatsKey> = listOf(
        StatsKey.StartScore,
        StatsKey.PPD,
        StatsKey.ScoreGet,
        StatsKey.DartsThrown,
        StatsKey.CheckoutPct,
        StatsKey.CheckoutAmount,
        StatsKey.CheckoutChances,
    )
    override val legStatsToDisplayInGameKeyArray: List<StatsKey> = listOf(
        StatsKey.DartsThrown, StatsKey.CheckoutPct
    )
    override val legStatsToDisplayAtEndKeyArray: List<StatsKey> = listOf(
        StatsKey.DartsThrown, StatsKey.CheckoutPct
    )
    override val legStatsToSaveToServerKeyArray: List<StatsKey> = listOf(
        StatsKey.PPD,
        StatsKey.ScoreGet,
        StatsKey.DartsThrown,
        StatsKey.CheckoutPct,
        StatsKey.CheckoutAmount,
        StatsKey.CheckoutChances,
    )
    /**
     * The four finishedSubLeg lists are parallel, holding one entry per archived sub-leg at the
     * same index. toNextSubLeg appends to all four, and toPreviousSubLeg removes the last entry of
     * each.
     */
    override var finishedSubLegStatsArray: MutableList<Map<StatsKey, Double>> = mutableListOf()
    override var finishedSubLegScoreGetOfEachDart: MutableList<MutableList<MutableList<Int>>> = mutableListOf()
    override var finishedSubLegScoreGetOfEachRound: MutableList<MutableList<Int>> = mutableListOf()
    override var finishedSubLegShootRecords: MutableList<MutableList<MutableList<Shoot>>> = mutableListOf()

    /**
     * Totals the archived sub-legs plus the current legStats, then derives the ratios from those
     * totals instead of averaging per-sub-leg ratios. For example, 2 checkouts over 5 chances
     * gives a CheckoutPct of 0.4. Zero darts or zero chances yield 0.0 instead of a division.
     */
    override val mainLegStats: Map<StatsKey, Double>
        get() {
            var allAmounts = finishedSubLegStatsArray + mutableListOf(legStats)
            var mainScoreGet = 0.0
            var allThrown = 0.0
            var allAmount = 0.0
            var allChance = 0.0
            for (subLegStats in allAmounts) {
                mainScoreGet += subLegStats[StatsKey.ScoreGet]!!
                allThrown += subLegStats[StatsKey.DartsThrown]!!
                allAmount += subLegStats[StatsKey.CheckoutAmount]!!
                allChance += subLegStats[StatsKey.CheckoutChances]!!
            }
            var ppd = if (allThrown == 0.0) {
                0.0
            } else {
                mainScoreGet / allThrown
            }
            var checkoutPct = if (allChance == 0.0) {
                0.0
            } else {
                allAmount / allChance
            }
            return mutableMapOf(
                StatsKey.PPD to ppd,
                StatsKey.ScoreGet to mainScoreGet,
                StatsKey.DartsThrown to allThrown,
                StatsKey.CheckoutPct to checkoutPct,
                StatsKey.CheckoutAmount to allAmount,
                StatsKey.CheckoutChances to allChance,
            )
        }

    /**
     * Holds the number being played in the current sub-leg, which is also the score that sub-leg
     * starts from. It starts at the base class's initialScore and rises by one on each advance.
     */
    private var currentInitialScore: Int = 0

    // The last number of the leg, and whether a number that was not checked out is played again.
    protected open val finalNumber: Int = 60
    protected open val repeatsNumberOnFailedCheckout: Boolean = true

    init {
        currentInitialScore = initialScore
    }

    /**
     * Decides a bust from the dart's points against the remaining score. Points below the score
     * bust only when double or master out would leave 1. Points exactly equal to the score bust
     * under double out if the dart is not a double, and under master out if it is a single. Points
     * above the score always bust. For example, with 20 left under double out, a single 20 busts
     * and a double 10 checks out.
     */
    private fun isTheScoreWillBust(scoreGet: Int, shoot: Shoot): Boolean {
        if (scoreGet < score) {
            // a remaining score of 1 can no longer be finished with a double or master out
            if ((outMode == OutMode.D || outMode == OutMode.M) && score - scoreGet == 1) {
                return true
            }
        } else {
            if (scoreGet > score) {
                return true
            }
            if (outMode == OutMode.D && shoot.multiple != 2 ||
                outMode == OutMode.M && shoot.multiple == 1
            ) {
                return true
            }
        }
        return false
    }

    /**
     * Starts a fresh sub-leg at currentInitialScore with new per-round lists sized maxRound by 3.
     * Because the lists are new, those already archived by toNextSubLeg are not cleared or
     * overwritten.
     */
    private fun resetSubLegData() {
        unfreeze()
        shootRecords = MutableList(maxRound) { MutableList(3) { Shoot(0, 0) } }
        scoreGetOfEachDart = MutableList(maxRound) { MutableList(3) { 0 } }
        scoreGetOfEachRound = MutableList(maxRound) { 0 }
        badgesOfEachRound = MutableList(maxRound) { mutableListOf() }
        startScore = currentInitialScore
        score = startScore
        legStats = resetStats(legStatsKeyArray)
    }

    /**
     * shootAmount counts the darts thrown in the round so far. The dart therefore lands at index
     * shootAmount - 1, and the round total is recomputed from the first shootAmount darts.
     */
    private fun updateScoreData(scoreGet: Int, roundFlag: Int, shootAmount: Int) {
        scoreGetOfEachDart[roundFlag - 1][shootAmount - 1] = scoreGet
        var roundScoreGet = 0
        repeat(shootAmount) { shoot ->
            roundScoreGet += scoreGetOfEachDart[roundFlag - 1][shoot]
        }
        scoreGetOfEachRound[roundFlag - 1] = roundScoreGet
        score -= scoreGet
    }

    /**
     * Gives back the points of the round's earlier darts, so the score returns to its value at the
     * start of the round, and sets the round total to minus the number of darts thrown. Example: a
     * round starts at 30, dart one scores 20 and dart two busts. The busting dart stores -21, the
     * score goes back to 30 and the round total becomes -2. The +1 keeps a first-dart bust at -1
     * rather than 0.
     */
    private fun updateScoreDataWhenBust(roundFlag: Int, shootAmount: Int) {
        addSoundForShoot("bust", roundFlag, shootAmount - 1)
        var scoreGetBeforeBust = 0
        when (shootAmount) {
            2 -> {
                scoreGetBeforeBust = scoreGetOfEachDart[roundFlag - 1][0]
            }

            3 -> {
                scoreGetBeforeBust = scoreGetOfEachDart[roundFlag - 1][0] + scoreGetOfEachDart[roundFlag - 1][1]
            }
        }
        // the busting dart stores the points given back, shifted below zero to mark the bust
        scoreGetOfEachDart[roundFlag - 1][shootAmount - 1] = -(scoreGetBeforeBust + 1)
        score += scoreGetBeforeBust
        scoreGetOfEachRound[roundFlag - 1] = -shootAmount
    }

    /**
     * Rebuilds legStats for the position after the given dart. Busted rounds add no points, and a
     * busted current round counts as all three darts. Checkout chances are counted from the
     * hasCheckoutChance marks on every dart slot of the rounds played so far.
     */
    override fun calculateStats(roundFlag: Int, shootAmount: Int) {
        var is3Busted = scoreGetOfEachRound[roundFlag - 1] < 0
        var mainScoreGet = 0.0
        repeat(roundFlag) { i: Int ->
            mainScoreGet += max(0, scoreGetOfEachRound[i]).toDouble()
        }
        var thrownAmount =
            ((roundFlag - 1) * 3 + if (is3Busted) 3 else shootAmount).toDouble()
        var ppd: Double = if (thrownAmount > 0) mainScoreGet / thrownAmount else 0.0
        var checkoutAmount = if (score == 0) 1.0 else 0.0
        var checkoutChanceAmount = 0.0
        repeat(roundFlag) { round ->
            repeat(3) { shoot ->
                if (shootRecords[round][shoot].hasCheckoutChance == true) {
                    checkoutChanceAmount += 1.0
                }
            }
        }
        var checkoutPct =
            if (checkoutChanceAmount > 0) {
                checkoutAmount / checkoutChanceAmount
            } else {
                0.0
            }
        // MainScoreGet awards points by the number of darts needed to check out. Two or fewer
        // darts give 3, three give 2 (or 3 when the number is 99), more give 1, and no checkout
        // gives 0. For example, finishing with the second dart of round 2 means 5 darts and 1
        // point.
        if (checkoutAmount == 1.0) {
            if (thrownAmount <= 2) {
                legStats.put(StatsKey.MainScoreGet, 3.0)
            } else if (thrownAmount == 3.0) {
                if (currentInitialScore == 99) {
                    legStats.put(StatsKey.MainScoreGet, 3.0)
                } else {
                    legStats.put(StatsKey.MainScoreGet, 2.0)
                }
            } else {
                legStats.put(StatsKey.MainScoreGet, 1.0)
            }
        } else {
            legStats.put(StatsKey.MainScoreGet, 0.0)
        }
        legStats.put(StatsKey.StartScore, startScore.toDouble())
        legStats.put(StatsKey.PPD, ppd)
        legStats.put(StatsKey.ScoreGet, mainScoreGet)
        legStats.put(StatsKey.DartsThrown, thrownAmount)
        legStats.put(StatsKey.CheckoutPct, checkoutPct)
        legStats.put(StatsKey.CheckoutAmount, checkoutAmount)
        legStats.put(StatsKey.CheckoutChances, checkoutChanceAmount)
    }

    /**
     * The bust check comes before any score change, and a busting dart returns early with only the
     * bust sound. Otherwise the sound depends first on zone 26, then on whether the dart scored.
     */
    override fun calculateScoreData(shoot: Shoot, roundFlag: Int, shootAmount: Int) {
        val multiple: Int = shoot.multiple
        val scoreGet: Int = shoot.zoneNumber * multiple
        if (isTheScoreWillBust(scoreGet, shoot)) {
            updateScoreDataWhenBust(roundFlag, shootAmount)
            return
        }
        updateScoreData(scoreGet, roundFlag, shootAmount)
        if (shoot.zoneNumber == 26) {
            addSoundForShoot("miss", roundFlag, shootAmount - 1)
        } else {
            if (scoreGet > 0) {
                addSoundForShoot("dart_shoot", roundFlag, shootAmount - 1)
            } else {
                addSoundForShoot("invalid_shoot", roundFlag, shootAmount - 1)
            }
        }
    }

    override fun analyseCheckoutChances(inputScoreInfo: InputScoreInfo): Pair<List<Int>, Int>? {
        return null
    }

    /**
     * Lists eight values in a fixed order for each archived sub-leg and then the current one:
     * start score, MainScoreGet, PPD, ScoreGet, darts thrown, checkout percentage, checkouts and
     * checkout chances. The !! throws if a stats map lacks one of these keys.
     */
    override fun getExtraFieldDictForLegInfo(roundFlag: Int): Map<String, Any> {
        var extraFieldDict: MutableMap<String, Any> = mutableMapOf()
        var subLegStatsToGetAverage = finishedSubLegStatsArray + listOf(legStats)
        var eachNumberStats = subLegStatsToGetAverage.map { subLegStats ->
            listOf(
                subLegStats[StatsKey.StartScore]!!,
                subLegStats[StatsKey.MainScoreGet]!!,
                subLegStats[StatsKey.PPD]!!,
                subLegStats[StatsKey.ScoreGet]!!,
                subLegStats[StatsKey.DartsThrown]!!,
                subLegStats[StatsKey.CheckoutPct]!!,
                subLegStats[StatsKey.CheckoutAmount]!!,
                subLegStats[StatsKey.CheckoutChances]!!
            )
        }
        extraFieldDict.put("eachNumberStats", eachNumberStats)
        extraFieldDict.put(
            "eachNumberCheckoutResults", calculateEachNumberCheckoutResults(legStats)
        )
        return extraFieldDict
    }

    override fun produceSheetItemsForWillReachZeroConfirmationSheetDialog(scoreGet: Int): List<Int> {
        return emptyList()
    }

    /**
     * Builds the flags for the position after the given dart, where a bust carries its dart count.
     * The sub-leg completes on a bust in the final round, after the last dart of the final round,
     * or when the score reaches zero.
     */
    override fun produceUIFlagInfoSet(
        roundFlag: Int,
        shootAmount: Int,
        signal: LogicSignal,
    ): MutableSet<UIFlagInfo> {
        var uiFlagInfoSet: MutableSet<UIFlagInfo> = mutableSetOf()
        var is3Busted = scoreGetOfEachRound[roundFlag - 1] < 0
        if (is3Busted) {
            uiFlagInfoSet.add(UIFlagInfo(UIFlag.Bust, shootAmount.toString()))
            if (roundFlag == maxRound) {
                uiFlagInfoSet.add(UIFlagInfo(UIFlag.SubLegWillComplete))
            }
        }
        if (roundFlag == maxRound && shootAmount == 3) {
            uiFlagInfoSet.add(UIFlagInfo(UIFlag.SubLegWillComplete))
        }
        if (score == 0) {
            uiFlagInfoSet.add(UIFlagInfo(UIFlag.SubLegWillComplete))
        }
        // The whole leg ends only when the sub-leg being completed is the final number (60) and it
        // was checked out, or, where a failed number is not played again, whenever it completes.
        if (uiFlagInfoSet.map { it.flag }.contains(UIFlag.SubLegWillComplete) && currentInitialScore == finalNumber && (score == 0 || !repeatsNumberOnFailedCheckout)) {
            uiFlagInfoSet.add(UIFlagInfo(UIFlag.LegWillComplete))
        }
        // Darts left are counted against three darts for the whole sub-leg, so a guide can appear
        // only within round 1. For example, round 1 after one dart leaves 2, while any position in
        // round 2 gives zero or below.
        val allowedShoot =
            3 - ((roundFlag - 1) * 3 + if (is3Busted) 3 else shootAmount)
        if (allowedShoot >= 1) {
            // A guide entry holds alternatives separated by "|", each being a comma-separated list
            // of darts.
            checkoutGuideDict[score]?.let { checkoutGuides ->
                // only the first guide that fits the remaining darts is shown
                for (checkoutGuide in checkoutGuides.split("|")) {
                    val availableNumbers = checkoutGuide.split(",")
                    if ((1..allowedShoot).contains(availableNumbers.count())) {
                        uiFlagInfoSet.add(
                            UIFlagInfo(
                                UIFlag.CheckoutGuide, checkoutGuide
                            )
                        )
                        // The big guide is added as well, but only when the dart did not bust and
                        // the player type is in selfSideNunBotPlayerTypes.
                        if (!uiFlagInfoSet.map { it.flag }.contains(UIFlag.Bust)) {
                            if (PlayerType.selfSideNunBotPlayerTypes.contains(playerType)) {
                                uiFlagInfoSet.add(
                                    UIFlagInfo(
                                        UIFlag.BigCheckoutGuide, checkoutGuide
                                    )
                                )
                            }
                        }
                        break
                    }
                }
            }
        }
        return uiFlagInfoSet
    }

    /**
     * Clears every archived sub-leg and returns to initialScore before the base class reset runs.
     */
    override fun resetData(judgeBook: JudgeBook) {
        finishedSubLegStatsArray = mutableListOf()
        finishedSubLegScoreGetOfEachDart = mutableListOf()
        finishedSubLegScoreGetOfEachRound = mutableListOf()
        finishedSubLegShootRecords = mutableListOf()
        currentInitialScore = initialScore
        super.resetData(judgeBook)
    }

    /**
     * If the number was not checked out, every remaining dart slot from the current position to
     * the end of the final round is filled with Shoot(0, 26) through recordShoot. Stats are then
     * recalculated as if all maxRound rounds were thrown. Example: stopping after dart 1 of round
     * 2 fills that round's darts 2 and 3 and every later round.
     */
    override fun toNextSubLeg(roundFlag: Int, shootAmount: Int): MutableSet<UIFlagInfo> {
        if (score != 0) {
            for (round in roundFlag - 1..<maxRound) {
                for (shoot in (if (round == roundFlag - 1) shootAmount else 0)..<3) {
                    recordShoot(Shoot(0, 26), round + 1, shoot)
                }
            }
            calculateStats(maxRound, 3)
        }
        // The leg-end case returns before archiving, so the final sub-leg stays in the current
        // fields.
        if (currentInitialScore == finalNumber && (score == 0 || !repeatsNumberOnFailedCheckout)) {
            return mutableSetOf(UIFlagInfo(UIFlag.LegWillComplete))
        }
        // The lists are stored as they are. resetSubLegData then assigns new lists, so these
        // entries keep this sub-leg's data.
        finishedSubLegStatsArray.add(legStats)
        finishedSubLegShootRecords.add(shootRecords)
        finishedSubLegScoreGetOfEachDart.add(scoreGetOfEachDart)
        finishedSubLegScoreGetOfEachRound.add(scoreGetOfEachRound)
        // A checkout moves on to the next number; otherwise the same number is played again, unless
        // repeatsNumberOnFailedCheckout is off.
        if (score == 0 || !repeatsNumberOnFailedCheckout) {
            currentInitialScore += 1
        }
        resetSubLegData()
        // The new sub-leg's flags are produced for round 1 with no darts thrown.
        return produceUIFlagInfoSet(1, 0, LogicSignal.ToNextSubLeg)
    }

    /**
     * Reads the restore position first, because progressFlagIfBackToPreviousSubLeg looks at the
     * last archived entries. It then pops all four lists together, takes the number back from the
     * StartScore stat and rebuilds the score by subtracting each positive round total, so busted
     * rounds take nothing off. With no archived sub-leg, last() throws on the empty list.
     */
    override fun toPreviousSubLeg(): MutableSet<UIFlagInfo> {
        val (roundFlag: Int, shootAmount: Int) = progressFlagIfBackToPreviousSubLeg
        var previousStats = finishedSubLegStatsArray.last()
        finishedSubLegStatsArray.removeAt(finishedSubLegStatsArray.count() - 1)
        shootRecords = finishedSubLegShootRecords.last()
        finishedSubLegShootRecords.removeAt(finishedSubLegShootRecords.count() - 1)
        scoreGetOfEachDart = finishedSubLegScoreGetOfEachDart.last()
        finishedSubLegScoreGetOfEachDart.removeAt(finishedSubLegScoreGetOfEachDart.count() - 1)
        scoreGetOfEachRound = finishedSubLegScoreGetOfEachRound.last()
        finishedSubLegScoreGetOfEachRound.removeAt(finishedSubLegScoreGetOfEachRound.count() - 1)
        currentInitialScore = previousStats[StatsKey.StartScore]!!.toInt()
        startScore = currentInitialScore
        score = currentInitialScore
        scoreGetOfEachRound.forEach {
            score -= max(0, it)
        }
        calculateStats(roundFlag, shootAmount)
        return produceUIFlagInfoSet(roundFlag, shootAmount, LogicSignal.BackToPreviousSubLeg)
    }

    /**
     * Undoes the dart at zero-based index shootAmount, clears it and the later slots, and
     * recomputes the round total from the darts kept. For a bust marker, adding 1 gives minus the
     * points the bust gave back, so undoing it takes them off the score again. With 20 scored and
     * then a bust from 30, the stored -21 becomes -20 and the score goes from 30 to 10.
     */
    override fun updateScoreDataAfterBackToThisDart(roundFlag: Int, shootAmount: Int) {
        var scoreGet = scoreGetOfEachDart[roundFlag - 1][shootAmount]
        if (scoreGet < 0) {
            scoreGet += 1
        }
        score += scoreGet
        for (shoot in shootAmount..<3) {
            scoreGetOfEachDart[roundFlag - 1][shoot] = 0
        }
        var newScoreGetOfRound = 0
        when (shootAmount) {
            0 -> {
            }

            1 -> {
                newScoreGetOfRound += scoreGetOfEachDart[roundFlag - 1][0]
            }

            2 -> {
                newScoreGetOfRound += scoreGetOfEachDart[roundFlag - 1][0] + scoreGetOfEachDart[roundFlag - 1][1]
            }

            else -> {}
        }
        scoreGetOfEachRound[roundFlag - 1] = newScoreGetOfRound
    }
}
