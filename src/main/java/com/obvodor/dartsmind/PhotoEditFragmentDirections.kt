/*
 * Supplies the NavDirections for the global actions reachable from the photo-edit screen. Unlike
 * the local players directions, it declares no action of its own. Each companion method forwards
 * its arguments unchanged to the same-named method of MainNavigationDirections and returns that
 * result. Adding, removing or renaming a parameter of a global action therefore has to be mirrored
 * in these signatures, or calls made through this class no longer compile.
 */
package com.obvodor.dartsmind

import androidx.navigation.NavDirections
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.VsType

/**
 * The constructor is private, so the class serves only as a namespace for the companion functions.
 */
class PhotoEditFragmentDirections private constructor() {
  public companion object {
    public fun actionGlobalBluetoothArena(playerIds: Array<String>, playerNames: Array<String>):
        NavDirections = MainNavigationDirections.actionGlobalBluetoothArena(playerIds, playerNames)

    public fun actionGlobalBuyCoins(): NavDirections = MainNavigationDirections.actionGlobalBuyCoins()

    public fun actionGlobalCheckInference(): NavDirections =
        MainNavigationDirections.actionGlobalCheckInference()

    public fun actionGlobalDartsRule(gameName: GameName): NavDirections =
        MainNavigationDirections.actionGlobalDartsRule(gameName)

    public fun actionGlobalDisplayedOnCentral(playerName: String): NavDirections =
        MainNavigationDirections.actionGlobalDisplayedOnCentral(playerName)

    public fun actionGlobalDvSetupTip(): NavDirections = MainNavigationDirections.actionGlobalDvSetupTip()

    public fun actionGlobalForceUpdateApp(): NavDirections =
        MainNavigationDirections.actionGlobalForceUpdateApp()

    /**
     * Passes gameInfoString and lobbyGameKey through even when they are null, and the arrays
     * without comparing their lengths.
     */
    public fun actionGlobalGame(
      gameName: GameName,
      playerIds: Array<String>,
      playerNames: Array<String>,
      handicapInfo: Array<String>,
      gameInfoString: String?,
      vsType: VsType,
      lobbyGameKey: String?
    ): NavDirections = MainNavigationDirections.actionGlobalGame(gameName, playerIds, playerNames,
        handicapInfo, gameInfoString, vsType, lobbyGameKey)

    public fun actionGlobalGameHistoryList(playerId: String, gameName: GameName): NavDirections =
        MainNavigationDirections.actionGlobalGameHistoryList(playerId, gameName)

    public fun actionGlobalInvite(): NavDirections = MainNavigationDirections.actionGlobalInvite()

    /**
     * Both strings go through as given, and nothing checks that they are non-empty.
     */
    public fun actionGlobalJoinLobbyGame(redisKey: String, redisValue: String): NavDirections =
        MainNavigationDirections.actionGlobalJoinLobbyGame(redisKey, redisValue)

    /**
     * legDescription may be null; allowDelete travels beside it unchanged.
     */
    public fun actionGlobalLegDetail(allowDelete: Boolean, legDescription: String?): NavDirections =
        MainNavigationDirections.actionGlobalLegDetail(allowDelete, legDescription)

    public fun actionGlobalLobby(): NavDirections = MainNavigationDirections.actionGlobalLobby()

    public fun actionGlobalLogin(): NavDirections = MainNavigationDirections.actionGlobalLogin()

    public fun actionGlobalMatchDetail(allowDelete: Boolean): NavDirections =
        MainNavigationDirections.actionGlobalMatchDetail(allowDelete)

    public fun actionGlobalOnlineArena(): NavDirections = MainNavigationDirections.actionGlobalOnlineArena()

    public fun actionGlobalPhotoEdit(): NavDirections = MainNavigationDirections.actionGlobalPhotoEdit()

    public fun actionGlobalReceiveInvitationCard(creatorVersionString: String): NavDirections =
        MainNavigationDirections.actionGlobalReceiveInvitationCard(creatorVersionString)

    public fun actionGlobalSendInvitationCard(): NavDirections =
        MainNavigationDirections.actionGlobalSendInvitationCard()

    public fun actionGlobalSignUp(): NavDirections = MainNavigationDirections.actionGlobalSignUp()

    public fun actionGlobalUpgradeToPro(): NavDirections =
        MainNavigationDirections.actionGlobalUpgradeToPro()

    /**
     * The three values reach the profile destination exactly as passed; isPro is not looked up
     * here.
     */
    public fun actionGlobalUserProfile(
      playerId: String,
      playerName: String,
      isPro: Boolean
    ): NavDirections = MainNavigationDirections.actionGlobalUserProfile(playerId, playerName, isPro)

    /**
     * Both strings are required here, unlike actionGlobalGame, where the lobby key may be null.
     */
    public fun actionGlobalWatchGame(gameContextString: String, lobbyGameKey: String): NavDirections =
        MainNavigationDirections.actionGlobalWatchGame(gameContextString, lobbyGameKey)

    public fun actionGlobalWhatsNew(): NavDirections = MainNavigationDirections.actionGlobalWhatsNew()
  }
}
