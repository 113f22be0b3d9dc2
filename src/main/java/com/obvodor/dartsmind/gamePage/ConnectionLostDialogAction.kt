/*
 * Requests the connection-lost explanation dialog by posting its UI flag to the fragment's model.
 */
package com.obvodor.dartsmind.gamePage

import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlag
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo

internal class ConnectionLostDialogAction(private val fragment: GameFragment) : Function0<Unit> {
    override fun invoke() {
        // Clearing to null first makes the flag change again even if it already held this dialog;
        // UiFlagDispatcher ignores the null.
        fragment.model.uiFlagInfo.value = null
        fragment.model.uiFlagInfo.value =
            UIFlagInfo(UIFlag.ConnectionLostExplanationDialog)
    }
}
