/*
 * Posts the PopMenu flag to the fragment's model, which UiFlagDispatcher handles by calling
 * showPopMenu.
 */
package com.obvodor.dartsmind.gamePage

import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlag
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo

internal class RemotePlayingPopMenuAction(private val fragment: GameFragment) : Function0<Unit> {
    override fun invoke() {
        fragment.model.uiFlagInfo.value = UIFlagInfo(UIFlag.PopMenu)
    }
}
