/*
 * Lists the navigation actions that can be taken from the what's-new screen, each returned as a
 * NavDirections value for a NavController. This screen defines no actions of its own. Every
 * factory in the companion passes its arguments unchanged to the same-named
 * MainNavigationDirections function, so the class only exposes those app-wide actions under this
 * screen's name. The private constructor makes the companion the only way to use it.
 */
package com.obvodor.dartsmind

import androidx.navigation.NavDirections

import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.VsType

class WhatsNewFragmentDirections private constructor() {
  public companion object {
    public fun actionGlobalUpgradeToPro(): NavDirections =
        MainNavigationDirections.actionGlobalUpgradeToPro()

    public fun actionGlobalForceUpdateApp(): NavDirections =
        MainNavigationDirections.actionGlobalForceUpdateApp()

    public fun actionGlobalLogin(): NavDirections = MainNavigationDirections.actionGlobalLogin()

    public fun actionGlobalInvite(): NavDirections = MainNavigationDirections.actionGlobalInvite()

    public fun actionGlobalSignUp(): NavDirections = MainNavigationDirections.actionGlobalSignUp()

    public fun actionGlobalLobby(): NavDirections = MainNavigationDirections.actionGlobalLobby()

    /**
     * The two strings go through as given and in the same order; swapping key and value here would
     * not be caught by the compiler, because both are String.
     */
    public fun actionGlobalJoinLobbyGame(redisKey: String, redisValue: String):
        NavDirections = MainNavigationDirections.actionGlobalJoinLobbyGame(redisKey, redisValue)

    public fun actionGlobalReceiveInvitationCard(creatorVersionString: String): NavDirections =
        MainNavigationDirections.actionGlobalReceiveInvitationCard(creatorVersionString)

    public fun actionGlobalSendInvitationCard(): NavDirections =
        MainNavigationDirections.actionGlobalSendInvitationCard()

    public fun actionGlobalOnlineArena(): NavDirections =
        MainNavigationDirections.actionGlobalOnlineArena()

    /**
     * Both arrays are passed on as given; this class does not compare their lengths.
     */
    public fun actionGlobalBluetoothArena(playerIds: Array<String>, playerNames: Array<String>):
        NavDirections = MainNavigationDirections.actionGlobalBluetoothArena(playerIds, playerNames)

    public fun actionGlobalWhatsNew(): NavDirections = MainNavigationDirections.actionGlobalWhatsNew()

    public fun actionGlobalCheckInference(): NavDirections =
        MainNavigationDirections.actionGlobalCheckInference()

    /**
     * gameInfoString and lobbyGameKey are the only nullable parameters; the rest, including the
     * three arrays, must be supplied.
     */
    public fun actionGlobalGame(
      gameName: GameName,
      playerIds: Array<String>,
      playerNames: Array<String>,
      handicapInfo: Array<String>,
      gameInfoString: String?,
      vsType: VsType,
      lobbyGameKey: String?,
    ): NavDirections = MainNavigationDirections.actionGlobalGame(gameName, playerIds, playerNames,
        handicapInfo, gameInfoString, vsType, lobbyGameKey)

    public fun actionGlobalWatchGame(gameContextString: String, lobbyGameKey: String): NavDirections
        = MainNavigationDirections.actionGlobalWatchGame(gameContextString, lobbyGameKey)

    public fun actionGlobalDisplayedOnCentral(playerName: String): NavDirections =
        MainNavigationDirections.actionGlobalDisplayedOnCentral(playerName)

    public fun actionGlobalPhotoEdit(): NavDirections =
        MainNavigationDirections.actionGlobalPhotoEdit()

    public fun actionGlobalBuyCoins(): NavDirections =
        MainNavigationDirections.actionGlobalBuyCoins()

    public fun actionGlobalDartsRule(gameName: GameName): NavDirections =
        MainNavigationDirections.actionGlobalDartsRule(gameName)

    public fun actionGlobalDvSetupTip(): NavDirections =
        MainNavigationDirections.actionGlobalDvSetupTip()

    /**
     * legDescription may be null while allowDelete is required; both pass through unchanged.
     */
    public fun actionGlobalLegDetail(allowDelete: Boolean, legDescription: String?): NavDirections =
        MainNavigationDirections.actionGlobalLegDetail(allowDelete, legDescription)

    public fun actionGlobalMatchDetail(allowDelete: Boolean): NavDirections =
        MainNavigationDirections.actionGlobalMatchDetail(allowDelete)

    public fun actionGlobalGameHistoryList(playerId: String, gameName: GameName): NavDirections =
        MainNavigationDirections.actionGlobalGameHistoryList(playerId, gameName)

    /**
     * As with every factory here, the destination and its argument bundle come entirely from
     * MainNavigationDirections, so a change there also changes navigation from this screen.
     */
    public fun actionGlobalUserProfile(
      playerId: String,
      playerName: String,
      isPro: Boolean,
    ): NavDirections = MainNavigationDirections.actionGlobalUserProfile(playerId, playerName, isPro)
  }
}
