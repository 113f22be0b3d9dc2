/*
 * Turns per-leg rows of cricket-style stats into the summary and best-value tables of a
 * PlayerStatsTableAdapter, on top of what SimpleStatsView computes. calculateDataSourceValue sums
 * fixed columns of each row and takes maxima of others. It reports the leg behind each best value
 * through updateBestLegIdFor. It then writes the results into either the adapter's current arrays
 * or its previous arrays, as chosen by forCurrentPeriod. The size of the second leftStatsKeys
 * group sets how many null entries pad the previous period's marks rows.
 */
package com.obvodor.dartsmind.statsPage

import android.content.Context
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.StatsKey

open class OtherCricketStatsView(context: Context, playerId: String, gameName: GameName, maxRatio: Float): SimpleStatsView(context, playerId, gameName, maxRatio) {
    /**
     * Each row is one leg and must hold at least 14 values, since indexes 0 through 13 are read.
     * legIds is matched to rows by position, and a missing list or id is passed on as null.
     */
    override fun calculateDataSourceValue(
        statsArray: List<List<Double>>,
        legIds: List<String>?,
        forCurrentPeriod: Boolean
    ) {
        // Without a live delegate nothing is computed or written.
        delegate?.get() ?: return

        if (statsArray.isEmpty()) {
            createEmptyDataSourceValue(forCurrentPeriod)
        } else {
            super.calculateDataSourceValue(statsArray, legIds, forCurrentPeriod)

            var mpr = 0.0
            // Seeding these two maxima with the first row's values lets the first leg pass the >=
            // test, so each of them reports a leg id for a non-empty period.
            var maxS = statsArray[0][0]
            var f9mpr = 0.0
            var f9mprDivider = 0.0
            var maxFScore = statsArray[0][3]
            var score = 0.0
            var maxScore = 0.0
            var bestScore = 0.0
            var marks5 = 0.0
            var marks6 = 0.0
            var marks7 = 0.0
            var marks8 = 0.0
            var marks9 = 0.0

            for (key in statsArray.indices) {
                mpr += statsArray[key][1]
                f9mpr += statsArray[key][2]

                // Ties use >=, so updateBestLegIdFor is called again for each later leg that
                // equals the maximum, and the last such leg is the last one reported.
                if (statsArray[key][0] >= maxS) {
                    maxS = statsArray[key][0]
                    if (forCurrentPeriod) {
                        updateBestLegIdFor(0, 0, legIds?.getOrNull(key))
                    }
                }

                f9mprDivider += statsArray[key][4]
                score += statsArray[key][5]

                if (statsArray[key][3] >= maxFScore) {
                    maxFScore = statsArray[key][3]
                    if (forCurrentPeriod) {
                        updateBestLegIdFor(0, 1, legIds?.getOrNull(key))
                    }
                }

                maxScore += statsArray[key][6]

                // Unlike the other two maxima, this one starts at 0.0, so a column 6 value below
                // zero never reports a leg.
                if (statsArray[key][6] >= bestScore) {
                    if (forCurrentPeriod) {
                        updateBestLegIdFor(0, 2, legIds?.getOrNull(key))
                    }
                    bestScore = statsArray[key][6]
                }

                marks5 += statsArray[key][9]
                marks6 += statsArray[key][10]
                marks7 += statsArray[key][11]
                marks8 += statsArray[key][12]
                marks9 += statsArray[key][13]
            }

            val divider = statsArray.size.toDouble()
            // These are ratios of sums, not means of per-leg ratios: column 1 values 3 and 5 over
            // column 2 values 2 and 2 give 8 / 4 = 2.0. A zero denominator sum gives 0.0.
            val f2values = if (f9mpr != 0.0) mpr / f9mpr else 0.0
            val fonevalues = if (score != 0.0) f9mprDivider / score else 0.0
            // Column 6 is averaged over the leg count, so values 40 and 60 give 100 / 2 = 50.0.
            val ftwovalues = if (maxScore != 0.0) maxScore / divider else 0.0
            val simpleValueA = mutableListOf(f2values, fonevalues, ftwovalues)
            val valueList = mutableListOf<MutableList<Double>>(simpleValueA)
            val markValue = mutableListOf(marks5, marks6, marks7, marks8, marks9)
            val tableValueA = mutableListOf(maxS, maxFScore, bestScore)
            val valueList1 = mutableListOf(tableValueA)
            // Each marks average divides its total by the leg count, so a total of 6 over 3 legs
            // gives 2.0.
            val marks5Value = marks5 / divider
            val marks6Value = marks6 / divider
            val marks7Value = marks7 / divider
            val marks8Value = marks8 / divider
            val marks9Value = marks9 / divider
            val avgMarkValue = mutableListOf(marks5Value, marks6Value, marks7Value, marks8Value, marks9Value)
            valueList.add(markValue)
            valueList1.add(avgMarkValue)
            // If the view, its recycler view or the adapter is missing, or the adapter is not a
            // PlayerStatsTableAdapter, the assignments below do nothing.
            val tableAdapter = model.simpleStatsView?.get()?.recyclerView?.adapter as? PlayerStatsTableAdapter

            if (forCurrentPeriod) {
                // A gets the ratio row and the marks totals, and B gets the three maxima and the
                // marks averages.
                tableAdapter?.valueArrayA = valueList
                tableAdapter?.valueArrayB = valueList1
            } else {
                val PreviousValueA = mutableListOf(f2values, fonevalues, ftwovalues)

                // The marks rows of the previous period are left empty
                val previousOtherA = mutableListOf<Double?>().apply {
                    // This adds one null per key in the second leftStatsKeys group, which is five
                    // with the keys below.
                    repeat(leftStatsKeys[1].size) {
                        add(null)
                    }
                }
                val valueArrayA = mutableListOf(PreviousValueA, previousOtherA)

                val PreviousValueB = mutableListOf(maxS, maxFScore, bestScore)
                val previousOtherB = mutableListOf<Double?>().apply {
                    repeat(leftStatsKeys[1].size) {
                        add(null)
                    }
                }
                val valueArrayB = mutableListOf(PreviousValueB, previousOtherB)

                tableAdapter?.previousValueArrayA = valueArrayA
                tableAdapter?.previousValueArrayB = valueArrayB
            }

        }
    }



    /**
     * Built anew on every read; the second group's size fixes the length of the null padding used
     * for the previous period.
     */
    override val leftStatsKeys: List<List<StatsKey>> get() {
        return listOf(
            listOf(
                StatsKey.MPR,
                StatsKey.F9MPR,
                StatsKey.Score,
            ),
            listOf(
                StatsKey.Marks5,
                StatsKey.Marks6,
                StatsKey.Marks7,
                StatsKey.Marks8,
                StatsKey.Marks9,
            )
        )
    }
}
