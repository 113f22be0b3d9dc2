/*
 * Mutable dead state with round, shot count and killerId, all defaulted.
 */
package com.obvodor.dartsmind.gameLogic.logicHelper

data class DeadFlag(
    var isDead: Boolean = false,
    var roundFlag: Int = 0,
    var shootAmount: Int = 0,
    var killerId: String = ""
)
