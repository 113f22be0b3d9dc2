/*
 * Posts a VideoPopMenu flag to the fragment's model, which UiFlagDispatcher turns into a
 * showVideoPopMenu call.
 */
package com.obvodor.dartsmind.gamePage

import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlag
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo

internal class AddVideoPopMenuAction(private val fragment: GameFragment) : Function0<Unit> {
    override fun invoke() {
        fragment.model.uiFlagInfo.value = UIFlagInfo(UIFlag.VideoPopMenu)
    }
}
