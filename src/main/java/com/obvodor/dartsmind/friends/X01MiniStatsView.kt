/*
 * Shows X01 mini stats. It pairs three stats keys with "avg" labels in the same order, then turns
 * raw per-game rows into points per dart, first-nine points per dart and checkout rate. It sums
 * the rows before dividing, so each figure is weighted by turns or chances, not averaged per game.
 * It also passes the overall points per dart and the row count to X01AvgManager.
 */
package com.obvodor.dartsmind.friends

import android.content.Context
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.X01AvgManager
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.StatsKey

class X01MiniStatsView(
    context: Context,
    playerId: String,
    gameName: GameName
) : UserMiniStatsView(context, playerId, gameName) {

    override fun getStatsKeys(): List<StatsKey> {
        return listOf(StatsKey.PPD, StatsKey.F9PPD, StatsKey.CheckoutPct)
    }

    override fun getTitleLabelStrings(): List<String> {
        return listOf(
            "${context.getString(R.string.avg)} ${StatsKey.PPD.displayText(context)}",
            "${context.getString(R.string.avg)} ${StatsKey.F9PPD.displayText(context)}",
            "${context.getString(R.string.avg)} ${StatsKey.CheckoutPct.displayText(context)}"
        )
    }

    /**
     * Each row is read by position: 1 points, 2 turns, 4 first-nine points, 5 first-nine turns, 7
     * checkouts, 8 opportunities. A row needs at least nine entries.
     */
    override fun calculateStatsValue(statsArray: List<List<Double>>, forCurrentPeriod: Boolean) {
        // An empty list shows empty values and skips the X01AvgManager update.
        if (statsArray.isEmpty()) {
            createEmptyValue(forCurrentPeriod)
            return
        }

        var sumPoints = 0.0
        var sumTurns = 0.0
        var sumF9Points = 0.0
        var sumF9Turns = 0.0
        var sumOpportunity = 0.0
        var sumCheckout = 0.0

        val numOfData = statsArray.size

        var i = 0
        while (i < statsArray.size) {
            sumPoints += statsArray[i][1].toDouble()
            sumTurns += statsArray[i][2].toDouble()
            sumF9Points += statsArray[i][4].toDouble()
            sumF9Turns += statsArray[i][5].toDouble()
            sumCheckout += statsArray[i][7].toDouble()
            sumOpportunity += statsArray[i][8].toDouble()
            i++
        }

        // For example, rows (300 points, 20 turns) and (100, 10) give 400/30 ≈ 13.33, where a
        // per-game mean would give 12.5. Zero turns gives 0.0, not NaN.
        val ppd = if (sumTurns == 0.0) 0.0 else sumPoints / sumTurns
        val f9ppd = if (sumF9Turns == 0.0) 0.0 else sumF9Points / sumF9Turns
        // The result is a fraction, not a percentage: 3 checkouts from 12 opportunities gives
        // 0.25.
        val checkoutPct = if (sumOpportunity == 0.0) 0.0 else sumCheckout / sumOpportunity

        val data = listOf(ppd, numOfData.toDouble())
        X01AvgManager.updateData(playerId, data)

        // The values follow the order of getStatsKeys and the title labels.
        model.userMiniStatsView?.get()?.setStatsValues(listOf(ppd, f9ppd, checkoutPct).toMutableList())
    }
}
