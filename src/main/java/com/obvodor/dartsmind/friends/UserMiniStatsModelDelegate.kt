/*
 * Supplies the mini-stats view model matching a given game.
 */
package com.obvodor.dartsmind.friends

import com.obvodor.dartsmind.gameLogic.logicHelper.GameName

interface UserMiniStatsModelDelegate {
    fun getModel(gameName: GameName): UserMiniStatsViewModel
}
