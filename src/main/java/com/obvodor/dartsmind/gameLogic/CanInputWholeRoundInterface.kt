/*
 * Contract for the second scoring mode, where a whole round is entered at once. A game keeps the
 * entered records, pre-checks an entry into UI flags, and can check a bare score silently for an
 * error string id. It then processes the entry for a round and recomputes flags after stepping
 * back to the previous player.
 */
package com.obvodor.dartsmind.gameLogic

import com.obvodor.dartsmind.gameLogic.logicHelper.InputScoreInfo
import com.obvodor.dartsmind.gameLogic.logicHelper.ScoreInputMode
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo
import com.obvodor.dartsmind.zlSupport.StringIdInfo

/**
 * 该接口包含了所有游戏都需要的解析功能，用于实现第二种记分模式；
 * */
interface CanInputWholeRoundInterface {
    var scoreInputInfoRecords: MutableList<InputScoreInfo>


    fun preCheckInputScore(inputScoreInfo: InputScoreInfo): MutableSet<UIFlagInfo>

    fun silentlyCheckInputScore(scoreGet: Int): StringIdInfo?
    fun processingInputScore(
        inputScoreInfo: InputScoreInfo,
        roundFlag: Int,
    ): MutableSet<UIFlagInfo>

    fun processingAfterBackToPreviousPlayer(
        roundFlag: Int,
    ): MutableSet<UIFlagInfo>
    val scoreInputMode :ScoreInputMode
}
