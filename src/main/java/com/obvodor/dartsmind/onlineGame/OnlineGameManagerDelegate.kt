/*
 * Declares the callbacks through which online-game events from other players reach the screen
 * running the game. An implementer exposes its GameContext and reacts to each received event.
 * Number selection, score input, shot lists, new legs and restarts, coin use, watch-room joins,
 * account deletion, termination and video events each arrive through a separate method, so the
 * implementer decides how each one changes local state.
 */
package com.obvodor.dartsmind.onlineGame

import com.obvodor.dartsmind.gameLogic.logicHelper.GameContext
import com.obvodor.dartsmind.gameLogic.logicHelper.InputScoreInfo
import com.obvodor.dartsmind.gameLogic.logicHelper.Shoot

interface OnlineGameManagerDelegate {
    val gameContext: GameContext
    fun receiveAllPlayersHaveSelectedNumbers(numbers: List<Int>)
    fun receiveSelectedNumberIsTaken(number: Int, playerId: String)
    fun receiveMateTryToSelectNumber(number: Int, mateUserId: String)
    fun receiveMateDidSelectNumbers(numbers: List<Int>)
    fun receiveMateInputScore(inputScoreInfo: InputScoreInfo)
    fun receiveMateProgressShoots(shoots: List<Shoot>, rFlag: Int, pFlag: Int)
    fun receiveMateShoots(shoots: List<Shoot>, rFlag: Int, pFlag: Int)
    fun receiveMateToNewLeg(playerIds: List<String>, mateUserId: String, newGameInfoString: String?)
    fun receiveMateRestart(playerIds: List<String>, mateUserId: String)
    fun receiveUseUpCoins(mateName: String)
    fun someoneJoinedWatchRoom()
    fun receiveLobbyGameKeyCreatedInGame(redisKey: String)
    fun receiveSelfDeletingAccount()
    fun terminateOnlineGame()
    fun receivePayToActivateVideo(userId: String, username: String)
    fun videoAbilityConfirmed()
    fun receiveResumeVideoFromTempDisable()
}
