/*
 * Posts the PopMenu flag only when the game logic's flag set holds no LegCompletedPage entry, so
 * the menu is not requested over the leg-completed page.
 */
package com.obvodor.dartsmind.gamePage

import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlag
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo

internal class LegCompletedPopMenuAction(private val fragment: GameFragment) : Function0<Unit> {
    override fun invoke() {
        if (!fragment.gameLogic.uiFlagInfoSet.contains(UIFlagInfo(UIFlag.LegCompletedPage))) {
            fragment.model.uiFlagInfo.value = UIFlagInfo(UIFlag.PopMenu)
        }
    }
}
