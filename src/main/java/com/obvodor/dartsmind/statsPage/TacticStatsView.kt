/*
 * Tactic stats reuse the other-cricket stats view unchanged, passing every constructor argument
 * through.
 */
package com.obvodor.dartsmind.statsPage

import android.content.Context
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName

class TacticStatsView(context: Context, playerId: String, gameName: GameName, maxRatio: Float) : OtherCricketStatsView(context, playerId, gameName, maxRatio)
