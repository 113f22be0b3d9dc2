/*
 * Holds one lobby entry's key and value plus mutable display state for its floating circle,
 * starting in mini mode with TTL from lobbyManager.
 */
package com.obvodor.dartsmind.lobby

import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo

data class FloatingCircleInfo(
    val redisKey: String, val redisValue: String
) {
    var uiMode: FloatingCircleUIMode = FloatingCircleUIMode.MiniMode
    var uiFlagInfo: UIFlagInfo? = null
    var hasSpinner: Boolean = false
    var ttl: Double = lobbyManager.lobbyRoomTTL
}
