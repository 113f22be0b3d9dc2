/*
 * Gives the acknowledgements screen its navigation actions. Each companion function forwards its
 * arguments unchanged to the function of the same name on MainNavigationDirections and returns
 * that NavDirections, so every action here is a global one shared with the main navigation. The
 * private constructor leaves the companion functions as the only way to use the class. A
 * NavDirections value is what a NavController navigates with.
 */
package com.obvodor.dartsmind

import androidx.navigation.NavDirections
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.VsType

class AcknowledgeFragmentDirections private constructor() {
  companion object {
    /**
     * Both arrays are passed on in order, and nothing here checks that playerIds and playerNames
     * have the same length.
     */
    fun actionGlobalBluetoothArena(
      playerIds: Array<String>,
      playerNames: Array<String>
    ): NavDirections = MainNavigationDirections.actionGlobalBluetoothArena(playerIds,
        playerNames)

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
     * Seven arguments are forwarded in this exact order. gameInfoString and lobbyGameKey may be
     * null here, whereas actionGlobalWatchGame requires a non-null lobbyGameKey.
     */
    fun actionGlobalGame(
      gameName: GameName,
      playerIds: Array<String>,
      playerNames: Array<String>,
      handicapInfo: Array<String>,
      gameInfoString: String?,
      vsType: VsType,
      lobbyGameKey: String?
    ): NavDirections = MainNavigationDirections.actionGlobalGame(gameName, playerIds,
        playerNames, handicapInfo, gameInfoString, vsType, lobbyGameKey)

    /**
     * The history list needs both a player id and a GameName, and neither may be null.
     */
    fun actionGlobalGameHistoryList(playerId: String, gameName: GameName): NavDirections =
        MainNavigationDirections.actionGlobalGameHistoryList(playerId, gameName)

    fun actionGlobalInvite(): NavDirections = MainNavigationDirections.actionGlobalInvite()

    /**
     * redisKey and redisValue are handed on as they are, with no check or change.
     */
    fun actionGlobalJoinLobbyGame(redisKey: String, redisValue: String): NavDirections =
        MainNavigationDirections.actionGlobalJoinLobbyGame(redisKey, redisValue)

    /**
     * legDescription is nullable while allowDelete is required; actionGlobalMatchDetail below
     * takes only the allowDelete flag.
     */
    fun actionGlobalLegDetail(allowDelete: Boolean, legDescription: String?): NavDirections =
        MainNavigationDirections.actionGlobalLegDetail(allowDelete, legDescription)

    fun actionGlobalLobby(): NavDirections = MainNavigationDirections.actionGlobalLobby()

    fun actionGlobalLogin(): NavDirections = MainNavigationDirections.actionGlobalLogin()

    fun actionGlobalMatchDetail(allowDelete: Boolean): NavDirections =
        MainNavigationDirections.actionGlobalMatchDetail(allowDelete)

    fun actionGlobalOnlineArena(): NavDirections =
        MainNavigationDirections.actionGlobalOnlineArena()

    fun actionGlobalPhotoEdit(): NavDirections = MainNavigationDirections.actionGlobalPhotoEdit()

    fun actionGlobalReceiveInvitationCard(creatorVersionString: String): NavDirections =
        MainNavigationDirections.actionGlobalReceiveInvitationCard(creatorVersionString)

    fun actionGlobalSendInvitationCard(): NavDirections =
        MainNavigationDirections.actionGlobalSendInvitationCard()

    fun actionGlobalSignUp(): NavDirections = MainNavigationDirections.actionGlobalSignUp()

    fun actionGlobalUpgradeToPro(): NavDirections =
        MainNavigationDirections.actionGlobalUpgradeToPro()

    /**
     * playerId, playerName and isPro go through in that order to the shared action.
     */
    fun actionGlobalUserProfile(
      playerId: String,
      playerName: String,
      isPro: Boolean
    ): NavDirections = MainNavigationDirections.actionGlobalUserProfile(playerId,
        playerName, isPro)

    /**
     * Both strings are required, unlike the nullable lobbyGameKey of actionGlobalGame.
     */
    fun actionGlobalWatchGame(gameContextString: String, lobbyGameKey: String): NavDirections =
        MainNavigationDirections.actionGlobalWatchGame(gameContextString, lobbyGameKey)

    fun actionGlobalWhatsNew(): NavDirections = MainNavigationDirections.actionGlobalWhatsNew()
  }
}
