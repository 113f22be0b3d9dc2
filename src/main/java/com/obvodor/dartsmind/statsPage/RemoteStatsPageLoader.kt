/*
 * Drives an account player's x01 or cricket stats page from the server, while a subclass supplies
 * where each piece of state is stored and how the page draws it. onAttachedToWindow binds both
 * segments, restores their indexes and re-applies the download flags. It then starts whichever of
 * the counts, the table legs and the trend legs are still missing, or else renders what is already
 * stored. Table downloads are numbered so only the latest one is applied. Trend chart and heatmap
 * share one download. Every callback returns early once statsDelegate is gone.
 */
package com.obvodor.dartsmind.statsPage

import android.graphics.PointF
import android.view.View
import androidx.navigation.fragment.findNavController
import app.nav.GameHistoryListAction
import cn.leancloud.LCObject
import cn.leancloud.LCUser
import com.obvodor.dartsmind.gameHistory.tmpHistoryLegs
import com.obvodor.dartsmind.zlSupport.ZLFragment
import com.obvodor.dartsmind.zlSupport.ZLSegmentedControl
import java.util.Date

/**
 * Fills the stats page of an account player (the user or a friend) from the server: the leg
 * counts, the table (current and previous period of the chosen window), and the trend chart and
 * heatmap of the latest 100 legs. Shared by X01StatsPage and CricketStatsPage, which map the
 * abstract members onto their page and model.
 */
