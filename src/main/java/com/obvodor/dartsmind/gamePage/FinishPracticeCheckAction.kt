/*
 * Picks which practice dialog the fragment shows, based on the current player's main-leg
 * DartsThrown stat.
 */
package com.obvodor.dartsmind.gamePage

import com.obvodor.dartsmind.gameLogic.HasSubLegInterface
import com.obvodor.dartsmind.gameLogic.logicHelper.StatsKey

internal class FinishPracticeCheckAction(private val fragment: GameFragment) : Function0<Unit> {
    override fun invoke() {
        // The player must implement HasSubLegInterface and have a DartsThrown entry; 9 or more
        // darts allow finishing, so 8 gives the cannot-finish dialog.
        if ((fragment.gameLogic.currentPlayer as HasSubLegInterface).mainLegStats[StatsKey.DartsThrown]!!
                .toDouble() >= 9)
            fragment.showFinishPracticeDialog()
        else
            fragment.showCannotFinishPracticeDialog()
    }
}
