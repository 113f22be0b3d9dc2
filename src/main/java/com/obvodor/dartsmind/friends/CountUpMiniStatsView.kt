/*
 * Computes three figures for a Count Up player's mini stats panel from one row per game: a mean
 * score, a pooled per-dart figure and a pooled first-nine figure. Rows need at least seven
 * columns. The output list order must stay aligned with getStatsKeys and getTitleLabelStrings.
 */
package com.obvodor.dartsmind.friends

import android.content.Context
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.StatsKey

class CountUpMiniStatsView : UserMiniStatsView {
    constructor(context: Context, playerId: String, gameName: GameName): super(context, playerId, gameName)

    override fun calculateStatsValue(statsArray: List<List<Double>>, forCurrentPeriod: Boolean) {
        // Returning here keeps the reads of row 0 below from throwing on an empty list.
        if (statsArray.isEmpty()) {
            createEmptyValue(forCurrentPeriod)
            return
        }

        var highestScore = statsArray[0][0]
        var ppd = 0.0
        var darts = 0.0
        var scores = 0.0
        var f9ppd = 0.0
        var bestVisit = statsArray[0][1]
        var bestLegScore = statsArray[0][4]

        for (i in statsArray.indices) {
            if (statsArray[i][0] >= highestScore) {
                highestScore = statsArray[i][0]
            }
            ppd += statsArray[i][2]
            scores += statsArray[i][3]
            if (statsArray[i][1] >= bestVisit) {
                bestVisit = statsArray[i][1]
            }
            f9ppd += statsArray[i][5]
            darts += statsArray[i][6]
            if (statsArray[i][4] >= bestLegScore) {
                bestLegScore = statsArray[i][4]
            }
        }
        // The column 2 total is divided by the number of games: a total of 300 over 3 games gives
        // 100.
        val averageScore = if (statsArray.size.toDouble() == 0.0) 0.0 else ppd / statsArray.size.toDouble()
        // Uses the raw sum, not the per-game average
        val visitAverage = if (scores == 0.0) 0.0 else ppd / scores
        // The first-nine value is the column 5 total over the column 6 total, so each game counts
        // by its column 6 size. It is 0 when that total is zero.
        f9ppd = if (darts == 0.0) 0.0 else f9ppd / darts

        // Indices 0, 1 and 2 here pair with Score, PPD and F9PPD in getStatsKeys.
        this.model.userMiniStatsView?.get()?.setStatsValues(mutableListOf(averageScore, visitAverage, f9ppd))
    }

    override fun getStatsKeys(): List<StatsKey> {
        return listOf(StatsKey.Score, StatsKey.PPD, StatsKey.F9PPD)
    }

    override fun getTitleLabelStrings(): List<String> {
        return listOf(
            "${context.getString(R.string.avg)} ${StatsKey.Score.displayText(context)}",
            "${context.getString(R.string.avg)} ${StatsKey.PPD.displayText(context)}",
            "${context.getString(R.string.avg)} ${StatsKey.F9PPD.displayText(context)}"
        )
    }
}
