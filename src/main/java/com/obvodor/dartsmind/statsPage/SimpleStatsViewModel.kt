/*
 * Keeps the stats screen's downloaded leg records for the current and previous period, the two
 * segment selections and a weak link to the view. Setting the download flag toggles that view's
 * controls and spinner.
 */
package com.obvodor.dartsmind.statsPage

import androidx.lifecycle.ViewModel
import cn.leancloud.LCObject
import com.obvodor.dartsmind.appSupport.removeSpinner
import com.obvodor.dartsmind.appSupport.showSpinner
import java.lang.ref.WeakReference

class SimpleStatsViewModel: ViewModel() {

    var legInfoArray: MutableList<LCObject>? = null

    var previousPeriodLegInfoArray: MutableList<LCObject>? = null

    /**
     * True disables both segment controls and shows a spinner over the table; false reverses both,
     * and with no live view only the flag changes.
     */
    var downloadingInProgress: Boolean = false
        set(value) {
            field = value
            if (value) {
                simpleStatsView?.get()?.seg1?.disable()
                simpleStatsView?.get()?.seg2?.disable()
                simpleStatsView?.get()?.tableContainer?.let { showSpinner(it) }
            }
            else {
                simpleStatsView?.get()?.seg1?.enable()
                simpleStatsView?.get()?.seg2?.enable()
                simpleStatsView?.get()?.tableContainer?.let {removeSpinner(it)}
            }
        }

    var seg1Index: Int = 0
    var seg2Index: Int = 0

    var simpleStatsView: WeakReference<SimpleStatsView>? = null

    /**
     * Clearing the flag through its setter also re-enables the segments and removes any spinner.
     */
    fun reset() {
        legInfoArray = null
        previousPeriodLegInfoArray = null
        downloadingInProgress = false
    }
}
