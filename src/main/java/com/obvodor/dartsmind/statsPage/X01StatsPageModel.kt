/*
 * Keeps the stats page state in a ViewModel and pushes each change straight to the page it points
 * to. The page is held weakly, so the UI part of each setter is skipped once the page is gone.
 * Spinner, table and heatmap updates are also skipped when the page is not a
 * X01CricketStatsTemplate. The trend chart and heatmap flags share one seg control, while the
 * table flag toggles seg1 and seg2. reset goes through the same setters, so the page updates as it
 * clears.
 */
package com.obvodor.dartsmind.statsPage

import android.graphics.PointF

import androidx.lifecycle.ViewModel

import cn.leancloud.LCObject

import com.obvodor.dartsmind.appSupport.removeSpinner
import com.obvodor.dartsmind.appSupport.showSpinner
import com.obvodor.dartsmind.appSupport.withAlpha
import com.obvodor.dartsmind.zlSupport.ZLColor

import java.lang.ref.WeakReference

class X01StatsPageModel : ViewModel() {

    /**
     * The setters reach the page only after this is set, and the reference does not keep the page
     * alive.
     */
    var x01StatsPage: WeakReference<X01StatsPageGeneral>? = null

    var legsPlayedAmount: Int? = null
        set(newValue) {
            field = newValue
            this.x01StatsPage?.get()?.updateLegsPlayedView()
        }
    var legsWinAmount: Int? = null
        set(newValue) {
            field = newValue
            this.x01StatsPage?.get()?.updateLegsPlayedView()
        }
    var soloGameAmount: Int? = null
        set(newValue) {
            field = newValue
            this.x01StatsPage?.get()?.updateLegsPlayedView()
        }

    var legInfoArrayForTrendsChart: List<LCObject>? = null
    var downloadingTrendChartInProgress: Boolean = false
        set(newValue) {
            field = newValue
            // The spinner follows the flag: it is shown over the trend chart while downloading and
            // removed otherwise.
            if (field) {
                (this.x01StatsPage?.get() as? X01CricketStatsTemplate)?.trendChartView
                    ?.showSpinner(null, ZLColor.grayLight, ZLColor.graySoft.withAlpha(0.75f))
            } else {
                (this.x01StatsPage?.get() as? X01CricketStatsTemplate)?.trendChartView?.removeSpinner()
            }
            // seg is enabled only when both flags are false. Example: trend chart false but
            // heatmap true keeps it disabled.
            if (!this.downloadingTrendChartInProgress && !this.downloadingHeatmapInfoInProgress) {
                (this.x01StatsPage?.get() as? X01CricketStatsTemplate)?.seg?.enable()
            } else {
                (this.x01StatsPage?.get() as? X01CricketStatsTemplate)?.seg?.disable()
            }
        }

    var dvPoints: List<List<PointF>>? = null
    var downloadingHeatmapInfoInProgress: Boolean = false
        set(newValue) {
            field = newValue
            if (field) {
                (this.x01StatsPage?.get() as? X01CricketStatsTemplate)?.heatmapView
                    ?.showSpinner(null, ZLColor.grayLight, ZLColor.graySoft.withAlpha(0.75f))
            } else {
                (this.x01StatsPage?.get() as? X01CricketStatsTemplate)?.heatmapView?.removeSpinner()
            }
            // This repeats the trend chart check, so whichever download finishes last is the one
            // that re-enables seg.
            if (!this.downloadingTrendChartInProgress && !this.downloadingHeatmapInfoInProgress) {
                (this.x01StatsPage?.get() as? X01CricketStatsTemplate)?.seg?.enable()
            } else {
                (this.x01StatsPage?.get() as? X01CricketStatsTemplate)?.seg?.disable()
            }
        }
    /**
     * The local page copies this into seg1 when it attaches and stores the new index on each
     * selection.
     */
    var seg1Index = 0


    var legInfoArray: List<LCObject>? = null
    var previousPeriodLegInfoArray: List<LCObject>? = null
    var seg2Index = 0
    var downloadingInProgress: Boolean = false
        set(newValue) {
            field = newValue
            if (field) {
                // seg1 and seg2 are toggled for any page type, but the table spinner only for
                // X01CricketStatsTemplate.
                this.x01StatsPage?.get()?.seg1?.disable()
                this.x01StatsPage?.get()?.seg2?.disable()
                (this.x01StatsPage?.get() as? X01CricketStatsTemplate)?.tableContainer?.showSpinner()
            } else {
                this.x01StatsPage?.get()?.seg1?.enable()
                this.x01StatsPage?.get()?.seg2?.enable()
                (this.x01StatsPage?.get() as? X01CricketStatsTemplate)?.tableContainer?.removeSpinner()
            }
        }
    var segIndex = 0

    /**
     * Setting the flags to false through their setters removes the spinners and re-enables the
     * segments. seg1Index, seg2Index and segIndex keep their values.
     */
    fun reset() {
        this.legsPlayedAmount = null
        this.legsWinAmount = null
        this.soloGameAmount = null

        this.legInfoArrayForTrendsChart = null
        this.downloadingTrendChartInProgress = false

        this.dvPoints = null
        this.downloadingHeatmapInfoInProgress = false

        this.legInfoArray = null
        this.previousPeriodLegInfoArray = null
        this.downloadingInProgress = false
    }
}
