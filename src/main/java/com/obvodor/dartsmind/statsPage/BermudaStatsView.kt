/*
 * Turns each Bermuda or Half-it leg row into three averages and three bests for the player stats
 * table, after SimpleStatsView does its shared work on the same rows. Short rows are dropped
 * first, and the leg ids are paired again with the rows that are kept, so each best stays linked
 * to its own leg. The results go to the table adapter's current or previous period arrays.
 */
package com.obvodor.dartsmind.statsPage

import android.content.Context
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.StatsKey

/**
 * Used by Bermuda and Half-it, which save the same leg row: 0 Score, 1 HighScoreReached, 2 Hits,
 * 3 DartsThrown, 4 MPR, 5 MarksGet, 6 RoundsUsed, 7 IsLegWinner, 8 PlayerAmount. Key index 0 is
 * Score, 1 MPR and 2 HitRate.
 */
open class BermudaStatsView(context: Context, playerId: String, gameName: GameName, maxRatio: Float) : SimpleStatsView(context, playerId, gameName, maxRatio) {
    override val leftStatsKeys: List<List<StatsKey>>
        get() = listOf(listOf(StatsKey.Score, StatsKey.MPR, StatsKey.HitRate))

    override fun calculateDataSourceValue(statsArray: List<List<Double>>, legIds: List<String>?, forCurrentPeriod: Boolean) {
        if (delegate?.get() == null) return
        // Rows shorter than the saved layout are left out.
        val keptIndices = statsArray.indices.filter { statsArray[it].size >= 7 }
        val filteredStatsArray = keptIndices.map { statsArray[it] }
        if (filteredStatsArray.isEmpty()) {
            createEmptyDataSourceValue(forCurrentPeriod)
            return
        }
        // Leg ids are picked by kept index: with rows 0 and 2 kept, the ids passed on are ids[0]
        // and ids[2].
        super.calculateDataSourceValue(filteredStatsArray, legIds?.let { ids -> keptIndices.mapNotNull { ids.getOrNull(it) } }, forCurrentPeriod)

        var sumScore = 0.0
        // Score and MPR bests start at the first row and use >=, so on a tie the later leg's id is
        // the one recorded.
        var bestScore = filteredStatsArray[0][0]
        var sumMarks = 0.0
        var sumRounds = 0.0
        var bestMPR = filteredStatsArray[0][4]
        var sumHits = 0.0
        var sumDarts = 0.0
        var bestHitRate = 0.0

        for (i in filteredStatsArray.indices) {
            val row = filteredStatsArray[i]
            val legId = legIds?.getOrNull(keptIndices[i])
            sumScore += row[0]
            if (row[0] >= bestScore) {
                bestScore = row[0]
                if (forCurrentPeriod) updateBestLegIdFor(0, 0, legId)
            }
            sumMarks += row[5]
            sumRounds += row[6]
            if (row[4] >= bestMPR) {
                bestMPR = row[4]
                if (forCurrentPeriod) updateBestLegIdFor(0, 1, legId)
            }
            sumHits += row[2]
            sumDarts += row[3]
            // A leg with no darts counts as hit rate 0, which still ties the starting best of 0
            // and so sets a best id.
            val hitRate = if (row[3] == 0.0) 0.0 else row[2] / row[3]
            if (hitRate >= bestHitRate) {
                bestHitRate = hitRate
                if (forCurrentPeriod) updateBestLegIdFor(0, 2, legId)
            }
        }

        // Score is a mean per leg; MPR and hit rate are pooled (sum over sum).
        val avgScore = sumScore / filteredStatsArray.size
        // Pooled MPR example: 10 marks in 5 rounds and 2 marks in 10 rounds give 12 / 15 = 0.8,
        // not the mean of 2.0 and 0.2, which is 1.1.
        val avgMPR = if (sumRounds == 0.0) 0.0 else sumMarks / sumRounds
        val avgHitRate = if (sumDarts == 0.0) 0.0 else sumHits / sumDarts
        val valueArrayA = mutableListOf(avgScore, avgMPR, avgHitRate)
        val valueArrayB = mutableListOf(bestScore, bestMPR, bestHitRate)

        // Without the table adapter nothing is stored, though the best leg ids were already
        // updated in the loop.
        val tableAdapter = model.simpleStatsView?.get()?.recyclerView?.adapter as? PlayerStatsTableAdapter ?: return
        if (forCurrentPeriod) {
            tableAdapter.valueArrayA = mutableListOf(valueArrayA)
            tableAdapter.valueArrayB = mutableListOf(valueArrayB)
        } else {
            tableAdapter.previousValueArrayA = mutableListOf(valueArrayA)
            tableAdapter.previousValueArrayB = mutableListOf(valueArrayB)
        }
    }
}
