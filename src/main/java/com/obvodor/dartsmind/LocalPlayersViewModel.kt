/*
 * Keeps local players screen state across configuration changes: a LiveData of UI flags and a
 * saved layout state.
 */
package com.obvodor.dartsmind

import android.os.Parcelable
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo

class LocalPlayersViewModel : ViewModel() {
    val uiFlagInfo : MutableLiveData<UIFlagInfo> by lazy {
        MutableLiveData<UIFlagInfo>()
    }

    var layoutState: Parcelable? = null
}
