/*
 * Computes Hammer Cricket leg statistics for one period and stores them in the table adapter of
 * the model's simple stats view. Rows with fewer than nine values are dropped along with their leg
 * ids, and the kept rows pass through the superclass. A single loop then sums columns and tracks
 * four bests, each reported through updateBestLegIdFor with index 0 to 3. Averages and bests go to
 * valueArrayA and valueArrayB for the current period, and to the previous arrays otherwise.
 */
package com.obvodor.dartsmind.statsPage

import android.content.Context
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.StatsKey

class HammerCricketStatsView(
    context: Context,
    playerId: String,
    gameName: GameName,
        maxRatio: Float
):
    SimpleStatsView(context, playerId, gameName, maxRatio) {

    override fun calculateDataSourceValue(statsArray: List<List<Double>>, legIds: List<String>?, forCurrentPeriod: Boolean) {

            if (delegate?.get() !is StatsModelDelegate) {
                return
            }
            // Only rows with at least nine values are kept, and the leg ids are filtered by the
            // same test so index i still matches row i.
            val statsArrayWithout0legs = statsArray.filter { it.size >= 9 }.toMutableList()
            // The ids of the kept rows, so index i reads the id of the leg in row i.
            val legIds = legIds?.filterIndexed { index, _ -> (statsArray.getOrNull(index)?.size ?: 0) >= 9 }
            if (statsArray.isEmpty() || statsArrayWithout0legs.isEmpty()) {
                createEmptyDataSourceValue(forCurrentPeriod)
                return
            }

            super.calculateDataSourceValue(statsArrayWithout0legs, legIds, forCurrentPeriod)

            // Three bests are seeded from row 0, so the first row matches each >= test and its leg
            // is registered before any later tie or higher value replaces it.
            var highScoreReached = statsArrayWithout0legs[0][0]
            var bestMpr = statsArrayWithout0legs[0][1]
            var bestHitRate = statsArrayWithout0legs[0][4]
            // This best starts at 0.0 rather than a row value; each row compares column 2 divided
            // by column 3 against it.
            var bestStolenPointsPerTurn = 0.0

            var score = 0.0
            var mpr = 0.0
            var pointsStolen = 0.0
            var turns = 0.0
            var hitRate = 0.0
            var hitAT = 0.0

            for (i in 0..<statsArrayWithout0legs.size) {
                score += statsArrayWithout0legs[i][0]
                if (statsArrayWithout0legs[i][0] >= highScoreReached) {
                    highScoreReached = statsArrayWithout0legs[i][0]
                    if (forCurrentPeriod) updateBestLegIdFor(0, 0, legIds?.getOrNull(i))
                }
                mpr += statsArrayWithout0legs[i][1]
                if (statsArrayWithout0legs[i][1] >= bestMpr) {
                    bestMpr = statsArrayWithout0legs[i][1]
                    if (forCurrentPeriod) updateBestLegIdFor(0, 1, legIds?.getOrNull(i))
                }
                pointsStolen += statsArrayWithout0legs[i][5]
                turns += statsArrayWithout0legs[i][6]
                // The best hit rate reads column 4 directly, while the average hit rate below is
                // built from the totals of columns 2 and 3.
                if (statsArrayWithout0legs[i][4] >= bestHitRate) {
                    bestHitRate = statsArrayWithout0legs[i][4]
                    if (forCurrentPeriod) updateBestLegIdFor(0, 2, legIds?.getOrNull(i))
                }

                hitRate += statsArrayWithout0legs[i][2]
                hitAT += statsArrayWithout0legs[i][3]

                // E.g. column 2 = 6 and column 3 = 4 give 1.5, which becomes the best if it is at
                // least the current best.
                if ((statsArrayWithout0legs[i][2] / statsArrayWithout0legs[i][3]) >= bestStolenPointsPerTurn) {
                    bestStolenPointsPerTurn = (statsArrayWithout0legs[i][2] / statsArrayWithout0legs[i][3])
                    if (forCurrentPeriod) updateBestLegIdFor(0, 3, legIds?.getOrNull(i))
                }
            }

            val count = statsArrayWithout0legs.size.toDouble()
            // Score and MPR are means over legs, but the hit rate and stolen points per turn are
            // ratios of totals, e.g. totals 12 and 30 give 0.4 rather than the mean of per-leg
            // rates.
            val averageScore = if (count == 0.0) 0.0 else score / count
            val averageMpr = if (count == 0.0) 0.0 else mpr / count
            val averageHitRate = if (hitAT == 0.0) 0.0 else hitRate / hitAT
            val averageStolenPointsPerTurn = if (turns == 0.0) 0.0 else pointsStolen / turns

            val simpleStatsView = model.simpleStatsView?.get() as? SimpleStatsView ?: return
            val tableAdapter = simpleStatsView.recyclerView?.adapter as? PlayerStatsTableAdapter ?: return
            // In A the order is score, MPR, stolen points per turn, hit rate, while B holds score,
            // MPR, hit rate, stolen points per turn.
            if (forCurrentPeriod) {
                tableAdapter.valueArrayA = mutableListOf(mutableListOf(averageScore, averageMpr, averageStolenPointsPerTurn, averageHitRate))
                tableAdapter.valueArrayB = mutableListOf(mutableListOf(highScoreReached, bestMpr, bestHitRate, bestStolenPointsPerTurn))
            } else {
                tableAdapter.previousValueArrayA = mutableListOf(mutableListOf(averageScore, averageMpr, averageStolenPointsPerTurn, averageHitRate))
                tableAdapter.previousValueArrayB = mutableListOf(mutableListOf(highScoreReached, bestMpr, bestHitRate, bestStolenPointsPerTurn))
            }

    }

    /**
     * A single group of four keys, matching the four values in each row written above.
     */
    override val leftStatsKeys: List<List<StatsKey>> get() {
        return listOf(
            listOf(StatsKey.Score,
                StatsKey.HighScoreReached,
                StatsKey.MPR,
                StatsKey.HitRate
            )
        )
    }
}
