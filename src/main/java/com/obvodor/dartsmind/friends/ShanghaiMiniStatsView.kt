/*
 * Shows Shanghai mini stats as three averages: score, MPR and hit rate. Incoming rows are filtered
 * to those with at least eight values, and selected columns are summed across the kept rows. The
 * resulting ratios go to the view held by the shared model, in the same order as getStatsKeys and
 * getTitleLabelStrings. When no row qualifies, empty values are shown instead.
 */
package com.obvodor.dartsmind.friends

import android.content.Context
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.StatsKey

class ShanghaiMiniStatsView(
    context: Context,
    playerId: String,
    gameName: GameName
) : UserMiniStatsView(context, playerId, gameName) {

    override fun getStatsKeys(): List<StatsKey> {
        return listOf(
            StatsKey.Score,
            StatsKey.MPR,
            StatsKey.HitRate
        )
    }

    /**
     * Each inner list is one stats row read by fixed column index, so rows with fewer than eight
     * values are skipped to keep indexes 0 to 5 in range.
     */
    override fun calculateStatsValue(statsArray: List<List<Double>>, forCurrentPeriod: Boolean) {
        val fullArray: MutableList<List<Double>> = mutableListOf()
        for (i in statsArray) {
            if (i.size >= 8) {
                fullArray.add(i)
            }
        }
        if (statsArray.isNotEmpty() && fullArray.isNotEmpty()) {
            var minLegsStat = fullArray[0][0]
            var minDartStat = fullArray[0][3]
            var legTotal = 0.0
            var totalScorePerLeg = 0.0
            var totalDartsPerLeg = 0.0
            var totalScorePerTurn = 0.0
            var totalTurns = 0.0
            var miniStatsMPRValue = 0.0
            for (i in fullArray.indices) {
                legTotal += fullArray[i][0]
                if (fullArray[i][0] >= minLegsStat) {
                    minLegsStat = fullArray[i][0]
                }

                totalScorePerLeg += fullArray[i][4]
                totalDartsPerLeg += fullArray[i][5]

                if (fullArray[i][3] >= minDartStat) {
                    minDartStat = fullArray[i][3]
                }

                totalTurns += fullArray[i][1]
                totalScorePerTurn += fullArray[i][2]

                if (fullArray[i][2] > 0 && fullArray[i][1] / fullArray[i][2] >= miniStatsMPRValue) {
                    miniStatsMPRValue = fullArray[i][1] / fullArray[i][2]
                }
            }


            // Mean of column 0 over kept rows; for example, rows holding 3.0 and 5.0 give 4.0.
            val legAvg = if (fullArray.size.toDouble() == 0.0) 0.0 else legTotal / fullArray.size.toDouble()
            // Summed column 4 divided by summed column 5, with 0.0 when the divisor sum is zero.
            val finishRateAverage = if (totalDartsPerLeg == 0.0) 0.0 else totalScorePerLeg / totalDartsPerLeg
            // Summed column 1 over summed column 2; for example, totals of 30 and 10 give 3.0.
            val mpr = if (totalScorePerTurn == 0.0) 0.0 else totalTurns / totalScorePerTurn


            // Weakly held view may be gone, in which case nothing is set.
            model.userMiniStatsView?.get()?.setStatsValues(mutableListOf(legAvg, finishRateAverage, mpr))
        } else {
            createEmptyValue(forCurrentPeriod)
        }
    }

    /**
     * Title and value lists must keep matching order; each title joins the avg string directly to
     * the key's display text.
     */
    override fun getTitleLabelStrings(): List<String> {
        return listOf(
            context.getString(R.string.avg) + StatsKey.Score.displayText(context),
            context.getString(R.string.avg) + StatsKey.MPR.displayText(context),
            context.getString(R.string.avg) + StatsKey.HitRate.displayText(context)
        )
    }
}
