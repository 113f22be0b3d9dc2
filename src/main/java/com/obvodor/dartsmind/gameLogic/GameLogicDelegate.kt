/*
 * Callbacks the game logic raises to its page: three kinds of stalled-progress notice, page
 * updates by signal, clearing and shoot plan changes.
 */
package com.obvodor.dartsmind.gameLogic

import com.obvodor.dartsmind.gameLogic.logicHelper.LogicSignal
import com.obvodor.dartsmind.gameLogic.logicHelper.Shoot

interface GameLogicDelegate {
    fun gameProgressCeaseTooLong()
    fun updateGamePage(signal: LogicSignal)
    fun gameProgressCeaseLittleLong2()
    fun gameProgressCeaseLittleLong1()
    fun gameLogicOnClear()
    fun shootPlanUpdated(shootPlan: Shoot?)

}
