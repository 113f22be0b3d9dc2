package com.obvodor.dartsmind.gameHistory

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import cn.leancloud.LCObject

import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo

class LegDetailViewModel(val allowDelete: Boolean, val legDescription: String?) :
    ViewModel() {

    var detailViewUIState: DetailStatsViewUIState? = null

    /**
     * This falls back to an empty LCObject so legInfo is never null. Check isInvalid before
     * relying on its fields.
     */
    var legInfo: LCObject = tmpLegDetailLeg ?: LCObject()

    // True when no temporary leg was available at creation time.
    val isInvalid: Boolean = tmpLegDetailLeg == null

    val uiFlagInfo: MutableLiveData<UIFlagInfo> by lazy { MutableLiveData<UIFlagInfo>() }

    // Live flag indicating if a leg deletion is in progress.
    val isDeletingLeg: MutableLiveData<Boolean> by lazy { MutableLiveData<Boolean>() }

    /**
     * Property initializers run before this block, so legInfo and isInvalid read the leg before it
     * is cleared. Any later ViewModel sees null.
     */
    init {
        // When this ViewModel is created, we "consume" the temporary leg info.
        tmpLegDetailLeg = null
    }
}
