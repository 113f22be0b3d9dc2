/*
 * Turns per-leg stat rows into period figures and per-leg bests, then hands them to the table
 * adapter as one row each. Each leg row is read by fixed index: index 0 is averaged over legs,
 * index 5 over index 6 gives a checkout ratio, index 2 over index 3 gives points per dart, and
 * index 1 is tracked only as a best. After the parent calculation runs, valueArrayA holds the
 * period figures and valueArrayB holds the bests. For the current period, the leg id of each best
 * is reported through updateBestLegIdFor.
 */
package com.obvodor.dartsmind.statsPage

import android.content.Context
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.StatsKey

class Catch40StatsView(context: Context, playerId: String, gameName: GameName, maxRatio: Float) : SimpleStatsView(context, playerId, gameName, maxRatio) {
    /**
     * Returns early, with nothing pushed, when the delegate is unset or cleared, and an empty list
     * goes to createEmptyDataSourceValue instead. Each leg row must hold at least seven values,
     * since index 6 is read.
     */
    override fun calculateDataSourceValue(statsArray: List<List<Double>>, legIds: List<String>?, forCurrentPeriod: Boolean) {
        delegate?.get() ?: return

        if (statsArray.isEmpty()) {
            createEmptyDataSourceValue(forCurrentPeriod)
            return
        }

        super.calculateDataSourceValue(statsArray, legIds, forCurrentPeriod)

        // Bests start from the first leg, and the >= tests let later legs win ties, so the
        // reported best leg is the last one holding the best value.
        var bestAverageIn40 = statsArray[0][0]
        // The checkout best starts at zero, so any leg with a non-negative ratio can claim it.
        var bestCheckoutPercentage = 0.00
        var bestHit40 = statsArray[0][1]

        val totalHitOfIn40IntsArray = arrayOf(0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0)

        statsArray.forEachIndexed { index, intArray ->
            totalHitOfIn40IntsArray[0] = totalHitOfIn40IntsArray[0] + intArray[0]
            if (intArray[0] >= bestAverageIn40) {
                bestAverageIn40 = intArray[0]
                if (forCurrentPeriod) updateBestLegIdFor(0, 0, legIds?.getOrNull(index))
            }

            // A leg with nothing at index 6 counts as 0.0 rather than dividing by zero.
            val currentCheckoutPercentage = if (intArray[6] == 0.0) 0.0 else (intArray[5] / intArray[6])
            if (currentCheckoutPercentage >= bestCheckoutPercentage) {
                bestCheckoutPercentage = currentCheckoutPercentage
                if (forCurrentPeriod) updateBestLegIdFor(0, 1, legIds?.getOrNull(index))
            }
            totalHitOfIn40IntsArray[5] = totalHitOfIn40IntsArray[5] + intArray[5]
            totalHitOfIn40IntsArray[6] = totalHitOfIn40IntsArray[6] + intArray[6]

            totalHitOfIn40IntsArray[2] = totalHitOfIn40IntsArray[2] + intArray[2]
            totalHitOfIn40IntsArray[3] = totalHitOfIn40IntsArray[3] + intArray[3]

            if (intArray[1] >= bestHit40) {
                bestHit40 = intArray[1]
                if (forCurrentPeriod) updateBestLegIdFor(0, 2, legIds?.getOrNull(index))
            }
        }

        val averageIn40 = if (statsArray.count().toDouble() == 0.0) {
            0.0
        } else {
            totalHitOfIn40IntsArray[0] / statsArray.count().toDouble()
        }
        // The overall ratio divides summed counts, not per-leg ratios: legs with 2 of 4 and 1 of 6
        // give 3/10 = 0.3, while the best per-leg value is 0.5.
        val checkoutPercentage = if (totalHitOfIn40IntsArray[6] == 0.0) {
            0.0
        } else {
            totalHitOfIn40IntsArray[5] / totalHitOfIn40IntsArray[6]
        }
        val pointPerDart = if (totalHitOfIn40IntsArray[3] == 0.0) {
            0.0
        } else {
            totalHitOfIn40IntsArray[2] / totalHitOfIn40IntsArray[3]
        }

        val valueArrayA = mutableListOf(averageIn40, checkoutPercentage, pointPerDart)
        // Positions here match the second argument passed to updateBestLegIdFor: 0 is the index-0
        // best, 1 the checkout ratio, 2 the index-1 best.
        val valueArrayB = mutableListOf(bestAverageIn40.toDouble(), bestCheckoutPercentage, bestHit40.toDouble())

        // Push the results into the stats table adapter
        val recyclerView = (model.simpleStatsView?.get() as? SimpleStatsView)?.recyclerView
        val adapter = recyclerView?.adapter as? PlayerStatsTableAdapter
        adapter?.let {
            // Each list is wrapped as a single row, and forCurrentPeriod picks the current or the
            // previous set; a missing adapter drops the result.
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
     * One row of three keys, in the same order as the three values in each pushed row.
     */
    override val leftStatsKeys: List<List<StatsKey>> get() {
        return listOf(listOf(StatsKey.MainScore, StatsKey.CheckoutPct, StatsKey.PPD))
    }
}
