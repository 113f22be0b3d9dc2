/*
 * Reduces a list of stat rows to a checkout rate and a PPD value and sends them to the mini stats
 * view held by model. Both values are pooled ratios of column totals. Checkout comes first,
 * matching getStatsKeys and getTitleLabelStrings.
 */
package com.obvodor.dartsmind.friends

import android.content.Context
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.StatsKey

class NineDartsDoubleOutMiniStatsView(context: Context, playerId: String, gameName: GameName) : UserMiniStatsView(context, playerId, gameName) {

    override fun calculateStatsValue(statsArray: List<List<Double>>, forCurrentPeriod: Boolean) {
        // Empty input goes to createEmptyValue and returns before statsArray[0] is read.
        if (statsArray.isEmpty()) {
            createEmptyValue(forCurrentPeriod)
            return
        }

        var bestNbFinished = statsArray[0][1]
        var avgPPD: Double

        var avgCheckout: Double
        var bestHitRate = 0.0
        var totalFirstTryFinished = 0.0
        var totalFinished = 0.0
        var totalTotalHits = 0.0
        var totalTotalHitsAvailable = 0.0
        
        for (i in 0..statsArray.count().minus(1)) {
            // Per-row ratio of column 4 to column 5, with 0.0 when column 5 is zero.
            val bestStreak = if (statsArray[i][5] == 0.0) 0.0 else statsArray[i][4]/statsArray[i][5]
            if (bestStreak >= bestHitRate) bestHitRate = bestStreak
            totalFirstTryFinished += statsArray[i][4]
            totalFinished += statsArray[i][5]
            totalTotalHits += statsArray[i][2]
            totalTotalHitsAvailable  += statsArray[i][3]
            if (statsArray[i][1] >= bestNbFinished) bestNbFinished = statsArray[i][1]
        }

        // Column 2 total over column 3 total, e.g. 40/60 and 50/60 give 90 / 120 = 0.75; a zero
        // total in column 3 yields 0.0.
        avgPPD = if (totalTotalHitsAvailable == 0.0) 0.0 else totalTotalHits/totalTotalHitsAvailable
        // Likewise, column 4 total over column 5 total: 1/2 and 2/4 give 3 / 6 = 0.5.
        avgCheckout = if (totalFinished == 0.0) 0.0 else totalFirstTryFinished/totalFinished

        model.userMiniStatsView?.get()?.setStatsValues(mutableListOf(avgCheckout, avgPPD))
    }

    override fun getStatsKeys(): List<StatsKey> {
        return listOf(StatsKey.CheckoutPct, StatsKey.PPD)
    }

    override fun getTitleLabelStrings(): MutableList<String> {
        return mutableListOf(context.getString(R.string.avg) + " " + StatsKey.CheckoutPct.displayText(context),
            context.getString(R.string.avg) + " " + StatsKey.PPD.displayText(context))
    }
}
