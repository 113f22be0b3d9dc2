/*
 * Scores one player's checkout legs dart by dart, with bust detection and checkout-guide flags.
 * Each dart enters through calculateScoreData, which uses isTheScoreWillBust to choose between the
 * normal update and the bust update. Both updates change the inherited score, scoreGetOfEachDart
 * and scoreGetOfEachRound. The other methods read that shared state: produceUIFlagInfoSet builds
 * UI flags from it, calculateStats turns it into leg statistics, and
 * updateScoreDataAfterBackToThisDart rolls it back. A negative round total marks a bust round, and
 * a negative dart slot stores the refund made on a bust, so all readers must respect both
 * encodings.
 */
package com.obvodor.dartsmind.gameLogic

import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.GameSettings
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

/**
 * Player book for the random checkout game: it starts every turn at startScore, applies the in and
 * out rules from GameSettings, and offers checkout routes while darts remain in the round.
 */
class PlayerBookRandomCheckout(
    playerId: String,
    playerName: String,
    localHandicapString: String,
    gameName: GameName,
    playerAmount: Int,
    gameInfoString: String?,
    vsType: VsType,

): PlayerBook(playerId, playerName, localHandicapString, gameName, playerAmount, gameInfoString, vsType), CanCheckoutInterface {

    /**
     * Re-read from GameSettings on every access; the !! throws if the settings return null for
     * this game and info string.
     */
    override val inMode: InMode get() = GameSettings.getInMode(gameName, gameInfoString)!!

    override val outMode: OutMode get() = GameSettings.getOutMode(gameName, gameInfoString)!!

    override val isShowCheckoutGuide: Boolean get() = GameSettings.getIsShowCheckoutGuide(gameName)!!

    /**
     * The super<CanCheckoutInterface> qualifier selects that interface's default implementation by
     * name.
     */
    override val impossibleOutSet: Set<Int> get() = super<CanCheckoutInterface>.impossibleOutSet

    override val impossibleInSet: Set<Int> get() = super<CanCheckoutInterface>.impossibleInSet

    override val checkoutGuideDict: Map<Int, String> get() = super<CanCheckoutInterface>.checkoutGuideDict

    override val checkoutWithOneDartSet: Set<Int> get() = super<CanCheckoutInterface>.checkoutWithOneDartSet

    /**
     * The saved-to-server list matches this full list, while the end-of-leg and in-game lists show
     * only darts thrown and checkout percentage.
     */
    override val legStatsKeyArray: List<StatsKey> = arrayOf(
        StatsKey.CheckoutPct, StatsKey.CheckoutAmount, StatsKey.CheckoutChances, StatsKey.StartScore, StatsKey.DartsThrown, StatsKey.MinPossibleDarts,
    ).toList()
    override val legStatsToDisplayAtEndKeyArray: List<StatsKey> = arrayOf(
        StatsKey.DartsThrown, StatsKey.CheckoutPct
    ).toList()
    override val legStatsToDisplayInGameKeyArray: List<StatsKey> = arrayOf(
        StatsKey.DartsThrown, StatsKey.CheckoutPct,
    ).toList()
    override val legStatsToSaveToServerKeyArray: List<StatsKey> = arrayOf(
        StatsKey.CheckoutPct, StatsKey.CheckoutAmount, StatsKey.CheckoutChances, StatsKey.StartScore, StatsKey.DartsThrown, StatsKey.MinPossibleDarts,
    ).toList()

    /**
     * Exact zero is legal only with a finishing multiple: with D out it needs a double, and with M
     * out it needs any multiple above 1. Overshooting always busts, and under D or M out a
     * remainder of 1 busts. Example: score 3, D out, single 2 leaves 1, so the dart busts.
     */
    private fun isTheScoreWillBust(scoreGet: Int,  shoot: Shoot) : Boolean {
        if (scoreGet < score) {
            if ((outMode == OutMode.D || outMode == OutMode.M) && (score - scoreGet) == 1) {
                return true
            }
        } else if (scoreGet > score) {
            return true
        } else {
            if (outMode == OutMode.D && shoot.multiple != 2 || outMode == OutMode.M && shoot.multiple == 1) {
                return true
            }
        }
        return false
    }

    /**
     * shootAmount is the 1-based dart index in the round; the round total is re-summed from darts
     * 1 to shootAmount.
     */
    private fun updateScoreData(
        scoreGet: Int,
        roundFlag: Int,
        shootAmount: Int
    ) {
        val twoDScoreDataArray_1 = scoreGetOfEachDart
        val scoreGetOfEachRound = scoreGetOfEachRound
        twoDScoreDataArray_1[roundFlag - 1][shootAmount - 1] = scoreGet
        var sumScoreOfTheRound = 0
        for (j in 0 until shootAmount) {
            sumScoreOfTheRound += twoDScoreDataArray_1[roundFlag - 1][j]
        }
        scoreGetOfEachRound[roundFlag - 1] = sumScoreOfTheRound
        score -= scoreGet
    }

    /**
     * The busting dart's slot stores -(sum of earlier darts + 1), so it is negative even when no
     * earlier dart scored. Score gets those earlier points back, and the round total becomes
     * -shootAmount. Example: darts 20 and 15, then a bust on dart 3: the slot is -36, score rises
     * by 35 and the round total is -3.
     */
    private fun updateScoreDataWhenBust(
        roundFlag: Int,
        shootAmount: Int
    ) {
        addSoundForShoot("bust", roundFlag, shootAmount - 1)
        val twoDScoreDataArray_1 = scoreGetOfEachDart
        val scoreGetOfEachRound = scoreGetOfEachRound
        var sumScoreOfTheRound = 0
        when (shootAmount) {
            2 -> {
                sumScoreOfTheRound = twoDScoreDataArray_1[roundFlag - 1][0]
            }
            3 -> {
                sumScoreOfTheRound = twoDScoreDataArray_1[roundFlag - 1][0] + twoDScoreDataArray_1[roundFlag - 1][1]
            }
        }
        twoDScoreDataArray_1[roundFlag - 1][shootAmount - 1] = -(sumScoreOfTheRound + 1)
        score += sumScoreOfTheRound
        scoreGetOfEachRound[roundFlag - 1] = -shootAmount
    }

    override fun calculateScoreData(
        shoot: Shoot,
        roundFlag: Int,
        shootAmount: Int
    ) {
        val multiple = shoot.multiple
        // Zone 26 scores 0 whatever its multiple; every other zone scores its number times the
        // multiple.
        val scoreGet = if (shoot.zoneNumber == 26) 0 else shoot.zoneNumber * multiple
        if (isTheScoreWillBust(scoreGet, shoot)) {
            updateScoreDataWhenBust(roundFlag, shootAmount)
            // Returning here keeps the bust sound as the only sound for this dart.
            return
        } else {
            updateScoreData(scoreGet, roundFlag, shootAmount)
        }
        // This must be tested first, because zone 26 scores 0 and would otherwise get the
        // invalid_shoot sound.
        if (shoot.zoneNumber == 26) {
            addSoundForShoot("miss", roundFlag, shootAmount - 1)
        } else if (scoreGet > 0) {
            addSoundForShoot("dart_shoot", roundFlag, shootAmount - 1)
        } else {
            addSoundForShoot("invalid_shoot", roundFlag, shootAmount - 1)
        }
    }

    override fun produceSheetItemsForWillReachZeroConfirmationSheetDialog(scoreGet: Int): List<Int> {
        return emptyList()
    }

    /**
     * Resetting to startScore means each turn begins from the same score, whatever this turn left.
     */
    override fun calculateScoreDataBeforeToNextPlayer(roundFlag: Int) {
        score = startScore
    }

    /**
     * Here shootAmount is the 0-based slot of the dart being undone. For a bust slot, adding 1
     * recovers minus the refund. Example: -36 becomes -35, which takes back the 35 that the bust
     * refunded. Slots from this dart onward are cleared, and the round total is recomputed from
     * the darts before it.
     */
    override fun updateScoreDataAfterBackToThisDart(roundFlag: Int, shootAmount: Int) {
        val twoDScoreDataArray_1 = scoreGetOfEachDart
        var valueToAdd = twoDScoreDataArray_1[roundFlag - 1][shootAmount]

        if (valueToAdd < 0) {
            valueToAdd += 1
        }
        score += valueToAdd
        for (i in shootAmount until 3) {
            twoDScoreDataArray_1[roundFlag - 1][i] = 0
        }
        val scoreGetOfEachRound = scoreGetOfEachRound

        scoreGetOfEachRound[roundFlag - 1] = when (shootAmount) {
            2 -> twoDScoreDataArray_1[roundFlag - 1][0] + twoDScoreDataArray_1[roundFlag - 1][1]
            1 -> twoDScoreDataArray_1[roundFlag - 1][0]
            else -> 0
        }
    }

    override fun produceUIFlagInfoSet(roundFlag: Int, shootAmount: Int, signal: LogicSignal): MutableSet<UIFlagInfo> {
        val result = mutableSetOf<UIFlagInfo>()

        // A negative round total is the bust marker written by updateScoreDataWhenBust.
        if (scoreGetOfEachRound[roundFlag-1] < 0) {
            result.add(UIFlagInfo(UIFlag.Bust, shootAmount.toString()))
            if (roundFlag == maxRound) {
                result.add(UIFlagInfo(UIFlag.PlayerUseOutAllDarts))
            }
        }

        if (roundFlag == maxRound && shootAmount == 3) {
            result.add(UIFlagInfo(UIFlag.PlayerUseOutAllDarts))
        }
        if (score == 0) {
            result.add(UIFlagInfo(UIFlag.PlayerWillFinishHisGame))
        }

        // Routes are separated by "|" and darts within a route by ","; after dart 1 only routes of
        // at most two darts qualify.
        if (shootAmount < 3) {
            val checkoutString : String? = checkoutGuideDict[score]
            if (checkoutString != null) {
                // only the first route that fits into the remaining darts is shown
                for (element in checkoutString.split("|")) {
                    val forecast = element.split(",")
                    if (1 <= forecast.size && forecast.size <= 3 - shootAmount) {
                        result.add(UIFlagInfo(UIFlag.CheckoutGuide, element))
                        // The large guide is added only when this dart did not bust and the player
                        // type is in selfSideNunBotPlayerTypes.
                        if (!result.map { it.flag }.contains(UIFlag.Bust) && PlayerType.selfSideNunBotPlayerTypes.contains(
                                playerType
                            )) {
                            result.add(UIFlagInfo(UIFlag.BigCheckoutGuide, element))
                        }
                        break
                    }
                }
            }
        }
        return result
    }

    override fun calculateStats(roundFlag: Int, shootAmount: Int) {
        val scoreGetOfEachRound= scoreGetOfEachRound
        val isBust = scoreGetOfEachRound[roundFlag - 1] < 0
        var totalScore = 0
        for (i in 0 until roundFlag) {
            val scoreGet = maxOf(0, scoreGetOfEachRound[i])
            totalScore += scoreGet
        }

        // A bust counts the whole round as three darts. Example: round 2, dart 2 gives 5 darts, or
        // 6 if it busted.
        val dartAmount = ((roundFlag - 1)*3 + (if (isBust) 3 else shootAmount)).toDouble()

        val checkoutAmount = if (score == 0) { 1.0 } else { 0.0 }
        var checkoutChances = 0.0
        // Checkout chances are counted over all three slots of every round up to roundFlag, using
        // the hasCheckoutChance flags on shootRecords.
        for (i in 0 until roundFlag) {
            for (j in 0 until 3) {
                if (shootRecords[i][j].hasCheckoutChance == true) {
                    checkoutChances += 1
                }
            }
        }

        // With no chances the percentage is 0 instead of a division by zero.
        val checkoutPct: Double = if (checkoutChances > 0) {checkoutAmount/checkoutChances} else {0.0}
        legStats[StatsKey.CheckoutPct] = checkoutPct
        legStats[StatsKey.CheckoutAmount] = checkoutAmount
        legStats[StatsKey.CheckoutChances] = checkoutChances
        legStats[StatsKey.StartScore] = startScore.toDouble()
        legStats[StatsKey.DartsThrown] = dartAmount
    }

    override fun getExtraFieldDictForLegInfo(roundFlag: Int): Map<String, Any> {
        // Per-dart rows for rounds 1 to roundFlag, including the negative bust encoding; a
        // roundFlag of 0 gives an empty slice.
        return mapOf(
            "scoresForEachRound" to scoreGetOfEachDart.slice(IntRange(0, roundFlag - 1)),
        )
    }

    override fun analyseCheckoutChances(inputScoreInfo: InputScoreInfo): Pair<MutableList<Int>, Int>? {
        return null
    }

}
