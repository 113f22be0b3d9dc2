package com.obvodor.dartsmind.statsPage

import android.graphics.Color
import androidx.lifecycle.ViewModel
import cn.leancloud.LCObject
import com.obvodor.dartsmind.appSupport.removeSpinner
import com.obvodor.dartsmind.appSupport.showSpinner
import com.obvodor.dartsmind.appSupport.withAlpha
import com.obvodor.dartsmind.zlSupport.ZLColor
import java.lang.ref.WeakReference

/**
 * Keeps the downloaded ATC legs and both segment selections across view recreation. The view is
 * held weakly, so it is not kept alive here.
 */
class ATCStatsViewModel : ViewModel() {

    var atcStatsView: WeakReference<ATCStatsView>? = null

    var legInfoArray: MutableList<LCObject>? = null
    var previousPeriodLegInfoArray: MutableList<LCObject>? = null
    var seg1Index: Int = 0
    var seg2Index: Int = 0

    /**
     * While true, both segment controls are disabled and a spinner covers the board section.
     */
    var downloadingInProgress: Boolean = false
        set(newValue) {
            field = newValue
            if (newValue) {
                atcStatsView?.get()?.seg1?.disable()
                atcStatsView?.get()?.seg2?.disable()
                atcStatsView?.get()?.leftSpinnerLayerView?.showSpinner(null, Color.WHITE.withAlpha(0.25f), ZLColor.grayLight)
            } else {
                atcStatsView?.get()?.seg1?.enable()
                atcStatsView?.get()?.seg2?.enable()
                atcStatsView?.get()?.leftSpinnerLayerView?.removeSpinner()
            }
        }

    fun reset() {
        legInfoArray = null
        previousPeriodLegInfoArray = null
        downloadingInProgress = false
    }
}
