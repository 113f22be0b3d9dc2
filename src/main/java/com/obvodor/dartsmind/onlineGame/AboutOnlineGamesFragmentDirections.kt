/*
 * Exposes the app-wide navigation actions from this fragment's scope. Each companion function
 * passes its arguments unchanged and in the same order to the same-named MainNavigationDirections
 * function, and returns that NavDirections. The only work here is that one-to-one forwarding, so
 * any change to a global action's parameters must be made in both places.
 */
package com.obvodor.dartsmind.onlineGame

import androidx.navigation.NavDirections

import com.obvodor.dartsmind.MainNavigationDirections
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.VsType

/**
 * The private constructor blocks instances, so these actions are reached only through the
 * companion, as in AboutOnlineGamesFragmentDirections.actionGlobalLobby().
 */
class AboutOnlineGamesFragmentDirections private constructor() {
  companion object {
    /**
     * The player ids and player names go through as two separate arrays of nullable strings, in
     * the given order.
     */
    fun actionGlobalBluetoothArena(playerIds: Array<String?>, playerNames: Array<String?>):
        NavDirections = MainNavigationDirections.actionGlobalBluetoothArena(playerIds, playerNames)

    fun actionGlobalBuyCoins(): NavDirections = MainNavigationDirections.actionGlobalBuyCoins()

    fun actionGlobalCheckInference(): NavDirections =
        MainNavigationDirections.actionGlobalCheckInference()

    fun actionGlobalDartsRule(gameName: GameName): NavDirections =
        MainNavigationDirections.actionGlobalDartsRule(gameName)

    fun actionGlobalDisplayedOnCentral(playerName: String): NavDirections =
        MainNavigationDirections.actionGlobalDisplayedOnCentral(playerName)

    fun actionGlobalDvSetupTip(): NavDirections = MainNavigationDirections.actionGlobalDvSetupTip()

    fun actionGlobalForceUpdateApp(): NavDirections =
        MainNavigationDirections.actionGlobalForceUpdateApp()

    /**
     * This is the action with the most arguments, seven in all. The nullable gameInfoString and
     * lobbyGameKey pass through as given, null included, and the arguments keep their declared
     * order.
     */
    fun actionGlobalGame(
      gameName: GameName,
      playerIds: Array<String?>,
      playerNames: Array<String?>,
      handicapInfo: Array<String?>,
      gameInfoString: String?,
      vsType: VsType,
      lobbyGameKey: String?
    ): NavDirections = MainNavigationDirections.actionGlobalGame(gameName, playerIds, playerNames,
        handicapInfo, gameInfoString, vsType, lobbyGameKey)

    fun actionGlobalGameHistoryList(playerId: String, gameName: GameName): NavDirections =
        MainNavigationDirections.actionGlobalGameHistoryList(playerId, gameName)

    fun actionGlobalInvite(): NavDirections = MainNavigationDirections.actionGlobalInvite()

    /**
     * The key comes before the value here and in the forwarded call, so swapping the two arguments
     * at a call site would not be caught by the types, since both are String.
     */
    fun actionGlobalJoinLobbyGame(redisKey: String, redisValue: String): NavDirections =
        MainNavigationDirections.actionGlobalJoinLobbyGame(redisKey, redisValue)

    /**
     * legDescription may be null, while allowDelete is always required.
     */
    fun actionGlobalLegDetail(allowDelete: Boolean, legDescription: String?): NavDirections =
        MainNavigationDirections.actionGlobalLegDetail(allowDelete, legDescription)

    fun actionGlobalLobby(): NavDirections = MainNavigationDirections.actionGlobalLobby()

    fun actionGlobalLogin(): NavDirections = MainNavigationDirections.actionGlobalLogin()

    fun actionGlobalMatchDetail(allowDelete: Boolean): NavDirections =
        MainNavigationDirections.actionGlobalMatchDetail(allowDelete)

    fun actionGlobalOnlineArena(): NavDirections = MainNavigationDirections.actionGlobalOnlineArena()

    fun actionGlobalPhotoEdit(): NavDirections = MainNavigationDirections.actionGlobalPhotoEdit()

    fun actionGlobalReceiveInvitationCard(): NavDirections =
        MainNavigationDirections.actionGlobalReceiveInvitationCard()

    fun actionGlobalSendInvitationCard(): NavDirections =
        MainNavigationDirections.actionGlobalSendInvitationCard()

    fun actionGlobalSignUp(): NavDirections = MainNavigationDirections.actionGlobalSignUp()

    fun actionGlobalUpgradeToPro(): NavDirections = MainNavigationDirections.actionGlobalUpgradeToPro()

    /**
     * isPro is passed along with the id and name.
     */
    fun actionGlobalUserProfile(playerId: String, playerName: String, isPro: Boolean):
        NavDirections = MainNavigationDirections.actionGlobalUserProfile(playerId, playerName, isPro)

    /**
     * Both strings are non-null here, unlike lobbyGameKey in actionGlobalGame.
     */
    fun actionGlobalWatchGame(gameContextString: String, lobbyGameKey: String):
        NavDirections = MainNavigationDirections.actionGlobalWatchGame(gameContextString, lobbyGameKey)

    fun actionGlobalWhatsNew(): NavDirections = MainNavigationDirections.actionGlobalWhatsNew()
  }
}
