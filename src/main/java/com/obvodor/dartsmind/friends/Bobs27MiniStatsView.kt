/*
 * Turns a player's Bob's 27 stat rows into three averages for the mini stats view, or shows empty
 * values when there are no rows. The double hit rate is pooled as the sum of column 0 over the sum
 * of column 1. The other two values are per-row means of column 4 and column 2. Results are pushed
 * in that order to the view held by the model's weak reference.
 */
package com.obvodor.dartsmind.friends

import android.content.Context
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.StatsKey

class Bobs27MiniStatsView(
    context: Context,
    playerId: String,
    gameName: GameName
) : UserMiniStatsView(context, playerId, gameName) {

    /**
     * There is no length filter, and columns up to index 4 are read, so every row must hold at
     * least five values.
     */
    override fun calculateStatsValue(statsArray: List<List<Double>>, forCurrentPeriod: Boolean) {

        if (statsArray.isEmpty()) {
            createEmptyValue(forCurrentPeriod)
            return
        }

        var doubleHitRateSum = 0.0
        var highScoreAccomplishedMax = statsArray[0][2]
        var HighScoreMax = statsArray[0][4]
        var scoreSum = 0.0
        var doubleHitRateMax = 0.0
        var score2Sum = 0.0
        var highScoreAccomplishedSum = 0.0


        // Iterate through the statsArray and aggregate values
        for (i in statsArray.indices) {
            scoreSum += statsArray[i][0]
            doubleHitRateSum += statsArray[i][1]
            val currentDoubleHitRate = statsArray[i][0] / statsArray[i][1]
            if (currentDoubleHitRate >= doubleHitRateMax) {
                doubleHitRateMax = currentDoubleHitRate
            }
            score2Sum += statsArray[i][4]
            if (statsArray[i][4] >= HighScoreMax) {
                HighScoreMax = statsArray[i][4]
            }
            val currentHighScore = statsArray[i][2]
            highScoreAccomplishedSum += currentHighScore
            if (currentHighScore >= highScoreAccomplishedMax) {
                highScoreAccomplishedMax = currentHighScore
            }
        }

        // Calculate averages
        val numCompletedRounds = statsArray.size.toDouble()
        // This is a ratio of sums, so rows [3, 10] and [6, 20] give 9/30 = 0.3, not the mean of
        // the two row rates. A zero denominator sum gives 0.0.
        val averageDoubleHitRate = if (doubleHitRateSum == 0.0) 0.0 else scoreSum/doubleHitRateSum
        // Division by the row count is safe because an empty list has already returned early; for
        // example, column 4 values 20 and 40 give 30.0.
        val averageScore = score2Sum / numCompletedRounds
        val averageHighScoreAccomplished =
            if (highScoreAccomplishedSum == 0.0) 0.0 else highScoreAccomplishedSum / numCompletedRounds


        // 将计算结果存储在一个列表中
        val statsValues = mutableListOf<Double?>()
        statsValues.add(averageDoubleHitRate)
        statsValues.add(averageScore)
        statsValues.add(averageHighScoreAccomplished)

        // If the view reference has been cleared, the call is skipped and the computed values are
        // discarded.
        model.userMiniStatsView?.get()?.setStatsValues(statsValues)
    }

    override fun getStatsKeys(): List<StatsKey> {
        return listOf(
            StatsKey.DoubleHitRate,
            StatsKey.HighScoreReached,
            StatsKey.Score,
        )
    }

    override fun getTitleLabelStrings(): List<String> {
        return listOf(
            context.getString(R.string.avg) + StatsKey.DoubleHitRate.displayText(context),
            context.getString(R.string.avg) + StatsKey.HighScoreReached.displayText(context),
            context.getString(R.string.avg) + StatsKey.Score.displayText(context),
        )
    }
}
