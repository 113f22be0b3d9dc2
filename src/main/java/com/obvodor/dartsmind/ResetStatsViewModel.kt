/*
 * Keeps per-player state for the reset-stats screen: two LiveData holders created on first access,
 * plus a mutable tapped-zone value that starts at 20.
 */
package com.obvodor.dartsmind

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo

class ResetStatsViewModel(val playerId: String) : ViewModel() {
    val uiFlagInfo by lazy { MutableLiveData<UIFlagInfo>() }
    var practice99TappedZone = 20

    val isResetStatsInProgress by lazy { MutableLiveData<Boolean>() }
}
