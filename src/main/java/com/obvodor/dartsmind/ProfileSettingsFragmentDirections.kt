/*
 * Builds NavDirections for every navigation action the profile settings screen can start, in the
 * Safe Args style. The private constructor leaves the companion object's functions as the only
 * entry points. Global actions forward their arguments unchanged to MainNavigationDirections. The
 * two actions local to this screen are built here: delete account without arguments, and reset
 * stats with a player id.
 */
package com.obvodor.dartsmind

import android.os.Bundle

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.VsType

class ProfileSettingsFragmentDirections private constructor() {
  /**
   * Carries the reset-stats action id and a playerId. arguments builds a new Bundle on every read
   * with the key "playerId", and the destination must read it back under that same key. As a data
   * class, two instances are equal when their playerId values match.
   */
  public data class ActionProfileSettingsToResetStats(
    val playerId: String
  ) : NavDirections {
    override val actionId: Int = R.id.action_profileSettings_to_resetStats

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("playerId", this.playerId)
        return result
      }
  }

  companion object {
    public fun actionGlobalSignUp(): NavDirections = MainNavigationDirections.actionGlobalSignUp()

    public fun actionGlobalMatchDetail(allowDelete: Boolean): NavDirections =
        MainNavigationDirections.actionGlobalMatchDetail(allowDelete)

    public fun actionGlobalUserProfile(
      playerId: String,
      playerName: String,
      isPro: Boolean,
    ): NavDirections = MainNavigationDirections.actionGlobalUserProfile(playerId, playerName, isPro)

    public fun actionGlobalDartsRule(gameName: GameName): NavDirections =
        MainNavigationDirections.actionGlobalDartsRule(gameName)

    public fun actionGlobalJoinLobbyGame(redisKey: String, redisValue: String): NavDirections =
        MainNavigationDirections.actionGlobalJoinLobbyGame(redisKey, redisValue)

    public fun actionGlobalInvite(): NavDirections = MainNavigationDirections.actionGlobalInvite()

    public fun actionGlobalCheckInference(): NavDirections =
        MainNavigationDirections.actionGlobalCheckInference()

    public fun actionGlobalOnlineArena(): NavDirections =
        MainNavigationDirections.actionGlobalOnlineArena()

    public fun actionGlobalGameHistoryList(playerId: String, gameName: GameName): NavDirections =
        MainNavigationDirections.actionGlobalGameHistoryList(playerId, gameName)

    public fun actionGlobalBuyCoins(): NavDirections = MainNavigationDirections.actionGlobalBuyCoins()

    /**
     * legDescription may be null and is forwarded as is.
     */
    public fun actionGlobalLegDetail(allowDelete: Boolean, legDescription: String?): NavDirections =
        MainNavigationDirections.actionGlobalLegDetail(allowDelete, legDescription)

    public fun actionGlobalForceUpdateApp(): NavDirections =
        MainNavigationDirections.actionGlobalForceUpdateApp()

    public fun actionGlobalSendInvitationCard(): NavDirections =
        MainNavigationDirections.actionGlobalSendInvitationCard()

    public fun actionGlobalPhotoEdit(): NavDirections = MainNavigationDirections.actionGlobalPhotoEdit()

    public fun actionGlobalWatchGame(gameContextString: String, lobbyGameKey: String): NavDirections =
        MainNavigationDirections.actionGlobalWatchGame(gameContextString, lobbyGameKey)

    public fun actionGlobalDvSetupTip(): NavDirections = MainNavigationDirections.actionGlobalDvSetupTip()

    public fun actionGlobalLobby(): NavDirections = MainNavigationDirections.actionGlobalLobby()

    public fun actionGlobalBluetoothArena(playerIds: Array<String>, playerNames: Array<String>):
        NavDirections = MainNavigationDirections.actionGlobalBluetoothArena(playerIds, playerNames)

    public fun actionGlobalLogin(): NavDirections = MainNavigationDirections.actionGlobalLogin()

    public fun actionGlobalUpgradeToPro(): NavDirections =
        MainNavigationDirections.actionGlobalUpgradeToPro()

    /**
     * All seven arguments are forwarded in the same order. gameInfoString and lobbyGameKey may be
     * null.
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

    public fun actionGlobalWhatsNew(): NavDirections = MainNavigationDirections.actionGlobalWhatsNew()

    public fun actionGlobalReceiveInvitationCard(creatorVersionString: String): NavDirections =
        MainNavigationDirections.actionGlobalReceiveInvitationCard(creatorVersionString)

    public fun actionGlobalDisplayedOnCentral(playerName: String): NavDirections =
        MainNavigationDirections.actionGlobalDisplayedOnCentral(playerName)

    /**
     * Delete account takes no arguments, so an ActionOnlyNavDirections holding just the action id
     * is enough.
     */
    public fun actionProfileSettingsToDeleteAccount(): NavDirections = ActionOnlyNavDirections(R.id.action_profileSettings_to_deleteAccount)

    /**
     * Wraps the id in the data class above so that it is put into the arguments Bundle.
     */
    public fun actionProfileSettingsToResetStats(playerId: String): NavDirections =
        ActionProfileSettingsToResetStats(playerId)
  }
}
