/*
 * Buckets checkout rows by column 3 into eight ranges plus an Overall total, summing columns 1 and
 * 2 into each. It reports three figures: an Overall figure, one for the ranges from 2 to 100, and
 * one for 101 to 180. Each figure is null when its column 2 total is zero. All three share the
 * CheckoutPct key, so only the titles tell them apart.
 */
package com.obvodor.dartsmind.friends

import android.content.Context
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.countLines
import com.obvodor.dartsmind.coins.ViewHelpers
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.StatsKey

class RandomCheckoutMiniStatsView(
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
        // Empty input goes to createEmptyValue. The return keeps the column reads below from
        // running on nothing.
        if (statsArray.isNullOrEmpty())
        {
            createEmptyValue(forCurrentPeriod)
            return
        }

        // Overall plus eight adjacent ranges. The first range spans 2–40 and the rest span 20
        // each, up to 180.
        val targetList = listOf(
            StatsKey.Overall,
            StatsKey.Range2to40,
            StatsKey.Range41to60,
            StatsKey.Range61to80,
            StatsKey.Range81to100,
            StatsKey.Range101to120,
            StatsKey.Range121to140,
            StatsKey.Range141to160,
            StatsKey.Range161to180
        )

        // Every key starts at 0.0, so the ?: 0.0 fallbacks below only satisfy the nullable value
        // type.
        val sumDict:MutableMap<StatsKey, Double?> = targetList.zip(
            MutableList(targetList.count()) { 0.0 }
        ).toMap().toMutableMap()

        val hitDict:MutableMap<StatsKey, Double?> = targetList.zip(
            MutableList(targetList.count()) { 0.0 }
        ).toMap().toMutableMap()

        val pointsVal:MutableMap<StatsKey, Double?> = targetList.zip(
            MutableList(targetList.count()) { 0.0 }
        ).toMap().toMutableMap()

        // Every row adds to Overall. A row also adds to at most one range bucket, chosen by its
        // column 3.
        for (oneHitArray in statsArray)
        {
            val rightDart: Double = oneHitArray[1]
            val normalDart: Double = oneHitArray[2]
            // count [3]

            val gamePoint: Double = oneHitArray[4]

            sumDict[StatsKey.Overall] = (sumDict[StatsKey.Overall] ?: 0.0) + rightDart
            hitDict[StatsKey.Overall] = (hitDict[StatsKey.Overall] ?: 0.0) + normalDart
            pointsVal[StatsKey.Overall] = (pointsVal[StatsKey.Overall] ?: 0.0) + gamePoint

            // toInt truncates, so 40.9 becomes 40 and lands in Range2to40. Values below 2 or above
            // 180 match no branch and count only toward Overall.
            val count = oneHitArray[3].toInt()
            var statsKey: StatsKey? = null

            when (count)
            {
                in 2..40 -> statsKey = StatsKey.Range2to40
                in 41..60 -> statsKey = StatsKey.Range41to60
                in 61..80 -> statsKey = StatsKey.Range61to80
                in 81..100 -> statsKey = StatsKey.Range81to100
                in 101..120 -> statsKey = StatsKey.Range101to120
                in 121..140 -> statsKey = StatsKey.Range121to140
                in 141..160 -> statsKey = StatsKey.Range141to160
                in 161..180 -> statsKey = StatsKey.Range161to180
            }

            if (statsKey != null)
            {
                sumDict[statsKey] = (sumDict[statsKey] ?: 0.0) + rightDart
                hitDict[statsKey] = (hitDict[statsKey] ?: 0.0) + normalDart
                pointsVal[statsKey] = (pointsVal[statsKey] ?: 0.0) + gamePoint
            }
        }

        // The four lowest buckets feed the second figure, and the four highest feed the third.
        val range2to100 = listOf(StatsKey.Range2to40,
            StatsKey.Range41to60,
            StatsKey.Range61to80,
            StatsKey.Range81to100)
        val range101to180 = listOf(StatsKey.Range101to120,
            StatsKey.Range121to140,
            StatsKey.Range141to160,
            StatsKey.Range161to180)

        // Bucket sums are added into one total per group before dividing, so fuller buckets weigh
        // more.
        var sumRange2to100 = 0.0
        var hitRange2to100 = 0.0
        range2to100.forEach { rangeKey ->
            sumRange2to100 += sumDict[rangeKey] ?: 0.0
            hitRange2to100 += hitDict[rangeKey] ?: 0.0
        }

        var sumRange101to180 = 0.0
        var hitRange101to180 = 0.0
        range101to180.forEach { rangeKey ->
            sumRange101to180 += sumDict[rangeKey] ?: 0.0
            hitRange101to180 += hitDict[rangeKey] ?: 0.0
        }

        // calculate the checkout
        val checkoutKey = StatsKey.Overall
        // Null when summed column 2 is zero. Otherwise the column 2 and column 1 totals are
        // passed, in that order, to ViewHelpers.divideByNumber.
        val overallCheckout = if ((hitDict[checkoutKey] ?: 0.0) == 0.0) null else
            ViewHelpers.divideByNumber((hitDict[checkoutKey] ?: 0.0).toDouble(),
                (sumDict[checkoutKey] ?: 0.0).toDouble()).toDouble()

        // Summed column 1 over summed column 2. For example, column 1 totals of 3 against column 2
        // totals of 12 across the low buckets give 0.25. A zero divisor yields null rather than
        // 0.0.
        val checkoutRange2to100 = if (hitRange2to100 == 0.0) null else
            sumRange2to100/hitRange2to100

        val checkoutRange101to180 = if (hitRange101to180 == 0.0) null else
            sumRange101to180/hitRange101to180

        // Order must match the titles: overall, 2 ~ 100, then >= 101.
        model.userMiniStatsView?.get()?.setStatsValues(
            mutableListOf(overallCheckout, checkoutRange2to100, checkoutRange101to180)
        )
    }

    /**
     * All three values use one key. The range labels in getTitleLabelStrings separate them.
     */
    override fun getStatsKeys():List< StatsKey> = listOf(
        StatsKey.CheckoutPct,
        StatsKey.CheckoutPct,
        StatsKey.CheckoutPct
    )

    override fun getTitleLabelStrings(): List<String> {
        // There is 3 values for 3 labels
        val space = " "
        // If countLines reports the base title as one line, the range suffix goes on a new line.
        // Otherwise it follows after a space.
        var lineSlash  = if (countLines(context.getString(R.string.avg) + StatsKey.CheckoutPct.displayText(context)) == 1) "\n" else space
        val firstTitle =
            context.getString(R.string.avg) + StatsKey.CheckoutPct.displayText(context) + lineSlash + "(" + context.getString(
                R.string.overall) + ")"

        val secondTitle = context.getString(R.string.avg) + StatsKey.CheckoutPct.displayText(context) + lineSlash + "(2 ~ 100)"

        val thirdTitle = context.getString(R.string.avg) + StatsKey.CheckoutPct.displayText(context) + lineSlash + "(>= 101)"

        return listOf(firstTitle, secondTitle, thirdTitle)
    }
}
