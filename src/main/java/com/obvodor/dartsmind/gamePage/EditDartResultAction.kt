/*
 * Opens the edit page for one dart of the current player's current round, passing that dart's
 * record, the round, the player, the dart index and the token.
 */
package com.obvodor.dartsmind.gamePage

internal class EditDartResultAction(
    private val fragment: GameFragment,
    private val index: Int
) : Function0<Unit> {
    override fun invoke() {
        // roundFlag is used as 1-based here, so roundFlag 3 reads shootRecords[2], and index picks
        // the dart within that round.
        val result = fragment.gameLogic.currentPlayer.shootRecords[fragment.gameLogic.roundFlag - 1][index]
        val orginal = fragment.gameLogic.currentPlayer.shootRecords[fragment.gameLogic.roundFlag - 1][index]
        val roundFlag = fragment.gameLogic.roundFlag
        val player =  fragment.gameLogic.playerFlag
        fragment.showEditDartResultPage(
            result, orginal, roundFlag, player, index, fragment.gameLogic.token, false, true)
    }
}
