/*
 * Turns per-leg stat rows into three figures, PPD, F9PPD and the checkout value, each given as a
 * pooled period average and as the best single-leg value. calculateDataSourceValue first lets the
 * base class run, then walks every row once while noting best-leg ids. It writes both three-value
 * lists into the table adapter, in the current-period or previous-period slots depending on
 * forCurrentPeriod.
 */
package com.obvodor.dartsmind.statsPage

import android.content.Context
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.StatsKey

class Practice170StatsView(
    context: Context,
    playerId: String,
    gameName: GameName,
    maxRatio: Float
) : SimpleStatsView(context, playerId, gameName, maxRatio) {
    /**
     * This is a single group of three keys, and the value lists built below follow the same order.
     */
    override val leftStatsKeys: List<List<StatsKey>> get() {
        return listOf(listOf(StatsKey.PPD,
            StatsKey.F9PPD, StatsKey.CheckoutPct))
    }

    override fun calculateDataSourceValue(
        statsArray: List<List<Double>>,
        legIds: List<String>?,
        forCurrentPeriod: Boolean
    ) {
        // Nothing happens when no delegate is set or its referent has been collected.
        delegate?.get() ?: return
        // An empty period gets placeholder values, which keeps row 0 from being indexed below.
        if (statsArray.isEmpty()) {
            createEmptyDataSourceValue(forCurrentPeriod)
            return
        }
        super.calculateDataSourceValue(statsArray, legIds, forCurrentPeriod)
        // Column 0 is PPD and column 3 is F9PPD, with the columns after each holding the totals it
        // is pooled from. Column 6 is the checkout value, and columns 7 and 8 are the parts of the
        // checkout ratio.
        var maxPPD = statsArray[0][0]
        var maxF9PPD = statsArray[0][3]
        var maxCheckoutPct = 0.0

        var totalPPW= 0.0
        var totalROUNDS = 0.0
        var totalDarts= 0.0
        var totalF9PPW = 0.0
        var totalF9F9Rounds= 0.0
        var totalF9Darts= 0.0

        for (i in statsArray.indices) {
            totalPPW += statsArray[i][1]
            totalROUNDS += statsArray[i][2]
            // Because the test is >=, a tie moves the best leg to the later row. Leg ids are
            // recorded only for the current period.
            if (statsArray[i][0] >= maxPPD) {
                maxPPD = statsArray[i][0]
                if (forCurrentPeriod) {updateBestLegIdFor(0, 0, legIds?.getOrNull(i))}
            }
            totalF9PPW += statsArray[i][4]
            totalF9F9Rounds += statsArray[i][5]
            if (statsArray[i][3] >= maxF9PPD) {
                maxF9PPD = statsArray[i][3]
                if (forCurrentPeriod) {updateBestLegIdFor(0, 1, legIds?.getOrNull(i))}
            }
            if (statsArray[i][6] >= maxCheckoutPct) {
                maxCheckoutPct = statsArray[i][6]
                if (forCurrentPeriod) {updateBestLegIdFor(0, 2, legIds?.getOrNull(i))}
            }
            totalDarts += statsArray[i][7]
            totalF9Darts += statsArray[i][8]
        }

        // Averages pool the raw totals, so legs of 100 over 10 and 50 over 10 give 150 / 20 = 7.5.
        // A zero denominator yields 0.
        val ppd = if (totalROUNDS == 0.0) 0.0 else totalPPW / totalROUNDS
        val f9ppd = if (totalF9F9Rounds == 0.0) 0.0 else totalF9PPW / totalF9F9Rounds
        val checkoutPct = if (totalF9Darts == 0.0) 0.0 else totalDarts / totalF9Darts


        val thisPeriodValueArrayA = listOf(ppd, f9ppd, checkoutPct)
        val thisPeriodValueArrayB = listOf(maxPPD, maxF9PPD, maxCheckoutPct)
        // The results are dropped if the view is gone or its adapter is not a
        // PlayerStatsTableAdapter.
        val view = model.simpleStatsView?.get()
        val adapter = view?.recyclerView?.adapter as? PlayerStatsTableAdapter
        if (adapter != null) {
            if (forCurrentPeriod) {
                adapter.valueArrayA = mutableListOf(thisPeriodValueArrayA.toMutableList())
                adapter.valueArrayB = mutableListOf(thisPeriodValueArrayB.toMutableList())
            } else {
                adapter.previousValueArrayA = mutableListOf(thisPeriodValueArrayA.toMutableList())
                adapter.previousValueArrayB = mutableListOf(thisPeriodValueArrayB.toMutableList())
            }
        }
    }
}
