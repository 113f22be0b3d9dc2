/*
 * Reuses BermudaMiniStatsView unchanged for the given player and game, adding no behavior.
 */
package com.obvodor.dartsmind.friends

import android.content.Context
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName

class HalfItMiniStatsView(context: Context, playerId: String, gameName: GameName) : BermudaMiniStatsView(context, playerId, gameName)
