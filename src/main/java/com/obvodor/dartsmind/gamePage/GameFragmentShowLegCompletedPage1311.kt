/*
 * Callback that closes the leg-completed page, starts a new leg and announces it to the other
 * players and the watch room. The judge book's game info string is read once before and once after
 * startNewLeg, so that call must stay between the two reads for a change to be detected.
 */
package com.obvodor.dartsmind.gamePage

import com.obvodor.dartsmind.onlineGame.DartIMCat
import com.obvodor.dartsmind.onlineGame.onlineGameManager
import com.obvodor.dartsmind.appSupport.stringArrayToString

class GameFragmentShowLegCompletedPage1311(private val fragment: GameFragment) : () -> Unit {
    override fun invoke() {
        fragment.removeLegCompletedPage()
        val gameInfoString = fragment.gameLogic.judgeBook.gameInfoString
        fragment.gameLogic.startNewLeg()
        val newGameInfoString = fragment.gameLogic.judgeBook.gameInfoString
        // Only pass the game info along when starting the new leg changed it.
        val extra = if (newGameInfoString != gameInfoString && newGameInfoString != null)
            mapOf("newGameInfoString" to newGameInfoString) else null
        // Recipients are built from every player book's playerId; the ToNewLeg message goes out
        // only after the new leg has started.
        fragment.sendMessageToMatesIfNeed(
            stringArrayToString(fragment.gameLogic.playerBooks.map { it.playerId }),
            DartIMCat.ToNewLeg,
            extra
        )
        // Sent last, so the watch room receives the context of the leg that has already started.
        onlineGameManager.sendGameContextToWatchRoomIfNeed(DartIMCat.ToNewLeg)
    }
}
