/*
 * Tracks one player through a practice game in which each sub-leg is a nine-dart attempt to check
 * out a target number, climbing toward 170. calculateScoreData applies each dart, including bust
 * handling, and calculateStats rebuilds legStats for the sub-leg in progress. toNextSubLeg
 * archives the finished sub-leg, moves currentNumber and baseNumber, then resets the round grids.
 * toPreviousSubLeg pops the newest archive back into play. mainLegStats and
 * getExtraFieldDictForLegInfo merge the archived sub-legs with the live one, and
 * produceUIFlagInfoSet turns the current state into flags for the screen.
 */
package com.obvodor.dartsmind.gameLogic

import com.obvodor.dartsmind.appSupport.zlPrint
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
import kotlin.math.abs
import kotlin.math.max

/**
 *  9DartsDoubleOut
 *  with the "FallBackToBase" setting off, a failed sub-leg steps back one number
 *  instead of returning to the base number
 */
class PlayerBook9DartsDoubleOut(
    playerId: String,
    playerName: String,
    localHandicapString: String,
    gameName: GameName,
    playerAmount: Int,
    gameInfoString: String?,
    vsType: VsType
) : PlayerBook(playerId, playerName, localHandicapString, gameName, playerAmount, gameInfoString, vsType), CanCheckoutInterface, HasSubLegInterface {
    /**
     * game progress data
     */
    override var finishedSubLegScoreGetOfEachDart: MutableList<MutableList<MutableList<Int>>> = mutableListOf()
    /**
     * Archived round totals, one list per finished sub-leg. toNextSubLeg trims this list and the
     * per-dart list to the newest 20 entries.
     */
    override var finishedSubLegScoreGetOfEachRound: MutableList<MutableList<Int>> = mutableListOf()
    /**
     * Archived shoot grids, pushed by toNextSubLeg and popped by toPreviousSubLeg in step with the
     * stats archive.
     */
    override var finishedSubLegShootRecords: MutableList<MutableList<MutableList<Shoot>>> = mutableListOf()


    /**
     * stats
     */
    override val legStatsKeyArray = listOf(
        StatsKey.StartScore,
        StatsKey.PPD,
        StatsKey.ScoreGet,
        StatsKey.DartsThrown,
        StatsKey.CheckoutPct,
        StatsKey.CheckoutAmount,
        StatsKey.CheckoutChances,
        StatsKey.CheckoutPoints,

        StatsKey.BaseNumber,
    )
    /**
     * BestCheckoutPoints and HighNumberReached are not in legStatsKeyArray, so only mainLegStats
     * supplies them.
     */
    override val legStatsToDisplayAtEndKeyArray = listOf(
        StatsKey.DartsThrown,
        StatsKey.PPD,
        StatsKey.CheckoutPct,
        StatsKey.BestCheckoutPoints,
        StatsKey.HighNumberReached,
    )
    override val legStatsToDisplayInGameKeyArray = listOf(
        StatsKey.DartsThrown,
        StatsKey.PPD,
        StatsKey.CheckoutPct,
        StatsKey.BestCheckoutPoints,
        StatsKey.HighNumberReached,
    )
    override val legStatsToSaveToServerKeyArray = listOf(
        StatsKey.StartScore,
        StatsKey.PPD,
        StatsKey.ScoreGet,
        StatsKey.DartsThrown,
        StatsKey.CheckoutAmount,
        StatsKey.CheckoutChances,
        StatsKey.BestCheckoutPoints,
    )

    /**
     * game data set and case
     */
    private val finalNumber: Int = 170
    /**
     * One legStats map per completed sub-leg, in play order. The live sub-leg's map is not stored
     * here until toNextSubLeg moves it in.
     */
    override var finishedSubLegStatsArray: MutableList<Map<StatsKey, Double>> = mutableListOf()

    override val allNumbers: List<Int> get() {
        // Starting at 121 gives 50 target numbers (121..170); any other initial score gives 90
        // (81..170).
        return if (initialScore == 121) (121..170).toList() else (81..170).toList()
    }

    /**
     * These four sets come from the CanCheckoutInterface defaults, named through a qualified super
     * call.
     */
    override val impossibleInSet: Set<Int>
        get() = super<CanCheckoutInterface>.impossibleInSet
    override val impossibleOutSet: Set<Int>
        get() = super<CanCheckoutInterface>.impossibleOutSet
    override val checkoutWithOneDartSet: Set<Int>
        get() = super<CanCheckoutInterface>.checkoutWithOneDartSet
    override val checkoutGuideDict: Map<Int, String>
        get() = super<CanCheckoutInterface>.checkoutGuideDict

    private fun getBaseNumberArray(): List<Int> {
        val base0 = listOf(121, 126, 131, 136, 141, 146, 151, 156, 161, 166)
        // Base numbers are spaced five apart. Reaching one of them after a checkout locks it in as
        // the new floor in toNextSubLeg.
        return if (initialScore == 121) base0 else listOf(81, 86, 91, 96, 101, 106, 111, 116) + base0
    }

    override val inMode: InMode
        get() = GameSettings.getInMode(gameName, gameInfoString)!!
    override val outMode: OutMode
        get() = GameSettings.getOutMode(gameName, gameInfoString)!!
    override val mainLegStats: Map<StatsKey, Double>
        get() {
            // The live sub-leg's legStats is appended so the totals include play in progress.
            val subLegStatsArray = finishedSubLegStatsArray + listOf(legStats)
            var scoreGet = 0.0
            var dartCount = 0.0
            var validDarts = 0.0
            var validDartsScored = 0.0
            var bestCheckoutPoints = 0.0
            // Starts at initialScore and keeps the largest sub-leg StartScore. For example,
            // sub-legs at 121, 122 and 121 report 122.
            var highNumberReached: Double = initialScore.toDouble()
            for (subLegStats in subLegStatsArray) {
                scoreGet += subLegStats[StatsKey.ScoreGet]!!
                dartCount += subLegStats[StatsKey.DartsThrown]!!
                // Each sub-leg's CheckoutAmount is 1 or 0, so this sums to the number of
                // checked-out sub-legs. CheckoutChances sums the flagged darts, and their ratio
                // becomes CheckoutPct.
                validDarts += subLegStats[StatsKey.CheckoutAmount]!!
                validDartsScored += subLegStats[StatsKey.CheckoutChances]!!
                bestCheckoutPoints = max(bestCheckoutPoints, subLegStats[StatsKey.CheckoutPoints]!!)
                highNumberReached = max(highNumberReached, subLegStats[StatsKey.StartScore]!!)
            }
            val legStats: MutableMap<StatsKey, Double> = mutableMapOf()
            // For the whole leg, StartScore reports the number being attempted now, not the
            // initial score.
            legStats[StatsKey.StartScore] = currentNumber.toDouble()
            legStats[StatsKey.PPD] = if (dartCount == 0.0) 0.0 else scoreGet / dartCount
            legStats[StatsKey.ScoreGet] = scoreGet
            legStats[StatsKey.DartsThrown] = dartCount
            legStats[StatsKey.CheckoutPct] = if (validDartsScored == 0.0) 0.0 else validDarts / validDartsScored
            legStats[StatsKey.CheckoutAmount] = validDarts
            legStats[StatsKey.CheckoutChances] = validDartsScored
            legStats[StatsKey.BestCheckoutPoints] = bestCheckoutPoints
            legStats[StatsKey.HighNumberReached] = highNumberReached
            legStats[StatsKey.BaseNumber] = baseNumber.toDouble()
            return legStats
        }

    override val isShowCheckoutGuide: Boolean
        get() = GameSettings.getIsShowCheckoutGuide(gameName)!!

    /**
     * The floor that a failed sub-leg falls back or steps down to. It rises only in toNextSubLeg.
     */
    var baseNumber: Int = initialScore
    override val progressFlagIfBackToPreviousSubLeg: Pair<Int, Int>
        get() {
            // Gives the round and dart at which play resumes when stepping back into the newest
            // archived sub-leg. last() throws if nothing is archived yet.
            val lastSubLegStats = finishedSubLegStatsArray.last()
            val lastSubLegShootRecordArray =
                finishedSubLegScoreGetOfEachRound.last()
            var roundFlag: Int
            var shootFlag: Int
            if (lastSubLegStats[StatsKey.CheckoutAmount] == 1.0) {
                val dartsThrown = lastSubLegStats[StatsKey.DartsThrown]!!
                // A checked-out sub-leg resumes right after its last real dart. For example, 7
                // darts give round (6/3)+1 = 3, dart 7-6 = 1, and 3 darts give round 1, dart 3.
                if (dartsThrown <= 3) {
                    roundFlag = 1
                    shootFlag = dartsThrown.toInt()
                } else {
                    roundFlag = (dartsThrown.toInt() - 1) / 3 + 1
                    shootFlag = dartsThrown.toInt() - (roundFlag - 1) * 3
                }
            } else {
                // A failed sub-leg was padded with misses to its end, so it resumes after the last
                // dart of the final round.
                roundFlag = maxRound
                shootFlag = 3
                if (lastSubLegShootRecordArray[roundFlag - 1] < 0 && GameType.canCheckoutTypes.contains(gameName)) {
                    // A bust round stores minus the darts thrown, so its absolute value is the
                    // dart count to resume at.
                    shootFlag = abs(lastSubLegShootRecordArray[roundFlag - 1])
                }
            }
            return Pair(roundFlag, shootFlag)
        }

    override val isAtFinalSubLeg: Boolean get() {
        // True only once 170 itself has been checked out.
        return currentNumber == finalNumber && (score == 0)
    }

    override fun analyseCheckoutChances(inputScoreInfo: InputScoreInfo): Pair<List<Int>, Int>? {
        return null
    }

    override fun calculateEachNumberCheckoutResults(stats: Map<StatsKey, Double>): List<List<Double>> {
        return super<HasSubLegInterface>.calculateEachNumberCheckoutResults(stats)
    }

    override fun getExtraFieldDictForLegInfo(roundFlag: Int): Map<String, Any> {
        var dict = mutableMapOf<String, Any>()
        // Holds the sub-leg ordinal including the live one, then the base, current and highest
        // numbers reached.
        dict["numberProgress"] = listOf(
            1 + finishedSubLegStatsArray.size,
            baseNumber.toInt(),
            currentNumber.toInt(),
            mainLegStats[StatsKey.HighNumberReached]!!.toInt(),
        )
        // Gives one row of seven values per sub-leg in play order, with the live sub-leg last.
        // Readers depend on this column order.
        val subLegArrayInGameOrder = finishedSubLegStatsArray + listOf(legStats)
        val statsForEachBaseNumber = subLegArrayInGameOrder.map {
            listOf(
                it[StatsKey.StartScore]!!,
                it[StatsKey.PPD]!!,
                it[StatsKey.ScoreGet]!!,
                it[StatsKey.DartsThrown]!!,
                it[StatsKey.CheckoutAmount]!!,
                it[StatsKey.CheckoutChances]!!,
                it[StatsKey.CheckoutPoints]!!,
            )
        }
        dict["statsForEachBaseNumber"] = statsForEachBaseNumber
        return dict
    }

    override fun produceSheetItemsForWillReachZeroConfirmationSheetDialog(scoreGet: Int): List<Int> {
        return emptyList()
    }

    /**
     *  UIFlagSet
     */
    override fun produceUIFlagInfoSet(roundFlag: Int, shootAmount: Int, signal: LogicSignal): MutableSet<UIFlagInfo> {
        val uiFlagInfoSet = mutableSetOf<UIFlagInfo>()
        // This local shadows the property and holds the current round's total, which is negative
        // after a bust.
        val scoreGetOfEachRound = scoreGetOfEachRound[roundFlag - 1]

        val bust = scoreGetOfEachRound < 0

        // cw is the number the next sub-leg will start from
        val cw = if (legStats[StatsKey.CheckoutAmount]!! == 1.0) {
            // After a checkout the next target is one higher, but it stays at 170 once reached.
            if (currentNumber < finalNumber) currentNumber + 1 else currentNumber
        } else {
            // After a failure the next target is either the base or one lower, never below the
            // base. For example, with base 121 and current 124 it is 121 when falling back, else
            // 123.
            if (isFallBackToBaseNumber()) baseNumber else if (currentNumber > baseNumber) currentNumber - 1 else baseNumber
        }


        // bust in the last round, subLeg willComplete
        if (bust) {
            // The Bust flag carries the number of darts thrown in the round.
            uiFlagInfoSet.add(UIFlagInfo(UIFlag.Bust, shootAmount.toString()))
            if (roundFlag == maxRound) {
                // The payload is "current|next", for example "124|123".
                uiFlagInfoSet.add(UIFlagInfo(UIFlag.SubLegWillComplete, "$currentNumber|$cw"))
            }
            // 最后一轮打完全, subLeg complete
        }
        // A full final round ends the sub-leg even without a bust or checkout.
        if (roundFlag == maxRound && shootAmount == 3) {
            uiFlagInfoSet.add(UIFlagInfo(UIFlag.SubLegWillComplete, "$currentNumber|$cw"))
        }

        // have checkout
        if (score == 0) {
            uiFlagInfoSet.add(UIFlagInfo(UIFlag.SubLegWillComplete, "$currentNumber|$cw"))
            if (currentNumber == finalNumber) {
                // Checking out 170 also ends the whole leg.
                uiFlagInfoSet.add(UIFlagInfo(UIFlag.LegWillComplete))
            }
        }

        // A bust counts as a full round. For example, round 2 after one dart leaves 9-(3+1) = 5
        // darts, but a bust there leaves 3.
        val dartsRemain = 9 - ((roundFlag - 1) * 3 + (if (bust) 3 else shootAmount))
        // checkoutGuide: only the first route that fits in the remaining darts
        if (dartsRemain >= 1) {
            val checkoutGuideString = checkoutGuideDict[score]
            // Routes in the guide string are split by "|" and the darts within a route by ","; a
            // score with no entry adds no guide.
            checkoutGuideString?.split("|")?.firstOrNull {
                val guide = it.split(",")
                guide.size in 1..dartsRemain
            }?.let { guide ->
                uiFlagInfoSet.add(UIFlagInfo(UIFlag.CheckoutGuide, guide))
                // The large guide is shown only without a bust and only for player types in
                // selfSideNunBotPlayerTypes.
                if (!uiFlagInfoSet.map { it.flag }
                        .contains(UIFlag.Bust) && PlayerType.selfSideNunBotPlayerTypes.contains(playerType)) {
                    uiFlagInfoSet.add(UIFlagInfo(UIFlag.BigCheckoutGuide, guide))
                }
            }
        }
        return uiFlagInfoSet

    }

    /**
     * whether a failed sub-leg returns to the base number
     */
    private fun isFallBackToBaseNumber(): Boolean {
        // Read from gameInfoString on every call, so both toNextSubLeg and the flag preview follow
        // the same rule.
        return GameSettings.get9DartsDoubleOutIsFallBackToBase(gameInfoString)
    }

    /**
     * reset data for next leg
     *      clear finishedSubLegStatsArray
     *      set baseNumber to initialScore
     *      set currentNumber to initialScore
     */
    override fun resetData(judgeBook: JudgeBook) {
        // The archives are cleared first, then baseNumber is reset before currentNumber copies it;
        // super.resetData runs last.
        finishedSubLegStatsArray = mutableListOf()
        finishedSubLegScoreGetOfEachDart = mutableListOf()
        finishedSubLegScoreGetOfEachRound = mutableListOf()
        finishedSubLegShootRecords = mutableListOf()
        baseNumber = initialScore
        currentNumber = baseNumber
        super.resetData(judgeBook)
    }

    /**
     * clear the round records and start the sub-leg at currentNumber
     */
    private fun resetSubLegData() {
        unfreeze()
        // Builds fresh maxRound×3 grids so the archived ones, held by reference in the finished
        // lists, are not overwritten.
        shootRecords = MutableList(maxRound) { MutableList(3) { Shoot(0, 0) } }
        scoreGetOfEachDart = MutableList(maxRound) { MutableList(3) { 0 } }
        scoreGetOfEachRound = MutableList(maxRound) { 0 }
        badgesOfEachRound = MutableList(maxRound) { mutableListOf() }
        // The new sub-leg starts from currentNumber, so this must run after toNextSubLeg has moved
        // it.
        startScore = currentNumber
        score = startScore
        legStats = resetStats(legStatsKeyArray)
    }


    /**
     * to next sub leg
     */
    var currentNumber: Int = baseNumber
    override fun toNextSubLeg(roundFlag: Int, shootAmount: Int): MutableSet<UIFlagInfo> {
        // Keeps the old map, which calculateStats below still fills in place, because
        // resetSubLegData later replaces legStats.
        val lastSubLegStats = legStats

        // An unfinished sub-leg is padded with misses to its end so that its stats count every
        // dart. For example, stopping at round 2 after 1 dart fills darts 2 and 3 of round 2, then
        // every later round.
        if (score != 0) {
            // fill the remaining darts with misses
            val startRound = roundFlag - 1

            for (r in startRound until maxRound) {
                val startShootIndex = if (r == startRound) shootAmount else 0
                for (s in startShootIndex until 3) {
                    recordShoot(Shoot(0, 26), r + 1, s)
                }
            }
            calculateStats(maxRound, 3)
        }

        // When the target is 170 the game ends here with LegWillComplete; nothing is archived and
        // the numbers do not move.
        if (currentNumber == finalNumber) {
            zlPrint("checkout $finalNumber! the whole practice game finished!")
            return mutableSetOf(UIFlagInfo(UIFlag.LegWillComplete))
        }

        finishedSubLegStatsArray.add(legStats)
        finishedSubLegShootRecords.add(shootRecords)
        finishedSubLegScoreGetOfEachDart.add(scoreGetOfEachDart)
        finishedSubLegScoreGetOfEachRound.add(scoreGetOfEachRound)
        // Only the per-dart and per-round archives are capped at 20, by dropping the oldest entry.
        if (finishedSubLegScoreGetOfEachDart.size > 20) finishedSubLegScoreGetOfEachDart.removeAt(0)
        if (finishedSubLegScoreGetOfEachRound.size > 20) finishedSubLegScoreGetOfEachRound.removeAt(0)


        // move to the next target number
        if (lastSubLegStats[StatsKey.CheckoutAmount] == 1.0) {
            // A success advances one number. It becomes the new base if the checkout took 3 darts
            // or fewer or the number is in the base list. For example, with base 121, checking out
            // 123 in 5 darts gives target 124 with the base still 121, while reaching 126 makes
            // 126 the base.
            currentNumber += 1

            if (lastSubLegStats[StatsKey.DartsThrown]!! <= 3 || getBaseNumberArray().contains(currentNumber)) {
                baseNumber = currentNumber
            }

        } else {
            // A failure either falls back to the base or steps down one, stopping at the base.
            currentNumber = if (isFallBackToBaseNumber()) {
                baseNumber
            } else {
                if (currentNumber > baseNumber) currentNumber - 1 else baseNumber
            }
        }
        // start a fresh sub-leg
        resetSubLegData()

        // set shoot information
        return produceUIFlagInfoSet(1, 0, LogicSignal.ToNextSubLeg)
    }

    /**
     * to previous sub-leg
     */
    override fun toPreviousSubLeg(): MutableSet<UIFlagInfo> {
        // Read before popping, because the getter inspects the newest archive entries.
        val (progressRound, progressShoot) = progressFlagIfBackToPreviousSubLeg

        // restore the last finished sub-leg's records
        val lastSubLegStats = finishedSubLegStatsArray.last()
        finishedSubLegStatsArray.removeAt(finishedSubLegStatsArray.lastIndex)

        shootRecords = finishedSubLegShootRecords.last()
        finishedSubLegShootRecords.removeAt(finishedSubLegShootRecords.lastIndex)

        scoreGetOfEachDart = finishedSubLegScoreGetOfEachDart.last()
        finishedSubLegScoreGetOfEachDart.removeAt(finishedSubLegScoreGetOfEachDart.lastIndex)

        scoreGetOfEachRound = finishedSubLegScoreGetOfEachRound.last()
        finishedSubLegScoreGetOfEachRound.removeAt(finishedSubLegScoreGetOfEachRound.lastIndex)

        // The start and base come from the archived stats, and the remaining score is rebuilt from
        // the positive round totals. Bust rounds are negative and are skipped.
        startScore = lastSubLegStats[StatsKey.StartScore]!!.toInt()
        baseNumber = lastSubLegStats[StatsKey.BaseNumber]!!.toInt()
        currentNumber = startScore
        score = startScore
        for (v in scoreGetOfEachRound) {
            score -= max(0, v)
        }

        // Stats are recomputed only up to the resume point, so darts after it no longer count.
        calculateStats(progressRound, progressShoot)

        // set shoot information
        return produceUIFlagInfoSet(progressRound, progressShoot, LogicSignal.BackToPreviousSubLeg)
    }

    override fun calculateScoreData(shoot: Shoot, roundFlag: Int, shootAmount: Int) {
        val multiple = shoot.multiple
        val scoreGet = shoot.zoneNumber * multiple

        // Under D or M, leaving exactly 1 busts, and any dart above the score busts. An exact hit
        // must be a double under D and must not be a single under M. For example, at 20 under D a
        // single 20 busts and a double 10 finishes.
        val willBust: Boolean = if (scoreGet < this.score) {
            (outMode == OutMode.D || outMode == OutMode.M) && this.score - scoreGet == 1
        } else if (scoreGet > this.score) {
            true
        } else {
            if (outMode == OutMode.D) shoot.multiple != 2 else if (outMode == OutMode.M) shoot.multiple == 1 else false
        }

        if (willBust) {
            updateScoreDataWhenBust(roundFlag, shootAmount)
        } else {
            updateScoreData(scoreGet, roundFlag, shootAmount)

            // Zone 26 is the miss zone, the same value toNextSubLeg pads with.
            if (shoot.zoneNumber == 26) {
                addSoundForShoot("miss", roundFlag, shootAmount - 1)
            } else if (scoreGet > 0) {
                addSoundForShoot("dart_shoot", roundFlag, shootAmount - 1)
            } else {
                addSoundForShoot("invalid_shoot", roundFlag, shootAmount - 1)
            }
        }
    }

    private fun updateScoreData(scoreGet: Int, roundFlag: Int, shootAmount: Int) {
        // shootAmount counts darts thrown in the round, 1 to 3, so the dart index is
        // shootAmount-1. The round total is re-summed from the darts.
        scoreGetOfEachDart[roundFlag - 1][shootAmount - 1] = scoreGet
        var scoreGetInRound = 0
        for (i in 0 until shootAmount) {
            scoreGetInRound += scoreGetOfEachDart[roundFlag - 1][i]
        }
        scoreGetOfEachRound[roundFlag - 1] = scoreGetInRound
        score -= scoreGet
    }

    private fun updateScoreDataWhenBust(roundFlag: Int, shootAmount: Int) {
        addSoundForShoot("bust", roundFlag, shootAmount - 1)
        var scoreGetBeforeBust = 0
        // Points scored earlier in the round are given back to the score.
        when (shootAmount) {
            2 -> scoreGetBeforeBust = scoreGetOfEachDart[roundFlag - 1][0]
            3 -> scoreGetBeforeBust = scoreGetOfEachDart[roundFlag - 1][0] + scoreGetOfEachDart[roundFlag - 1][1]
        }
        // the bust dart stores -(points given back + 1); the round stores -(darts thrown)
        scoreGetOfEachDart[roundFlag - 1][shootAmount - 1] = -(scoreGetBeforeBust + 1)
        // For example, 20 and 20 then a bust: the bust dart stores -41, the score regains 40, and
        // the round stores -3.
        score += scoreGetBeforeBust
        scoreGetOfEachRound[roundFlag - 1] = -shootAmount
    }

    override fun updateScoreDataAfterBackToThisDart(roundFlag: Int, shootAmount: Int) {
        // Here shootAmount is the number of darts kept, so this reads the dart being undone.
        val scoreGetAfterUndo = scoreGetOfEachDart[roundFlag - 1][shootAmount]

        // a bust dart stores -(points given back + 1), so adding value + 1 takes those points off again
        val resumeScore = if (scoreGetAfterUndo < 0) scoreGetAfterUndo + 1 else scoreGetAfterUndo

        // For example, an undone bust stored as -41 resumes -40, taking back the 40 points the
        // bust restored. A normal 20 simply adds 20.
        score += resumeScore
        // The undone dart and every dart after it are cleared.
        for (i in shootAmount until 3) {
            scoreGetOfEachDart[roundFlag - 1][i] = 0
        }
        var scoreGetInRound: Int = 0
        // The round total is rebuilt from the kept darts. Keeping 0 darts leaves it at 0.
        when (shootAmount) {
            1 -> scoreGetInRound = scoreGetOfEachDart[roundFlag - 1][0]
            2 -> scoreGetInRound = scoreGetOfEachDart[roundFlag - 1][1] + scoreGetOfEachDart[roundFlag - 1][0]
        }
        scoreGetOfEachRound[roundFlag - 1] = scoreGetInRound
    }

    override fun calculateStats(roundFlag: Int, shootAmount: Int) {
        // A bust round counts as 3 darts, and scoreGet sums only the positive round totals up to
        // roundFlag.
        val bust = scoreGetOfEachRound[roundFlag - 1] < 0
        var scoreGet = 0.0
        for (i in 0 until roundFlag) {
            scoreGet += max(0, scoreGetOfEachRound[i]).toDouble()
        }
        val dartsThrown: Double = ((roundFlag - 1) * 3 + if (bust) 3 else shootAmount).toDouble()
        val ppd: Double = if (dartsThrown > 0.0) scoreGet / dartsThrown else 0.0
        // A checkout is 1 only when the score is exactly 0, so each sub-leg contributes at most
        // one.
        val checkoutAmount: Double = if (this.score == 0) 1.0 else 0.0
        var checkoutChances: Double = 0.0
        for (i in 0 until roundFlag) {
            for (j in 0 until 3) {
                // Counts the darts flagged with a checkout chance in every round up to roundFlag,
                // including all three slots of the current round.
                if (shootRecords[i][j].hasCheckoutChance == true) {
                    checkoutChances += 1.0
                }
            }
        }
        val checkoutPct: Double = if (checkoutChances > 0.0) checkoutAmount / checkoutChances else 0.0

        var checkoutPoints: Double = 0.0
        if (checkoutAmount == 1.0) {
            // CheckoutPoints is the total of the round that finished the number.
            checkoutPoints = max(scoreGetOfEachRound[roundFlag - 1], 0).toDouble()
        }


        legStats[StatsKey.StartScore] = startScore.toDouble()
        legStats[StatsKey.PPD] = ppd
        legStats[StatsKey.ScoreGet] = scoreGet
        legStats[StatsKey.DartsThrown] = dartsThrown
        legStats[StatsKey.CheckoutPct] = checkoutPct
        legStats[StatsKey.CheckoutAmount] = checkoutAmount
        legStats[StatsKey.CheckoutChances] = checkoutChances
        legStats[StatsKey.CheckoutPoints] = checkoutPoints
        legStats[StatsKey.BaseNumber] = baseNumber.toDouble()
    }


}
