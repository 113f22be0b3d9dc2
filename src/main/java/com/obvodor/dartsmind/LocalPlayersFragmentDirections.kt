/*
 * Builds the NavDirections used to navigate away from the local players screen. Every companion
 * method whose name starts with actionGlobal forwards its arguments unchanged to the same-named
 * method of MainNavigationDirections and returns its result, so those actions and their argument
 * keys are defined in one place. Only actionLocalPlayersToPlayerStats is built here, as an
 * ActionLocalPlayersToPlayerStats carrying the player id. The navigation controller reads actionId
 * to pick the action and arguments to fill the destination's bundle.
 */
package com.obvodor.dartsmind

import android.os.Bundle
import androidx.navigation.NavDirections
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.VsType

/**
 * The private constructor means no instance is ever made; callers go through the companion
 * methods.
 */
class LocalPlayersFragmentDirections private constructor() {
  /**
   * As a data class, its equality, hashCode and toString come from playerId alone, because
   * actionId and arguments are declared in the body; two directions to the same player compare
   * equal.
   */
  public data class ActionLocalPlayersToPlayerStats(
    public val playerId: String
  ) : NavDirections {
    /**
     * Every instance has the same graph action id, whatever the player.
     */
    public override val actionId: Int = R.id.action_localPlayers_to_playerStats

    /**
     * A fresh Bundle is built on every read, so changing a returned bundle never changes a later
     * one; the key string must match the argument name the stats destination reads, or the
     * destination will not find the id.
     */
    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("playerId", this.playerId)
        return result
      }
  }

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
     * The two nullable strings and the three arrays are passed on without checks, and nothing here
     * compares the array lengths.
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

    public fun actionGlobalJoinLobbyGame(redisKey: String, redisValue: String): NavDirections =
        MainNavigationDirections.actionGlobalJoinLobbyGame(redisKey, redisValue)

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

    public fun actionGlobalUserProfile(
      playerId: String,
      playerName: String,
      isPro: Boolean
    ): NavDirections = MainNavigationDirections.actionGlobalUserProfile(playerId, playerName, isPro)

    public fun actionGlobalWatchGame(gameContextString: String, lobbyGameKey: String): NavDirections =
        MainNavigationDirections.actionGlobalWatchGame(gameContextString, lobbyGameKey)

    public fun actionGlobalWhatsNew(): NavDirections = MainNavigationDirections.actionGlobalWhatsNew()

    /**
     * Returns the local action typed as NavDirections; an empty playerId is accepted as is.
     */
    public fun actionLocalPlayersToPlayerStats(playerId: String): NavDirections =
        ActionLocalPlayersToPlayerStats(playerId)
  }
}
