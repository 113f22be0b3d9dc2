/*
 * Cut-throat stats view that only passes its arguments to OtherCricketStatsView.
 */
package com.obvodor.dartsmind.statsPage

import android.content.Context
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName

class CutThroatStatsView(context: Context, playerId: String, gameName: GameName, maxRatio: Float): OtherCricketStatsView(context, playerId, gameName, maxRatio)
