/*
 * Aggregates per-leg No Score Cricket rows into two table groups of a PlayerStatsTableAdapter. The
 * first group holds ratio stats with their per-leg bests, and the second holds five summed count
 * columns with their per-leg averages. Previous-period values fill only the first group, and the
 * second is padded with nulls.
 */
package com.obvodor.dartsmind.statsPage

import android.content.Context
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.StatsKey

class NoScoreCricketStatsView(context: Context, playerId: String, gameName: GameName, maxRatio : Float): SimpleStatsView(context, playerId, gameName, maxRatio) {
    override fun calculateDataSourceValue(statsArray: List<List<Double>>, legIds: List<String>?, forCurrentPeriod: Boolean) {
        if (this.delegate?.get() == null) return

        if (statsArray.isEmpty()) {
            this.createEmptyDataSourceValue(forCurrentPeriod)
            return
        }

        super.calculateDataSourceValue(statsArray, legIds, forCurrentPeriod)

        // Bests start from the first row and use >=, so the first leg always sets a best leg id
        // and the latest tied leg replaces it. Every row needs at least 13 columns, since index 12
        // is read.
        var maxMPR = statsArray[0][0]
        var maxF9MPR = statsArray[0][3]

        var m0 = 0.0
        var m1 = 0.0
        var m2 = 0.0
        var m3 = 0.0
        var m4 = 0.0
        var m5 = 0.0
        var m6 = 0.0
        var m7 = 0.0
        var m8 = 0.0

        // Go through all array objects.
        for (i in 0..<statsArray.size) {
            m0 += statsArray[i][1]
            m1 += statsArray[i][2]

            if (statsArray[i][0] >= maxMPR) {
                maxMPR = statsArray[i][0]
                if (forCurrentPeriod) {
                    updateBestLegIdFor(0, 0, legIds?.getOrNull(i))
                }
            }

            m2 += statsArray[i][4]
            m3 += statsArray[i][5]

            if (statsArray[i][3] >= maxF9MPR) {
                maxF9MPR = statsArray[i][3]
                if (forCurrentPeriod) {
                    updateBestLegIdFor(0, 1, legIds?.getOrNull(i))
                }
            }

            m4 += statsArray[i][8]
            m5 += statsArray[i][9]
            m6 += statsArray[i][10]

            m7 += statsArray[i][11]
            m8 += statsArray[i][12]
        }

        // Divisor for the per-leg averages of the counts. The early return on an empty list keeps
        // it at least 1, so two legs with column 8 values of 1 and 3 show 4 in A and 2.0 in B.
        val statsNum = statsArray.size.toDouble()

        // Ratios come from summed numerators and denominators (columns 1/2 and 4/5), not from
        // averaging per-leg values, and a zero denominator yields 0.0.
        val a0 = if (m1 == 0.0) 0.0 else m0 / m1
        val a1 = if (m3 == 0.0) 0.0 else m2 / m3

        if (forCurrentPeriod) {
            val statsViewProtocol = model.simpleStatsView?.get() ?: return
            val adapter = statsViewProtocol.recyclerView?.adapter as? PlayerStatsTableAdapter ?: return

            adapter.valueArrayA = mutableListOf(
                mutableListOf(a0, a1),
                mutableListOf(m4, m5, m6, m7, m8)
            )

            adapter.valueArrayB = mutableListOf(
                mutableListOf(maxMPR, maxF9MPR),
                mutableListOf(m4 / statsNum, m5 / statsNum, m6 / statsNum, m7 / statsNum, m8 / statsNum)
            )
        } else {
            val statsViewProtocol = model.simpleStatsView?.get() ?: return
            val adapter = statsViewProtocol.recyclerView?.adapter as? PlayerStatsTableAdapter ?: return

            // The second row holds one null per key in the second leftStatsKeys group, which is
            // five. The previous-period table therefore has no comparison for those counts, while
            // the row lengths stay aligned.
            adapter.previousValueArrayA = mutableListOf(
                mutableListOf(a0, a1),
                MutableList(leftStatsKeys[1].size) { null }
            )

            adapter.previousValueArrayB = mutableListOf(
                mutableListOf(maxMPR, maxF9MPR),
                MutableList(leftStatsKeys[1].size) { null }
            )
        }
    }

    override val leftStatsKeys: List<List<StatsKey>>
        get() = listOf(
            listOf(StatsKey.MPR, StatsKey.F9MPR),
            listOf(StatsKey.Marks5, StatsKey.Marks6, StatsKey.Marks7, StatsKey.Marks8, StatsKey.Marks9)
        )
}
