/*
 * Computes the Killer stats table values from per-leg rows, reading only columns 5 and 6. After
 * the same early exits as the other stats views and the parent's calculation, one pass sums both
 * columns and tracks the best per-leg ratio and the best column-6 value. In the current period it
 * also records the best leg ids, and the results go to the adapter's current or previous value
 * lists.
 */
package com.obvodor.dartsmind.statsPage

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.StatsKey

class KillerStatsView(context: Context, playerId: String, gameName: GameName, maxRatio: Float) : SimpleStatsView(context, playerId, gameName, maxRatio) {
    /**
     * The positions of these two keys, 0 and 1, are the indices passed to updateBestLegIdFor and
     * the order of the value lists.
     */
    override val leftStatsKeys: List<List<StatsKey>>
        get() {
            return listOf(
                listOf(
                    StatsKey.KillingPct,
                    StatsKey.KillingAmount
                )
            )
        }

    /** 计算数据源数值, forCurrentPeriod 为 true 时写入当前周期数值并更新最佳轮ID, 否则写入上一周期数值 */
    override fun calculateDataSourceValue(statsArray: List<List<Double>>, legIds: List<String>?, forCurrentPeriod: Boolean) {
        if (delegate?.get() == null) return
        if (statsArray.isEmpty()) { createEmptyDataSourceValue(forCurrentPeriod)
            return
        }
        super.calculateDataSourceValue(statsArray, legIds, forCurrentPeriod)

        var best_kill_pct = 0.0
        var sum_kill_pct = 0.0
        var sum_damage = 0.0
        var best_damage = statsArray[0][6]

        /** 累计各项总和并记录最佳值 */
        for (i in statsArray.indices) {
            sum_kill_pct += statsArray[i][5]
            sum_damage += statsArray[i][6]
            // The per-leg ratio is column 6 over column 5, taken as 0.0 when column 5 is zero to
            // avoid dividing by zero.
            val current_kill_pct = if (statsArray[i][5] == 0.0) 0.0 else statsArray[i][6] / statsArray[i][5]

            if (current_kill_pct >= best_kill_pct) {

                if (forCurrentPeriod) updateBestLegIdFor(0, 0, legIds?.getOrNull(i))
                best_kill_pct = current_kill_pct
            }
            if (statsArray[i][6] >= best_damage) {
                best_damage = statsArray[i][6]

                if (forCurrentPeriod) updateBestLegIdFor(0, 1, legIds?.getOrNull(i))
            }
        }
        // The overall ratio divides the column totals, so rows (col5=2, col6=1) and (col5=8,
        // col6=8) give 9 / 10 = 0.9, not 0.75, the mean of the per-leg ratios.
        val kill_pct = if (sum_kill_pct == 0.0) 0.0 else sum_damage / sum_kill_pct
        // damage is the plain per-leg mean of column 6.
        val damage = if (statsArray.size*1.0==0.0) 0.0 else sum_damage / (statsArray.size*1.0)

        val statsView = model.simpleStatsView?.get()
        if (statsView != null) {
            val recyclerView: RecyclerView? = statsView.recyclerView
            recyclerView?.adapter?.let {

                val tableAdapter = (it as? PlayerStatsTableAdapter)

                val valueArrayA = mutableListOf(kill_pct, damage)
                val valueArrayB = mutableListOf(best_kill_pct, best_damage)

                if (forCurrentPeriod) {

                    tableAdapter?.valueArrayA = mutableListOf(valueArrayA)
                    tableAdapter?.valueArrayB = mutableListOf(valueArrayB)

                } else {

                    tableAdapter?.previousValueArrayA = mutableListOf(valueArrayA)
                    tableAdapter?.previousValueArrayB = mutableListOf(valueArrayB)
                }
            }
        }
    }
}
