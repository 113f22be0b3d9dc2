/*
 * Lets a player book ask its owner for the current GameContext.
 */
package com.obvodor.dartsmind.gameLogic

import com.obvodor.dartsmind.gameLogic.logicHelper.GameContext

interface PlayerBookDelegate {
    fun fetchGameContext(): GameContext
}
