/*
 * Computes round-the-world stats from per-leg rows and fills the shared stats table. Each row of
 * statsArray is one leg, matched to legIds by index. From these rows it averages one column, forms
 * two ratios of summed columns, and tracks three per-column bests. When forCurrentPeriod is true
 * it also records the best leg ids. The results go to either the current or the previous value
 * arrays of the PlayerStatsTableAdapter.
 */
package com.obvodor.dartsmind.statsPage

import android.content.Context

import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.StatsKey

class RTWStatsView(context: Context, playerId: String, gameName: GameName, maxRatio: Float) : SimpleStatsView(context, playerId, gameName, maxRatio) {
    override fun calculateDataSourceValue(statsArray: List<List<Double>>, legIds: List<String>?, forCurrentPeriod: Boolean) {
        // Stops at once when there is no delegate, so neither the superclass nor the table is
        // updated.
        delegate?.get() ?: return

        // The early return means the statsArray[0] reads below always have a row.
        if (statsArray.isEmpty()) {
            createEmptyDataSourceValue(forCurrentPeriod)
            return
        }

        super.calculateDataSourceValue(statsArray, legIds, forCurrentPeriod)

        // Bests use >=, so on ties the later leg wins; for column 0 values 2.1, 2.4, 2.4 the best
        // is 2.4 and its leg id comes from row 2.
        var bestMpr = statsArray[0][0]
        var bestHitRate = statsArray[0][7]

        val counter = statsArray.size
        var sumMpr = 0.0
        var sumTotalClosed = 0.0
        var sumHitNum = 0.0
        var sumHitTotal = 0.0
        var sumMaxTotal = 0.0
        // Unlike the other two bests, this one starts at 0.0 rather than at the first row's value.
        var bestLongHit = 0.0
        for (i in 0..<counter) {
            sumMpr += statsArray[i][0]
            if (statsArray[i][0] >= bestMpr) {
                bestMpr = statsArray[i][0]
                if (forCurrentPeriod)
                {
                    updateBestLegIdFor(0, 0, legIds?.getOrNull(i))
                }
            }

            sumHitNum += statsArray[i][8]
            sumTotalClosed += statsArray[i][9]

            if (statsArray[i][7] >= bestHitRate) {
                bestHitRate = statsArray[i][7]
                if (forCurrentPeriod)
                {
                    updateBestLegIdFor(0, 1, legIds?.getOrNull(i))
                }
            }

            val hitNum = statsArray[i][2]
            val missNum = statsArray[i][3]
            val offBoardNum = statsArray[i][4]
            val totalThrowNum = hitNum + missNum + offBoardNum
            sumHitTotal += totalThrowNum
            // Each leg adds a fixed 63 to the denominator: two legs with 50 and 70 throws give 120
            // / 126 ≈ 0.952.
            sumMaxTotal += 63.0

            if (statsArray[i][1] >= bestLongHit) {
                bestLongHit = statsArray[i][1]
                if (forCurrentPeriod)
                {
                    updateBestLegIdFor(0, 2, legIds?.getOrNull(i))
                }
            }
        }
        val mpr = if (statsArray.size == 0) 0.0 else sumMpr / statsArray.size
        // A ratio of sums rather than an average of per-leg ratios: legs of 8/10 and 1/5 give 9/15
        // = 0.6, not 0.5.
        val hitRate = if (sumTotalClosed == 0.0) 0.0 else sumHitNum / sumTotalClosed
        val accuracy = if (sumMaxTotal == 0.0) 0.0 else sumHitTotal / sumMaxTotal
        val combinedArray = mutableListOf(mpr, hitRate, accuracy)
        val bestArray = mutableListOf(bestMpr, bestHitRate, bestLongHit)

        // If no adapter is found the results are dropped, although best leg ids may already have
        // been updated above.
        val rv = model.simpleStatsView?.get()?.recyclerView?.adapter as? PlayerStatsTableAdapter ?: return
        if (forCurrentPeriod) {
            rv.apply {
                valueArrayA = mutableListOf(combinedArray)
                valueArrayB = mutableListOf(bestArray)
            }
        } else {
            rv.apply {
                previousValueArrayA = mutableListOf(combinedArray)
                previousValueArrayB = mutableListOf(bestArray)
            }
        }
    }

    override val leftStatsKeys: List<List<StatsKey>> get() {
        return listOf(listOf(
            StatsKey.Score,
            StatsKey.MPR,
            StatsKey.HitRate
        ))
    }
}
