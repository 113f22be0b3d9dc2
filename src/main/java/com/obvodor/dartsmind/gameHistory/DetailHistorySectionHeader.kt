/*
 * Reuses the shared section header, so names and winner dots are filled by the parent. It then
 * replaces the left title with the history string, upper-cased in the root locale.
 */
package com.obvodor.dartsmind.gameHistory

import android.content.Context
import cn.leancloud.LCObject
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.coins.ViewHelpers
import com.obvodor.dartsmind.gameLogic.logicHelper.StatsKey
import com.obvodor.dartsmind.gameLogic.logicHelper.StatsType
import java.util.Locale

class DetailHistorySectionHeader : DetailSectionHeader {

    constructor(context: Context, playerAmount: Int) : super(context, playerAmount)

    override fun setCell(legInfo: LCObject, statsType: StatsType, rowIndex: Int?, leftStatsKeys: List<StatsKey>?) {
        super.setCell(legInfo, statsType, rowIndex, leftStatsKeys)
        // Must run after super.setCell, because the parent writes its own stats title into
        // leftLabel and would otherwise overwrite this text.
        ViewHelpers.setUpperCaseText(context.getString(R.string.history), Locale.ROOT, "toUpperCase(...)", leftLabel)
    }
}
