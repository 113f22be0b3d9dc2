/*
 * Shows Half It statistics by inheriting BermudaStatsView's behaviour unchanged; nothing is
 * overridden.
 */
package com.obvodor.dartsmind.statsPage

import android.content.Context
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName

class HalfItStatsView(
    context: Context,
    playerId: String,
    gameName: GameName,
        maxRatio: Float
) :
    BermudaStatsView(context, playerId, gameName, maxRatio) {
}
