/*
 * Summarises Shanghai legs from per-leg tuples. Tuples with fewer than eight values are dropped
 * first. One pass then gathers sums, pooled ratios and per-leg maxima, and for the current period
 * records which leg produced each maximum. Averages go to adapter column A and maxima to column B,
 * in the current or previous arrays depending on forCurrentPeriod.
 */
package com.obvodor.dartsmind.statsPage

import android.content.Context
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.StatsKey

class ShanghaiStatsView(context: Context, playerId: String, gameName: GameName, maxRatio: Float) :
    SimpleStatsView(context, playerId, gameName, maxRatio) {

    /**
     * Three rows; each value list written below has one entry per position here.
     */
    override val leftStatsKeys: List<List<StatsKey>>
        get() =
            listOf(listOf(StatsKey.Score, StatsKey.MPR, StatsKey.HitRate))

    override fun calculateDataSourceValue(
        statsArray: List<List<Double>>,
        legIds: List<String>?,
        forCurrentPeriod: Boolean
    ) {
        delegate?.get() ?: return

        // Leg ids are filtered by the same length test against the original index, so they stay
        // aligned with the kept tuples.
        val _statsArray: MutableList<List<Double>> = statsArray.filter { it.count() >= 8 }.toMutableList()
        val _legIds: List<String>? = legIds?.filterIndexed { index, _ -> (statsArray.getOrNull(index)?.count() ?: 0) >= 8 }

        // An empty input or input with only short tuples shows an empty table.
        if (statsArray.isEmpty() || _statsArray.isEmpty()) {
            createEmptyDataSourceValue(forCurrentPeriod)
            return
        }

        super.calculateDataSourceValue(_statsArray, legIds, forCurrentPeriod)

        var totalScore: Double = 0.0

        // Score and hit-rate maxima start at the first kept leg, and the third maximum starts at
        // 0.0.
        var maxScore: Double = _statsArray[0][0]
        var maxHitRate: Double = _statsArray[0][3]
        var maxShanghai: Double = 0.0

        var hitCount: Double = 0.0
        var throwCount: Double = 0.0

        var totalHitRate: Double = 0.0
        var totalMpr: Double = 0.0

        var totalDartCount: Double = 0.0
        var totalMarkCount: Double = 0.0

        for (statsTuple in _statsArray.indices) {
            totalScore += _statsArray[statsTuple][0]

            // Because the test is >=, the first leg always records its id, and a later tie moves
            // the best-leg id to that later leg.
            if (_statsArray[statsTuple][0] >= maxScore) {
                maxScore = _statsArray[statsTuple][0]
                if (forCurrentPeriod) {
                    updateBestLegIdFor(0, 0, _legIds?.getOrNull(statsTuple))
                }
            }

            hitCount += _statsArray[statsTuple][4]
            throwCount += _statsArray[statsTuple][5]

            if (_statsArray[statsTuple][3] >= maxHitRate) {
                maxHitRate = _statsArray[statsTuple][3]
                if (forCurrentPeriod) {
                    updateBestLegIdFor(0, 1, _legIds?.getOrNull(statsTuple))
                }
            }

            totalDartCount += _statsArray[statsTuple][1]
            totalMarkCount += _statsArray[statsTuple][2]

            // Legs with zero at index 2 are skipped to avoid dividing by zero; for example, 9 over
            // 3 gives 3.0.
            if (_statsArray[statsTuple][2] > 0) {
                if (_statsArray[statsTuple][1] / _statsArray[statsTuple][2] >= maxShanghai) {
                    maxShanghai = _statsArray[statsTuple][1] / _statsArray[statsTuple][2]
                    if (forCurrentPeriod) {
                        updateBestLegIdFor(0, 2, _legIds?.getOrNull(statsTuple))
                    }
                }
            }
        }

        // Mean score per kept leg; for example, 300 and 500 give 400.
        totalScore /= if (_statsArray.size == 0) 1.0 else _statsArray.size.toDouble()
        // Pooled over all legs rather than averaged per leg; for example, 10 hits over 40 throws
        // gives 0.25 even if single legs differ widely.
        totalHitRate = if (throwCount == 0.0) 0.0 else hitCount / throwCount
        totalMpr = if (totalMarkCount == 0.0) 0.0 else totalDartCount / totalMarkCount

        // Nothing is written if the linked view has no PlayerStatsTableAdapter.
        val tableAdapter: PlayerStatsTableAdapter = model.simpleStatsView?.get()?.recyclerView?.adapter as? PlayerStatsTableAdapter ?: return

        if (forCurrentPeriod) {

            tableAdapter.valueArrayA = mutableListOf(
                mutableListOf(totalScore, totalHitRate, totalMpr)
            )
            tableAdapter.valueArrayB = mutableListOf(
                mutableListOf(maxScore, maxHitRate, maxShanghai)
            )
        }
        else {
            tableAdapter.previousValueArrayA = mutableListOf(
                mutableListOf(totalScore, totalHitRate, totalMpr)
            )
            tableAdapter.previousValueArrayB = mutableListOf(
                mutableListOf(maxScore, maxHitRate, maxShanghai)
            )
        }

    }
}
