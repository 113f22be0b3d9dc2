/*
 * Holds the state behind Practice99StatsView: two segment indices, downloaded leg records per zone
 * for the current and previous period, and the zones whose queries have finished. Setting
 * downloadingInProgress to true disables both segment controls and covers the zone container with
 * a spinner, and setting it to false undoes both. The view is held only through a weak reference,
 * so it can be released before this model.
 */
package com.obvodor.dartsmind.statsPage

import androidx.lifecycle.ViewModel
import cn.leancloud.LCObject
import com.obvodor.dartsmind.appSupport.removeSpinner
import com.obvodor.dartsmind.appSupport.showSpinner
import com.obvodor.dartsmind.appSupport.withAlpha
import com.obvodor.dartsmind.zlSupport.ZLColor
import java.lang.ref.WeakReference

class Practice99StatsViewModel: ViewModel() {
    var practice99StatsView: WeakReference<Practice99StatsView>? = null
    var seg1Index: Int = 0
    var seg2Index: Int = 0
    /**
     * There are 21 slots, one per zone, and null marks a zone that has not been downloaded.
     */
    var legInfoArrayForEachZone: MutableList<MutableList<LCObject>?> = MutableList(21) { null }
    var previousPeriodLegInfoArrayForEachZone: MutableList<MutableList<LCObject>?> = MutableList(21) { null }
    var finishedQueryZones: MutableList<Int> = mutableListOf()
    fun cleanDownloadedLegInfo() {
        legInfoArrayForEachZone = MutableList(21) { null }
        previousPeriodLegInfoArrayForEachZone = MutableList(21) { null }
    }
    var downloadingInProgress: Boolean = false
        set(value) {
            field = value
            if (value) {
                practice99StatsView?.get()?.seg1?.disable()
                practice99StatsView?.get()?.seg2?.disable()
                practice99StatsView?.get()?.allZoneContainer?.showSpinner(
                    null,
                    (-1).withAlpha(0.25f),
                    ZLColor.grayLight
                )
            } else {
                practice99StatsView?.get()?.seg1?.enable()
                practice99StatsView?.get()?.seg2?.enable()
                practice99StatsView?.get()?.allZoneContainer?.removeSpinner()
            }
        }

    /**
     * Clears both caches and unlocks the view, while the segment indices and finishedQueryZones
     * are left unchanged.
     */
    fun reset() {
        cleanDownloadedLegInfo()
        downloadingInProgress = false
    }
}
