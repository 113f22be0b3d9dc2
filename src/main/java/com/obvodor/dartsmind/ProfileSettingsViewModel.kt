/*
 * Keeps the screen's UIFlagInfo in a lazily created MutableLiveData that observers watch across
 * configuration changes.
 */
package com.obvodor.dartsmind

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo

class ProfileSettingsViewModel : ViewModel(){
    val uiFlagInfo: MutableLiveData<UIFlagInfo> by lazy {
        MutableLiveData<UIFlagInfo>()
    }

}
