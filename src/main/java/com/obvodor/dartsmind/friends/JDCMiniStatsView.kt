/*
 * Reduces a list of stat rows to an average of column 0 and a hit rate, and sends both to the mini
 * stats view held by model, in the same order as getStatsKeys and the title labels.
 */
package com.obvodor.dartsmind.friends

import android.content.Context
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.StatsKey

class JDCMiniStatsView(context: Context, playerId: String, gameName: GameName) : UserMiniStatsView(context, playerId, gameName) {

    override fun calculateStatsValue(statsArray: List<List<Double>>, forCurrentPeriod: Boolean) {
        // Empty input goes to createEmptyValue and returns, so statsArray[0] exists below and the
        // division by count never divides by zero.
        if (statsArray.isEmpty()) {
            createEmptyValue(forCurrentPeriod)
            return
        }

        var bestAvePerformance = statsArray[0][0]
        var bestHitRate = 0.0

        var avgHitRate: Double
        var avePerformance = 0.0
        var hitRate = 0.0
        var totalTotalHits = 0.0

        for (i in 0..statsArray.count().minus(1)) {
            avePerformance += statsArray[i][0]
            if (statsArray[i][0] >= bestAvePerformance) bestAvePerformance = statsArray[i][0]
            hitRate += statsArray[i][4]
            // Each row adds a fixed 57 to the hit-rate denominator, e.g. column 4 values 30 and 27
            // over two rows give 57 / 114 = 0.5.
            totalTotalHits += 19*3
            if (statsArray[i][8] >= bestHitRate) bestHitRate = statsArray[i][8]
        }

        avePerformance /= statsArray.count()
        avgHitRate = if (totalTotalHits == 0.0) 0.0 else  hitRate/totalTotalHits

        model.userMiniStatsView?.get()?.setStatsValues(mutableListOf(avePerformance, avgHitRate))
    }

    override fun getStatsKeys(): List<StatsKey> {
        return listOf(StatsKey.Score, StatsKey.HitRate)
    }

    override fun getTitleLabelStrings(): MutableList<String> {
        return mutableListOf(context.getString(R.string.avg) + " " +  StatsKey.Score.displayText(context),
            context.getString(R.string.avg) + " " + StatsKey.HitRate.displayText(context))
    }
}
