/*
 * Reuses OtherCricketStatsView unchanged for this game, adding no rows or calculations.
 */
package com.obvodor.dartsmind.statsPage

import android.content.Context
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName

class RandomCricketStatsView(context: Context, playerId: String, gameName: GameName, maxRatio: Float) : OtherCricketStatsView(context, playerId, gameName, maxRatio)
