/*
 * Sets, for the 170 game built on the X01 player book, which leg statistics are shown at the end
 * of a leg and which are shown during play.
 */
package com.obvodor.dartsmind.gameLogic

import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.StatsKey
import com.obvodor.dartsmind.gameLogic.logicHelper.VsType

class PlayerBook170(
    playerId: String,
    playerName: String,
    localHandicapString: String,
    gameName: GameName,
    playerAmount: Int,
    gameInfoString: String?,
    vsType: VsType
) : PlayerBookX01(playerId, playerName, localHandicapString, gameName, playerAmount, gameInfoString, vsType) {

    override val legStatsToDisplayAtEndKeyArray: List<StatsKey> = listOf(
        StatsKey.PPD,
        StatsKey.F9PPD,
        StatsKey.DartsThrown,
        StatsKey.CheckoutPct,
        StatsKey.CheckoutPoints,
        StatsKey.Over60,
        StatsKey.Over100,
        StatsKey.Over140,
    )

    /**
     * Same keys in the same order as the end-of-leg list, with PointsLeft added first so the
     * remaining score leads the in-game display.
     */
    override val legStatsToDisplayInGameKeyArray: List<StatsKey> = listOf(
        StatsKey.PointsLeft,
        StatsKey.PPD,
        StatsKey.F9PPD,
        StatsKey.DartsThrown,
        StatsKey.CheckoutPct,
        StatsKey.CheckoutPoints,
        StatsKey.Over60,
        StatsKey.Over100,
        StatsKey.Over140,
    )
}
