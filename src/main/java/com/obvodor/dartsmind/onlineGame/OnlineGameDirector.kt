/*
 * Drives navigation for online play through the nav controller of the app-wide main activity. It
 * shows or pops the invitation card screens and, once a game starts, clears leftover screens and
 * opens the game screen with its arguments. It reads the game info from onlineGameManager.data and
 * sets its status there, keeping no state of its own. Navigation steps are skipped when
 * MyApp.mainActivity is null.
 */
package com.obvodor.dartsmind.onlineGame

import android.os.Bundle
import androidx.navigation.fragment.findNavController
import app.nav.ActionGlobalReceiveInvitationCard
import com.obvodor.dartsmind.MainActivity
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.appSupport.MyApp
import com.obvodor.dartsmind.appSupport.playSound
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.VsType

/**
 * Single shared instance that callers use; the class has no fields, so one instance is enough.
 */
val onlineGameDirector = OnlineGameDirector()

class OnlineGameDirector {

    // Pops only when the receive invitation card is the current destination, so calling it while
    // any other screen is on top leaves the back stack unchanged.
    fun removeReceiveInvitationCardFragmentIfNeed() {
        val mainActivity = MyApp.mainActivity ?: return
        val currentDestinationId = mainActivity.getCurrentDestinationId()
        if (currentDestinationId == R.id.receiveInvitationCard_destination) {
            MyApp.mainActivity?.navHostFragment?.navController?.popBackStack()
        }
    }

    fun removeSendInvitationCardFragmentIfNeed() {
        val mainActivity = MyApp.mainActivity ?: return
        val currentDestinationId = mainActivity.getCurrentDestinationId()
        if (currentDestinationId == R.id.sendInvitationCard_destination) {
            MyApp.mainActivity?.navHostFragment?.navController?.popBackStack()
        }
    }

    // Dismisses any open dialog, then navigates with the creator's version string as the card's
    // argument and plays the "push" sound. The sound plays even when there is no activity.
    fun showReceiveInvitationCardFragment(creatorVersionString: String) {
        MyApp.mainActivity?.dismissDialog()
        val action = ActionGlobalReceiveInvitationCard(creatorVersionString)
        MyApp.mainActivity?.navHostFragment?.findNavController()?.navigate(action)
        playSound("push")
    }

    fun showSendInvitationCardFragment() {
        MyApp.mainActivity
            ?.navHostFragment
            ?.findNavController()
            ?.navigate(
                R.id.action_global_sendInvitationCard,
            )
    }

    // Expects onlineGameManager.data.gameInfoString to be set beforehand; if it is null, the home
    // page flag is raised and the data is reset instead of starting a game.
    fun startOnlineGame(lobbyGameKey: String?) {
        val gameInfoString = onlineGameManager.data.gameInfoString
        if (gameInfoString == null) {
            AppVars.popToHomePageFlag.value = true
            onlineGameManager.data.reset()
            return
        }
        // Pop any invitation, lobby or watch screen still on top before entering the game.
        var mainActivity: MainActivity? = MyApp.mainActivity
        if (mainActivity != null) {
            val destId = mainActivity.getCurrentDestinationId()
            if (destId == R.id.receiveInvitationCard_destination) {
                MyApp.mainActivity?.navHostFragment?.navController?.popBackStack()
            }
        }
        mainActivity = MyApp.mainActivity
        if (mainActivity != null) {
            val destId = mainActivity.getCurrentDestinationId()
            if (destId == R.id.sendInvitationCard_destination) {
                MyApp.mainActivity?.navHostFragment?.navController?.popBackStack()
            }
        }
        mainActivity = MyApp.mainActivity
        if (mainActivity != null) {
            val destId = mainActivity.getCurrentDestinationId()
            if (destId == R.id.joinLobbyGame_destination) {
                MyApp.mainActivity?.navHostFragment?.navController?.popBackStack()
            }
        }
        mainActivity = MyApp.mainActivity
        if (mainActivity != null) {
            val destId = mainActivity.getCurrentDestinationId()
            if (destId == R.id.watchGame_destination) {
                MyApp.mainActivity?.navHostFragment?.navController?.popBackStack()
            }
        }
        // The status becomes InOnlineGame even if the navigate call below is skipped for a null
        // activity.
        onlineGameManager.data.status = OnlineGameStatus.InOnlineGame
        val gameName: GameName = GameInfoParser.getGameName(gameInfoString)
        val playerIds = GameInfoParser.getAllPlayerIds(gameInfoString).toTypedArray()
        val playerNames = GameInfoParser.getAllPlayerNames(gameInfoString).toTypedArray()
        val handicap = GameInfoParser.getHandicapStringArray(gameInfoString).toTypedArray()
        // These keys are the argument names the game destination reads. The lobbyGameKey value may
        // be null.
        val bundle =
            Bundle().apply {
                putSerializable("gameName", gameName)
                putSerializable("vsType", VsType.Internet)
                putStringArray("playerIds", playerIds)
                putStringArray("playerNames", playerNames)
                putStringArray("handicapInfo", handicap)
                putString("gameInfoString", gameInfoString)
                putString("lobbyGameKey", lobbyGameKey)
            }
        MyApp.mainActivity?.navHostFragment?.navController?.navigate(
            R.id.action_global_game,
            bundle,
        )
    }
}
