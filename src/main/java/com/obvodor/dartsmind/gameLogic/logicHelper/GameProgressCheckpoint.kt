/*
 * Immutable progress marker: token, round, active player and shoot count.
 */
package com.obvodor.dartsmind.gameLogic.logicHelper

data class GameProgressCheckpoint(
    val token: String,
    val roundFlag: Int,
    val playerFlag: Int,
    val shootAmount: Int,
)
