/*
 * Mutable pair of a multiple and a zone code, held by Shoot.
 */
package com.obvodor.dartsmind.gameLogic.logicHelper

data class PreShootPlan(
    var multiple: Int,
    var zoneCode: Int
)
