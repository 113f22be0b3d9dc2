/*
 * Builds the NavDirections objects that the login screen hands to the navigation controller. Each
 * companion function either wraps a fixed action id in ActionOnlyNavDirections when the
 * destination takes no arguments, builds a typed directions object from its parameters, or
 * forwards to MainNavigationDirections. Nothing navigates here. @CheckResult flags any call whose
 * returned directions are never passed to a navigate call, since such a call has no effect.
 */
package com.obvodor.dartsmind.loginAndSignUp

import androidx.annotation.CheckResult
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import app.nav.ActionGlobalMatchDetail
import app.nav.ActionGlobalPlayerStats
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

import com.obvodor.dartsmind.MainNavigationDirections
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.VsType

/**
 * The private constructor leaves the companion object as the only entry point, so no instance of
 * this class is ever created.
 */
class LoginFragmentDirections private constructor() {
  companion object {
    @CheckResult
    public fun actionGlobalPlayerStats(playerId: String): NavDirections =
        ActionGlobalPlayerStats(playerId)

    /**
     * fileName and customText are both nullable and are forwarded unchanged, so neither has to be
     * set.
     */
    @CheckResult
    public fun actionGlobalPureText(
      navTitle: String,
      fileName: String?,
      customText: String?,
    ): NavDirections = ActionGlobalPureText(navTitle, fileName,
        customText)

    /**
     * Arguments go to GameHistoryListAction in the same order, with no checks on playerId.
     */
    @CheckResult
    public fun actionGlobalGameHistoryList(playerId: String, gameName: GameName): NavDirections =
        GameHistoryListAction(playerId, gameName)

    /**
     * Forwards to MainNavigationDirections instead of building its own object, so the argument
     * handling for this action lives there.
     */
    @CheckResult
    public fun actionGlobalDartsRule(gameName: GameName): NavDirections =
        MainNavigationDirections.actionGlobalDartsRule(gameName)

    @CheckResult
    public fun actionGlobalJoinLobbyGame(redisKey: String, redisValue: String): NavDirections =
        JoinLobbyGameAction(redisKey, redisValue)

    /**
     * Destinations without arguments use ActionOnlyNavDirections with the matching R.id action, so
     * adding a parameter means switching to a typed directions class.
     */
    @CheckResult
    public fun actionGlobalInvite(): NavDirections =
        ActionOnlyNavDirections(R.id.action_global_invite)

    @CheckResult
    public fun actionGlobalUserProfile(
      playerId: String,
      playerName: String,
      isPro: Boolean,
    ): NavDirections = ActionGlobalUserProfile(playerId, playerName,
        isPro)

    @CheckResult
    public fun actionGlobalCheckInference(): NavDirections =
        ActionOnlyNavDirections(R.id.action_global_checkInference)

    /**
     * Also forwarded to MainNavigationDirections, with creatorVersionString passed straight
     * through.
     */
    @CheckResult
    public fun actionGlobalReceiveInvitationCard(creatorVersionString: String): NavDirections =
        MainNavigationDirections.actionGlobalReceiveInvitationCard(creatorVersionString)

    @CheckResult
    public fun actionGlobalFriendsList(): NavDirections =
        ActionOnlyNavDirections(R.id.action_global_friendsList)

    /**
     * Reaches sign-up through the global action id; actionLoginToSignUp below uses a separate
     * action id.
     */
    @CheckResult
    public fun actionGlobalSignUp(): NavDirections =
        ActionOnlyNavDirections(R.id.action_global_signUp)

    @CheckResult
    public fun actionGlobalUpgradeToPro(): NavDirections =
        ActionOnlyNavDirections(R.id.action_global_upgradeToPro)

    /**
     * The three arrays are passed as given and in this order; nothing here checks that their
     * lengths match.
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
    ): NavDirections = GameNavDirections(gameName, playerIds,
        playerNames, handicapInfo, gameInfoString, vsType, lobbyGameKey)

    @CheckResult
    public fun actionGlobalSendInvitationCard(): NavDirections =
        ActionOnlyNavDirections(R.id.action_global_sendInvitationCard)

    /**
     * legAmount is forwarded as given, with no range check at this point.
     */
    @CheckResult
    public fun actionGlobalHeatmapDestination(gameName: GameName, legAmount: Int): NavDirections =
        HeatmapDestinationAction(gameName, legAmount)

    @CheckResult
    public fun actionGlobalForceUpdateApp(): NavDirections =
        ActionOnlyNavDirections(R.id.action_global_forceUpdateApp)

    @CheckResult
    public fun actionGlobalDvSetupTip(): NavDirections =
        ActionOnlyNavDirections(R.id.action_global_dvSetupTip)

    @CheckResult
    public fun actionGlobalLobby(): NavDirections =
        ActionOnlyNavDirections(R.id.action_global_lobby)

    @CheckResult
    public fun actionGlobalLogin(): NavDirections =
        ActionOnlyNavDirections(R.id.action_global_login)

    @CheckResult
    public fun actionGlobalDisplayedOnCentral(playerName: String): NavDirections =
        MainNavigationDirections.actionGlobalDisplayedOnCentral(playerName)

    @CheckResult
    public fun actionGlobalBuyCoins(): NavDirections =
        ActionOnlyNavDirections(R.id.action_global_buyCoins)

    @CheckResult
    public fun actionGlobalPhotoEdit(): NavDirections =
        ActionOnlyNavDirections(R.id.action_global_photoEdit)

    /**
     * useCache defaults to true when the caller omits it.
     */
    @CheckResult
    public fun actionGlobalWebViewDestination(
      navTitle: String,
      urlString: String,
      useCache: Boolean = true,
    ): NavDirections = WebViewNavDirections(navTitle, urlString, useCache)

    /**
     * The only function here built on a non-global action id, R.id.action_login_to_signUp, which
     * belongs to the login destination rather than the whole graph.
     */
    @CheckResult
    public fun actionLoginToSignUp(): NavDirections =
        ActionOnlyNavDirections(R.id.action_login_to_signUp)

    @CheckResult
    public fun actionGlobalBluetoothArena(playerIds: Array<String>, playerNames: Array<String>):
        NavDirections = BluetoothArenaDirections(playerIds, playerNames)

    /**
     * legDescription may be null and is passed through unchanged together with allowDelete.
     */
    @CheckResult
    public fun actionGlobalLegDetail(allowDelete: Boolean, legDescription: String?): NavDirections
        = LegDetailAction(allowDelete, legDescription)

    @CheckResult
    public fun actionGlobalMatchDetail(allowDelete: Boolean): NavDirections =
        ActionGlobalMatchDetail(allowDelete)

    @CheckResult
    public fun actionGlobalOnlineArena(): NavDirections =
        ActionOnlyNavDirections(R.id.action_global_onlineArena)

    /**
     * Both strings are required here, unlike lobbyGameKey in actionGlobalGame, which may be null.
     */
    @CheckResult
    public fun actionGlobalWatchGame(gameContextString: String, lobbyGameKey: String):
        NavDirections = ActionGlobalWatchGame(gameContextString, lobbyGameKey)
  }
}
