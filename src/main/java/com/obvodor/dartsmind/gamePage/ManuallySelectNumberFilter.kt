/*
 * Predicate that is true only when a UIFlagInfo's flag is ManuallySelectNumberController and false
 * for every other flag.
 */
package com.obvodor.dartsmind.gamePage

import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlag
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo

internal object ManuallySelectNumberFilter : Function1<UIFlagInfo, Boolean> {
    override fun invoke(it: UIFlagInfo): Boolean = it.flag == UIFlag.ManuallySelectNumberController
}
