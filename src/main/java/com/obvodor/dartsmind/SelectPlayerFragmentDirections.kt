/*
 * Exposes the app-wide navigation actions to the select-player screen. Every function delegates to
 * the function of the same name on MainNavigationDirections, passes its arguments through
 * unchanged, and returns the NavDirections that a navigation controller can then follow. The
 * private constructor and companion object mean callers write
 * SelectPlayerFragmentDirections.actionGlobalGame(...) and never create an instance. Nothing here
 * checks or transforms an argument.
 */
package com.obvodor.dartsmind

import androidx.navigation.NavDirections
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.VsType

class SelectPlayerFragmentDirections private constructor() {
  companion object {
    /**
     * playerIds and playerNames are two parallel arrays passed as given; nothing here checks that
     * their lengths match.
     */
    fun actionGlobalBluetoothArena(playerIds: Array<String>, playerNames: Array<String>): NavDirections =
        MainNavigationDirections.actionGlobalBluetoothArena(playerIds, playerNames)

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
     * This is the widest action: game, players, handicap data and match type travel together, and
     * gameInfoString and lobbyGameKey may be null and are forwarded as null.
     */
    fun actionGlobalGame(
        gameName: GameName,
        playerIds: Array<String>,
        playerNames: Array<String>,
        handicapInfo: Array<String>,
        gameInfoString: String?,
        vsType: VsType,
        lobbyGameKey: String?
    ): NavDirections = MainNavigationDirections.actionGlobalGame(gameName, playerIds, playerNames,
        handicapInfo, gameInfoString, vsType, lobbyGameKey)

    fun actionGlobalGameHistoryList(playerId: String, gameName: GameName): NavDirections =
        MainNavigationDirections.actionGlobalGameHistoryList(playerId, gameName)

    fun actionGlobalInvite(): NavDirections = MainNavigationDirections.actionGlobalInvite()

    /**
     * redisKey and redisValue are forwarded as plain strings; nothing here checks that they are
     * non-empty.
     */
    fun actionGlobalJoinLobbyGame(redisKey: String, redisValue: String): NavDirections =
        MainNavigationDirections.actionGlobalJoinLobbyGame(redisKey, redisValue)

    /**
     * legDescription may be null, and allowDelete is forwarded exactly as given.
     */
    fun actionGlobalLegDetail(allowDelete: Boolean, legDescription: String?): NavDirections =
        MainNavigationDirections.actionGlobalLegDetail(allowDelete, legDescription)

    fun actionGlobalLobby(): NavDirections = MainNavigationDirections.actionGlobalLobby()

    fun actionGlobalLogin(): NavDirections = MainNavigationDirections.actionGlobalLogin()

    fun actionGlobalMatchDetail(allowDelete: Boolean): NavDirections =
        MainNavigationDirections.actionGlobalMatchDetail(allowDelete)

    fun actionGlobalOnlineArena(): NavDirections = MainNavigationDirections.actionGlobalOnlineArena()

    fun actionGlobalPhotoEdit(): NavDirections = MainNavigationDirections.actionGlobalPhotoEdit()

    /**
     * creatorVersionString is forwarded unchanged; nothing here parses or compares it.
     */
    fun actionGlobalReceiveInvitationCard(creatorVersionString: String): NavDirections =
        MainNavigationDirections.actionGlobalReceiveInvitationCard(creatorVersionString)

    fun actionGlobalSendInvitationCard(): NavDirections =
        MainNavigationDirections.actionGlobalSendInvitationCard()

    fun actionGlobalSignUp(): NavDirections = MainNavigationDirections.actionGlobalSignUp()

    fun actionGlobalUpgradeToPro(): NavDirections =
        MainNavigationDirections.actionGlobalUpgradeToPro()

    fun actionGlobalUserProfile(
        playerId: String,
        playerName: String,
        isPro: Boolean
    ): NavDirections = MainNavigationDirections.actionGlobalUserProfile(playerId, playerName, isPro)

    /**
     * Unlike actionGlobalGame, lobbyGameKey is non-nullable here, so watching a game always needs
     * a key.
     */
    fun actionGlobalWatchGame(gameContextString: String, lobbyGameKey: String): NavDirections =
        MainNavigationDirections.actionGlobalWatchGame(gameContextString, lobbyGameKey)

    fun actionGlobalWhatsNew(): NavDirections = MainNavigationDirections.actionGlobalWhatsNew()
  }
}
