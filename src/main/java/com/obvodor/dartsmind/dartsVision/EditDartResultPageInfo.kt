/*
 * Holds one dart-result edit: the shoot as first received, a replaceable edited shoot, and context
 * values passed alongside.
 */
package com.obvodor.dartsmind.dartsVision

import com.obvodor.dartsmind.gameLogic.logicHelper.Shoot

data class EditDartResultPageInfo(
    val initialShoot: Shoot,
    var modifiedShoot: Shoot,
    val rFlag: Int,
    val pFlag: Int,
    val sIndex: Int,
    val token: String,
    val isFromFinalConfirm: Boolean,
    val tacticDT: List<Int>,
    val validCricketZones: List<Int>
)
