/*
 * Builds a checkout table for a player from per-leg tuples. It sums hits, throws and checkouts
 * over all legs and over fixed ranges of the value at index 3, then writes the ratios into the
 * table adapter of the linked stats view. The current period fills both value columns for every
 * row. The previous period keeps only the overall hit ratio and leaves every other cell null.
 */
package com.obvodor.dartsmind.statsPage

import android.content.Context
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.StatsKey

class RandomCheckoutStatsView(context: Context, playerId: String, gameName: GameName, maxRatio: Float) :
    SimpleStatsView(context, playerId, gameName, maxRatio) {

    /**
     * Row order here sets the key order of the three maps below and the order of every value list
     * written to the adapter; index 0 is the overall row.
     */
    override val leftStatsKeys: List<List<StatsKey>>
        get() =
            listOf(listOf(StatsKey.Overall, StatsKey.Range2to40, StatsKey.Range41to60, StatsKey.Range61to80, StatsKey.Range81to100, StatsKey.Range101to120, StatsKey.Range121to140, StatsKey.Range141to160, StatsKey.Range161to180))

    /**
     * Tuples are read by position: index 1 adds to hits, 2 to throws, 3 picks the range, and 4
     * adds to checkouts.
     */
    override fun calculateDataSourceValue(statsArray: List<List<Double>>, legIds: List<String>?, forCurrentPeriod: Boolean) {
        // Returns with nothing shown when the delegate is no longer reachable.
        delegate?.get() ?: return

        if (statsArray.isEmpty()) {
            createEmptyDataSourceValue(forCurrentPeriod)
            return
        }

        super.calculateDataSourceValue(statsArray, legIds, forCurrentPeriod)

        // The ranges do not overlap, so firstOrNull finds at most one; a value outside 2..180,
        // such as 1 or 181, counts only toward the overall row.
        val checkoutRangeKey: Map<IntRange, StatsKey> = mapOf(
            Pair(2..40, StatsKey.Range2to40),
            Pair(41..60, StatsKey.Range41to60),
            Pair(61..80, StatsKey.Range61to80),
            Pair(81..100, StatsKey.Range81to100),
            Pair(101..120, StatsKey.Range101to120),
            Pair(121..140, StatsKey.Range121to140),
            Pair(141..160, StatsKey.Range141to160),
            Pair(161..180, StatsKey.Range161to180),
        )

        // Every row key starts at 0.0, so the !! lookups below never meet a missing key.
        var hitCountMap: MutableMap<StatsKey?, Double> =
            leftStatsKeys[0].zip(List(leftStatsKeys[0].size) { 0.0 }).toMap().toMutableMap()

        var throwCountMap: MutableMap<StatsKey?, Double> =
            leftStatsKeys[0].zip(List(leftStatsKeys[0].size) { 0.0 }).toMap().toMutableMap()

        var checkoutCountMap: MutableMap<StatsKey?, Double> =
            leftStatsKeys[0].zip(List(leftStatsKeys[0].size) { 0.0 }).toMap().toMutableMap()

        for (statsTuple in statsArray) {
            hitCountMap[StatsKey.Overall] = hitCountMap[StatsKey.Overall]!! + statsTuple[1]
            throwCountMap[StatsKey.Overall] = throwCountMap[StatsKey.Overall]!! + statsTuple[2]
            checkoutCountMap[StatsKey.Overall] = checkoutCountMap[StatsKey.Overall]!! + statsTuple[4]

            // toInt truncates, so 40.9 becomes 40 and lands in 2..40.
            val key: StatsKey? = checkoutRangeKey.entries.firstOrNull { statsTuple[3].toInt() in it.key }?.value
                if (key != null) {
                hitCountMap[key] = hitCountMap[key]!! + statsTuple[1]
                throwCountMap[key] = throwCountMap[key]!! + statsTuple[2]
                checkoutCountMap[key] = checkoutCountMap[key]!! + statsTuple[4]
            }

        }

        // Nothing is written if the view, its recycler view or a PlayerStatsTableAdapter is
        // absent.
        val tableAdapter: PlayerStatsTableAdapter = model.simpleStatsView?.get()?.recyclerView?.adapter as? PlayerStatsTableAdapter ?: return

    if (forCurrentPeriod) {
            // Hit ratio per row, or null where there were no throws; for example, 3 hits over 12
            // throws gives 0.25.
            tableAdapter.valueArrayA = mutableListOf(
                leftStatsKeys[0].map {key -> if (throwCountMap[key]!! == 0.0) null else hitCountMap[key]!! / throwCountMap[key]!! }.toMutableList()
            )

            // Divides by the number of legs in the whole array, not only those in the row's range;
            // for example, 2 checkouts over 8 legs gives 0.25, and rows under one checkout show
            // null.
            tableAdapter.valueArrayB = mutableListOf(
                leftStatsKeys[0].map { key ->
                    if (checkoutCountMap[key]!! >= 1.0) checkoutCountMap[key]!!  /  statsArray.size else null
                }.toMutableList()
            )

        }
        else {
            // Only the overall hit ratio is kept for comparison, computed the same way as the
            // current period's first row.
            tableAdapter.previousValueArrayA = mutableListOf(MutableList<Double?>(leftStatsKeys[0].size){null}.also { it[0] = if (throwCountMap[StatsKey.Overall]!! == 0.0) null else hitCountMap[StatsKey.Overall]!! / throwCountMap[StatsKey.Overall]!! })
            tableAdapter.previousValueArrayB = mutableListOf(MutableList<Double?>(leftStatsKeys[0].size){null})
        }



    }

}
