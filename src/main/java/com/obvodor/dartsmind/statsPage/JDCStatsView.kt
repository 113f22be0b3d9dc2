/*
 * Turns per-leg rows of JDC statistics into the averages and bests shown in the player stats
 * table. calculateDataSourceValue returns early if there is no delegate and writes empty values
 * for an empty list. Otherwise it lets the parent class run, then scans every row once, summing
 * each column and tracking its maximum. When the current period matches or beats a maximum,
 * updateBestLegIdFor records the leg id under that stat's index. The results go to the adapter as
 * two groups, ten per-part figures plus one Shanghai figure, stored either as current or as
 * previous period values.
 */
package com.obvodor.dartsmind.statsPage

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.StatsKey

class JDCStatsView(context: Context, playerId: String, gameName: GameName, maxRatio: Float) : SimpleStatsView(context, playerId, gameName, maxRatio) {
    /**
     * The first group's order matches indices 0 to 9 passed to updateBestLegIdFor and the order of
     * the value lists built below; the second group holds the single Shanghai key.
     */
    override val leftStatsKeys: List<List<StatsKey>>
        get() = listOf(listOf(StatsKey.Score, StatsKey.HitRate,
                                             StatsKey.Part1Score, StatsKey.Part1HitRate, StatsKey.Part1ShanghaiAmount,
                              StatsKey.Part2Score, StatsKey.Part2HitRate,
                                             StatsKey.Part3Score, StatsKey.Part3HitRate, StatsKey.Part3ShanghaiAmount), listOf(StatsKey.ShanghaiAmount))

