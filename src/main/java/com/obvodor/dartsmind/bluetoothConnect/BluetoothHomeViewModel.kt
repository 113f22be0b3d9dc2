/*
 * Holds per-screen state for the local player: their id and name, two selection flags, a list of
 * discovered players and an observable UI flag holder.
 */
package com.obvodor.dartsmind.bluetoothConnect

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.gameLogic.logicHelper.PlayerInfo
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo

class BluetoothHomeViewModel(_selfId:String,
                             _selfName: String) : ViewModel() {
    val selfId:String
    val selfName:String

    var isCreateCircleSelected = false
    var isJoinCircleSelected = false

    init{
        this.selfId  = _selfId
        this.selfName  = _selfName

    }

    /**
     * This initializer runs after the init block above, so selfId and selfName are already set.
     * The list starts with one entry, the local player, and reads isProAccount once, at
     * construction.
     */
    var discoveredPlayerInfoArray : MutableList<PlayerInfo> = mutableListOf(
        PlayerInfo(selfId, selfName, AppVars.isProAccount)
    )

    /**
     * The LiveData is created on first access and starts with no value.
     */
    val uiFlagInfo : MutableLiveData<UIFlagInfo> by lazy {
        MutableLiveData()
    }
}
