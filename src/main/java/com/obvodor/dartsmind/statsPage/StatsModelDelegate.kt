/*
 * Gives stats views shared access to a fixed set of page models, plus a SimpleStatsViewModel
 * chosen by game name.
 */
package com.obvodor.dartsmind.statsPage

import com.obvodor.dartsmind.gameLogic.logicHelper.GameName

interface StatsModelDelegate {
    val x01StatsPageModel: X01StatsPageModel
    val cricketStatsPageModel: CricketStatsPageModel
    val checkout41to60StatsViewModel: Checkout41to60StatsViewModel
    val practice99StatsViewModel: Practice99StatsViewModel
    val aTCStatsViewModel: ATCStatsViewModel
    fun getSimpleStatsViewModel(gameName: GameName): SimpleStatsViewModel

}
