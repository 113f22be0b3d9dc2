/*
 * Specializes UserMiniStatsView to a single stat, the kill amount, titled with the average label
 * and shown as an average over valid entries.
 */
package com.obvodor.dartsmind.friends

import android.content.Context
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.StatsKey

class GotchaMiniStatsView(context: Context, playerId: String, gameName: GameName) : UserMiniStatsView(context, playerId, gameName) {
    override fun getTitleLabelStrings(): List<String> =
        listOf(context.getString(R.string.avg) + StatsKey.KillingAmount.displayText(context))

    override fun getStatsKeys(): List<StatsKey> =
        listOf(StatsKey.KillingAmount)

    /**
     * Entries with fewer than 10 values are dropped, since index 9 is read; if none remain, an
     * empty value is shown for the given period instead.
     */
    override fun calculateStatsValue(statsArray: List<List<Double>>, forCurrentPeriod: Boolean) {
        val validStatsArray = statsArray.filter { it.size >= 10 }
        if (statsArray.isEmpty() || validStatsArray.isEmpty()) {
            createEmptyValue(forCurrentPeriod)
            return
        }

        // the shown value is the average of index 9 over all valid entries
        val maxArr = validStatsArray.toMutableList()
        var maxValue = maxArr[0][9]
        // The lambda's result is its last expression, maxArr[it][9]; the index 4 to 7 reads only
        // access values. Example: entries holding 3.0 and 5.0 at index 9 sum to 8.0, giving avg
        // 4.0, sent as a one-element list.
        val sum = maxArr.indices.sumOf {
            val value = maxArr[it][9]
            if(value >= maxValue) {
                maxValue = value
            }
            maxArr[it][4]
            maxArr[it][5]
            maxArr[it][6]
            maxArr[it][7]
            maxArr[it][9]
        }
        var avg = sum / maxArr.size.toDouble()
        if(maxArr.size.toDouble() == 0.0) avg = 0.0
        this.model.userMiniStatsView?.get()?.setStatsValues(mutableListOf(avg))
    }
}
