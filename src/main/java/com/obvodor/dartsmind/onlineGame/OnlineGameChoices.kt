package com.obvodor.dartsmind.onlineGame

import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.appSupport.updateOnlineGameACL
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlag
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo
import com.obvodor.dartsmind.lobby.lobbyManager

/**
 * The focus-mode sheet: choice 0 turns focus on for an hour, 1 for three hours, any other turns it
 * off. The auto-off tip shows only when focus was off before.
 */
fun focusModeSelected(choice: Int) {
    AppVars.globalUIFlagInfo.value = null
    if (choice == 0 || choice == 1) {
        val isOn = focusManager.isFocusOn()
        focusManager.turnOn(if (choice == 0) 3600 else 10800)
        if (!isOn) AppVars.globalUIFlagInfo.value = UIFlagInfo(UIFlag.FocusAutoOffTipDialog)
    } else {
        focusManager.turnOff()
    }
}

/**
 * The invite-permission sheet: choice 0 (everyone) starts the new-room checker and sets ACL 1; any
 * other (friends) removes the checker and sets ACL 2.
 */
fun invitePermissionSelected(choice: Int) {
    AppVars.globalUIFlagInfo.value = null
    if (choice == 0) {
        lobbyManager.startCheckNewGameIfNeed()
        updateOnlineGameACL(1)
    } else {
        lobbyManager.removeNewGameChecker(false)
        updateOnlineGameACL(2)
    }
}
