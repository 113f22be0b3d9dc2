/*
 * Pairs a statistics type with the id of the leg it belongs to.
 */
package com.obvodor.dartsmind.gameHistory

import com.obvodor.dartsmind.gameLogic.logicHelper.StatsType

data class StatsTypeInfo(    val type: StatsType,    val legId: String)
