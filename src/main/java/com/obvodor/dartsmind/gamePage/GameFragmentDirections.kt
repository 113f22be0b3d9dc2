/*
 * Builds the navigation directions the game screen hands to a NavController. Actions without
 * arguments wrap their global action resource id in ActionOnlyNavDirections. Actions with
 * arguments construct a direction class from the nav packages and pass the arguments straight
 * through in the same order. The private constructor leaves the companion factories as the only
 * entry point, and no state is kept between calls, so each call returns a fresh object. Every
 * factory carries @CheckResult, so lint flags a call whose result is dropped instead of being
 * passed on to navigate().
 */
package com.obvodor.dartsmind.gamePage

import androidx.annotation.CheckResult
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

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
import nav.GlobalDartsRuleAction
import app.nav.HeatmapDestinationAction
import app.nav.JoinLobbyGameAction
import app.nav.LegDetailAction
import app.nav.WebViewNavDirections

import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.VsType

class GameFragmentDirections private constructor() {
  companion object {
    /**
     * The factories from here through actionGlobalLogin take no arguments, so the receiving
     * destination gets an empty argument bundle and must not rely on any arguments.
     */
    @CheckResult
    fun actionGlobalCheckInference(): NavDirections = ActionOnlyNavDirections(R.id.action_global_checkInference)

    @CheckResult
    fun actionGlobalUpgradeToPro(): NavDirections = ActionOnlyNavDirections(R.id.action_global_upgradeToPro)

    @CheckResult
    fun actionGlobalForceUpdateApp(): NavDirections = ActionOnlyNavDirections(R.id.action_global_forceUpdateApp)

    @CheckResult
    fun actionGlobalBuyCoins(): NavDirections = ActionOnlyNavDirections(R.id.action_global_buyCoins)

    @CheckResult
    fun actionGlobalLobby(): NavDirections = ActionOnlyNavDirections(R.id.action_global_lobby)

    @CheckResult
    fun actionGlobalSendInvitationCard(): NavDirections = ActionOnlyNavDirections(R.id.action_global_sendInvitationCard)

    @CheckResult
    fun actionGlobalPhotoEdit(): NavDirections = ActionOnlyNavDirections(R.id.action_global_photoEdit)

    @CheckResult
    fun actionGlobalFriendsList(): NavDirections = ActionOnlyNavDirections(R.id.action_global_friendsList)

    @CheckResult
    fun actionGlobalDvSetupTip(): NavDirections = ActionOnlyNavDirections(R.id.action_global_dvSetupTip)

    @CheckResult
    fun actionGlobalInvite(): NavDirections = ActionOnlyNavDirections(R.id.action_global_invite)

    @CheckResult
    fun actionGlobalOnlineArena(): NavDirections = ActionOnlyNavDirections(R.id.action_global_onlineArena)

    @CheckResult
    fun actionGlobalSignUp(): NavDirections = ActionOnlyNavDirections(R.id.action_global_signUp)

    @CheckResult
    fun actionGlobalLogin(): NavDirections = ActionOnlyNavDirections(R.id.action_global_login)

    /**
     * The two arrays are passed unchanged, ids first and then names, so callers must keep that
     * order.
     */
    @CheckResult
    public fun actionGlobalBluetoothArena(playerIds: Array<String>,
        playerNames: Array<String>): NavDirections =
        BluetoothArenaDirections(playerIds, playerNames)

    @CheckResult
    public fun actionGlobalReceiveInvitationCard(creatorVersionString: kotlin.String):
        NavDirections =
        ActionGlobalReceiveInvitationCard(creatorVersionString)

    /**
     * useCache defaults to true, so a caller that wants a fresh load has to pass false explicitly.
     */
    @CheckResult
    fun actionGlobalWebViewDestination(navTitle: String, urlString: String,
        useCache: Boolean = true): NavDirections = WebViewNavDirections(navTitle,
        urlString, useCache)

    /**
     * fileName and customText may both be null and are forwarded as given, without choosing
     * between them here.
     */
    @CheckResult
    fun actionGlobalPureText(navTitle: String, fileName: String?, customText: String?): NavDirections =
        ActionGlobalPureText(navTitle, fileName, customText)

    @CheckResult
    fun actionGlobalMatchDetail(allowDelete: Boolean): NavDirections =
        ActionGlobalMatchDetail(allowDelete)

    /**
     * legDescription is nullable, while allowDelete is always required and is passed first.
     */
    @CheckResult
    fun actionGlobalLegDetail(allowDelete: Boolean, legDescription: String?): NavDirections =
        LegDetailAction(allowDelete, legDescription)

    @CheckResult
    fun actionGlobalDartsRule(gameName: GameName): NavDirections =
        GlobalDartsRuleAction(gameName)

    /**
     * The seven arguments reach GameNavDirections by position, so adding or reordering a parameter
     * means changing that constructor call in step; gameInfoString and lobbyGameKey are the only
     * nullable ones.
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
    ): NavDirections = GameNavDirections(
        gameName, playerIds, playerNames, handicapInfo, gameInfoString,vsType,lobbyGameKey
    )

    @CheckResult
    fun actionGlobalGameHistoryList(playerId: String, gameName: GameName): NavDirections =
        GameHistoryListAction(playerId, gameName)

    @CheckResult
    fun actionGlobalUserProfile(
        playerId: String,
        playerName: String,
        isPro: Boolean,
    ): NavDirections = ActionGlobalUserProfile(playerId, playerName, isPro)

    @CheckResult
    fun actionGlobalPlayerStats(playerId: String): NavDirections =
        ActionGlobalPlayerStats(playerId)

    @CheckResult
    fun actionGlobalHeatmapDestination(gameName: GameName,legAmount: Int): NavDirections =
        HeatmapDestinationAction(gameName,legAmount)

    /**
     * Unlike actionGlobalGame, both the context string and the lobby key must be non-null here.
     */
    @CheckResult
    fun actionGlobalWatchGame(gameContextString: String, lobbyGameKey: String): NavDirections =
        ActionGlobalWatchGame(gameContextString, lobbyGameKey)
    @CheckResult
    fun actionGlobalDisplayedOnCentral(playerName: String): NavDirections = ActionGlobalDisplayedOnCentral(playerName)
    /**
     * The key and value are forwarded as a pair in this order and are not read here.
     */
    @CheckResult
    fun actionGlobalJoinLobbyGame(redisKey: String, redisValue: String): NavDirections =
        JoinLobbyGameAction(redisKey, redisValue)
  }
}
