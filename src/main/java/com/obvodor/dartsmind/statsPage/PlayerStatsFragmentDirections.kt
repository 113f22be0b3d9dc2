/*
 * Builds the navigation requests that the player stats screen hands to the Navigation component,
 * one factory per route. Factories for routes without arguments wrap only a resource id in
 * ActionOnlyNavDirections. Factories for routes with arguments delegate to direction classes
 * defined elsewhere, except the reset stats route, which uses a data class declared here. Each
 * call returns a new object and keeps no state.
 */
package com.obvodor.dartsmind.statsPage

import android.annotation.SuppressLint
import android.os.Bundle
import androidx.annotation.CheckResult
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import app.nav.ActionGlobalMatchDetail
import app.nav.ActionGlobalPureText
import app.nav.ActionGlobalUserProfile
import app.nav.ActionGlobalWatchGame
import app.nav.BluetoothArenaDirections
import app.nav.GameHistoryListAction
import app.nav.GameNavDirections
import app.nav.HeatmapDestinationAction
import app.nav.JoinLobbyGameAction
import app.nav.LegDetailAction
import app.nav.WebViewNavDirections
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.VsType

/**
 * The constructor is private, so the class is never created; callers use the nested type or the
 * companion factories.
 */
class PlayerStatsFragmentDirections private constructor() {
  /**
   * A data class, so two instances with the same playerId are equal and hash the same.
   */
  public data class ActionPlayerStatsToResetStats(
    public val playerId: String,
  ) : NavDirections {
    /**
     * The navigation graph resolves this id to the reset stats destination.
     */
    public override val actionId: Int = R.id.action_playerStats_to_resetStats

    /**
     * The getter runs on every read, so each read returns a new Bundle built from the current
     * playerId.
     */
    public override val arguments: Bundle
      @SuppressLint("RestrictedApi")
      get() {
        val result = Bundle()
        // The destination must read the argument under this exact key, "playerId"; renaming it on
        // only one side leaves the argument missing there.
        result.putString("playerId", this.playerId)
        return result
      }
  }

