/*
 * Remote-play hook into game logic: it exposes a token, a progress pair and existing shots, checks
 * incoming shots or score entries against progress, and can cancel or trim shots, apply input
 * automatically, or pass the turn.
 */
package com.obvodor.dartsmind.gameLogic

import com.obvodor.dartsmind.gameLogic.logicHelper.InputScoreInfo
import com.obvodor.dartsmind.gameLogic.logicHelper.Shoot

interface RemotePlayDelegate {
    val token: String

    val gameLogicProgress: Pair<Int, Int>

    val existingShoots: List<Shoot>

    fun isShootMatchProgress(shoot: Shoot): Boolean
    fun isInputScoreInfoMatchProgress(inputScoreInfo: InputScoreInfo): Boolean

    fun needCancelExistingShoots()
    fun onlyKeepFirstXShoots(amount: Int)

    fun autoShoot(shoot: Shoot)
    fun autoAcceptScore(inputScoreInfo: InputScoreInfo)

    fun directToNextPlayer()
}
