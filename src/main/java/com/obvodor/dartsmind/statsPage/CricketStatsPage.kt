/*
 * Shows the cricket stats of a server-backed player by pairing the inherited cricket page with an
 * anonymous RemoteStatsPageLoader. The loader does the downloading and rendering, and each of its
 * abstract members is forwarded either to this page (rendering, segment flag) or to `model`
 * (indexes, leg counts, leg lists, download flags). All download state therefore sits on the model
 * rather than on the view. Attaching runs the base class's attach work first and then the
 * loader's, which binds the segments and starts any downloads that are still missing.
 */
package com.obvodor.dartsmind.statsPage

import android.content.Context
import android.graphics.PointF
import cn.leancloud.LCObject
import java.util.Date

/**
 * The standard cricket stats page of an account player (the user or a friend), filled from the
 * server by RemoteStatsPageLoader.
 */
class CricketStatsPage(context: Context, playerId: String, maxRatio: Float) :
    CricketStatsPageGeneral(context, playerId, maxRatio) {

    /**
     * Built while the page is constructed, so the loader's init installs the table listener and
     * the legs-played click handler at once; seg1 and recentXLegsArray are the inherited
     * recent-legs segment and its window sizes.
     */
    private val loader = object : RemoteStatsPageLoader(this@CricketStatsPage, seg1, recentXLegsArray) {
        override val statsDelegate get() = delegate?.get()
        override val modelPage get() = model.cricketStatsPage?.get()
        override val segFlagString get() = this@CricketStatsPage.segFlagString
        // The loader computes the current and previous period rows and this page's
        // calculateDataSourceValue fills the table from them, called once for each period.
        override fun calculateDataSourceValue(statsArray: List<List<Double>>, legIds: List<String>, forCurrentPeriod: Boolean) =
            this@CricketStatsPage.calculateDataSourceValue(statsArray, legIds, forCurrentPeriod)
        override fun updateTrendChart(statsArray: List<List<Double>>?, timeStampArray: List<Date?>) =
            this@CricketStatsPage.updateTrendChart(statsArray, timeStampArray)
        override fun updateLegsPlayedView() = this@CricketStatsPage.updateLegsPlayedView()

        override var seg1Index: Int get() = model.seg1Index; set(value) { model.seg1Index = value }
        override var segIndex: Int get() = model.segIndex; set(value) { model.segIndex = value }
        override val legsPlayedAmount get() = model.legsPlayedAmount
        // The three counts arrive together from downloadLegCounts; any of them is null when its
        // count query failed.
        override fun setLegCounts(played: Int?, win: Int?, solo: Int?) {
            model.legsPlayedAmount = played
            model.legsWinAmount = win
            model.soloGameAmount = solo
        }
        // Each list setter copies into a mutable list for the model, and null clears the stored
        // list, which makes the loader download it again on its next attach.
        override var legInfoArray: List<LCObject>? get() = model.legInfoArray; set(value) { model.legInfoArray = value?.toMutableList() }
        override var previousPeriodLegInfoArray: List<LCObject>?
            get() = model.previousPeriodLegInfoArray; set(value) { model.previousPeriodLegInfoArray = value?.toMutableList() }
        override var legInfoArrayForTrendsChart: List<LCObject>?
            get() = model.legInfoArrayForTrendsChart; set(value) { model.legInfoArrayForTrendsChart = value?.toMutableList() }
        override var dvPoints: List<List<PointF>>? get() = model.dvPoints; set(value) { model.dvPoints = value?.toMutableList() }
        // The loader's attach reassigns these flags to themselves, so their setters run on the
        // model with the current values.
        override var downloadingInProgress: Boolean get() = model.downloadingInProgress; set(value) { model.downloadingInProgress = value }
        override var downloadingTrendChartInProgress: Boolean
            get() = model.downloadingTrendChartInProgress; set(value) { model.downloadingTrendChartInProgress = value }
        override var downloadingHeatmapInfoInProgress: Boolean
            get() = model.downloadingHeatmapInfoInProgress; set(value) { model.downloadingHeatmapInfoInProgress = value }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Runs after super so the base page is attached before the loader restores segment indexes
        // and starts downloads.
        loader.onAttachedToWindow()
    }
}
