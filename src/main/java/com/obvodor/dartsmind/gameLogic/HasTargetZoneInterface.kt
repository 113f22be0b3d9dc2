/*
 * Declares a target zone per round, optionally per dart, and a test for whether a shoot landed in
 * it.
 */
package com.obvodor.dartsmind.gameLogic

import com.obvodor.dartsmind.gameLogic.logicHelper.Shoot

interface HasTargetZoneInterface {
    fun getTargetZone(roundFlag: Int, shootIndex:Int? = null): Int
    fun isShootInTargetZone(shoot: Shoot, roundFlag: Int, shootIndex:Int? = null): Boolean
}
