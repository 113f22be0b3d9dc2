/*
 * Turns a list of per-game stat rows for a Catch 40 player into three averaged numbers for a mini
 * stats panel. calculateStatsValue adds the rows into totals, divides them and pushes the results
 * to the model's view. The value order matches getStatsKeys and getTitleLabelStrings index for
 * index.
 */
package com.obvodor.dartsmind.friends

import android.content.Context
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.StatsKey

class Catch40MiniStatsView : UserMiniStatsView {
    constructor(context: Context, playerId: String, gameName: GameName): super(context, playerId, gameName)

    /**
     * Each row needs at least seven entries, since indices 0 to 6 are read. The empty case returns
     * before any row is indexed, so the reads of statsArray[0] below never run on an empty list.
     */
    override fun calculateStatsValue(statsArray: List<List<Double>>, forCurrentPeriod: Boolean) {
        if (statsArray.isEmpty()) {
            createEmptyValue(forCurrentPeriod = forCurrentPeriod)
            return
        }

        var highestScore = statsArray[0][0]
        var ppd = 0.0
        var darts = 0.0
        var scores = 0.0
        var checkouts = 0.0
        var closes = 0.0
        var visitAverage = 0.0
        var bestVisitAverage = 0.0
        var bestVisit = statsArray[0][1]

        for (i in statsArray.indices) {
            ppd += statsArray[i][0]
            if (statsArray[i][0] >= highestScore) {
                highestScore = statsArray[i][0]
            }
            visitAverage = if (statsArray[i][6] == 0.0) 0.0 else statsArray[i][5] / statsArray[i][6]
            if (visitAverage >= bestVisitAverage) {
                bestVisitAverage = visitAverage
            }
            checkouts += statsArray[i][5]
            closes += statsArray[i][6]
            darts += statsArray[i][2]
            scores += statsArray[i][3]
            if (statsArray[i][1] >= bestVisit) {
                bestVisit = statsArray[i][1]
            }
        }
        // The first value is the plain mean of column 0 across games: rows with 30 and 40 give 35.
        ppd = if (statsArray.size.toDouble() == 0.0) 0.0 else ppd / statsArray.size.toDouble()
        // The checkout rate pools all games instead of averaging per-game rates: column 5 values
        // of 3 and 1 over column 6 values of 4 and 4 give 4 / 8 = 0.5. A zero closes total gives 0
        // rather than NaN.
        checkouts = if (closes == 0.0) 0.0 else checkouts / closes
        // The third value is the column 2 total over the column 3 total, pooled the same way, and
        // 0 when the column 3 total is zero.
        visitAverage = if (scores == 0.0) 0.0 else darts / scores

        // If the model's view reference or what it points to is null, the safe calls drop the
        // values without error.
        this.model.userMiniStatsView?.get()?.setStatsValues(mutableListOf(ppd, checkouts, visitAverage))
    }

    override fun getStatsKeys(): List<StatsKey> {
        return listOf(StatsKey.MainScore, StatsKey.CheckoutPct, StatsKey.PPD)
    }

    override fun getTitleLabelStrings(): List<String> {
        return listOf(
            "${context.getString(R.string.avg)} ${StatsKey.MainScore.displayText(context)}",
            "${context.getString(R.string.avg)} ${StatsKey.CheckoutPct.displayText(context)}",
            "${context.getString(R.string.avg)} ${StatsKey.PPD.displayText(context)}"
        )
    }

}