abstract class RemoteStatsPageLoader(
    private val page: X01CricketStatsTemplate,
    private val seg1: ZLSegmentedControl,
    private val recentXLegsArray: List<Int>
) {
    /**
     * Number of newest legs fetched for both the trend chart and the heatmap.
     */
    private val trendLegAmount = 100
    /**
     * Incremented by each table download; an answer is applied only while its number is still the
     * latest.
     */
    private var tableRequest = 0
    private val playerId get() = page.playerId
    private val gameName get() = page.gameName

    abstract val statsDelegate: StatsModelDelegate?
    /** The page registered on the model (the one its setters update). */
    abstract val modelPage: X01CricketStatsTemplate?
    abstract val segFlagString: String
    abstract fun calculateDataSourceValue(statsArray: List<List<Double>>, legIds: List<String>, forCurrentPeriod: Boolean)
    abstract fun updateTrendChart(statsArray: List<List<Double>>?, timeStampArray: List<Date?>)
    abstract fun updateLegsPlayedView()

    abstract var seg1Index: Int
    abstract var segIndex: Int
    abstract val legsPlayedAmount: Int?
    abstract fun setLegCounts(played: Int?, win: Int?, solo: Int?)
    abstract var legInfoArray: List<LCObject>?
    abstract var previousPeriodLegInfoArray: List<LCObject>?
    abstract var legInfoArrayForTrendsChart: List<LCObject>?
    abstract var dvPoints: List<List<PointF>>?
    abstract var downloadingInProgress: Boolean
    abstract var downloadingTrendChartInProgress: Boolean
    abstract var downloadingHeatmapInfoInProgress: Boolean

    init {
        (page.recyclerView.adapter as? PlayerStatsTableAdapter)?.listener = StatsBestLegListener(page)
        // The legs-played box (with its arrow) opens the player's history of this game.
        page.legsPlayedView.setOnClickListener {
            (statsDelegate as? ZLFragment)?.let { fragment ->
                fragment.doIfPageActive {
                    tmpHistoryLegs = null
                    fragment.findNavController().navigate(GameHistoryListAction(playerId = playerId, gameName = gameName))
                }
            }
        }
    }

    fun onAttachedToWindow() {
        if (LCUser.currentUser() == null) return
        if (statsDelegate == null) return

        // Restores the saved window choice before the handler is bound, so restoring starts no
        // download.
        seg1.currentIndex = seg1Index
        seg1.onSelectLambda = { index, _ ->
            if (statsDelegate != null) {
                seg1Index = index
                // Clearing both periods and rendering redraws the table from empty lists until the
                // new window arrives.
                legInfoArray = null
                previousPeriodLegInfoArray = null
                updateTableByLegInfoArray()
                downloadTableLegs()
            }
        }
        page.seg.currentIndex = segIndex
        // Switching between trend (0) and heatmap (1) only changes visibility; both draw from the
        // same download.
        page.seg.onSelectLambda = { index, _ ->
            if (statsDelegate != null) {
                segIndex = index
                showTrendOrHeatmap()
            }
        }
        showTrendOrHeatmap()

        // Re-applies the running downloads' spinners to this (possibly new) page.
        downloadingInProgress = downloadingInProgress
        downloadingTrendChartInProgress = downloadingTrendChartInProgress
        downloadingHeatmapInfoInProgress = downloadingHeatmapInfoInProgress

        // Null means the counts were never loaded or a count failed, e.g. a failed win count
        // triggers a new count download on the next attach.
        if (legsPlayedAmount == null) downloadCounts() else updateLegsPlayedView()

        updateTableByLegInfoArray()
        // Downloads the table legs only when none are stored and no table download is running.
        if (legInfoArray == null && !downloadingInProgress) downloadTableLegs()

        // Stored trend legs, or a download already running, are reused instead of being fetched
        // again.
        if (legInfoArrayForTrendsChart == null && !downloadingTrendChartInProgress) {
            downloadTrendLegs()
        } else {
            updateTrendAndHeatmap()
        }
    }

    private fun showTrendOrHeatmap() {
        page.trendChartView.visibility = if (page.seg.currentIndex == 0) View.VISIBLE else View.INVISIBLE
        page.heatmapView.visibility = if (page.seg.currentIndex == 1) View.VISIBLE else View.INVISIBLE
    }

    private fun downloadCounts() {
        downloadLegCounts(playerId, gameName) { played, win, solo ->
            if (statsDelegate == null) return@downloadLegCounts
            setLegCounts(played, win, solo)
        }
    }

    /**
     * Twice the window: the newest half is the current period, the older half the previous one.
     */
    private fun downloadTableLegs() {
        val recentXLegs = recentXLegsArray[seg1.currentIndex]
        // E.g. two quick window changes start requests 1 and 2; when 1 answers, tableRequest is 2,
        // so 1 is dropped and the spinner stays until 2 answers.
        val request = ++tableRequest
        downloadingInProgress = true
        // The cache key includes segFlagString, so each window choice is cached separately.
        downloadTwoPeriodsOfLegs(
            playerId, gameName, recentXLegs,
            listOf("legStats", "playerIds", "legEndDate", "objectId"),
            gameName.codeName() + "statsTable" + segFlagString
        ) { current, previous ->
            if (statsDelegate == null) return@downloadTwoPeriodsOfLegs
            if (request != tableRequest) return@downloadTwoPeriodsOfLegs
            legInfoArray = current
            previousPeriodLegInfoArray = previous
            updateTableByLegInfoArray()
            downloadingInProgress = false
        }
    }

    private fun updateTableByLegInfoArray() {
        if (statsDelegate == null) return
        // Legs without the player's row are skipped, so each id list stays aligned with its stats
        // list.
        val (currentStats, currentIds) = legStatsOfPlayer(legInfoArray, playerId)
        val (previousStats, previousIds) = legStatsOfPlayer(previousPeriodLegInfoArray, playerId)
        calculateDataSourceValue(currentStats, currentIds, true)
        calculateDataSourceValue(previousStats, previousIds, false)
        // Notifies the adapter of the page registered on the model, which is the page the
        // subclass's setters update.
        modelPage?.recyclerView?.adapter?.notifyDataSetChanged()
    }

    /**
     * One download serves both the trend chart and the heatmap.
     */
    private fun downloadTrendLegs() {
        // Both spinners start and stop together because one download feeds both views.
        downloadingTrendChartInProgress = true
        downloadingHeatmapInfoInProgress = true
        downloadRecentLegs(
            playerId, gameName, trendLegAmount,
            listOf("legStats", "playerIds", "legEndDate", "objectId", "dartLocationsForEachRound"),
            gameName.codeName() + "statsTrend"
        ) { legs ->
            if (statsDelegate == null) return@downloadRecentLegs
            legInfoArrayForTrendsChart = legs
            // Heatmap points come from the same 100 legs as the chart.
            dvPoints = dvPointsOfPlayer(legs, playerId)
            updateTrendAndHeatmap()
            downloadingTrendChartInProgress = false
            downloadingHeatmapInfoInProgress = false
        }
    }

    private fun updateTrendAndHeatmap() {
        if (statsDelegate == null) return
        // The chart runs from the oldest to the newest leg.
        val legs = legInfoArrayForTrendsChart?.reversed()
        if (legs == null) {
            updateTrendChart(null, listOf())
        } else {
            val (statsArray, _) = legStatsOfPlayer(legs, playerId)
            // Dates are taken only from legs that have the player's row, so they line up with
            // statsArray; e.g. 100 legs with 2 lacking a row give 98 values and 98 dates.
            updateTrendChart(statsArray, legEndDatesOf(legs.filter { legStatsOfPlayer(listOf(it), playerId).first.isNotEmpty() }))
        }
        // With no points yet, the heatmap is drawn empty and its detail button is disabled.
        val points = dvPoints ?: listOf()
        modelPage?.let { page ->
            page.heatmapView.update(points.size, points)
            if (points.isEmpty()) page.heatmapDetailButton.setDisable() else page.heatmapDetailButton.setEnable()
        }
    }
}
