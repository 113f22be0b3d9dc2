/*
 * Reduces a list of stat rows to a kill percentage and an average kill count, then sends them to
 * the mini stats view held by model, in the order in which getStatsKeys lists KillingPct and
 * KillingAmount.
 */
package com.obvodor.dartsmind.friends

import android.content.Context
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.StatsKey

class KillerMiniStatsView(context: Context, playerId: String, gameName: GameName) : UserMiniStatsView(context, playerId, gameName) {

    override fun calculateStatsValue(statsArray: List<List<Double>>, forCurrentPeriod: Boolean) {
        // Empty input goes to createEmptyValue and returns, so later code always has at least one
        // row.
        if (statsArray.isEmpty()) {
            createEmptyValue(forCurrentPeriod)
            return
        }

        var bestHitRateKiller = 0.0
        var bestKillNb = statsArray[0][6]
        var avgKillingPct: Double
        var avgKillingAmount: Double

        var totalTotalNumberAimedAt = 0.0
        var totalKills = 0.0

        for (i in 0..statsArray.count().minus(1)) {
            totalTotalNumberAimedAt += statsArray[i][5]
            totalKills += statsArray[i][6]
            // A row with column 5 at 0.0 gets a rate of 0.0 instead of dividing by zero.
            val killRate = if (statsArray[i][5] == 0.0) 0.0 else  statsArray[i][6]/statsArray[i][5]
            if (killRate >= bestHitRateKiller) bestHitRateKiller = killRate
            if (statsArray[i][6] >= bestKillNb) bestKillNb = statsArray[i][6]
        }

        // Pooled over all rows: kills of 2 and 4 against column 5 values of 10 and 10 give 6 / 20
        // = 0.3, while avgKillingAmount gives 6 / 2 = 3.0.
        avgKillingPct = if (totalTotalNumberAimedAt == 0.0) 0.0 else totalKills/totalTotalNumberAimedAt
        avgKillingAmount = totalKills/statsArray.count()

        model.userMiniStatsView?.get()?.setStatsValues(mutableListOf(avgKillingPct, avgKillingAmount))
    }

    override fun getStatsKeys(): List<StatsKey> {
        return listOf(StatsKey.KillingPct, StatsKey.KillingAmount)
    }

    override fun getTitleLabelStrings(): MutableList<String> {
        return mutableListOf(
            context.getString(R.string.avg) + " " + StatsKey.KillingPct.displayText(context),
            context.getString(R.string.avg) + " " + StatsKey.KillingAmount.displayText(context))
    }
}
