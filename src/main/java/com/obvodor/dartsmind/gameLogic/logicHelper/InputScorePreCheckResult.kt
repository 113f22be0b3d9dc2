/*
 * Reports whether an input score is accepted and whether it will bust.
 */
package com.obvodor.dartsmind.gameLogic.logicHelper

data class InputScorePreCheckResult(
    val isAccepted: Boolean,
    val isAcceptedScoreWillBust: Boolean
)
