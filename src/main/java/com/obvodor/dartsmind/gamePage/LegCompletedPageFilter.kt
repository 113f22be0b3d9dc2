/*
 * Predicate that is true only for UIFlagInfo entries whose flag is LegCompletedPage.
 */
package com.obvodor.dartsmind.gamePage

import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlag
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo

internal object LegCompletedPageFilter : Function1<UIFlagInfo, Boolean> {
    override fun invoke(it: UIFlagInfo): Boolean = it.flag == UIFlag.LegCompletedPage
}
