/*
 * Pairs a UIFlag with optional, mutable text info, null by default.
 */
package com.obvodor.dartsmind.gameLogic.logicHelper

data class UIFlagInfo(
    val flag: UIFlag,
    var info: String? = null
)
