/*
 * Declares seven callbacks a listener implements to hear about seen, modified and removed shoots,
 * frame changes and reminders; the interface holds no state.
 */
package com.obvodor.dartsmind.dartsVision

import com.obvodor.dartsmind.gameLogic.logicHelper.Shoot

interface DVMindDelegate {
    fun didSeeShoots(detectedShoots: List<Shoot>, unstableVisionIds: List<String>)
    fun didRemoveAllDarts(canSwitchPlayer: Boolean)
    fun didModifyShoot(modifiedShoot: Shoot, needReShoot: Boolean, rFlag: Int, pFlag: Int, sIndex: Int, token: String)
    fun everyXFrameChanged()
    fun remindToRemovePreviousDarts()
    fun disconnectPreviousLogic()
    fun didIgnorePreviousDarts()
}
