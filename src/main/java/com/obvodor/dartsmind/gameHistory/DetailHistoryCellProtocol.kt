/*
 * Defines what every history detail row offers: a height in pixels, and a method that fills the
 * row from a stored leg record for a given stats type.
 */
package com.obvodor.dartsmind.gameHistory

import cn.leancloud.LCObject
import com.obvodor.dartsmind.gameLogic.logicHelper.StatsKey
import com.obvodor.dartsmind.gameLogic.logicHelper.StatsType

interface DetailHistoryCellProtocol {

    fun getCellHeight(): Int

    fun setCell(legInfo: LCObject, statsType: StatsType, rowIndex: Int? = null, leftStatsKeys: List<StatsKey>? = null)
}
