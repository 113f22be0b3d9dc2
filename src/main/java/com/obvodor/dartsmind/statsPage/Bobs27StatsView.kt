/*
 * Reduces Bob's 27 leg rows to averages and bests for double hit rate, high score reached and
 * score, after SimpleStatsView does its shared work on the same rows. Each best also records its
 * leg id, but only for the current period. The two value lists go to the adapter's current or
 * previous arrays.
 */
package com.obvodor.dartsmind.statsPage

import android.content.Context
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.StatsKey

/**
 * Each leg row holds (in the order the game saves them) 0 DoubleHits, 1 DartsThrown, 2 Score,
 * 3 TargetNumberReached, 4 HighScoreReached, 5 DoubleHitRate, 6 PlayerAmount. Key index 0 is
 * DoubleHitRate, 1 HighScoreReached and 2 Score.
 */
class Bobs27StatsView(context: Context, playerId: String, gameName: GameName, maxRatio: Float) : SimpleStatsView(context, playerId, gameName, maxRatio) {
    override val leftStatsKeys: List<List<StatsKey>>
        get() = listOf(listOf(StatsKey.DoubleHitRate, StatsKey.HighScoreReached, StatsKey.Score))

    override fun calculateDataSourceValue(statsArray: List<List<Double>>, legIds: List<String>?, forCurrentPeriod: Boolean) {
        if (delegate?.get() == null) return
        // No row length is checked here, so each row must hold at least five values for the
        // indices read below.
        if (statsArray.isEmpty()) {
            createEmptyDataSourceValue(forCurrentPeriod)
            return
        }
        super.calculateDataSourceValue(statsArray, legIds, forCurrentPeriod)

        var sumDoubleHits = 0.0
        var sumDartsThrown = 0.0
        // The best rate starts at 0, so the first leg always sets a best id; high score and score
        // start at the first row instead.
        var bestDoubleHitRate = 0.0
        var sumHighScore = 0.0
        var bestHighScore = statsArray[0][4]
        var sumScore = 0.0
        var bestScore = statsArray[0][2]

        for (i in statsArray.indices) {
            sumDoubleHits += statsArray[i][0]
            sumDartsThrown += statsArray[i][1]
            // Example: 3 double hits in 27 darts gives 0.111; a leg with no darts gives 0.
            val doubleHitRate = if (statsArray[i][1] == 0.0) 0.0 else statsArray[i][0] / statsArray[i][1]
            if (doubleHitRate >= bestDoubleHitRate) {
                bestDoubleHitRate = doubleHitRate
                if (forCurrentPeriod) updateBestLegIdFor(0, 0, legIds?.getOrNull(i))
            }
            sumHighScore += statsArray[i][4]
            if (statsArray[i][4] >= bestHighScore) {
                bestHighScore = statsArray[i][4]
                if (forCurrentPeriod) updateBestLegIdFor(0, 1, legIds?.getOrNull(i))
            }
            sumScore += statsArray[i][2]
            if (statsArray[i][2] >= bestScore) {
                bestScore = statsArray[i][2]
                if (forCurrentPeriod) updateBestLegIdFor(0, 2, legIds?.getOrNull(i))
            }
        }

        // High score and score are plain means per leg: 25 and 45 over two legs give 35.
        val legAmount = statsArray.size.toDouble()
        // Pooled rate: all double hits over all darts thrown.
        val avgDoubleHitRate = if (sumDartsThrown == 0.0) 0.0 else sumDoubleHits / sumDartsThrown
        val valueArrayA = mutableListOf(avgDoubleHitRate, sumHighScore / legAmount, sumScore / legAmount)
        val valueArrayB = mutableListOf(bestDoubleHitRate, bestHighScore, bestScore)

        // If the table adapter is missing, the values are dropped.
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