  /**
   * Callers reach every factory through this companion, for example
   * PlayerStatsFragmentDirections.actionGlobalLobby().
   */
  public companion object {
    @CheckResult
    public fun actionPlayerStatsToResetStats(playerId: String): NavDirections =
        ActionPlayerStatsToResetStats(playerId)

    /**
     * ActionOnlyNavDirections carries only the action id, so the destination receives no
     * arguments.
     */
    @CheckResult
    public fun actionPlayerStatsToProfileSettings(): NavDirections =
        ActionOnlyNavDirections(R.id.action_playerStats_to_profileSettings)

    @CheckResult
    public fun actionGlobalFriendsList(): NavDirections =
        ActionOnlyNavDirections(R.id.action_global_friendsList)

    @CheckResult
    public fun actionGlobalOnlineArena(): NavDirections =
        ActionOnlyNavDirections(R.id.action_global_onlineArena)

    @CheckResult
    public fun actionGlobalLobby(): NavDirections =
        ActionOnlyNavDirections(R.id.action_global_lobby)

    /**
     * redisKey and redisValue are passed positionally, so swapping them compiles but delivers them
     * swapped.
     */
    @CheckResult
    public fun actionGlobalJoinLobbyGame(redisKey: String, redisValue: String): NavDirections =
        JoinLobbyGameAction(redisKey, redisValue)

    @CheckResult
    public fun actionGlobalWatchGame(gameContextString: String, lobbyGameKey: String): NavDirections
        = ActionGlobalWatchGame(gameContextString, lobbyGameKey)

    @CheckResult
    public fun actionGlobalBuyCoins(): NavDirections =
        ActionOnlyNavDirections(R.id.action_global_buyCoins)

    @CheckResult
    public fun actionGlobalSendInvitationCard(): NavDirections =
        ActionOnlyNavDirections(R.id.action_global_sendInvitationCard)

    /**
     * The fully qualified name points to the app.nav class, since there is no import for it.
     */
    @CheckResult
    public fun actionGlobalReceiveInvitationCard(creatorVersionString: String): NavDirections =
        app.nav.ActionGlobalReceiveInvitationCard(creatorVersionString)

    /**
     * legDescription may be null, and the null is forwarded as is.
     */
    @CheckResult
    public fun actionGlobalLegDetail(allowDelete: Boolean, legDescription: String?): NavDirections
        = LegDetailAction(allowDelete, legDescription)

    @CheckResult
    public fun actionGlobalMatchDetail(allowDelete: Boolean): NavDirections =
        ActionGlobalMatchDetail(allowDelete)

    @CheckResult
    public fun actionGlobalUpgradeToPro(): NavDirections =
        ActionOnlyNavDirections(R.id.action_global_upgradeToPro)

    /**
     * Uses a class nested in MainNavigationDirections rather than one in app.nav.
     */
    @CheckResult
    public fun actionGlobalDisplayedOnCentral(playerName: String): NavDirections =
        com.obvodor.dartsmind.MainNavigationDirections.ActionGlobalDisplayedOnCentral(playerName)

    @CheckResult
    public fun actionGlobalInvite(): NavDirections = ActionOnlyNavDirections(R.id.action_global_invite)

    /**
     * navTitle is required, while fileName and customText may each be null.
     */
    @CheckResult
    public fun actionGlobalPureText(
      navTitle: String,
      fileName: String?,
      customText: String?,
    ): NavDirections = ActionGlobalPureText(navTitle, fileName, customText)

    @CheckResult
    public fun actionGlobalDartsRule(gameName: GameName): NavDirections =
        app.nav.DartsRuleNavDirections(gameName)

    @CheckResult
    public fun actionGlobalDvSetupTip(): NavDirections =
        ActionOnlyNavDirections(R.id.action_global_dvSetupTip)

    @CheckResult
    public fun actionGlobalHeatmapDestination(gameName: GameName, legAmount: Int): NavDirections =
        HeatmapDestinationAction(gameName, legAmount)

    @CheckResult
    public fun actionGlobalGameHistoryList(playerId: String, gameName: GameName): NavDirections =
        GameHistoryListAction(playerId, gameName)

    @CheckResult
    public fun actionGlobalForceUpdateApp(): NavDirections =
        ActionOnlyNavDirections(R.id.action_global_forceUpdateApp)

    /**
     * All seven arguments go to GameNavDirections in this order; gameInfoString and lobbyGameKey
     * may be null.
     */
    @CheckResult
    public fun actionGlobalGame(
      gameName: GameName,
      playerIds: Array<String>,
      playerNames: Array<String>,
      handicapInfo: Array<String>,
      gameInfoString: String?,
      vsType: VsType,
      lobbyGameKey: String?,
    ): NavDirections = GameNavDirections(gameName, playerIds, playerNames, handicapInfo,
        gameInfoString, vsType, lobbyGameKey)

    @CheckResult
    public fun actionGlobalCheckInference(): NavDirections =
        ActionOnlyNavDirections(R.id.action_global_checkInference)

    @CheckResult
    public fun actionGlobalBluetoothArena(playerIds: Array<String>, playerNames: Array<String>):
        NavDirections = BluetoothArenaDirections(playerIds, playerNames)

    /**
     * useCache defaults to true, so a call such as actionGlobalWebViewDestination("Help", url)
     * builds the route with caching on.
     */
    @CheckResult
    public fun actionGlobalWebViewDestination(
      navTitle: String,
      urlString: String,
      useCache: Boolean = true,
    ): NavDirections = WebViewNavDirections(navTitle, urlString, useCache)

    @CheckResult
    public fun actionGlobalUserProfile(
      playerId: String,
      playerName: String,
      isPro: Boolean,
    ): NavDirections = ActionGlobalUserProfile(playerId, playerName, isPro)

    /**
     * Goes through a global action instead of a local one, even though the target is the player
     * stats route.
     */
    @CheckResult
    public fun actionGlobalPlayerStats(playerId: String): NavDirections =
        app.nav.ActionGlobalPlayerStats(playerId)

    @CheckResult
    public fun actionGlobalPhotoEdit(): NavDirections =
        ActionOnlyNavDirections(R.id.action_global_photoEdit)

    @CheckResult
    public fun actionGlobalLogin(): NavDirections =
        ActionOnlyNavDirections(R.id.action_global_login)

    @CheckResult
    public fun actionGlobalSignUp(): NavDirections =
        ActionOnlyNavDirections(R.id.action_global_signUp)
  }
}
