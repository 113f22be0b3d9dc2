/*
 * Holds home-screen state in a ViewModel so it survives configuration changes; friendRequestAmount
 * and onlineUserAmount start at 0, while uiFlagInfo starts with no value.
 */
package com.obvodor.dartsmind

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo

class HomeViewModel : ViewModel() {
    val friendRequestAmount: MutableLiveData<Int> by lazy {
        MutableLiveData(0)
    }
    var isRateAppDialogShownBefore = false
    var onViewCreatedAmount: Int = 0
    var checkOnlineAmountTime: Long = 0

    val uiFlagInfo: MutableLiveData<UIFlagInfo> by lazy {
        MutableLiveData<UIFlagInfo>()
    }

    var onlineUserAmount = MutableLiveData(0)
}
