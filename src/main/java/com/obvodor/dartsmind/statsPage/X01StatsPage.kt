package com.obvodor.dartsmind.statsPage

import android.content.Context
import android.view.View
import androidx.navigation.fragment.findNavController
import app.nav.GameHistoryListAction
import cn.leancloud.LCUser
import com.obvodor.dartsmind.gameHistory.tmpHistoryLegs
import com.obvodor.dartsmind.zlSupport.ZLFragment

/**
 * The x01 stats page of an account player (the user or a friend), filled from the server: the
 * leg counts, the table (current and previous period of the chosen window), and the trend chart
 * and heatmap of the latest 100 legs.
 */
class X01StatsPage(context: Context, playerId: String, maxRatio: Float) :
    X01StatsPageGeneral(context, playerId, maxRatio) {

    private val trendLegAmount = 100

    init {
        (recyclerView.adapter as? PlayerStatsTableAdapter)?.listener = StatsBestLegListener(this)
        // The legs-played box (with its arrow) opens the player's history of this game.
        legsPlayedView.setOnClickListener {
            (delegate?.get() as? ZLFragment)?.let { fragment ->
                fragment.doIfPageActive {
                    tmpHistoryLegs = null
                    fragment.findNavController().navigate(GameHistoryListAction(playerId = playerId, gameName = gameName))
                }
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (LCUser.currentUser() == null) return
        if (delegate?.get() == null) return

        seg1.currentIndex = model.seg1Index
        seg1.onSelectLambda = { index, _ ->
            if (delegate?.get() != null) {
                model.seg1Index = index
                model.legInfoArray = null
                model.previousPeriodLegInfoArray = null
                updateTableByLegInfoArray()
                downloadTableLegs()
            }
        }
        seg.currentIndex = model.segIndex
        seg.onSelectLambda = { index, _ ->
            if (delegate?.get() != null) {
                model.segIndex = index
                showTrendOrHeatmap()
            }
        }
        showTrendOrHeatmap()

        // Re-applies the running downloads' spinners to this (possibly new) page.
        model.downloadingInProgress = model.downloadingInProgress
        model.downloadingTrendChartInProgress = model.downloadingTrendChartInProgress
        model.downloadingHeatmapInfoInProgress = model.downloadingHeatmapInfoInProgress

        if (model.legsPlayedAmount == null) downloadCounts() else updateLegsPlayedView()

        updateTableByLegInfoArray()
        if (model.legInfoArray == null && !model.downloadingInProgress) downloadTableLegs()

        if (model.legInfoArrayForTrendsChart == null && !model.downloadingTrendChartInProgress) {
            downloadTrendLegs()
        } else {
            updateTrendAndHeatmap()
        }
    }

    private fun showTrendOrHeatmap() {
        trendChartView.visibility = if (seg.currentIndex == 0) View.VISIBLE else View.INVISIBLE
        heatmapView.visibility = if (seg.currentIndex == 1) View.VISIBLE else View.INVISIBLE
    }

    private fun downloadCounts() {
        downloadLegCounts(playerId, gameName) { played, win, solo ->
            if (delegate?.get() == null) return@downloadLegCounts
            model.legsPlayedAmount = played
            model.legsWinAmount = win
            model.soloGameAmount = solo
        }
    }

    /**
     * Twice the window: the newest half is the current period, the older half the previous one.
     */
    private fun downloadTableLegs() {
        val recentXLegs = recentXLegsArray[seg1.currentIndex]
        model.downloadingInProgress = true
        downloadRecentLegs(
            playerId, gameName, recentXLegs * 2,
            listOf("legStats", "playerIds", "legEndDate", "objectId"),
            gameName.codeName() + "statsTable" + segFlagString
        ) { legs ->
            if (delegate?.get() == null) return@downloadRecentLegs
            if (legs != null) {
                model.legInfoArray = legs.take(recentXLegs)
                model.previousPeriodLegInfoArray = if (legs.size >= recentXLegs * 2) legs.subList(recentXLegs, recentXLegs * 2) else null
            }
            updateTableByLegInfoArray()
            model.downloadingInProgress = false
        }
    }

    private fun updateTableByLegInfoArray() {
        if (delegate?.get() == null) return
        val (currentStats, currentIds) = legStatsOfPlayer(model.legInfoArray, playerId)
        val (previousStats, previousIds) = legStatsOfPlayer(model.previousPeriodLegInfoArray, playerId)
        calculateDataSourceValue(currentStats, currentIds, true)
        calculateDataSourceValue(previousStats, previousIds, false)
        model.x01StatsPage?.get()?.recyclerView?.adapter?.notifyDataSetChanged()
    }

    /**
     * One download serves both the trend chart and the heatmap.
     */
    private fun downloadTrendLegs() {
        model.downloadingTrendChartInProgress = true
        model.downloadingHeatmapInfoInProgress = true
        downloadRecentLegs(
            playerId, gameName, trendLegAmount,
            listOf("legStats", "playerIds", "legEndDate", "objectId", "dartLocationsForEachRound"),
            gameName.codeName() + "statsTrend"
        ) { legs ->
            if (delegate?.get() == null) return@downloadRecentLegs
            model.legInfoArrayForTrendsChart = legs
            model.dvPoints = dvPointsOfPlayer(legs, playerId)
            updateTrendAndHeatmap()
            model.downloadingTrendChartInProgress = false
            model.downloadingHeatmapInfoInProgress = false
        }
    }

    private fun updateTrendAndHeatmap() {
        if (delegate?.get() == null) return
        // The chart runs from the oldest to the newest leg.
        val legs = model.legInfoArrayForTrendsChart?.reversed()
        if (legs == null) {
            updateTrendChart(null, listOf())
        } else {
            val (statsArray, _) = legStatsOfPlayer(legs, playerId)
            updateTrendChart(statsArray, legEndDatesOf(legs.filter { legStatsOfPlayer(listOf(it), playerId).first.isNotEmpty() }))
        }
        val points = model.dvPoints ?: listOf()
        model.x01StatsPage?.get()?.let { page ->
            page.heatmapView.update(points.size, points)
            if (points.isEmpty()) page.heatmapDetailButton.setDisable() else page.heatmapDetailButton.setEnable()
        }
    }
}
