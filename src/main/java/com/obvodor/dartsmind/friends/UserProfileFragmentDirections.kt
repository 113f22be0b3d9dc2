/*
 * Gathers the global navigation actions reachable from the user profile screen as factory
 * functions, each returning a NavDirections. Actions without arguments wrap only an action id in
 * ActionOnlyNavDirections, which carries no arguments. Actions with arguments forward their
 * parameters, in the same order, to a dedicated direction class. The private constructor leaves
 * the companion object as the only entry point. @CheckResult lets lint flag any call whose result
 * is dropped, because building a direction does not navigate by itself.
 */
package com.obvodor.dartsmind.friends

import androidx.annotation.CheckResult
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.VsType

import nav.ActionGlobalDartsRule
import nav.ActionGlobalDisplayedOnCentral
import app.nav.ActionGlobalMatchDetail
import nav.ActionGlobalPlayerStats
import app.nav.ActionGlobalPureText
import nav.ActionGlobalReceiveInvitationCard
import app.nav.ActionGlobalUserProfile
import app.nav.ActionGlobalWatchGame
import app.nav.BluetoothArenaDirections
import app.nav.GameHistoryListAction
import app.nav.GameNavDirections
import app.nav.HeatmapDestinationAction
import app.nav.JoinLobbyGameAction
import app.nav.LegDetailAction
import app.nav.WebViewNavDirections

class UserProfileFragmentDirections private constructor() {
  companion object {
    /**
     * playerName is forwarded unchanged, and no check is made on it here.
     */
    @CheckResult
    fun actionGlobalDisplayedOnCentral(playerName: String): NavDirections =
        ActionGlobalDisplayedOnCentral(playerName)

    @CheckResult
    fun actionGlobalDvSetupTip(): NavDirections = ActionOnlyNavDirections(R.id.action_global_dvSetupTip)

    @CheckResult
    fun actionGlobalFriendsList(): NavDirections = ActionOnlyNavDirections(R.id.action_global_friendsList)

    /**
     * All seven values go to GameNavDirections by position, so its parameter order must match this
     * one; only gameInfoString and lobbyGameKey may be null.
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
    ): NavDirections = GameNavDirections(gameName, playerIds, playerNames, handicapInfo, gameInfoString,
        vsType, lobbyGameKey)

    @CheckResult
    fun actionGlobalGameHistoryList(playerId: String, gameName: GameName): NavDirections =
        GameHistoryListAction(playerId, gameName)

    @CheckResult
    fun actionGlobalInvite(): NavDirections = ActionOnlyNavDirections(R.id.action_global_invite)

    /**
     * Both parameters are Strings, so swapping redisKey and redisValue at a call site would still
     * compile; only the order protects them.
     */
    @CheckResult
    fun actionGlobalJoinLobbyGame(redisKey: String, redisValue: String): NavDirections =
        JoinLobbyGameAction(redisKey, redisValue)

    /**
     * allowDelete is required, while legDescription may be null and is forwarded as it is.
     */
    @CheckResult
    fun actionGlobalLegDetail(allowDelete: Boolean, legDescription: String?): NavDirections =
        LegDetailAction(allowDelete, legDescription)

    @CheckResult
    fun actionGlobalLobby(): NavDirections = ActionOnlyNavDirections(R.id.action_global_lobby)

    @CheckResult
    fun actionGlobalLogin(): NavDirections = ActionOnlyNavDirections(R.id.action_global_login)

    @CheckResult
    fun actionGlobalMatchDetail(allowDelete: Boolean): NavDirections =
        ActionGlobalMatchDetail(allowDelete)

    @CheckResult
    fun actionGlobalOnlineArena(): NavDirections = ActionOnlyNavDirections(R.id.action_global_onlineArena)

    @CheckResult
    fun actionGlobalPlayerStats(playerId: String): NavDirections =
        ActionGlobalPlayerStats(playerId)

    @CheckResult
    fun actionGlobalReceiveInvitationCard(creatorVersionString: String): NavDirections =
        ActionGlobalReceiveInvitationCard(creatorVersionString)

    @CheckResult
    fun actionGlobalSendInvitationCard(): NavDirections =
        ActionOnlyNavDirections(R.id.action_global_sendInvitationCard)

    @CheckResult
    fun actionGlobalSignUp(): NavDirections = ActionOnlyNavDirections(R.id.action_global_signUp)

    /**
     * Takes the same three values, of the same types, that UserProfileFragmentArgs requires, and
     * none of them may be null here, in line with that class's checks when reading.
     */
    @CheckResult
    fun actionGlobalUserProfile(
      playerId: String,
      playerName: String,
      isPro: Boolean
    ): NavDirections = ActionGlobalUserProfile(playerId, playerName, isPro)

    /**
     * Both arguments are non-null Strings, so their order is not checked by the type system.
     */
    @CheckResult
    fun actionGlobalWatchGame(gameContextString: String, lobbyGameKey: String): NavDirections =
        ActionGlobalWatchGame(gameContextString, lobbyGameKey)

    @CheckResult
    fun actionGlobalBluetoothArena(playerIds: Array<String>, playerNames: Array<String>):
        NavDirections = BluetoothArenaDirections(playerIds, playerNames)

    @CheckResult
    fun actionGlobalForceUpdateApp(): NavDirections =
        ActionOnlyNavDirections(R.id.action_global_forceUpdateApp)

    @CheckResult
    fun actionGlobalBuyCoins(): NavDirections =
        ActionOnlyNavDirections(R.id.action_global_buyCoins)

    @CheckResult
    fun actionGlobalUpgradeToPro(): NavDirections =
        ActionOnlyNavDirections(R.id.action_global_upgradeToPro)

    @CheckResult
    fun actionGlobalPhotoEdit(): NavDirections =
        ActionOnlyNavDirections(R.id.action_global_photoEdit)

    /**
     * Only navTitle is required; fileName and customText may each be null, and this function makes
     * no choice between them.
     */
    @CheckResult
    fun actionGlobalPureText(
      navTitle: String,
      fileName: String?,
      customText: String?
    ): NavDirections = ActionGlobalPureText(navTitle, fileName, customText)

    /**
     * legAmount is passed through without any range check here, so zero or negative values reach
     * HeatmapDestinationAction unchanged.
     */
    @CheckResult
    fun actionGlobalHeatmapDestination(gameName: GameName, legAmount: Int): NavDirections =
        HeatmapDestinationAction(gameName, legAmount)

    @CheckResult
    fun actionGlobalDartsRule(gameName: GameName): NavDirections =
        ActionGlobalDartsRule(gameName)

    @CheckResult
    fun actionGlobalCheckInference(): NavDirections =
        ActionOnlyNavDirections(R.id.action_global_checkInference)

    @CheckResult
    fun actionGlobalWebViewDestination(
      navTitle: String,
      urlString: String,
      useCache: Boolean = true
    ): NavDirections = WebViewNavDirections(navTitle, urlString, useCache)
  }
}
