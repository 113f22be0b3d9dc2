/*
 * Builds the navigation actions offered from the select-game screen. There is one local action
 * that carries the chosen GameName to the player-selection screen, plus the same app-wide actions
 * as the rules list screen, each forwarded unchanged to MainNavigationDirections. The local action
 * is a data class implementing NavDirections: its action id is fixed, and a fresh argument Bundle
 * is built each time arguments is read. Callers create it through the companion factory, which
 * hands it back typed as NavDirections.
 */
package com.obvodor.dartsmind

import android.os.Bundle
import android.os.Parcelable

import androidx.navigation.NavDirections

import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.VsType

import java.io.Serializable

public class SelectGameFragmentDirections private constructor() {
  /**
   * Equality and hashCode come from gameName alone; actionId is declared in the body and so takes
   * no part in them.
   */
  public data class ActionSelectGameToSelectPlayer(
    public val gameName: GameName,
  ) : NavDirections {
    /**
     * The id resolves through R to the action leading from selectGame to selectPlayer in the
     * navigation resources.
     */
    public override val actionId: Int = R.id.action_selectGame_to_selectPlayer

    /**
     * The suppression silences the warning on the casts below; which branch runs, and so which
     * cast is made, is decided at run time by the class checks.
     */
    @Suppress("CAST_NEVER_SUCCEEDS")
    public override val arguments: Bundle
      get() {
        val result = Bundle()
        // Parcelable is tested first, then Serializable, so a type implementing both is stored as
        // Parcelable. Every Kotlin enum extends java.lang.Enum, which implements Serializable, so
        // if GameName is a plain enum it takes the putSerializable branch under the same gameName
        // key.
        if (Parcelable::class.java.isAssignableFrom(GameName::class.java)) {
          result.putParcelable("gameName", this.gameName as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(GameName::class.java)) {
          result.putSerializable("gameName", this.gameName as Serializable)
        } else {
          // This branch is reached only if GameName implements neither interface, and the
          // exception is thrown when arguments is read, not when the action is constructed.
          throw UnsupportedOperationException(GameName::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
      }
  }

  public companion object {
    /**
     * This is the only factory here that builds its own action rather than forwarding to
     * MainNavigationDirections.
     */
    public fun actionSelectGameToSelectPlayer(gameName: GameName): NavDirections =
        ActionSelectGameToSelectPlayer(gameName)

    /**
     * From here on each factory forwards to MainNavigationDirections with the same arguments in
     * the same order and returns its result unchanged.
     */
    public fun actionGlobalBluetoothArena(playerIds: Array<String>, playerNames: Array<String>): NavDirections
        = MainNavigationDirections.actionGlobalBluetoothArena(playerIds, playerNames)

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

    public fun actionGlobalGame(
      gameName: GameName,
      playerIds: Array<String>,
      playerNames: Array<String>,
      handicapInfo: Array<String>,
      gameInfoString: String?,
      vsType: VsType,
      lobbyGameKey: String?,
    ): NavDirections = MainNavigationDirections.actionGlobalGame(gameName, playerIds, playerNames, handicapInfo,
        gameInfoString, vsType, lobbyGameKey)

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

    public fun actionGlobalOnlineArena(): NavDirections =
        MainNavigationDirections.actionGlobalOnlineArena()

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
      isPro: Boolean,
    ): NavDirections = MainNavigationDirections.actionGlobalUserProfile(playerId, playerName,
        isPro)

    public fun actionGlobalWatchGame(gameContextString: String, lobbyGameKey: String): NavDirections =
        MainNavigationDirections.actionGlobalWatchGame(gameContextString, lobbyGameKey)

    public fun actionGlobalWhatsNew(): NavDirections = MainNavigationDirections.actionGlobalWhatsNew()
  }
}
