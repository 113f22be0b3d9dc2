/*
 * Reduces a list of stat rows to two pooled ratios, column 1 over column 2 and column 4 over
 * column 5. It sends them to the mini stats view held by model, in the order in which getStatsKeys
 * lists MPR and F9MPR.
 */
package com.obvodor.dartsmind.friends

import android.content.Context
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.StatsKey

class NoScoreCricketMiniStatsView(context: Context, playerId: String, gameName: GameName) : UserMiniStatsView(context, playerId, gameName) {

    override fun calculateStatsValue(statsArray: List<List<Double>>, forCurrentPeriod: Boolean) {
        // Empty input goes to createEmptyValue and returns early.
        if (statsArray.isEmpty()) {
            createEmptyValue(forCurrentPeriod)
            return
        }

        var avgF9MPR: Double

        var avgMPR: Double
        var totalMarks = 0.0
        var totalTurns = 0.0
        var totalF9Marks = 0.0
        var totalF9Turns = 0.0

        for (i in 0..statsArray.count().minus(1)) {
            totalMarks += statsArray[i][1]
            totalTurns  += statsArray[i][2]
            totalF9Marks += statsArray[i][4]
            totalF9Turns  += statsArray[i][5]
        }

        // The totals are divided, rather than the row ratios averaged: 30/10 and 20/15 give 50 /
        // 25 = 2.0; zero turns yields 0.0.
        avgMPR = if (totalTurns == 0.0) 0.0 else totalMarks/totalTurns
        avgF9MPR = if (totalF9Turns == 0.0) 0.0 else totalF9Marks/totalF9Turns

        model.userMiniStatsView?.get()?.setStatsValues(mutableListOf(avgMPR, avgF9MPR))
    }

    override fun getStatsKeys(): List<StatsKey> {
        return listOf(StatsKey.MPR, StatsKey.F9MPR)
    }

    override fun getTitleLabelStrings(): MutableList<String> {
        return mutableListOf(context.getString(R.string.avg) + " " + StatsKey.MPR.displayText(context),
            context.getString(R.string.avg) + " " + StatsKey.F9MPR.displayText(context))
    }
}
