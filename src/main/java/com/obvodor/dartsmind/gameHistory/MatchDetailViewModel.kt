/*
 * Holds the match detail screen's state. Its property initializers read the legs left in
 * tmpMatchDetailLegs and init then clears that holder, so only the first view model built
 * afterwards receives them.
 */
package com.obvodor.dartsmind.gameHistory

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import cn.leancloud.LCObject

import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo

class MatchDetailViewModel(
    val allowDelete: Boolean
) : ViewModel() {
    var legInfoArray: List<LCObject> = tmpMatchDetailLegs ?: mutableListOf<LCObject>()
    /**
     * isInvalid is true when no legs were handed over, in which case legInfoArray starts as an
     * empty list.
     */
    val isInvalid = tmpMatchDetailLegs?.let {
        false
    } ?: true

    var detailViewUIState: DetailStatsViewUIState? = null

    val uiFlagInfo: MutableLiveData<UIFlagInfo> by lazy {
        MutableLiveData<UIFlagInfo>()
    }
    val isDeletingMatch: MutableLiveData<Boolean> by lazy {
        MutableLiveData<Boolean>()
    }

    init {
        // The handed-over legs are consumed once.
        tmpMatchDetailLegs = null
    }
}
