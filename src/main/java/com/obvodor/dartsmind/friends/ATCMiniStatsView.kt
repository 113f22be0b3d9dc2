/*
 * Builds the Around the Clock mini stats: for each board number it pools the points and rounds
 * recorded across all result rounds and turns them into a hit rate capped at 1.0. Numbers are
 * ranked by that rate, the top three rates are handed to the stats view, and the three numbers are
 * written into the title labels. When the stats list is empty, blank values and dash labels are
 * shown instead. Nothing is updated if the model's weak reference to the view has been cleared.
 */
package com.obvodor.dartsmind.friends

import android.content.Context
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.intToDartString
import com.obvodor.dartsmind.dartBoard.perfectBoard
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.StatsKey

class ATCMiniStatsView(context: Context, playerId: String, gameName: GameName) :
    UserMiniStatsView(context, playerId, gameName) {
    /**
     * Reads indexes 0 to 2, so callers must pass at least three entries. Each label is the
     * uppercased title plus the dart text of the number in brackets, or "-" when the number is
     * null. The title ends with a newline, so the bracketed number shows on its own line.
     */
    private fun updateStatsNameLabel(best3Numbers: List<Int?>) {
        val statsView = this.model.userMiniStatsView?.get() ?: return

        for (i in 0 until 3) {
            val numText = best3Numbers[i]?.intToDartString() ?: "-"
            statsView.statsNameLabels[i].text =
                getTitleLabelStrings()[i].uppercase() + "(" + numText + ")"
        }
    }

    override fun calculateStatsValueForATC(
        statsArray: List<List<Double>>,
        eachNumberResultsArray: List<List<List<Int>>>,
        forCurrentPeriod: Boolean,
    ) {
        if (statsArray.isEmpty()) {
            createEmptyValue(forCurrentPeriod)
            updateStatsNameLabel(listOf(null, null, null))
            return
        }

        val statsView = this.model.userMiniStatsView?.get() ?: return

        // Process results
        val resultMap = mutableMapOf<Int, Pair<Int, Int>>()
        // Each inner triple is read as number, points, rounds, and the totals are summed per
        // number across every round; for example [20,3,5] and [20,2,5] give 20 the totals (5, 10).
        for (round in eachNumberResultsArray) {
            for (res in round) {
                val num = res[0]
                val point = res[1]
                val round = res[2]
                resultMap[num]?.let { (currentPoint, currentRound) ->
                    resultMap[num] = currentPoint + point to currentRound + round
                } ?: run {
                    resultMap[num] = point to round
                }
            }
        }

        // Every board number gets an entry, but numbers with no results or zero summed rounds get
        // null and so are left out of the ranking. The rate is capped at 1.0; for example, totals
        // (5, 10) give 0.5.
        val numberHitCount = mutableMapOf<Int, Float?>()
        for (number in perfectBoard.allNumbers) {
            val numberKey = number
            numberHitCount[numberKey] = if (resultMap[numberKey] != null) {
                val (totalPoints, hitCount) = resultMap[numberKey]!!
                if (hitCount != 0) {
                    minOf(totalPoints.toDouble() / hitCount.toDouble(), 1.0).toFloat()
                } else null
            } else null
        }

        // The first two values of each entry are read but not used
        for (stats in statsArray) {
            val firstValue = stats[0]
            val secondValue = stats[1]
        }

        // Sorts by rate descending and breaks ties by the higher number, so if 19 and 20 both have
        // 0.5, then 20 ranks first.
        val filteredAndSortedList = numberHitCount.entries
            .filter { it.value != null } // Keep only items with non-null values
            .mapNotNull { entry ->
                entry.value?.let { listOf(entry.key.toFloat(), it) }
            }
            .sortedWith(compareByDescending<List<Float>> { it[1] }.thenByDescending { it[0] })


        // When fewer than three numbers have a rate, the remaining value and label slots stay null
        // and show as empty.
        val hitRate1Second =
            if (filteredAndSortedList.isNotEmpty()) filteredAndSortedList[0][1].toDouble() else null
        val hitRate2Second =
            if (filteredAndSortedList.size >= 2) filteredAndSortedList[1][1].toDouble() else null
        val hitRate3Second =
            if (filteredAndSortedList.size >= 3) filteredAndSortedList[2][1].toDouble() else null

        val first = if (filteredAndSortedList.isNotEmpty()) filteredAndSortedList[0][0].toInt() else null
        val second =
            if (filteredAndSortedList.size >= 2) filteredAndSortedList[1][0].toInt() else null
        val third =
            if (filteredAndSortedList.size >= 3) filteredAndSortedList[2][0].toInt() else null

        statsView.setStatsValues(mutableListOf(hitRate1Second, hitRate2Second, hitRate3Second))

        updateStatsNameLabel(listOf(first, second, third))
    }

    override fun getStatsKeys(): List<StatsKey> {
        return listOf(
            StatsKey.HitRate,
            StatsKey.HitRate,
            StatsKey.HitRate
        )
    }

    override fun getTitleLabelStrings(): List<String> {
        val key1 = context.getString(R.string.best3Numbers) + "\n"
        val key2 = context.getString(R.string.best3Numbers) + "\n"
        val key3 = context.getString(R.string.best3Numbers) + "\n"

        return listOf(key1, key2, key3)
    }
}
