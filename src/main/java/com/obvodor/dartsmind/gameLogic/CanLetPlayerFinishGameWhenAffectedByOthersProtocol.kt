/*
 * Reports a UI flag, if any, when a player finishes after all cross-player effects apply.
 */
package com.obvodor.dartsmind.gameLogic

import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo

interface CanLetPlayerFinishGameWhenAffectedByOthersProtocol {
    fun checkIfAnyPlayerFinishGameAfterAllInfluenceApplied(currentPlayerIndex: Int): UIFlagInfo?
}
