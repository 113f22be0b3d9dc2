/*
 * Exposes global navigation actions under this class by delegation: every companion method calls
 * the MainNavigationDirections method of the same name with its own arguments in the same order.
 * It returns the NavDirections it gets back untouched. No state is held, so calls need no
 * ordering. Destinations and argument handling live in MainNavigationDirections, and the parameter
 * lists here must be kept in step with it when an action gains, loses or renames an argument.
 */
package com.obvodor.dartsmind

import androidx.navigation.NavDirections
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.VsType

/**
 * No instance can be made, so callers go through the companion, for example
 * ForceUpdateAppFragmentDirections.actionGlobalLogin().
 */
class ForceUpdateAppFragmentDirections private constructor() {
  public companion object {
    public fun actionGlobalUpgradeToPro(): NavDirections = MainNavigationDirections.actionGlobalUpgradeToPro()

    public fun actionGlobalBuyCoins(): NavDirections = MainNavigationDirections.actionGlobalBuyCoins()

    public fun actionGlobalInvite(): NavDirections = MainNavigationDirections.actionGlobalInvite()

    public fun actionGlobalMatchDetail(allowDelete: Boolean): NavDirections =
        MainNavigationDirections.actionGlobalMatchDetail(allowDelete)

    /**
     * allowDelete is required, and legDescription may be null, which reaches
     * MainNavigationDirections unchanged.
     */
    public fun actionGlobalLegDetail(allowDelete: Boolean, legDescription: String?): NavDirections =
        MainNavigationDirections.actionGlobalLegDetail(allowDelete, legDescription)

    public fun actionGlobalDartsRule(gameName: GameName): NavDirections =
        MainNavigationDirections.actionGlobalDartsRule(gameName)

    public fun actionGlobalDvSetupTip(): NavDirections = MainNavigationDirections.actionGlobalDvSetupTip()

    /**
     * The arrays playerIds, playerNames and handicapInfo pass by reference, with nothing checked
     * about their sizes here. gameInfoString and lobbyGameKey accept null.
     */
    public fun actionGlobalGame(
      gameName: GameName,
      playerIds: Array<String>,
      playerNames: Array<String>,
      handicapInfo: Array<String>,
      gameInfoString: String?,
      vsType: VsType,
      lobbyGameKey: String?
    ): NavDirections = MainNavigationDirections.actionGlobalGame(gameName, playerIds,
        playerNames, handicapInfo, gameInfoString, vsType, lobbyGameKey)

    public fun actionGlobalSignUp(): NavDirections = MainNavigationDirections.actionGlobalSignUp()

    public fun actionGlobalCheckInference(): NavDirections =
        MainNavigationDirections.actionGlobalCheckInference()

    public fun actionGlobalPhotoEdit(): NavDirections = MainNavigationDirections.actionGlobalPhotoEdit()

    public fun actionGlobalLogin(): NavDirections = MainNavigationDirections.actionGlobalLogin()

    public fun actionGlobalOnlineArena(): NavDirections = MainNavigationDirections.actionGlobalOnlineArena()

    /**
     * Both arrays have the same type, so passing playerNames first would still compile; keep
     * playerIds before playerNames.
     */
    public fun actionGlobalBluetoothArena(playerIds: Array<String>,
        playerNames: Array<String>): NavDirections =
        MainNavigationDirections.actionGlobalBluetoothArena(playerIds, playerNames)

    public fun actionGlobalGameHistoryList(playerId: String, gameName: GameName): NavDirections =
        MainNavigationDirections.actionGlobalGameHistoryList(playerId, gameName)

    public fun actionGlobalUserProfile(playerId: String, playerName: String, isPro: Boolean):
        NavDirections = MainNavigationDirections.actionGlobalUserProfile(playerId, playerName,
        isPro)

    public fun actionGlobalForceUpdateApp(): NavDirections =
        MainNavigationDirections.actionGlobalForceUpdateApp()

    public fun actionGlobalLobby(): NavDirections = MainNavigationDirections.actionGlobalLobby()

    public fun actionGlobalWhatsNew(): NavDirections = MainNavigationDirections.actionGlobalWhatsNew()

    public fun actionGlobalDisplayedOnCentral(playerName: String): NavDirections =
        MainNavigationDirections.actionGlobalDisplayedOnCentral(playerName)

    public fun actionGlobalSendInvitationCard(): NavDirections =
        MainNavigationDirections.actionGlobalSendInvitationCard()

    /**
     * creatorVersionString is non-null and is forwarded without parsing or validation.
     */
    public fun actionGlobalReceiveInvitationCard(creatorVersionString: String): NavDirections =
        MainNavigationDirections.actionGlobalReceiveInvitationCard(creatorVersionString)

    /**
     * Both arguments are non-null Strings, in the order gameContextString then lobbyGameKey;
     * unlike actionGlobalGame, a null key is not accepted.
     */
    public fun actionGlobalWatchGame(gameContextString: String, lobbyGameKey: String): NavDirections =
        MainNavigationDirections.actionGlobalWatchGame(gameContextString, lobbyGameKey)

    /**
     * redisKey comes before redisValue, and both are String, so argument order is the only guard
     * against a mix-up.
     */
    public fun actionGlobalJoinLobbyGame(redisKey: String, redisValue: String): NavDirections =
        MainNavigationDirections.actionGlobalJoinLobbyGame(redisKey, redisValue)
  }
}
