/*
 * Declares what a virtual board calls on the game side: reports of zone, miss, next-player and
 * undo taps, plus queries about the current player, keyboard use, checkout chances and score
 * checks.
 */
package com.obvodor.dartsmind.virtualBoard

import com.obvodor.dartsmind.gameLogic.PlayerBook
import com.obvodor.dartsmind.gameLogic.logicHelper.InputScoreInfo
import com.obvodor.dartsmind.gameLogic.logicHelper.InputScorePreCheckResult
import com.obvodor.dartsmind.zlSupport.StringIdInfo

interface VirtualBoardDelegate {
    val currentPlayer: PlayerBook
    /**
     * zoneCode defaults to null, so callers passing only multiple and zone number leave it null.
     */
    fun numberZoneTapped(multiple: Int, zoneNumber: Int, zoneCode: Int? = null)
    fun missTapped()
    fun nextPlayerTapped()
    fun backToPreviousDartTapped()
    fun backToPreviousPlayerTapped()
    fun requestUpdate()
    fun allowPhysicalKeyboardNow(): Boolean
    fun askGameLogicToAnalyseCheckoutChances(inputScoreInfo: InputScoreInfo): Pair<List<Int>, Int>?
    fun submitInputScore(inputScoreInfo: InputScoreInfo): InputScorePreCheckResult
    fun askGameLogicToSilentlyCheckInputScore(inputScore: Int): StringIdInfo?
}
