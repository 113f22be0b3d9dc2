/*
 * Supplies navigation actions for the invite screen by forwarding each call, with the same
 * arguments, to the matching global action in MainNavigationDirections. The private constructor
 * leaves only the companion functions usable. None of them holds state or changes its arguments,
 * so a change to a destination's arguments has to be matched in MainNavigationDirections.
 */
package com.obvodor.dartsmind.zoomVideo

import androidx.navigation.NavDirections
import com.obvodor.dartsmind.MainNavigationDirections
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.VsType

class InviteFragmentDirections private constructor() {
  companion object {
    /**
     * Both arrays are forwarded as given, and nothing here checks that their lengths match.
     */
    public fun actionGlobalBluetoothArena(playerIds: Array<String>, playerNames: Array<String>):
        NavDirections = MainNavigationDirections.actionGlobalBluetoothArena(playerIds, playerNames)

    public fun actionGlobalBuyCoins(): NavDirections = MainNavigationDirections.actionGlobalBuyCoins()

    public fun actionGlobalCheckInference(): NavDirections =
        MainNavigationDirections.actionGlobalCheckInference()

    public fun actionGlobalDartsRule(gameName: GameName): NavDirections =
        MainNavigationDirections.actionGlobalDartsRule(gameName)

    public fun actionGlobalDisplayedOnCentral(playerName: String): NavDirections =
        MainNavigationDirections.actionGlobalDisplayedOnCentral(playerName)

    public fun actionGlobalDvSetupTip(): NavDirections =
        MainNavigationDirections.actionGlobalDvSetupTip()

    public fun actionGlobalForceUpdateApp(): NavDirections =
        MainNavigationDirections.actionGlobalForceUpdateApp()

    /**
     * gameInfoString and lobbyGameKey may be null, while the other arguments are required. All
     * seven are passed on in the same order.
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
     * Both values pass through unchanged, and nothing here checks them.
     */
    public fun actionGlobalJoinLobbyGame(redisKey: String, redisValue: String): NavDirections =
        MainNavigationDirections.actionGlobalJoinLobbyGame(redisKey, redisValue)

    /**
     * legDescription may be null, and allowDelete is forwarded as given.
     */
    public fun actionGlobalLegDetail(allowDelete: Boolean, legDescription: String?): NavDirections =
        MainNavigationDirections.actionGlobalLegDetail(allowDelete, legDescription)

    public fun actionGlobalLobby(): NavDirections = MainNavigationDirections.actionGlobalLobby()

    public fun actionGlobalLogin(): NavDirections = MainNavigationDirections.actionGlobalLogin()

    public fun actionGlobalMatchDetail(allowDelete: Boolean): NavDirections =
        MainNavigationDirections.actionGlobalMatchDetail(allowDelete)

    public fun actionGlobalOnlineArena(): NavDirections =
        MainNavigationDirections.actionGlobalOnlineArena()

    public fun actionGlobalPhotoEdit(): NavDirections =
        MainNavigationDirections.actionGlobalPhotoEdit()

    public fun actionGlobalReceiveInvitationCard(): NavDirections =
        MainNavigationDirections.actionGlobalReceiveInvitationCard()

    public fun actionGlobalSendInvitationCard(): NavDirections =
        MainNavigationDirections.actionGlobalSendInvitationCard()

    public fun actionGlobalSignUp(): NavDirections = MainNavigationDirections.actionGlobalSignUp()

    public fun actionGlobalUpgradeToPro(): NavDirections =
        MainNavigationDirections.actionGlobalUpgradeToPro()

    /**
     * isPro is forwarded alongside the id and name, and nothing here derives it.
     */
    public fun actionGlobalUserProfile(
      playerId: String,
      playerName: String,
      isPro: Boolean
    ): NavDirections = MainNavigationDirections.actionGlobalUserProfile(playerId, playerName, isPro)

    /**
     * Unlike actionGlobalGame, this action needs a non-null lobbyGameKey.
     */
    public fun actionGlobalWatchGame(gameContextString: String, lobbyGameKey: String):
        NavDirections = MainNavigationDirections.actionGlobalWatchGame(gameContextString, lobbyGameKey)

    public fun actionGlobalWhatsNew(): NavDirections =
        MainNavigationDirections.actionGlobalWhatsNew()
  }
}
