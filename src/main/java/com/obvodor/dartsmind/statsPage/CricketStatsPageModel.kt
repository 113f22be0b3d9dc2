/*
 * Holds cricket stats state for one page and pushes each change back to it through a weak
 * reference, so setting a value also updates the UI. Count setters refresh the legs-played view,
 * and download flags show or remove spinners and enable or disable the segment controls. These UI
 * effects need cricketStatsPage to be set, since every call goes through it and does nothing while
 * it is null or cleared.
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

class CricketStatsPageModel: ViewModel()
{
    var cricketStatsPage: WeakReference<CricketStatsPageGeneral>? = null

    var legsPlayedAmount: Int? = null
        set(value)
        {
            field = value
            cricketStatsPage?.get()?.updateLegsPlayedView()
        }
    var legsWinAmount: Int? = null
        set(value)
        {
            field = value
            cricketStatsPage?.get()?.updateLegsPlayedView()
        }
    var soloGameAmount: Int? = null
        set(value)
        {
            field = value
            cricketStatsPage?.get()?.updateLegsPlayedView()
        }

    var dvPoints: MutableList<List<PointF>>? = null

    var previousPeriodLegInfoArray: MutableList<LCObject>? = null
    var legInfoArray: MutableList<LCObject>? = null
    var legInfoArrayForTrendsChart: MutableList<LCObject>? = null

    var segIndex = 0
    var seg1Index = 0

    /**
     * While true, seg1 is disabled and the table shows a spinner; false reverses both.
     */
    var downloadingInProgress: Boolean = false
        set(value)
        {
            field = value

            if (value)
            {
                cricketStatsPage?.get()?.seg1?.disable()
                cricketStatsPage?.get()?.tableContainer?.let {
                    showSpinner(it)
                }
            }
            else
            {
                cricketStatsPage?.get()?.seg1?.enable()
                cricketStatsPage?.get()?.tableContainer?.let {
                    removeSpinner(it)
                }
            }
        }

    /**
     * seg is enabled only when both this flag and the heatmap flag are false, so finishing one
     * download while the other runs keeps it disabled.
     */
    var downloadingTrendChartInProgress: Boolean = false
        set(value)
        {
            field = value

            if (value)
            {
                cricketStatsPage?.get()?.trendChartView?.let {
                    showSpinner(it, null, ZLColor.grayLight, withAlpha(ZLColor.graySoft, 0.75f))
                }
            }
            else
            {
                cricketStatsPage?.get()?.trendChartView?.let {
                    removeSpinner(it)
                }
            }


            if (!downloadingTrendChartInProgress && !downloadingHeatmapInfoInProgress)
            {
                cricketStatsPage?.get()?.seg?.enable()
            }
            else
            {
                cricketStatsPage?.get()?.seg?.disable()
            }
        }

    /**
     * Mirrors the trend flag for the heatmap view, with the same shared check on seg.
     */
    var downloadingHeatmapInfoInProgress : Boolean = false
        set(value)
        {
            field = value

            if (value)
            {
                cricketStatsPage?.get()?.heatmapView?.let {
                    showSpinner(it, null, ZLColor.grayLight, withAlpha(ZLColor.graySoft, 0.75f))
                }
            }
            else
            {
                cricketStatsPage?.get()?.heatmapView?.let {
                    removeSpinner(it)
                }
            }


            if (!downloadingTrendChartInProgress && !downloadingHeatmapInfoInProgress)
            {
                cricketStatsPage?.get()?.seg?.enable()
            }
            else
            {
                cricketStatsPage?.get()?.seg?.disable()
            }
        }

    /**
     * Runs through the setters, so it also refreshes the legs-played view three times, removes all
     * spinners and re-enables seg1, and seg once the heatmap flag clears; segIndex and seg1Index
     * are kept.
     */
    fun reset()
    {
        legsPlayedAmount = null
        legsWinAmount = null
        soloGameAmount = null
        legInfoArray = null
        dvPoints = null
        legInfoArrayForTrendsChart = null
        downloadingTrendChartInProgress = false
        previousPeriodLegInfoArray = null
        downloadingHeatmapInfoInProgress = false
        downloadingInProgress = false
    }
}
