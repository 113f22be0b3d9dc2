/*
 * Stats page variant for the local player that fills the shared model from legs saved on the
 * device. On attach it restores the chosen range, hooks range changes to a table rebuild, then
 * refreshes the counts, the table and, after a delay, the trend chart.
 */
package com.obvodor.dartsmind.statsPage

import android.content.Context
import cn.leancloud.LCUser
import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.appSupport.delay
import com.obvodor.dartsmind.gameLogic.LegSaverForLP
import java.lang.ref.WeakReference
import java.util.Date

class CricketStatsPageLocal(context: Context, playerId: String, maxRatio: Float): CricketStatsPageGeneral(context, playerId, maxRatio)
{
    override fun onAttachedToWindow()
    {
        super.onAttachedToWindow()


        // Nothing loads without a logged-in LeanCloud user or a delegate of type
        // StatsModelDelegate.
        if (LCUser.currentUser() == null)
            return


        if (delegate?.get() !is StatsModelDelegate)
            return


        // Restores the earlier range pick from the model; each new pick is stored back there
        // before the table is rebuilt.
        seg1.currentIndex = model.seg1Index
        seg1.onSelectLambda = onSelect@{ index, _ ->
            val page = WeakReference(this).get() ?: return@onSelect

            if (page.delegate?.get() !is StatsModelDelegate)
                return@onSelect

            page.model.seg1Index = index
            page.updateTableForLocal()
        }

        updateLegsPlayedViewForLocal()
        updateTableForLocal()
        delay(100) {
            updateTrendChartForLocal()
        }
    }

    private fun updateLegsPlayedViewForLocal()
    {
        // Each model setter calls updateLegsPlayedView, so this refreshes that view three times.
        val legSaver = LegSaverForLP(playerId, gameName, null)
        model.legsPlayedAmount = legSaver.readLegsPlayedAmount()
        model.legsWinAmount = legSaver.readLegsWinAmount()
        model.soloGameAmount = legSaver.readSoloGameAmount()
    }

    private fun updateTableForLocal()
    {
        val legSaver = LegSaverForLP(playerId, gameName, null)
        val legs = legSaver.readLegStatsFromDevice(null)

        // N is the chosen range's leg count: the current set is the first N legs, and the
        // comparison set is legs N to 2N, empty unless 2N exist. For N = 10, 25 legs give 0–9 and
        // 10–19, and 15 legs give 0–9 and nothing.
        val legsForAverage = if (legs.size >= recentXLegsArray[seg1.currentIndex].toInt() * 2) legs.subList(recentXLegsArray[seg1.currentIndex].toInt(), recentXLegsArray[seg1.currentIndex].toInt() * 2).toMutableList() else mutableListOf<List<Double>>()
        val legsForCurrent = if (legs.size > recentXLegsArray[seg1.currentIndex].toInt()) legs.subList(0, recentXLegsArray[seg1.currentIndex].toInt()).toMutableList() else legs

        calculateDataSourceValue(legsForCurrent, null, true)
        calculateDataSourceValue(legsForAverage, null, false)


        model.cricketStatsPage?.get()?.recyclerView?.adapter?.notifyDataSetChanged()
    }

    private fun updateTrendChartForLocal()
    {
        val legSaver = LegSaverForLP(playerId, gameName, null)
        val legStats = legSaver.readLegStatsFromDevice(null)

        val max = 100
        // At most 100 legs are plotted, in reversed order; each leg's last value is seconds after
        // AppVars.anchorDate (3600 gives one hour later), and an empty leg gets a null date.
        val legs = if (legStats.size > max) legStats.subList(0, max).toMutableList() else legStats
        val reversedInfo = legs.reversed().toMutableList()


        val serverDates = arrayListOf<Date?>()

        reversedInfo.forEach {
            if (it.isEmpty())
            {
                serverDates.add(null)
            }
            else
            {
                serverDates.add(Date(AppVars.anchorDate.time + it.last().toLong() * 1000))
            }
        }

        this.updateTrendChart(reversedInfo, serverDates)
    }
}
