/*
 * Turns a Cricket player's per-game rows into MPR, first-nine MPR and average score for the mini
 * stats panel. The values come in the order that getStatsKeys and getTitleLabelStrings expect.
 */
package com.obvodor.dartsmind.friends

import android.content.Context
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.StatsKey

class CricketMiniStatsView : UserMiniStatsView {
    constructor(context: Context, playerId: String, gameName: GameName): super(context, playerId, gameName)

    override fun calculateStatsValue(statsArray: List<List<Double>>, forCurrentPeriod: Boolean) {
        if (statsArray.isEmpty()) {
            createEmptyValue(forCurrentPeriod = forCurrentPeriod)
            return
        }

        var mpr = 0.0
        var marks = 0.0
        var f9mpr = 0.0
        var score = 0.0
        var scores = 0.0
        var marks2 = 0.0

        // Rows need at least seven entries; columns 0 and 3 are not read here.
        for (i in statsArray.indices) {
            marks += statsArray[i][1]
            marks2 += statsArray[i][2]
            f9mpr += statsArray[i][4]
            score += statsArray[i][5]
            scores += statsArray[i][6]
        }
        // Both rates pool across games. Column 1 values of 30 and 18 over column 2 values of 10
        // and 10 give 48 / 20 = 2.4, and a zero denominator gives 0.
        mpr = if (marks2 == 0.0) 0.0 else marks / marks2
        f9mpr = if (score == 0.0) 0.0 else f9mpr / score
        // The average score is the column 6 sum over the game count: 90 and 110 over 2 games give
        // 100.
        val visitAverage = if (scores == 0.0) 0.0 else scores / statsArray.size.toDouble()

        this.model.userMiniStatsView?.get()?.setStatsValues(mutableListOf(mpr, f9mpr, visitAverage))
    }

    override fun getStatsKeys(): List<StatsKey> {
        return listOf(StatsKey.MPR, StatsKey.F9MPR, StatsKey.Score)
    }

    override fun getTitleLabelStrings(): List<String> {
        return listOf(
            "${context.getString(R.string.avg)} ${StatsKey.MPR.displayText(context)}",
            "${context.getString(R.string.avg)} ${StatsKey.F9MPR.displayText(context)}",
            "${context.getString(R.string.avg)} ${StatsKey.Score.displayText(context)}"
            )
    }

}
