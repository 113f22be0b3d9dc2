/*
 * Summarises per-leg stat rows into three period figures and three per-leg bests, then stores them
 * as a single row in the table adapter, either current or previous. Each row needs at least seven
 * values. Index 6 is averaged over legs and tracked as a best, index 1 over index 2 and index 4
 * over index 5 are ratios of summed totals, and indexes 0 and 3 supply the other two bests.
 */
package com.obvodor.dartsmind.statsPage

import android.content.Context
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.StatsKey

class CricketCountUpStatsView(context: Context, playerId: String, gameName: GameName, maxRatio: Float) : SimpleStatsView(context, playerId, gameName, maxRatio) {

    /**
     * Stops without output when the delegate is unset, and an empty list produces the empty state
     * instead.
     */
    override fun calculateDataSourceValue(statsArray: List<List<Double>>, legIds: List<String>?, forCurrentPeriod: Boolean) {
        delegate?.get() ?: return

        if (statsArray.isEmpty()) {
            createEmptyDataSourceValue(forCurrentPeriod)
            return
        }

        super.calculateDataSourceValue(statsArray, legIds, forCurrentPeriod)

        // The index-6 best starts at zero while the other two start from the first leg; ties go to
        // the later leg because of >=.
        var bestMPR = 0.0
        var bestLegMPR = statsArray[0][0]
        var best9PPD = statsArray[0][3].toDouble()

        val leg9PPDArray = arrayOf(0.0, 0.0, 0.0, 0.0, 0.0)
        val total9PPDArray = arrayOf(0.0, 0.0, 0.0, 0.0, 0.0, 0.0)

        statsArray.forEachIndexed { legIndex, intArray ->
            total9PPDArray[0] = total9PPDArray[0] + intArray[6]
            if (intArray[6] >= bestMPR) {
                bestMPR = intArray[6]
                if (forCurrentPeriod) updateBestLegIdFor(0, 0, legIds?.getOrNull(legIndex))
            }
            total9PPDArray[1] = total9PPDArray[1] + intArray[1]
            total9PPDArray[2] = total9PPDArray[2] + intArray[2]

            if (intArray[0] >= bestLegMPR) {
                bestLegMPR = intArray[0]
                if (forCurrentPeriod) updateBestLegIdFor(0, 1, legIds?.getOrNull(legIndex))
            }
            total9PPDArray[3] = total9PPDArray[3] + intArray[4]
            total9PPDArray[4] = total9PPDArray[4] + intArray[5]

            if (intArray[3] >= best9PPD) {
                best9PPD = intArray[3]
                if (forCurrentPeriod) updateBestLegIdFor(0, 2, legIds?.getOrNull(legIndex))
            }
        }

        // Legs with 20, 30 and 40 at index 6 average 30.
        leg9PPDArray[0] = if (statsArray.count() == 0) {
            0.0
        } else {
            total9PPDArray[0] / statsArray.count().toDouble()
        }

        // Summed, not averaged, ratios: index 1 values 12 and 18 over index 2 values 6 and 3 give
        // 30 / 9 ≈ 3.33, not the mean of per-leg ratios, (2 + 6) / 2 = 4.
        leg9PPDArray[1] = if (total9PPDArray[2] == 0.0) {
            0.0
        } else {
            total9PPDArray[1] / total9PPDArray[2]
        }

        // The same pattern applies to index 4 over index 5, with 0.0 when the index-5 total is
        // zero.
        leg9PPDArray[2] = if (total9PPDArray[4] == 0.0) {
            0.0
        } else {
            total9PPDArray[3] / total9PPDArray[4]
        }

        val valueArrayA = mutableListOf(leg9PPDArray[0], leg9PPDArray[1], leg9PPDArray[2])
        // Position i here is the second argument given to updateBestLegIdFor for that best.
        val valueArrayB = mutableListOf(bestMPR, bestLegMPR, best9PPD)

        val recyclerView = (model.simpleStatsView?.get() as? SimpleStatsView)?.recyclerView
        val adapter = recyclerView?.adapter as? PlayerStatsTableAdapter
        // Without an adapter the figures are dropped; otherwise forCurrentPeriod picks the current
        // or the previous fields.
        adapter?.let {
            if (forCurrentPeriod) {
                it.valueArrayA = mutableListOf(valueArrayA)
                it.valueArrayB = mutableListOf(valueArrayB)
            } else {
                it.previousValueArrayA = mutableListOf(valueArrayA)
                it.previousValueArrayB = mutableListOf(valueArrayB)
            }
        }
    }

    /**
     * Keys follow the same order as the three values in each row.
     */
    override val leftStatsKeys: List<List<StatsKey>> get() {
        return listOf(listOf(StatsKey.Score, StatsKey.MPR, StatsKey.F9MPR))
    }
}
