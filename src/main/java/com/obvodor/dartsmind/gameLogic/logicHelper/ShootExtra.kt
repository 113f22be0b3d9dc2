/*
 * Immutable tag pairing round and player flags with a player id.
 */
package com.obvodor.dartsmind.gameLogic.logicHelper

data class ShootExtra (
    val roundFlag: Int,
    val playerFlag: Int,
    val playerId: String
)