    /** 计算数据源数值, forCurrentPeriod 为 true 时写入当前周期数值并更新最佳轮ID, 否则写入上一周期数值 */
    override fun calculateDataSourceValue(statsArray: List<List<Double>>, legIds: List<String>?, forCurrentPeriod: Boolean) {
        if (delegate?.get() == null) return
        if (statsArray.isEmpty()) { createEmptyDataSourceValue(forCurrentPeriod)
            return
        }
        super.calculateDataSourceValue(statsArray, legIds, forCurrentPeriod)
        // Score maxima start from the first leg's values, while hit-rate and Shanghai maxima start
        // at 0.0; because the comparisons use >=, a tie moves the best to the later leg, so the
        // last of several equal legs wins.
        var best_score = statsArray[0][0]
        var best_score_pt1 = statsArray[0][1]
        var best_score_pt2 = statsArray[0][2]
        var best_score_pt3 = statsArray[0][3]
        var sum_score = 0.0
        var sum_hit = 0.0
        var sum_throw = 0.0
        var best_hit_rate = 0.0
        var sum_score_pt1 = 0.0
        var sum_hit_pt1 = 0.0
        var sum_throw_pt1 = 0.0
        var best_hit_rate_pt1 = 0.0
        var sum_shanghai_pt1 = 0.0
        var max_shanghai_pt1 = 0.0
        var sum_score_pt2 = 0.0
        var sum_hit_pt2 = 0.0
        var sum_throw_pt2 = 0.0
        var best_hit_rate_pt2 = 0.0
        var sum_score_pt3 = 0.0
        var sum_hit_pt3 = 0.0
        var sum_throw_pt3 = 0.0
        var best_hit_rate_pt3 = 0.0
        var sum_shanghai_pt3 = 0.0
        var max_shanghai_pt3 = 0.0

        /** 累计各项总和并记录最佳值 */
        for (i in statsArray.indices) {
            // Row columns by position: 0 is total score and 1 to 3 are part scores; 4 to 7 are
            // hits (total, then parts 1, 2 and 3); 8 to 11 are hit rates in the same order; 12 and
            // 13 are the Shanghai amounts of parts 1 and 3.
            sum_score += statsArray[i][0]
            if (statsArray[i][0] >= best_score) {
                best_score = statsArray[i][0]

                // legIds may be null or shorter than statsArray, in which case getOrNull passes
                // null for this leg.
                if (forCurrentPeriod) updateBestLegIdFor(0, 0, legIds?.getOrNull(i))
            }
            sum_hit += statsArray[i][4]
            // Throw counts are fixed per leg rather than read from the row: 57 in total, split 18,
            // 21 and 18 across parts 1 to 3.
            sum_throw += 57
            if (statsArray[i][8] >= best_hit_rate) {
                best_hit_rate = statsArray[i][8]

                if (forCurrentPeriod) updateBestLegIdFor(0, 1, legIds?.getOrNull(i))
            }
            sum_score_pt1 += statsArray[i][1]
            if (statsArray[i][1] >= best_score_pt1) {
                best_score_pt1 = statsArray[i][1]

                if (forCurrentPeriod) updateBestLegIdFor(0, 2, legIds?.getOrNull(i))
            }
            sum_hit_pt1 += statsArray[i][5]
            sum_throw_pt1 += 18
            if (statsArray[i][9] >= best_hit_rate_pt1) {
                best_hit_rate_pt1 = statsArray[i][9]

                if (forCurrentPeriod) updateBestLegIdFor(0, 3, legIds?.getOrNull(i))
            }
            sum_shanghai_pt1 += statsArray[i][12]
            if (statsArray[i][12] >= max_shanghai_pt1) {
                max_shanghai_pt1 = statsArray[i][12]

                if (forCurrentPeriod) updateBestLegIdFor(0, 4, legIds?.getOrNull(i))
            }
            sum_score_pt2 += statsArray[i][2]
            if (statsArray[i][2] >= best_score_pt2) {
                best_score_pt2 = statsArray[i][2]

                if (forCurrentPeriod) updateBestLegIdFor(0, 5, legIds?.getOrNull(i))
            }
            sum_hit_pt2 += statsArray[i][6]
            sum_throw_pt2 += 21
            if (statsArray[i][10] >= best_hit_rate_pt2) {
                best_hit_rate_pt2 = statsArray[i][10]

                if (forCurrentPeriod) updateBestLegIdFor(0, 6, legIds?.getOrNull(i))
            }
            sum_score_pt3 += statsArray[i][3]
            if (statsArray[i][3] >= best_score_pt3) {
                best_score_pt3 = statsArray[i][3]

                if (forCurrentPeriod) updateBestLegIdFor(0, 7, legIds?.getOrNull(i))
            }
            sum_hit_pt3 += statsArray[i][7]
            sum_throw_pt3 += 18
            if (statsArray[i][11] >= best_hit_rate_pt3) {
                best_hit_rate_pt3 = statsArray[i][11]

                if (forCurrentPeriod) updateBestLegIdFor(0, 8, legIds?.getOrNull(i))
            }
            sum_shanghai_pt3 += statsArray[i][13]
            if (statsArray[i][13] >= max_shanghai_pt3) {
                max_shanghai_pt3 = statsArray[i][13]

                if (forCurrentPeriod) updateBestLegIdFor(0, 9, legIds?.getOrNull(i))
            }
        }
        val leg_count = statsArray.size.toDouble()
        val avg_score = if (leg_count == 0.0) 0.0 else sum_score / leg_count
        // Hit rates are pooled hits over pooled throws, not a mean of per-leg rates; two legs with
        // 20 and 30 hits give 50 / 114 ≈ 0.439.
        val avg_hit_rate = if (sum_throw == 0.0) 0.0 else sum_hit / sum_throw
        // leg_count is at least 1 here because an empty list returned earlier.
        val avg_score_pt1 = sum_score_pt1 / leg_count
        val avg_hit_rate_pt1 = sum_hit_pt1 / sum_throw_pt1
        val avg_shanghai_pt1 = sum_shanghai_pt1 / leg_count
        val avg_score_pt2 = sum_score_pt2 / leg_count
        val avg_hit_rate_pt2 = sum_hit_pt2 / sum_throw_pt2
        val avg_score_pt3 = sum_score_pt3 / leg_count
        val avg_hit_rate_pt3 = sum_hit_pt3 / sum_throw_pt3
        val avg_shanghai_pt3 = sum_shanghai_pt3 / leg_count
        // The second group counts only the Shanghai amounts of parts 1 and 3; valueArrayA receives
        // the total and valueArrayB the per-leg average, so 3 over 2 legs gives 3 and 1.5.
        val sum_shanghai = sum_shanghai_pt1 + sum_shanghai_pt3
        val avg_shanghai = sum_shanghai / leg_count
        val statsView = model.simpleStatsView?.get()
        if (statsView != null) {
            val recyclerView: RecyclerView? = statsView.recyclerView
            recyclerView?.adapter?.let {

                // If the adapter is not a PlayerStatsTableAdapter, the as? cast yields null and
                // nothing is written.
                val tableAdapter = (it as? PlayerStatsTableAdapter)

                val valueArrayA = mutableListOf(avg_score, avg_hit_rate, avg_score_pt1, avg_hit_rate_pt1, avg_shanghai_pt1, avg_score_pt2, avg_hit_rate_pt2, avg_score_pt3, avg_hit_rate_pt3, avg_shanghai_pt3)
                val valueArrayB = mutableListOf(best_score, best_hit_rate, best_score_pt1, best_hit_rate_pt1, max_shanghai_pt1, best_score_pt2, best_hit_rate_pt2, best_score_pt3, best_hit_rate_pt3, max_shanghai_pt3)

                // Current-period results replace valueArrayA and valueArrayB, and other results go
                // to the previousValueArray fields, so one call per period fills both sets.
                if (forCurrentPeriod) {

                    tableAdapter?.valueArrayA = mutableListOf(valueArrayA, mutableListOf(sum_shanghai))
                    tableAdapter?.valueArrayB = mutableListOf(valueArrayB, mutableListOf(avg_shanghai))

                } else {

                    tableAdapter?.previousValueArrayA = mutableListOf(valueArrayA, mutableListOf(sum_shanghai))
                    tableAdapter?.previousValueArrayB = mutableListOf(valueArrayB, mutableListOf(avg_shanghai))
                }
            }
        }
    }
}
