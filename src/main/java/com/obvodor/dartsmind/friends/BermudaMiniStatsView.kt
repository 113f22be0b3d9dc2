/*
 * Turns the per-session Bermuda stat rows for a player into three averages for the mini stats
 * view, or shows empty values when no usable rows exist. Rows are read by fixed column index. The
 * first average is the mean of column 0 over the rows. The other two are pooled ratios: column 5
 * over column 6, and column 2 over column 3.
 */
package com.obvodor.dartsmind.friends

import android.content.Context
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.StatsKey

open class BermudaMiniStatsView(
    context: Context,
    playerId: String,
    gameName: GameName
) : UserMiniStatsView(context, playerId, gameName) {

    override fun calculateStatsValue(
        statsArray: List<List<Double>>,
        forCurrentPeriod: Boolean
    ) {
        // Drops rows with fewer than nine values, so the column reads up to index 6 in the loop
        // stay in range. If every row is dropped, empty values are shown just as for an empty
        // list.
        val filteredStatsArray = statsArray.filter { it.size >= 9 }.toMutableList()

        if (statsArray.isEmpty() || filteredStatsArray.isEmpty()) {
            createEmptyValue(forCurrentPeriod)
            return
        }

        var highScoreSum = 0.0
        var highScoreMax = filteredStatsArray[0][0]
        var mprSum = 0.0
        var mprMax = filteredStatsArray[0][1]
        var hitRateHits = 0.0
        var hitRateTotal = 0.0
        var hitRateMax = filteredStatsArray[0][4]
        var threeDartHits = 0.0
        var threeDartTotal = 0.0
        var threeDartHitRateMax = 0.0

        for (i in filteredStatsArray.indices) {
            highScoreSum += filteredStatsArray[i][0]
            if (filteredStatsArray[i][0] >= highScoreMax) highScoreMax = filteredStatsArray[i][0]
            mprSum += filteredStatsArray[i][1]
            if (filteredStatsArray[i][1] >= mprMax) mprMax = filteredStatsArray[i][1]

            // The hit rate is pooled as a ratio of sums rather than a mean of per-row rates, so
            // rows with 3 of 10 and 5 of 10 give 8/20 = 0.4. A zero total gives 0.0 instead of
            // dividing.
            hitRateHits += filteredStatsArray[i][5]
            hitRateTotal += filteredStatsArray[i][6]
            if (filteredStatsArray[i][4] >= hitRateMax) hitRateMax = filteredStatsArray[i][4]

            threeDartHits += filteredStatsArray[i][2]
            threeDartTotal += filteredStatsArray[i][3]
            if (filteredStatsArray[i][2] / filteredStatsArray[i][3] >= threeDartHitRateMax) {
                threeDartHitRateMax = filteredStatsArray[i][2] / filteredStatsArray[i][3]
            }
        }

        // This is the plain mean of column 0 over the kept rows; for example, scores 40 and 60
        // give 50.0.
        val highScoreAvg =
            if (filteredStatsArray.size.toDouble() == 0.0) 0.0 else highScoreSum / filteredStatsArray.size.toDouble()
        val hitRateAvg = if (hitRateTotal == 0.0) 0.0 else hitRateHits / hitRateTotal
        val threeDartHitRateAvg =
            if (threeDartTotal == 0.0) 0.0 else threeDartHits / threeDartTotal

        // If the model's weak reference to the view has been cleared, the method returns without
        // setting any values.
        val userStats = model.userMiniStatsView?.get() ?: return
        userStats.setStatsValues(
            mutableListOf(
                highScoreAvg,
                hitRateAvg,
                threeDartHitRateAvg
            )
        )
    }

    override fun getStatsKeys(): List<StatsKey> {
        return listOf(
            StatsKey.Score,
            StatsKey.MPR,
            StatsKey.HitRate
        )
    }

    override fun getTitleLabelStrings(): List<String> {
        return listOf(
            context.getString(R.string.avg) + StatsKey.Score.displayText(context),
            context.getString(R.string.avg) + StatsKey.MPR.displayText(context),
            context.getString(R.string.avg) + StatsKey.HitRate.displayText(context)
        )
    }
}
