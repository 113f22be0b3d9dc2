/*
 * Supplies the navigation actions that the upgrade-to-pro screen can take, each as a NavDirections
 * value that a NavController can navigate with. Only the terms-and-policy action is built here, by
 * a nested data class that packs its single flag into a Bundle. Every other factory passes its
 * arguments unchanged to the same-named MainNavigationDirections function, so the app-wide actions
 * stay reachable from this screen. The class cannot be instantiated and is used only through its
 * companion.
 */
package com.obvodor.dartsmind

import android.os.Bundle

import androidx.navigation.NavDirections

import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.VsType

/**
 * The private constructor makes the companion the only entry point, so callers never hold an
 * instance of the outer class.
 */
class UpgradeToProFragmentDirections private constructor() {
  /**
   * Carries the one argument of the terms-and-policy action; as a data class its equals and
   * hashCode come from isTermsOfUse, so two instances built with true compare equal.
   */
  data class ActionUpgradeToProToTermsAndPolicy(
    public val isTermsOfUse: Boolean,
  ) : NavDirections {
    public override val actionId: Int = R.id.action_upgradeToPro_to_termsAndPolicy

    /**
     * A new Bundle is built on every read, so changes to one returned Bundle never reach later
     * reads; the key "isTermsOfUse" must match the argument name the destination expects.
     */
    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putBoolean("isTermsOfUse", this.isTermsOfUse)
        return result
      }
  }

  public companion object {
    /**
     * Returns NavDirections rather than the data class, so callers see only actionId and
     * arguments.
     */
    public fun actionUpgradeToProToTermsAndPolicy(isTermsOfUse: Boolean): NavDirections =
        ActionUpgradeToProToTermsAndPolicy(isTermsOfUse)

    public fun actionGlobalUpgradeToPro(): NavDirections =
        MainNavigationDirections.actionGlobalUpgradeToPro()

    public fun actionGlobalForceUpdateApp(): NavDirections =
        MainNavigationDirections.actionGlobalForceUpdateApp()

    public fun actionGlobalLogin(): NavDirections = MainNavigationDirections.actionGlobalLogin()

    public fun actionGlobalInvite(): NavDirections = MainNavigationDirections.actionGlobalInvite()

    public fun actionGlobalSignUp(): NavDirections = MainNavigationDirections.actionGlobalSignUp()

    public fun actionGlobalLobby(): NavDirections = MainNavigationDirections.actionGlobalLobby()

    /**
     * Both strings are passed straight through in the same order; this screen adds no checks or
     * defaults.
     */
    public fun actionGlobalJoinLobbyGame(redisKey: String, redisValue: String):
        NavDirections = MainNavigationDirections.actionGlobalJoinLobbyGame(redisKey, redisValue)

    public fun actionGlobalReceiveInvitationCard(creatorVersionString: String): NavDirections =
        MainNavigationDirections.actionGlobalReceiveInvitationCard(creatorVersionString)

    public fun actionGlobalSendInvitationCard(): NavDirections =
        MainNavigationDirections.actionGlobalSendInvitationCard()

    public fun actionGlobalOnlineArena(): NavDirections =
        MainNavigationDirections.actionGlobalOnlineArena()

    public fun actionGlobalBluetoothArena(playerIds: Array<String>, playerNames: Array<String>):
        NavDirections = MainNavigationDirections.actionGlobalBluetoothArena(playerIds, playerNames)

    public fun actionGlobalWhatsNew(): NavDirections = MainNavigationDirections.actionGlobalWhatsNew()

    public fun actionGlobalCheckInference(): NavDirections =
        MainNavigationDirections.actionGlobalCheckInference()

    /**
     * Of the seven arguments only gameInfoString and lobbyGameKey may be null; the three arrays
     * and the two enum values are required.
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

    public fun actionGlobalLegDetail(allowDelete: Boolean, legDescription: String?): NavDirections =
        MainNavigationDirections.actionGlobalLegDetail(allowDelete, legDescription)

    public fun actionGlobalMatchDetail(allowDelete: Boolean): NavDirections =
        MainNavigationDirections.actionGlobalMatchDetail(allowDelete)

    public fun actionGlobalGameHistoryList(playerId: String, gameName: GameName): NavDirections =
        MainNavigationDirections.actionGlobalGameHistoryList(playerId, gameName)

    /**
     * As with every global factory here, the result comes entirely from MainNavigationDirections,
     * so changing that function also changes navigation from this screen.
     */
    public fun actionGlobalUserProfile(
      playerId: String,
      playerName: String,
      isPro: Boolean,
    ): NavDirections = MainNavigationDirections.actionGlobalUserProfile(playerId, playerName, isPro)
  }
}
