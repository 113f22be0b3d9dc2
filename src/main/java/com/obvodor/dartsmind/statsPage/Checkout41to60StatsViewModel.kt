/*
 * Keeps the current and previous period leg lists, a segment index and a download flag for a
 * Checkout41to60StatsView. The view is held only through a weak reference, and the flag's setter
 * reflects loading state onto it.
 */
package com.obvodor.dartsmind.statsPage

import android.graphics.Color
import androidx.lifecycle.ViewModel
import cn.leancloud.LCObject
import com.obvodor.dartsmind.appSupport.removeSpinner
import com.obvodor.dartsmind.appSupport.showSpinner
import com.obvodor.dartsmind.appSupport.withAlpha
import com.obvodor.dartsmind.zlSupport.ZLColor
import java.lang.ref.WeakReference

class Checkout41to60StatsViewModel : ViewModel() {

    var checkout41to60StatsView: WeakReference<Checkout41to60StatsView?>? = null

    var legInfoArray: MutableList<LCObject>? = null
    var previousPeriodLegInfoArray: MutableList<LCObject>? = null
    var seg1Index: Int = 0
    /**
     * True disables seg1 and shows a translucent spinner over allZoneContainer, and false reverses
     * both; if the view is gone, the safe calls skip all of it.
     */
    var downloadingInProgress: Boolean = false
        set(newValue) {
            field = newValue
            if (newValue) {
                this.checkout41to60StatsView?.get()?.seg1?.disable()
                checkout41to60StatsView?.get()?.allZoneContainer?.showSpinner(null, Color.WHITE.withAlpha(0.25f), ZLColor.grayLight)
            }
            else {
                this.checkout41to60StatsView?.get()?.seg1?.enable()
                checkout41to60StatsView?.get()?.allZoneContainer?.removeSpinner()
            }
        }
    /**
     * Clearing the flag goes through the setter, so reset also re-enables seg1 and removes the
     * spinner; seg1Index is left unchanged.
     */
    fun reset() {
        legInfoArray = null
        previousPeriodLegInfoArray = null
        downloadingInProgress = false
    }
}
