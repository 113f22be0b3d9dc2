/*
 * Mutable record pairing a zone number with its hit count.
 */
package com.obvodor.dartsmind.gameLogic.logicHelper

data class ATCZoneProgress(
    var zoneNumber: Int,
    var hitAmount: Int,
)
