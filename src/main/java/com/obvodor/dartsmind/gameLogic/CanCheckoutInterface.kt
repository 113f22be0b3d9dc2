package com.obvodor.dartsmind.gameLogic

import com.obvodor.dartsmind.gameLogic.logicHelper.DartScorePossibility
import com.obvodor.dartsmind.gameLogic.logicHelper.InMode
import com.obvodor.dartsmind.gameLogic.logicHelper.InputScoreInfo
import com.obvodor.dartsmind.gameLogic.logicHelper.OutMode

/**
 * The default getters below recompute from inMode or outMode on every access; nothing is cached in
 * this interface, so a mode change is picked up on the next read.
 */
interface CanCheckoutInterface {
    val inMode: InMode
    /**
     * outMode alone drives the one-dart checkout set, the impossible-out set and the checkout
     * guide dictionary.
     */
    val outMode: OutMode
    fun analyseCheckoutChances(inputScoreInfo: InputScoreInfo): Pair<List<Int>,Int>?
    fun produceSheetItemsForWillReachZeroConfirmationSheetDialog(scoreGet:Int):List<Int>
    val isShowCheckoutGuide: Boolean
    /**
     * 获取一镖出的可能得分的冗余表（用来查表看 amount 是否合法，不作重复计算）
     * */
    val checkoutWithOneDartSet: Set<Int>
        get() = DartScorePossibility.checkoutWithOneDartSet(outMode)

    /**
     * Returns the set of impossible IN scores for the given IN mode.
     * Delegates to [DartScorePossibility.impossibleInSet].
     */
    val impossibleInSet: Set<Int>
        get() = DartScorePossibility.impossibleInSet(inMode)

    /**
     * Returns the set of impossible OUT scores for the given OUT mode.
     * Delegates to [DartScorePossibility.impossibleOutSet].
     */
    val impossibleOutSet: Set<Int>
        get() = DartScorePossibility.impossibleOutSet(outMode)

    /**
     * 获取当前 outMode 下的 checkout 指引表
     * */
    val checkoutGuideDict: Map<Int,String>
        get() = DartScorePossibility.checkoutGuideDict(outMode)
}
