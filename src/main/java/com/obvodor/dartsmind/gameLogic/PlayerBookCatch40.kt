package com.obvodor.dartsmind.gameLogic

import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.StatsKey
import com.obvodor.dartsmind.gameLogic.logicHelper.VsType

/**
 * Catch 40: the numbers 61 to 100 are played once each, two rounds (six darts) per number, double
 * out. A checkout scores 3 points with 1 or 2 darts, 2 with 3 darts (3 for 99, which needs three),
 * 1 with more; the number is left after its six darts either way. The points add up to MainScore.
 */
class PlayerBookCatch40(
    playerId: String,
    playerName: String,
    localHandicapString: String,
    gameName: GameName,
    playerAmount: Int,
    gameInfoString: String?,
    vsType: VsType,
) : PlayerBook41to60(
    playerId,
    playerName,
    localHandicapString,
    gameName,
    playerAmount,
    gameInfoString, vsType
) {
    override val finalNumber: Int
        get() = 100
    override val repeatsNumberOnFailedCheckout: Boolean
        get() = false

    override val allNumbers: List<Int>
        get() = (61..100).toList()

    override val legStatsToDisplayInGameKeyArray: List<StatsKey> = listOf(
        StatsKey.MainScore, StatsKey.CheckoutPct
    )
    override val legStatsToDisplayAtEndKeyArray: List<StatsKey> = listOf(
        StatsKey.MainScore, StatsKey.CheckoutPct, StatsKey.PPD, StatsKey.DartsThrown
    )
    override val legStatsToSaveToServerKeyArray: List<StatsKey> = listOf(
        StatsKey.MainScore,
        StatsKey.PPD,
        StatsKey.ScoreGet,
        StatsKey.DartsThrown,
        StatsKey.CheckoutPct,
        StatsKey.CheckoutAmount,
        StatsKey.CheckoutChances,
    )

    /**
     * The totals of every number played so far, with MainScore the sum of the points won on them.
     */
    override val mainLegStats: Map<StatsKey, Double>
        get() {
            val mainScore = (finishedSubLegStatsArray + listOf(legStats)).sumOf { it[StatsKey.MainScoreGet] ?: 0.0 }
            return super.mainLegStats + (StatsKey.MainScore to mainScore)
        }
}
