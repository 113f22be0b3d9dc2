/*
 * Keeps the Bluetooth arena screen's player state: one PlayerInfo per incoming id and name, minP
 * and maxP starting at 2 and 6, an X01 handicap map, and UI-flag LiveData created lazily on first
 * access.
 */
package com.obvodor.dartsmind.bluetoothConnect

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.obvodor.dartsmind.gameLogic.logicHelper.PlayerInfo
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo

class BluetoothArenaViewModel(playerIds: Array<String>, playerNames: Array<String>) :
    ViewModel() {
    var minP = 2
    var maxP = 6
    var handicapForX01Map: Map<String, Int> = LinkedHashMap<String, Int>()
    var playerInfoArray: MutableList<PlayerInfo> = ArrayList<PlayerInfo>()
    var selectedPlayerInfoArray: List<PlayerInfo> = ArrayList<PlayerInfo>()
    val uiFlagInfo: MutableLiveData<UIFlagInfo> by lazy { MutableLiveData<UIFlagInfo>() }

    /**
     * playerNames must be at least as long as playerIds, or indexing it throws.
     * selectedPlayerInfoArray ends up as the same list object as playerInfoArray, not a copy.
     */
    init {
        var len = playerIds.size
        for (i in 0..<len) {
            playerInfoArray.add(PlayerInfo(playerIds[i], playerNames[i], false))
        }
        selectedPlayerInfoArray = playerInfoArray
    }
}
