/*
 * Fills the X01 stats page from leg data stored on the device. When the page attaches, a LeanCloud
 * user is logged in and the delegate is a StatsModelDelegate, it restores the saved seg1 index and
 * makes seg1 rebuild the table on change. It then loads the leg counts and the table, and after
 * 100 ms the trend chart. Each helper creates its own LegSaverForLP, rereads the device data and
 * writes the results into the shared model or the page.
 */
package com.obvodor.dartsmind.statsPage

import android.content.Context

import cn.leancloud.LCUser

import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.appSupport.delay
import com.obvodor.dartsmind.gameLogic.LegSaverForLP

import java.lang.ref.WeakReference
import java.util.Date

class X01StatsPageLocal(context: Context, playerId: String, maxRatio: Float):
    X01StatsPageGeneral(context, playerId, maxRatio) {

    private fun updateLegsPlayedViewForLocal() {
        val legSaver = LegSaverForLP(playerId, gameName, null)
        // Each of these three assignments goes through a model setter that calls
        // updateLegsPlayedView, so the view refreshes once per count.
        model.legsPlayedAmount = legSaver.readLegsPlayedAmount()
        model.legsWinAmount = legSaver.readLegsWinAmount()
        model.soloGameAmount = legSaver.readSoloGameAmount()
    }

    private fun updateTableForLocal() {
        val legSaver = LegSaverForLP(playerId, gameName, null)
        val localInfo = legSaver.readLegStatsFromDevice(null)
        // The previous period is the block of N legs right before the most recent N legs
        val previousPeriodLegInfoArrayForLocal: MutableList<List<Double>> =
            if (localInfo.size >= recentXLegsArray[seg1.currentIndex]!!*2) {
                // Example: with N = 10 and 25 stored legs, indices 10 to 19 form the previous
                // period. With 15 legs the size check fails and the previous period is empty
                // rather than partial.
                localInfo.slice(
                    recentXLegsArray[seg1.currentIndex]!!..<recentXLegsArray[seg1.currentIndex]!!*2
                ).toMutableList()
            } else {
                mutableListOf<List<Double>>()
            }
        val currentPeriodLegInfoArrayForLocal: MutableList<List<Double>> =
            if (localInfo.size > recentXLegsArray[seg1.currentIndex]!!) {
                // The first N entries are the most recent legs. With N or fewer legs the whole
                // list is used, and it may be empty.
                localInfo.slice(0..<recentXLegsArray[seg1.currentIndex]!!).toMutableList()
            } else {
                localInfo
            }
        // The current period is passed with true and the previous one with false.
        this.calculateDataSourceValue(currentPeriodLegInfoArrayForLocal, null, true)
        this.calculateDataSourceValue(previousPeriodLegInfoArrayForLocal, null, false)
        this.model.x01StatsPage?.get()?.apply {
            // Only a X01CricketStatsTemplate has a recycler view to redraw here.
            if (this is X01CricketStatsTemplate) {
                this.recyclerView?.adapter?.notifyDataSetChanged()
            }
        }
    }

    private fun updateTrendChartForLocal() {
        val legSaver = LegSaverForLP(playerId, gameName, null)
        val localInfo = legSaver.readLegStatsFromDevice(null)
        var currentPeriodLegInfoArrayForLocal: MutableList<List<Double>> =
            if (localInfo.size > 100) {
                // The chart shows at most the first 100 stored legs, whatever seg1 selects.
                localInfo.slice(0..<100).toMutableList()
            } else {
                localInfo
            }
        // Reversed so that the oldest of these legs comes first.
        currentPeriodLegInfoArrayForLocal = currentPeriodLegInfoArrayForLocal.reversed().toMutableList()
        val finishedTimeDateArray = mutableListOf<Date?>()
        currentPeriodLegInfoArrayForLocal.forEach {
            if (it.isEmpty()) {
                // A null keeps the date list index-aligned with the legs.
                finishedTimeDateArray.add(null)
            } else {
                // The last value of a leg is its finish time in seconds after the anchor date
                val dateBase = AppVars.anchorDate
                // Example: a last value of 3600.0 gives the anchor date plus 3,600,000 ms. toLong
                // drops any fractional seconds.
                val finishedTime = dateBase.time + (it.last().toLong() * 1000)
                finishedTimeDateArray.add(Date(finishedTime))
            }
        }
        this.updateTrendChart(currentPeriodLegInfoArrayForLocal, finishedTimeDateArray)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (LCUser.currentUser() != null) {
            this.delegate?.get()?.apply {
                if (this is StatsModelDelegate) {
                    this@X01StatsPageLocal.seg1.currentIndex = this@X01StatsPageLocal.model.seg1Index
                    this@X01StatsPageLocal.seg1.onSelectLambda = { index, _ ->
                        WeakReference(this@X01StatsPageLocal).get()?.apply {
                            // Once the delegate is gone, range changes are ignored. Only the table
                            // is rebuilt, not the counts or the chart.
                            if (this.delegate?.get() != null) {
                                this.model.seg1Index = index
                                this.updateTableForLocal()
                            }
                        }
                    }
                    this@X01StatsPageLocal.updateLegsPlayedViewForLocal()
                    this@X01StatsPageLocal.updateTableForLocal()
                    delay(100) {
                        this@X01StatsPageLocal.updateTrendChartForLocal()
                    }
                }
            }
        }
    }

}
