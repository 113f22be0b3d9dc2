/*
 * Holds a zone number together with its hit count and number of tries.
 */
package com.obvodor.dartsmind.gameLogic.logicHelper

data class ZoneHitRateResult(
    var number: Int,
    var hits: Int,
    var tryAmount: Int
)
