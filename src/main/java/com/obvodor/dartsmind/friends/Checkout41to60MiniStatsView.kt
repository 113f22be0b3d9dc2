/*
 * Reduces per-game rows for the 41-to-60 checkout game to two numbers, an average from column 2
 * and a pooled checkout rate. It hands them to the model's view in the same order as getStatsKeys
 * and the title labels.
 */
package com.obvodor.dartsmind.friends

import android.content.Context
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.StatsKey

class Checkout41to60MiniStatsView : UserMiniStatsView {
    constructor(context: Context, playerId: String, gameName: GameName): super(context, playerId, gameName)

    override fun calculateStatsValue(statsArray: List<List<Double>>, forCurrentPeriod: Boolean) {
        if (statsArray.isEmpty()) {
            createEmptyValue(forCurrentPeriod = forCurrentPeriod)
            return
        }

        var valueSum = 0.0
        var checkouts = 0.0
        var closes = 0.0

        for (i in statsArray.indices) {
            valueSum += statsArray[i][2]
            checkouts += statsArray[i][4]
            closes += statsArray[i][5]
        }
        // Dividing by the size is safe because the empty list already returned. Column 2 values of
        // 12 and 18 average to 15.
        valueSum /= statsArray.size

        // Pooled rate: column 4 values of 1 and 2 over column 5 values of 2 and 2 give 3 / 4 =
        // 0.75, and 0 when the column 5 total is zero.
        val visitAverage = if (closes == 0.0) 0.0 else checkouts / closes

        this.model.userMiniStatsView?.get()?.setStatsValues(mutableListOf(valueSum, visitAverage))
    }

    override fun getStatsKeys(): List<StatsKey> {
        return listOf(StatsKey.DartsThrown, StatsKey.CheckoutPct)
    }

    override fun getTitleLabelStrings(): List<String> {
        return listOf(
            "${context.getString(R.string.avg)} ${StatsKey.DartsThrown.displayText(context)}",
            "${context.getString(R.string.avg)} ${StatsKey.CheckoutPct.displayText(context)}"
        )
    }

}
