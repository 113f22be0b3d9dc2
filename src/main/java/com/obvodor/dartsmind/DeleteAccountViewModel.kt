/*
 * Keeps three LiveData holders, each built on first access by lazy and holding no value until set.
 * Because they live in a ViewModel, they outlive configuration changes.
 */
package com.obvodor.dartsmind

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo

class DeleteAccountViewModel : ViewModel() {
    val uiFlagInfo: MutableLiveData<UIFlagInfo> by lazy {
        MutableLiveData<UIFlagInfo>()
    }
    val loginInProgress: MutableLiveData<Boolean> by lazy {
        MutableLiveData<Boolean>()
    }
    val deletingInProgress: MutableLiveData<Boolean> by lazy {
        MutableLiveData<Boolean>()
    }

}
