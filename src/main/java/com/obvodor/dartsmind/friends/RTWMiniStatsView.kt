/*
 * Reduces stat rows to three figures and pushes them to the model's mini stats view. The figures
 * are the mean of column 0 across rows, summed column 8 over summed column 9, and summed columns
 * 2–4 over 63 per row. The keys and titles below follow the same order as the pushed values.
 */
package com.obvodor.dartsmind.friends

import android.content.Context
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.StatsKey

class RTWMiniStatsView(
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
        // Empty input goes to createEmptyValue. Returning here keeps first() from throwing.
        if (statsArray.isNullOrEmpty())
        {
            createEmptyValue(forCurrentPeriod)
            return
        }

        val firstObject = statsArray.first()
        var score = firstObject.first() // [0]
        var turns = firstObject[7]

        val totalCount = statsArray.size
        var mprObject = 0.0 // [0]
        var turns2 = 0.0 // [9]
        var totalValue2 = 0.0 // [8]
        var totalValue3 = 0.0 // [2], [3], [4]

        var doubleSectionMax = 0.0
        var towardsDoubleSection = 0.0

        for (i in 0..totalCount -1)
        {
            val oneObject = statsArray[i]

            // Column 0 is summed and later divided by the row count, giving a plain mean.
            mprObject += oneObject.first()
            turns2 += oneObject[9]
            totalValue2 += oneObject[8] // Sum

            if (oneObject.first() >= score) score = oneObject.first() // Select the highest
            // Adds three columns per row into one numerator for the third value.
            totalValue3 += (oneObject[2] + oneObject[3] + oneObject[4])
            if (oneObject[7] >= turns) turns = oneObject[7] // Select the highest

            // Fixed maximum added for every entry
            doubleSectionMax += 63.0
            if (oneObject[1] >= towardsDoubleSection) towardsDoubleSection = oneObject[1] // Select the highest
        }

        // Mean of column 0. For example, rows with 40 and 60 give 100/2 = 50.
        val scoreValue = if (mprObject == 0.0) 0.0 else (mprObject/totalCount.toDouble())
        // A weighted ratio: the column 8 total over the column 9 total, with 0.0 when column 9
        // sums to zero.
        val secondColumnValue = if (turns2 == 0.0) 0.0 else (totalValue2/turns2.toDouble())
        // The denominator is 63 times the row count. For example, two rows whose columns 2–4 total
        // 30 and 33 give 63/126 = 0.5.
        val thirdColumnValue = if (doubleSectionMax == 0.0) 0.0 else (totalValue3/doubleSectionMax.toDouble())

        model.userMiniStatsView?.get()?.setStatsValues(
            mutableListOf(scoreValue, secondColumnValue, thirdColumnValue)
        )
    }

    /**
     * Order must match the list passed to setStatsValues.
     */
    override fun getStatsKeys():List< StatsKey> = listOf(
        StatsKey.Score, // [0]
        StatsKey.MPR, // [8], [9]
        StatsKey.HitRate, // [2], [3], [4]
    )

    /**
     * Each title is the avg string followed by the key's display text.
     */
    override fun getTitleLabelStrings(): List<String> {
        // There is 3 values for 3 labels
        val firstTitle = context.getString(R.string.avg) + StatsKey.Score.displayText(context)

        val secondTitle = context.getString(R.string.avg) + StatsKey.MPR.displayText(context)

        val thirdTitle = context.getString(R.string.avg) + StatsKey.HitRate.displayText(context)

        return listOf(firstTitle, secondTitle, thirdTitle)
    }
}
