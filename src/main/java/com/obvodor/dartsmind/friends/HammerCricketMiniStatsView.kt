/*
 * Reduces a list of stat rows to three averages for the mini stats view held by model.
 * calculateStatsValue keeps rows with at least nine entries, totals columns in one pass, and sends
 * the results in the order that getStatsKeys and getTitleLabelStrings list them.
 */
package com.obvodor.dartsmind.friends

import android.content.Context
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.StatsKey

class HammerCricketMiniStatsView(context: Context, playerId: String, gameName: GameName) : UserMiniStatsView(context, playerId, gameName) {

    override fun calculateStatsValue(statsArray: List<List<Double>>, forCurrentPeriod: Boolean) {
        // Shorter rows are dropped so indexing up to column 6 stays in range.
        val filterStats: MutableList<List<Double>> = statsArray.filter { it.size >= 9 }.toMutableList()

        // If nothing is left after filtering, the code also calls createEmptyValue, so
        // filterStats[0] is never read on an empty list.
        if (statsArray.isEmpty() || filterStats.isEmpty()) {
            createEmptyValue(forCurrentPeriod)
            return
        }

        var bestAvePerformance = filterStats[0][0]
        var avgMPR: Double
        var avgHitRate: Double
        var bestMPR = filterStats[0][1]
        var bestHitRate = filterStats[0][4]
        var bestRoundHitRate = 0.0

        var totalScore = 0.0
        var totalCrickMarks = 0.0
        var totalCrickOpen = 0.0
        var totalMarks = 0.0
        var totalRounds = 0.0

        for (i in 0..filterStats.count().minus(1)) {
            totalScore += filterStats[i][0]
            if (filterStats[i][0] >= bestAvePerformance) bestAvePerformance = filterStats[i][0]
            if (filterStats[i][1] >= bestMPR) bestMPR = filterStats[i][1]
            totalCrickMarks  += filterStats[i][5]
            totalCrickOpen += filterStats[i][6]
            if (filterStats[i][4] >= bestHitRate) bestHitRate = filterStats[i][4]
            totalMarks += filterStats[i][2]
            totalRounds  += filterStats[i][3]
            if (filterStats[i][2]/filterStats[i][3] >= bestRoundHitRate) bestRoundHitRate = filterStats[i][2]/filterStats[i][3]
        }

        val count = filterStats.count().toDouble()
        // Mean of column 0, e.g. rows of 40 and 60 give 100 / 2 = 50.0.
        avgMPR = if (count == 0.0) 0.0 else totalScore / count
        // A pooled ratio, not a mean of row ratios: columns 5 and 6 of 6/3 and 2/1 give 8 / 4 =
        // 2.0; a zero denominator yields 0.0.
        val avgPCK = if (totalCrickOpen == 0.0) 0.0 else  totalCrickMarks/totalCrickOpen
        avgHitRate = if (totalRounds == 0.0) 0.0 else  totalMarks/totalRounds

        // If model.userMiniStatsView or its get() result is null, the safe calls skip the update.
        model.userMiniStatsView?.get()?.setStatsValues(mutableListOf(avgMPR, avgPCK, avgHitRate))
    }

    override fun getStatsKeys(): List<StatsKey> {
        return listOf(StatsKey.Score, StatsKey.MPR, StatsKey.HitRate)
    }

    override fun getTitleLabelStrings(): MutableList<String> {
        return mutableListOf(
            context.getString(R.string.avg) + " " + StatsKey.Score.displayText(context),
            context.getString(R.string.avg) + " " + StatsKey.MPR.displayText(context),
            context.getString(R.string.avg) + " " +StatsKey.HitRate.displayText(context))
    }
}
