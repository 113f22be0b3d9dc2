/*
 * Builds NavDirections objects for the app's global navigation actions, which callers then pass to
 * a NavController. Each companion function returns one of two things: an argument-free
 * ActionOnlyNavDirections keyed by an R.id action id, or an instance of a directions class from
 * the nav packages, built from the function's parameters in the order they are declared. The class
 * holds no state and cannot be instantiated. Every call constructs a new, independent directions
 * object.
 */
package com.obvodor.dartsmind.coins

import androidx.annotation.CheckResult
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.VsType

import app.nav.BluetoothArenaDirections
import nav.ActionGlobalDartsRule
import nav.ActionGlobalDisplayedOnCentral
import nav.ActionGlobalGame
import app.nav.GameHistoryListAction
import app.nav.HeatmapDestinationAction
import app.nav.JoinLobbyGameAction
import app.nav.LegDetailAction
import app.nav.ActionGlobalMatchDetail
import nav.ActionGlobalPlayerStats
import app.nav.ActionGlobalPureText
import nav.ActionGlobalReceiveInvitationCard
import app.nav.ActionGlobalUserProfile
import app.nav.ActionGlobalWatchGame
import app.nav.WebViewNavDirections

/**
 * The private constructor leaves the companion functions as the only entry points, called as
 * BuyCoinsFragmentDirections.actionGlobalX(...).
 */
class BuyCoinsFragmentDirections private constructor() {
  companion object {
    @CheckResult
    fun actionGlobalBluetoothArena(playerIds: Array<String>,
        playerNames: Array<String>): NavDirections = BluetoothArenaDirections(playerIds, playerNames)

    /**
     * Argument-free actions carry just the action id, so the destination receives an empty
     * argument bundle.
     */
    @CheckResult
    fun actionGlobalBuyCoins(): NavDirections =
        ActionOnlyNavDirections(R.id.action_global_buyCoins)

    @CheckResult
    fun actionGlobalCheckInference(): NavDirections =
        ActionOnlyNavDirections(R.id.action_global_checkInference)

    /**
     * Actions that take arguments hand them straight to a dedicated directions class instead of
     * ActionOnlyNavDirections, since that class cannot carry values.
     */
    @CheckResult
    fun actionGlobalDartsRule(gameName: GameName): NavDirections = ActionGlobalDartsRule(gameName)

    @CheckResult
    fun actionGlobalDisplayedOnCentral(playerName: String): NavDirections = ActionGlobalDisplayedOnCentral(playerName)

    @CheckResult
    fun actionGlobalDvSetupTip(): NavDirections =
        ActionOnlyNavDirections(R.id.action_global_dvSetupTip)

    @CheckResult
    fun actionGlobalForceUpdateApp(): NavDirections =
        ActionOnlyNavDirections(R.id.action_global_forceUpdateApp)

    @CheckResult
    fun actionGlobalFriendsList(): NavDirections =
        ActionOnlyNavDirections(R.id.action_global_friendsList)

    /**
     * All seven arguments are forwarded in declared order; gameInfoString and lobbyGameKey may be
     * null and are passed through unchanged.
     */
    @CheckResult
    fun actionGlobalGame(
      gameName: GameName,
      playerIds: Array<String>,
      playerNames: Array<String>,
      handicapInfo: Array<String>,
      gameInfoString: String?,
      vsType: VsType,
      lobbyGameKey: String?
    ): NavDirections = ActionGlobalGame(gameName, playerIds, playerNames, handicapInfo, gameInfoString, vsType,
        lobbyGameKey)

    @CheckResult
    fun actionGlobalGameHistoryList(playerId: String, gameName: GameName): NavDirections = GameHistoryListAction(playerId, gameName)

    @CheckResult
    fun actionGlobalHeatmapDestination(gameName: GameName, legAmount: Int):
        NavDirections = HeatmapDestinationAction(gameName, legAmount)

    @CheckResult
    fun actionGlobalInvite(): NavDirections = ActionOnlyNavDirections(R.id.action_global_invite)

    @CheckResult
    fun actionGlobalJoinLobbyGame(redisKey: String, redisValue: String): NavDirections = JoinLobbyGameAction(redisKey, redisValue)

    /**
     * legDescription is nullable and forwarded as given, together with the allowDelete flag.
     */
    @CheckResult
    fun actionGlobalLegDetail(allowDelete: Boolean, legDescription: String?): NavDirections = LegDetailAction(allowDelete, legDescription)

    @CheckResult
    fun actionGlobalLobby(): NavDirections = ActionOnlyNavDirections(R.id.action_global_lobby)

    @CheckResult
    fun actionGlobalLogin(): NavDirections = ActionOnlyNavDirections(R.id.action_global_login)

    @CheckResult
    fun actionGlobalMatchDetail(allowDelete: Boolean): NavDirections =
        ActionGlobalMatchDetail(allowDelete)

    @CheckResult
    fun actionGlobalOnlineArena(): NavDirections =
        ActionOnlyNavDirections(R.id.action_global_onlineArena)

    @CheckResult
    fun actionGlobalPhotoEdit(): NavDirections = ActionOnlyNavDirections(R.id.action_global_photoEdit)

    @CheckResult
    fun actionGlobalPlayerStats(playerId: String): NavDirections = ActionGlobalPlayerStats(playerId)

    /**
     * navTitle is required, while fileName and customText may each be null and are forwarded
     * unchanged.
     */
    @CheckResult
    fun actionGlobalPureText(
      navTitle: String,
      fileName: String?,
      customText: String?
    ): NavDirections = ActionGlobalPureText(navTitle, fileName, customText)

    @CheckResult
    fun actionGlobalReceiveInvitationCard(creatorVersionString: String): NavDirections = ActionGlobalReceiveInvitationCard(creatorVersionString)

    @CheckResult
    fun actionGlobalSendInvitationCard(): NavDirections =
        ActionOnlyNavDirections(R.id.action_global_sendInvitationCard)

    @CheckResult
    fun actionGlobalSignUp(): NavDirections = ActionOnlyNavDirections(R.id.action_global_signUp)

    @CheckResult
    fun actionGlobalUpgradeToPro(): NavDirections =
        ActionOnlyNavDirections(R.id.action_global_upgradeToPro)

    /**
     * isPro is passed along with the player's id and name as a plain Boolean; nothing here looks
     * it up.
     */
    @CheckResult
    fun actionGlobalUserProfile(
      playerId: String,
      playerName: String,
      isPro: Boolean
    ): NavDirections = ActionGlobalUserProfile(playerId, playerName, isPro)

    @CheckResult
    fun actionGlobalWatchGame(gameContextString: String, lobbyGameKey: String): NavDirections = ActionGlobalWatchGame(gameContextString, lobbyGameKey)

    /**
     * useCache defaults to true, so a caller that omits it sends true to WebViewNavDirections.
     */
    @CheckResult
    fun actionGlobalWebViewDestination(navTitle: String, urlString: String,
                                       useCache: Boolean = true
    ): NavDirections = WebViewNavDirections(navTitle, urlString,  useCache)
  }
}
