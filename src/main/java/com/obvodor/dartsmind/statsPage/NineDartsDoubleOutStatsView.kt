/*
 * Turns per-leg stat rows for the nine-darts double-out game into the two values tables of a
 * PlayerStatsTableAdapter. Overall ratios go to the A table and per-leg bests go to the B table,
 * for either the current or the previous period. The base SimpleStatsView supplies the delegate,
 * model, empty-list handling and best-leg tracking that calculateDataSourceValue relies on.
 */
package com.obvodor.dartsmind.statsPage

import android.content.Context
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.StatsKey

class NineDartsDoubleOutStatsView(context : Context, playerId: String, gameName: GameName, maxRatio: Float): SimpleStatsView(context, playerId, gameName, maxRatio) {
    override val leftStatsKeys: List<List<StatsKey>>
        get() = listOf(
            listOf(StatsKey.CheckoutPct, StatsKey.PPD)
        )

    /**
     * Each row is read by index: column 1 is compared for the best PPD, columns 2 and 3 are summed
     * for the overall second A value, and columns 4 and 5 give a made/attempted ratio, so every
     * row needs at least six entries.
     */
    override fun calculateDataSourceValue(statsArray: List<List<Double>>, legIds: List<String>?, forCurrentPeriod: Boolean) {
        if (delegate?.get() == null) return

        if (statsArray.isEmpty()) {
            createEmptyDataSourceValue(forCurrentPeriod)
            return
        }

        super.calculateDataSourceValue(statsArray, legIds, forCurrentPeriod)

        // Starts at zero rather than at the first row, so with ratios of zero or more the first
        // leg always records a best leg id. Ties use >=, so the latest equal leg wins.
        var maxCheckoutPct = 0.0
        var maxPPD = statsArray[0][1]

        var scored2 = 0.0
        var attempts2 = 0.0
        var scored3 = 0.0
        var ppdAttempts = 0.0

        val count = statsArray.size
        for (i in 0..<count) {
            val thisCheckoutPct = if (statsArray[i][5] == 0.0) {
                0.0
            } else {
                statsArray[i][4] / statsArray[i][5]
            }

            if (thisCheckoutPct >= maxCheckoutPct) {
                if (forCurrentPeriod) {
                    updateBestLegIdFor(0, 0, legIds?.getOrNull(i))
                }
                maxCheckoutPct = thisCheckoutPct
            }

            // Totals are divided only after the loop, so legs are weighted by attempts: legs of
            // 3/10 and 2/5 give a best of 0.4 but an overall 5/15 ≈ 0.333.
            scored2 += statsArray[i][4]
            attempts2 += statsArray[i][5]

            ppdAttempts += statsArray[i][2]
            scored3 += statsArray[i][3]

            if (statsArray[i][1] >= maxPPD) {
                maxPPD = statsArray[i][1]
                if (forCurrentPeriod) {
                    updateBestLegIdFor(0, 1, legIds?.getOrNull(i))
                }
            }
        }

        val a2 = if (attempts2 == 0.0) 0.0 else scored2 / attempts2
        val a3 = if (scored3 == 0.0) 0.0 else ppdAttempts / scored3

        val statsViewProtocol = model.simpleStatsView?.get() ?: return
        val adapter = statsViewProtocol.recyclerView?.adapter as? PlayerStatsTableAdapter ?: return

        if (forCurrentPeriod) {
            adapter.valueArrayA = mutableListOf(mutableListOf(a2, a3))
            adapter.valueArrayB = mutableListOf(mutableListOf(maxCheckoutPct, maxPPD))
        } else {
            adapter.previousValueArrayA = mutableListOf(mutableListOf(a2, a3))
            adapter.previousValueArrayB = mutableListOf(mutableListOf(maxCheckoutPct, maxPPD))
        }
    }
}
