/*
 * Builds the Cricket Count Up mini stats from one row per game: an average from column 6, a pooled
 * marks rate and a pooled first-nine rate. The three values go to the model's view in the order
 * Score, MPR and F9MPR, which getStatsKeys and the labels also use.
 */
package com.obvodor.dartsmind.friends

import android.content.Context
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.StatsKey

class CricketCountUpMiniStatsView : UserMiniStatsView {
    constructor(context: Context, playerId: String, gameName: GameName): super(context, playerId, gameName)

    override fun calculateStatsValue(statsArray: List<List<Double>>, forCurrentPeriod: Boolean) {
        if (statsArray.isEmpty()) {
            createEmptyValue(forCurrentPeriod)
            return
        }

        var highestScore = statsArray[0][0]
        var ppd = 0.0
        var darts = 0.0
        var scores = 0.0
        var f9marks = 0.0
        var f9mpr = 0.0
        var bestVisit = statsArray[0][3]
        var bestLegScore = 0.0

        for (i in statsArray.indices) {
            val legScore = statsArray[i][6]
            ppd += legScore
            if (legScore >= bestLegScore) {
                bestLegScore = legScore
            }
            scores += statsArray[i][1]
            darts += statsArray[i][2]
            if (statsArray[i][0] >= highestScore) {
                highestScore = statsArray[i][0]
            }
            f9marks += statsArray[i][4]
            f9mpr += statsArray[i][5]
            if (statsArray[i][3] >= bestVisit) {
                bestVisit = statsArray[i][3]
            }
        }
        // A zero sum short-circuits to 0, which equals what the division would give. Otherwise the
        // sum is divided by the game count: 120 and 180 over 2 games give 150.
        ppd = if (ppd == 0.0) 0.0 else ppd / statsArray.size.toDouble()
        // Pooled rate for the MPR slot: the column 1 total over the column 2 total, so 50 over 20
        // gives 2.5.
        val visitAverage = if (darts == 0.0) 0.0 else scores / darts
        // The zero check uses the column 5 total still held in f9mpr before it is overwritten. The
        // result is the column 4 total over the column 5 total.
        f9mpr = if (f9mpr == 0.0) 0.0 else f9marks / f9mpr

        this.model.userMiniStatsView?.get()?.setStatsValues(mutableListOf(ppd, visitAverage, f9mpr))
    }

    override fun getStatsKeys(): List<StatsKey> {
        return listOf(StatsKey.Score, StatsKey.MPR, StatsKey.F9MPR)
    }

    override fun getTitleLabelStrings(): List<String> {
        return listOf(
            "${context.getString(R.string.avg)} ${StatsKey.Score.displayText(context)}",
            "${context.getString(R.string.avg)} ${StatsKey.MPR.displayText(context)}",
            "${context.getString(R.string.avg)} ${StatsKey.F9MPR.displayText(context)}"
        )
    }

}
