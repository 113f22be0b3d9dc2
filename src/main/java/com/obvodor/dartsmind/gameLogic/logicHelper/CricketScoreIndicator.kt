/*
 * Immutable cricket zone marks and seal state, plus two mutable per-player lists.
 */
package com.obvodor.dartsmind.gameLogic.logicHelper

data class CricketScoreIndicator(
    val zoneNumber: Int,
    val markForOpenZone: Int,
    val markForScore: Int,
    val isSealTheZone: Boolean,
    val code: Int? = null
) {
    var overkillPlayerFlags: List<Int>? = null
    var scoreAffectedToAllPlayers: List<Int>? = null
    /**
     * Falls back to zoneNumber when code is null, so zone 20 with no code gives 20.
     */
    var zoneCode: Int = code ?: zoneNumber
}
