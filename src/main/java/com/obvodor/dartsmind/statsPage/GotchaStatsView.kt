/*
 * Computes Gotcha leg statistics for one period and writes them into the table adapter of the
 * model's simple stats view. Rows with fewer than ten values are dropped along with their leg ids.
 * The kept rows go to the superclass first. They are then summed per column, and the leg with the
 * best score is reported through updateBestLegIdFor. Results for the current period land in
 * valueArrayA and valueArrayB, other periods in previousValueArrayA and previousValueArrayB.
 */
package com.obvodor.dartsmind.statsPage

import android.content.Context
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.StatsKey

class GotchaStatsView(
    context: Context,
    playerId: String,
    gameName: GameName,
        maxRatio: Float
):
    SimpleStatsView(context, playerId, gameName, maxRatio) {

    override fun calculateDataSourceValue(statsArray: List<List<Double>>, legIds: List<String>?, forCurrentPeriod: Boolean) {

            // Without a StatsModelDelegate nothing is computed, and the adapter keeps whatever
            // values it already had.
            if (delegate?.get() !is StatsModelDelegate) {
                return
            }

            // Column 9 is read below, so rows too short to have it are removed; the ids are
            // filtered by the same size test on the original rows.
            val statsArrayWithout0legs = statsArray.filter { it.size >= 10 }.toMutableList()
            // The ids of the kept rows, so index i reads the id of the leg in row i.
            val legIds = legIds?.filterIndexed { index, _ -> (statsArray.getOrNull(index)?.size ?: 0) >= 10 }
            // When no row survives, the empty values are built instead, which also keeps count
            // above zero for the divisions further down.
            if (statsArray.isEmpty() || statsArrayWithout0legs.isEmpty()) {
                createEmptyDataSourceValue(forCurrentPeriod)
                return
            }

            super.calculateDataSourceValue(statsArrayWithout0legs, legIds, forCurrentPeriod)

            // Seeded from the first row, and the >= test means ties move the best leg to the later
            // row, e.g. scores 40, 55, 55 report the leg at index 2.
            var highScoreReached = statsArrayWithout0legs[0][9]
            var score = 0.0
            var highOuts = 0.0
            var doubleCalledHit = 0.0
            var doubleCalledAttempt = 0.0
            var oneDardHit = 0.0

            for (i in 0..<statsArrayWithout0legs.size) {
                score += statsArrayWithout0legs[i][9]
                if (statsArrayWithout0legs[i][9] >= highScoreReached) {
                    highScoreReached = statsArrayWithout0legs[i][9]
                    if (forCurrentPeriod) updateBestLegIdFor(0, 0, legIds?.getOrNull(i))
                }

                highOuts += statsArrayWithout0legs[i][4]

                doubleCalledHit += statsArrayWithout0legs[i][5]
                doubleCalledAttempt += statsArrayWithout0legs[i][6]
                oneDardHit += statsArrayWithout0legs[i][7]
            }

            val count = statsArrayWithout0legs.size.toDouble()
            // The zero branch is not reached here, since an empty list returned above.
            val averageScore = if (statsArrayWithout0legs.size == 0) 0.0 else score / statsArrayWithout0legs.size

            // If the view or its adapter is missing, the computed sums are discarded without
            // writing anything.
            val simpleStatsView = model.simpleStatsView?.get() as? SimpleStatsView ?: return
            val tableAdapter = simpleStatsView.recyclerView?.adapter as? PlayerStatsTableAdapter ?: return
            // A holds the average score and the totals, B the best score and the per-leg averages
            if (forCurrentPeriod) {
                tableAdapter.valueArrayA = mutableListOf(mutableListOf(averageScore), mutableListOf(highOuts, doubleCalledHit, doubleCalledAttempt, oneDardHit))
                // Per-leg averages divide the totals by the leg count, e.g. 6 high outs over 3
                // legs gives 2.0.
                tableAdapter.valueArrayB = mutableListOf(mutableListOf(highScoreReached), mutableListOf(highOuts / count, doubleCalledHit / count, doubleCalledAttempt / count, oneDardHit / count))
            } else {
                tableAdapter.previousValueArrayA = mutableListOf(mutableListOf(averageScore), mutableListOf(highOuts, doubleCalledHit, doubleCalledAttempt, oneDardHit))
                tableAdapter.previousValueArrayB = mutableListOf(mutableListOf(highScoreReached), mutableListOf(highOuts / count, doubleCalledHit / count, doubleCalledAttempt / count, oneDardHit / count))
            }
    }

    /**
     * Two groups sized one and four, the same shape as the rows written into the value arrays
     * above.
     */
    override val leftStatsKeys: List<List<StatsKey>> get() {
        return listOf(
            listOf(StatsKey.KillingAmount),
            listOf(StatsKey.Over60, StatsKey.Over100, StatsKey.Over140, StatsKey.Ton80),
        )
    }
}
