/*
 * Gathers factory functions for the app's global navigation actions, so any fragment can build a
 * NavDirections without depending on one destination's generated class. Actions without arguments
 * wrap a resource id in ActionOnlyNavDirections. Actions with arguments build a directions object
 * that carries those values into the destination. Each result is meant to be handed to
 * NavController.navigate, and @CheckResult makes lint warn when a caller drops the returned value
 * without navigating.
 */
package com.obvodor.dartsmind.coins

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
 * The private constructor blocks instances, so these factories are reached only through the
 * companion object.
 */
class InviteFragmentDirections private constructor() {
  companion object {
    /**
     * ActionOnlyNavDirections carries just the action id and an empty arguments bundle, so the
     * destination must not require arguments.
     */
    @CheckResult
    fun actionGlobalBuyCoins(): NavDirections = ActionOnlyNavDirections(R.id.action_global_buyCoins)

    @CheckResult
    fun actionGlobalUpgradeToPro(): NavDirections = ActionOnlyNavDirections(R.id.action_global_upgradeToPro)

    @CheckResult
    fun actionGlobalDartsRule(gameName: GameName): NavDirections =
        cn.leancloud.a_2.s(gameName, "gameName", gameName, "gameName", gameName)

    /**
     * Only navTitle is required; fileName and customText may each be null, and the destination
     * decides which text source applies.
     */
    @CheckResult
    fun actionGlobalPureText(
      navTitle: String,
      fileName: String?,
      customText: String?,
    ): NavDirections = ActionGlobalPureText(navTitle, fileName, customText)

    /**
     * legDescription may be null, while allowDelete must always be given explicitly.
     */
    @CheckResult
    fun actionGlobalLegDetail(
      allowDelete: Boolean,
      legDescription: String?,
    ): NavDirections = LegDetailAction(allowDelete, legDescription)

    @CheckResult
    fun actionGlobalLogin(): NavDirections = ActionOnlyNavDirections(R.id.action_global_login)

    @CheckResult
    fun actionGlobalSignUp(): NavDirections = ActionOnlyNavDirections(R.id.action_global_signUp)

    @CheckResult
    fun actionGlobalSendInvitationCard(): NavDirections =
        ActionOnlyNavDirections(R.id.action_global_sendInvitationCard)

    @CheckResult
    fun actionGlobalReceiveInvitationCard(creatorVersionString: String):
        NavDirections = cn.leancloud.a_2.v(creatorVersionString, "creatorVersionString", creatorVersionString,
            "creatorVersionString", creatorVersionString)

    @CheckResult
    fun actionGlobalInvite(): NavDirections = ActionOnlyNavDirections(R.id.action_global_invite)

    @CheckResult
    fun actionGlobalCheckInference(): NavDirections =
        ActionOnlyNavDirections(R.id.action_global_checkInference)

    @CheckResult
    fun actionGlobalFriendsList(): NavDirections =
        ActionOnlyNavDirections(R.id.action_global_friendsList)

    @CheckResult
    fun actionGlobalOnlineArena(): NavDirections =
        ActionOnlyNavDirections(R.id.action_global_onlineArena)

    @CheckResult
    fun actionGlobalPlayerStats(playerId: String): NavDirections =
        cn.leancloud.a_2.u(playerId, "playerId", playerId, "playerId", playerId)

    @CheckResult
    fun actionGlobalForceUpdateApp(): NavDirections =
        ActionOnlyNavDirections(R.id.action_global_forceUpdateApp)

    /**
     * Both playerId and gameName are required, so the history list is always scoped to one player
     * and one game.
     */
    @CheckResult
    fun actionGlobalGameHistoryList(playerId: String, gameName: GameName): NavDirections =
        GameHistoryListAction(playerId, gameName)

    @CheckResult
    fun actionGlobalMatchDetail(allowDelete: Boolean): NavDirections =
        ActionGlobalMatchDetail(allowDelete)

    @CheckResult
    fun actionGlobalPhotoEdit(): NavDirections =
        ActionOnlyNavDirections(R.id.action_global_photoEdit)

    @CheckResult
    fun actionGlobalUserProfile(
      playerId: String,
      playerName: String,
      isPro: Boolean,
    ): NavDirections = ActionGlobalUserProfile(playerId, playerName, isPro)

    /**
     * Both arrays are passed through as given; no length check is made here.
     */
    @CheckResult
    fun actionGlobalBluetoothArena(
      playerIds: Array<String>,
      playerNames: Array<String>,
    ): NavDirections = BluetoothArenaDirections(playerIds, playerNames)

    @CheckResult
    fun actionGlobalLobby(): NavDirections = ActionOnlyNavDirections(R.id.action_global_lobby)

    /**
     * Both the key and the value are non-null strings, so a caller must already have resolved the
     * lobby entry before it navigates.
     */
    @CheckResult
    fun actionGlobalJoinLobbyGame(redisKey: String, redisValue: String): NavDirections =
        JoinLobbyGameAction(redisKey, redisValue)

    @CheckResult
    fun actionGlobalDisplayedOnCentral(playerName: String): NavDirections =
        cn.leancloud.a_2.t(playerName, "playerName", playerName, "playerName", playerName)

    @CheckResult
    fun actionGlobalWatchGame(gameContextString: String, lobbyGameKey: String):
        NavDirections = ActionGlobalWatchGame(gameContextString, lobbyGameKey)

    /**
     * Seven values are forwarded in order; gameInfoString and lobbyGameKey are nullable, so a game
     * with no lobby entry can pass null for the key.
     */
    @CheckResult
    fun actionGlobalGame(
      gameName: GameName,
      playerIds: Array<String>,
      playerNames: Array<String>,
      handicapInfo: Array<String>,
      gameInfoString: String?,
      vsType: VsType,
      lobbyGameKey: String?,
    ): NavDirections = GameNavDirections(gameName, playerIds, playerNames,
        handicapInfo, gameInfoString, vsType, lobbyGameKey)

    @CheckResult
    fun actionGlobalHeatmapDestination(gameName: GameName, legAmount: Int):
        NavDirections = HeatmapDestinationAction(gameName, legAmount)

    /**
     * useCache defaults to true, so a caller must pass false explicitly to load the page without
     * the cache.
     */
    @CheckResult
    fun actionGlobalWebViewDestination(navTitle: String, urlString: String, useCache: Boolean =
        true): NavDirections = WebViewNavDirections(navTitle, urlString, useCache)

    @CheckResult
    fun actionGlobalDvSetupTip(): NavDirections = ActionOnlyNavDirections(R.id.action_global_dvSetupTip)
  }
}
