/*
 * Mutable freeze state for a player: the frozen flag plus a round and shoot count.
 */
package com.obvodor.dartsmind.gameLogic.logicHelper

data class FrozenFlag(
    var isFrozen: Boolean = false,
    var roundFlag: Int = 0,
    var shootAmount: Int = 0
)
