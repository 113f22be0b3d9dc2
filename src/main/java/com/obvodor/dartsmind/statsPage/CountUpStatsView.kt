/*
 * Reduces per-leg stat rows to period averages and per-leg bests, and writes them as one current
 * or one previous row into the table adapter. Rows with fewer than seven values are dropped first,
 * and leg ids are filtered in step so each id stays beside its leg. Index 2 over the leg count
 * gives the average, index 2 over index 3 gives points per dart, and index 5 over index 6 gives a
 * second ratio. Indexes 0, 1 and 4 supply the bests.
 */
package com.obvodor.dartsmind.statsPage

import android.content.Context
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.StatsKey

class CountUpStatsView(context: Context, playerId: String, gameName: GameName, maxRatio: Float) : SimpleStatsView(context, playerId, gameName, maxRatio) {
    override fun calculateDataSourceValue(statsArray: List<List<Double>>, legIds: List<String>?, forCurrentPeriod: Boolean) {
        // Stops without output when the delegate is unset or cleared.
        delegate?.get() ?: return

        // Only legs carrying all seven values are usable
        val filteredStatsArray = statsArray.filter { it.count() >= 7 }.toMutableList()
        // Ids are kept by their index in the unfiltered list: row sizes 7, 5, 7 with ids a, b, c
        // leave legs 0 and 2 and ids a, c.
        val filteredLegIds = legIds?.filterIndexed { index, _ -> (statsArray.getOrNull(index)?.count() ?: 0) >= 7 }

        // If every row is short, the view shows the empty state, just as it does for no rows.
        if (statsArray.isEmpty() || filteredStatsArray.isEmpty()) {
            createEmptyDataSourceValue(forCurrentPeriod)
            return
        }

        super.calculateDataSourceValue(filteredStatsArray, filteredLegIds, forCurrentPeriod)

        // Bests start at the first kept leg, and with >= a later tie moves the best leg id to that
        // leg.
        var bestTotal = filteredStatsArray[0][0]
        var best60Plus = filteredStatsArray[0][1]
        var best9PPD = filteredStatsArray[0][4]

        val leg9PPDArray = arrayOf(0.0, 0.0, 0.0, 0.0)
        val totalHitOfInt9PPDArray = arrayOf(0.0, 0.0, 0.0, 0.0)

        filteredStatsArray.forEachIndexed { legIndex, intArray ->
            if (intArray[0] >= bestTotal) {
                bestTotal = intArray[0]
                if (forCurrentPeriod) updateBestLegIdFor(0, 0, filteredLegIds?.getOrNull(legIndex))
            }

            totalHitOfInt9PPDArray[0] = totalHitOfInt9PPDArray[0] + intArray[2]
            totalHitOfInt9PPDArray[1] = totalHitOfInt9PPDArray[1] + intArray[3]

            if (intArray[1] >= best60Plus) {
                best60Plus = intArray[1]
                if (forCurrentPeriod) updateBestLegIdFor(0, 1, filteredLegIds?.getOrNull(legIndex))
            }
            totalHitOfInt9PPDArray[2] = totalHitOfInt9PPDArray[2] + intArray[5]
            totalHitOfInt9PPDArray[3] = totalHitOfInt9PPDArray[3] + intArray[6]
            if (intArray[4] >= best9PPD) {
                best9PPD = intArray[4]
                if (forCurrentPeriod) updateBestLegIdFor(0, 2, filteredLegIds?.getOrNull(legIndex))
            }
        }

        val averageDouble = if (filteredStatsArray.count().toDouble() == 0.0) {
            0.0
        } else {
            totalHitOfInt9PPDArray[0] / filteredStatsArray.count().toDouble()
        }
        leg9PPDArray[0] = averageDouble

        // Two legs with index 2 at 300 and 360 and index 3 at 24 each give an average of 330 and
        // points per dart of 660 / 48 = 13.75.
        val pointPerDart = if (totalHitOfInt9PPDArray[1] == 0.0) {
            0.0
        } else {
            totalHitOfInt9PPDArray[0] / totalHitOfInt9PPDArray[1]
        }
        leg9PPDArray[1] = pointPerDart

        // Like points per dart, this divides summed totals, so legs with more at index 6 weigh
        // more than in a mean of per-leg ratios; a zero sum yields 0.0.
        val f9PPD = if (totalHitOfInt9PPDArray[3] == 0.0) {
            0.0
        } else {
            totalHitOfInt9PPDArray[2] / totalHitOfInt9PPDArray[3]
        }
        leg9PPDArray[2] = f9PPD

        val valueArrayA = mutableListOf(leg9PPDArray[0], leg9PPDArray[1], leg9PPDArray[2])
        // Order matches the updateBestLegIdFor column used for each best: 0 for index 0, 1 for
        // index 1, 2 for index 4.
        val valueArrayB = mutableListOf(bestTotal, best60Plus, best9PPD)

        // Push the results into the stats table adapter
        val simpleStatsView = model.simpleStatsView?.get()
        val recyclerView = simpleStatsView?.recyclerView
        val adapter = recyclerView?.adapter as? PlayerStatsTableAdapter
        // With no adapter there is no update; otherwise forCurrentPeriod chooses the current or
        // the previous pair, each as a single row.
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
     * The three keys follow the order of the three values in each row.
     */
    override val leftStatsKeys: List<List<StatsKey>> get() {
        return listOf(listOf(StatsKey.Score, StatsKey.PPD, StatsKey.F9PPD))
    }

}
