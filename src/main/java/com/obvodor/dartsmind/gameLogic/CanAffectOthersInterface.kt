/*
 * Callback a game implements to learn, through a signal and source, that one player flag affected
 * another.
 */
package com.obvodor.dartsmind.gameLogic

import com.obvodor.dartsmind.gameLogic.logicHelper.LogicSignal

/**
 * 会影响到其它玩家的游戏，可以实现该接口;
 * */
interface CanAffectOthersInterface {
    fun affectedByOthers(affectedPlayerFlag: Int,
                         sourcePlayerFlag: Int,
                         source: Any?,
                         signal: LogicSignal
    )
}
