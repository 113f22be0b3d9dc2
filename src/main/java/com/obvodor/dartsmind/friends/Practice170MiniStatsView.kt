/*
 * Turns a list of stat rows into three values and pushes them to the model's mini stats view. The
 * values are points per dart (summed column 1 over summed column 2), the ratio of summed column 4
 * to summed column 5, and the ratio of summed column 7 to summed column 8. Values, keys and titles
 * share one order, so position i of each list describes the same figure.
 */
package com.obvodor.dartsmind.friends

import android.content.Context
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.StatsKey

class Practice170MiniStatsView(
    context: Context,
    playerId: String,
    gameName: GameName
): UserMiniStatsView(
    context,
    playerId,
    gameName
) {
    override fun calculateStatsValue(statsArray: List<List<Double>>, forCurrentPeriod: Boolean)
    {
        // An empty list goes to createEmptyValue for the requested period. The return also keeps
        // first() below from throwing on an empty list.
        if (statsArray.isNullOrEmpty())
        {
            createEmptyValue(forCurrentPeriod)
            return
        }

        val firstObject = statsArray.first()

        var score = firstObject.first()
        var dartsThrown = firstObject[3]

        val totalCount = statsArray.size
        var ppd = 0.0 // [1]
        var thrownShots = 0.0 // [2]
        var f9PPD = 0.0
        var longestTurn2 = 0.0 // [4]
        var checkoutPercent = 0.0 // [6]
        var scoredPoints = 0.0 // [7]
        var returnValue  = 0.0 // [5]
        var totalShots = 0.0 // [8]

        // Walks every row once, so each column sum covers all rows.
        for (i in 0..totalCount -1)
        {
            val oneObject = statsArray[i]
            ppd += oneObject[1]
            thrownShots += oneObject[2]

            if (oneObject.first() >= score) score = oneObject.first()
            longestTurn2 += oneObject[4] // Sum all
            returnValue += oneObject[5]

            if (oneObject[3] >= dartsThrown) dartsThrown = oneObject[3] // Select the highest number
            if (oneObject[6] >= checkoutPercent) checkoutPercent = oneObject[6] // Select the highest number
            scoredPoints += oneObject[7]
            totalShots += oneObject[8]
        }

        // Weighted average if number of dardts is different
        ppd = if (thrownShots == 0.0) 0.0 else ppd/thrownShots
        // Like ppd above, each ratio divides summed columns instead of averaging per-row ratios,
        // so rows with more darts weigh more. For example, 300 points over 12 darts and 100 points
        // over 3 darts give 400/15 ≈ 26.7, not the mean of 25 and 33.3. A zero divisor gives 0.0
        // instead of NaN.
        f9PPD = if (returnValue == 0.0) 0.0 else longestTurn2/returnValue
        checkoutPercent = if (totalShots == 0.0) 0.0 else scoredPoints/totalShots

        // If userMiniStatsView or its get() result is null, the computed values are not set
        // anywhere.
        model.userMiniStatsView?.get()?.setStatsValues(
            mutableListOf(ppd, f9PPD, checkoutPercent))
    }

    /**
     * Same order as the values passed to setStatsValues.
     */
    override fun getStatsKeys():List< StatsKey> = listOf(
        StatsKey.PPD,
        StatsKey.F9PPD,
        StatsKey.CheckoutPct,
    )

    override fun getTitleLabelStrings(): List<String> {
        // There is 3 values for 3 labels
        val firstTitle = context.getString(R.string.avg) + StatsKey.PPD.displayText(context)

        val secondTitle = context.getString(R.string.avg) + StatsKey.F9PPD.displayText(context)

        val thirdTitle = context.getString(R.string.avg) + StatsKey.CheckoutPct.displayText(context)

        return listOf(firstTitle, secondTitle, thirdTitle)
    }
}
