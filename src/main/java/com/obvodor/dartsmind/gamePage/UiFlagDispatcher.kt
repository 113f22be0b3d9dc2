/*
 * Routes each UIFlagInfo to the fragment method that shows its dialog or menu, and ignores any
 * flag not listed here. Only DVFreeTrialDialog and SimpleAlertDialog pass the whole info object
 * on, while the other branches call methods that take no arguments.
 */
package com.obvodor.dartsmind.gamePage

import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlag
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo

internal class UiFlagDispatcher(private val fragment: GameFragment) : Function1<UIFlagInfo?, Unit> {
    override fun invoke(info: UIFlagInfo?) {
        // A null value, such as the reset ConnectionLostDialogAction posts before its real flag,
        // leads to no UI call.
        if (info != null) {
            when (info.flag) {
                UIFlag.DVFreeTrialDialog -> fragment.showDVFreeTrialDialog(info)
                UIFlag.EditShortCutScoresDialog -> fragment.showEditShorCutScoresDialog()
                UIFlag.ConnectionLostExplanationDialog -> fragment.showConnectionLostExplanationDialog()
                UIFlag.DVToPrevPlayerTipDialog -> fragment.showDVToPrevPlayerTipDialog()
                UIFlag.PopMenu -> fragment.showPopMenu()
                UIFlag.VideoPopMenu -> fragment.showVideoPopMenu()
                UIFlag.SimpleAlertDialog -> fragment.showSimpleAlertDialog(info)
                UIFlag.UseCoinToStartVideoDialog -> fragment.showUseCoinToStartVideoDialog()
                else -> {
                }
            }
        }
    }
}
