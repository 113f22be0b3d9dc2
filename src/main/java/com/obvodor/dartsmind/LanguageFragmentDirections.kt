/*
 * Supplies NavDirections for navigating from the language screen. One local action wraps the
 * action id action_language_to_acknowledge, and every global action forwards its arguments
 * unchanged to the matching MainNavigationDirections function. The private constructor leaves the
 * companion functions as the only entry point. No argument is checked or converted here, so what
 * callers pass reaches the navigation arguments as is.
 */
package com.obvodor.dartsmind

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.VsType

class LanguageFragmentDirections private constructor() {
  public companion object {
    /**
     * ActionOnlyNavDirections carries only the action id, with no arguments.
     */
    public fun actionLanguageToAcknowledge(): NavDirections =
        ActionOnlyNavDirections(R.id.action_language_to_acknowledge)

    /**
     * Global actions delegate, so each argument is packed in one place for all screens.
     */
    public fun actionGlobalLogin(): NavDirections = MainNavigationDirections.actionGlobalLogin()

    public fun actionGlobalForceUpdateApp(): NavDirections =
        MainNavigationDirections.actionGlobalForceUpdateApp()

    public fun actionGlobalDartsRule(gameName: GameName): NavDirections =
        MainNavigationDirections.actionGlobalDartsRule(gameName)

    /**
     * playerId, playerName and isPro are forwarded in this order.
     */
    public fun actionGlobalUserProfile(
      playerId: String,
      playerName: String,
      isPro: Boolean
    ): NavDirections = MainNavigationDirections.actionGlobalUserProfile(playerId, playerName,
        isPro)

    public fun actionGlobalGameHistoryList(playerId: String, gameName: GameName): NavDirections =
        MainNavigationDirections.actionGlobalGameHistoryList(playerId, gameName)

    public fun actionGlobalMatchDetail(allowDelete: Boolean): NavDirections =
        MainNavigationDirections.actionGlobalMatchDetail(allowDelete)

    /**
     * legDescription may be null and is passed on unchanged.
     */
    public fun actionGlobalLegDetail(allowDelete: Boolean, legDescription: String?): NavDirections =
        MainNavigationDirections.actionGlobalLegDetail(allowDelete, legDescription)

    public fun actionGlobalLobby(): NavDirections = MainNavigationDirections.actionGlobalLobby()

    public fun actionGlobalSendInvitationCard(): NavDirections =
        MainNavigationDirections.actionGlobalSendInvitationCard()

    public fun actionGlobalReceiveInvitationCard(creatorVersionString: String): NavDirections =
        MainNavigationDirections.actionGlobalReceiveInvitationCard(creatorVersionString)

    /**
     * The seven values are forwarded in the same order. gameInfoString and lobbyGameKey may be
     * null; the three arrays are passed as given.
     */
    public fun actionGlobalGame(
      gameName: GameName,
      playerIds: kotlin.Array<String>,
      playerNames: kotlin.Array<String>,
      handicapInfo: kotlin.Array<String>,
      gameInfoString: String?,
      vsType: VsType,
      lobbyGameKey: String?
    ): NavDirections = MainNavigationDirections.actionGlobalGame(gameName, playerIds, playerNames,
        handicapInfo, gameInfoString, vsType, lobbyGameKey)

    public fun actionGlobalUpgradeToPro(): NavDirections =
        MainNavigationDirections.actionGlobalUpgradeToPro()

    public fun actionGlobalSignUp(): NavDirections = MainNavigationDirections.actionGlobalSignUp()

    public fun actionGlobalWhatsNew(): NavDirections = MainNavigationDirections.actionGlobalWhatsNew()

    public fun actionGlobalCheckInference(): NavDirections =
        MainNavigationDirections.actionGlobalCheckInference()

    public fun actionGlobalDisplayedOnCentral(playerName: String): NavDirections =
        MainNavigationDirections.actionGlobalDisplayedOnCentral(playerName)

    /**
     * Both strings are required and passed through unchanged.
     */
    public fun actionGlobalWatchGame(gameContextString: String, lobbyGameKey: String): NavDirections
        = MainNavigationDirections.actionGlobalWatchGame(gameContextString, lobbyGameKey)

    public fun actionGlobalOnlineArena(): NavDirections =
        MainNavigationDirections.actionGlobalOnlineArena()

    /**
     * redisKey and redisValue are forwarded unchanged.
     */
    public fun actionGlobalJoinLobbyGame(redisKey: String, redisValue: String): NavDirections =
        MainNavigationDirections.actionGlobalJoinLobbyGame(redisKey, redisValue)

    public fun actionGlobalBuyCoins(): NavDirections = MainNavigationDirections.actionGlobalBuyCoins()

    public fun actionGlobalPhotoEdit(): NavDirections = MainNavigationDirections.actionGlobalPhotoEdit()

    public fun actionGlobalDvSetupTip(): NavDirections =
        MainNavigationDirections.actionGlobalDvSetupTip()

    /**
     * Both name arrays are forwarded as given; this function does not compare their lengths.
     */
    public fun actionGlobalBluetoothArena(playerIds: kotlin.Array<String>, playerNames:
        kotlin.Array<String>): NavDirections =
        MainNavigationDirections.actionGlobalBluetoothArena(playerIds, playerNames)

    /**
     * Takes no arguments, like the other argument-free global actions.
     */
    public fun actionGlobalInvite(): NavDirections = MainNavigationDirections.actionGlobalInvite()
  }
}
