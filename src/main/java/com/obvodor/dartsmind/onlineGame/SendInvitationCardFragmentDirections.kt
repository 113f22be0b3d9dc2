/*
 * Builds the navigation requests that the invitation-card screen can hand to the Navigation
 * component, one factory per global action. Each factory returns a NavDirections value. Actions
 * without arguments wrap a generated action id in ActionOnlyNavDirections. Actions with arguments
 * pass them unchanged, in the same order, to a dedicated directions class. The caller must pass
 * the returned object to a NavController for anything to happen; building it alone navigates
 * nowhere.
 */
package com.obvodor.dartsmind.onlineGame

import androidx.annotation.CheckResult
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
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
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.VsType

/**
 * The private constructor stops instances from being made, so the companion functions are the only
 * way in.
 */
class SendInvitationCardFragmentDirections private constructor() {
  companion object {
    @CheckResult
    public fun actionGlobalBluetoothArena(playerIds: Array<String>, playerNames: Array<String>):
        NavDirections = BluetoothArenaDirections(playerIds, playerNames)

    /**
     * Every argument-free factory follows this shape, so adding one means pointing a new
     * ActionOnlyNavDirections at the matching R.id action.
     */
    @CheckResult
    public fun actionGlobalBuyCoins(): NavDirections =
        ActionOnlyNavDirections(R.id.action_global_buyCoins)

    @CheckResult
    public fun actionGlobalCheckInference(): NavDirections =
        ActionOnlyNavDirections(R.id.action_global_checkInference)

    @CheckResult
    public fun actionGlobalDartsRule(gameName: GameName): NavDirections =
        ActionGlobalDartsRule(gameName)

    @CheckResult
    public fun actionGlobalDisplayedOnCentral(playerName: String): NavDirections =
        ActionGlobalDisplayedOnCentral(playerName)

    @CheckResult
    public fun actionGlobalDvSetupTip(): NavDirections =
        ActionOnlyNavDirections(R.id.action_global_dvSetupTip)

    @CheckResult
    public fun actionGlobalForceUpdateApp(): NavDirections =
        ActionOnlyNavDirections(R.id.action_global_forceUpdateApp)

    @CheckResult
    public fun actionGlobalFriendsList(): NavDirections =
        ActionOnlyNavDirections(R.id.action_global_friendsList)

    /**
     * The seven arguments are forwarded in declaration order, so a change to the GameNavDirections
     * constructor order must be mirrored here. Only gameInfoString and lobbyGameKey may be null.
     */
    @CheckResult
    public fun actionGlobalGame(
        gameName: GameName,
        playerIds: Array<String>,
        playerNames: Array<String>,
        handicapInfo: Array<String>,
        gameInfoString: String?,
        vsType: VsType,
        lobbyGameKey: String?
    ): NavDirections = GameNavDirections(gameName, playerIds, playerNames, handicapInfo,
        gameInfoString, vsType, lobbyGameKey)

    @CheckResult
    public fun actionGlobalGameHistoryList(playerId: String, gameName: GameName): NavDirections =
        GameHistoryListAction(playerId, gameName)

    @CheckResult
    public fun actionGlobalHeatmapDestination(gameName: GameName, legAmount: Int): NavDirections =
        HeatmapDestinationAction(gameName, legAmount)

    @CheckResult
    public fun actionGlobalInvite(): NavDirections = ActionOnlyNavDirections(R.id.action_global_invite)

    @CheckResult
    public fun actionGlobalJoinLobbyGame(redisKey: String, redisValue: String): NavDirections =
        JoinLobbyGameAction(redisKey, redisValue)

    /**
     * legDescription may be null, while allowDelete is always required.
     */
    @CheckResult
    public fun actionGlobalLegDetail(allowDelete: Boolean, legDescription: String?): NavDirections =
        LegDetailAction(allowDelete, legDescription)

    @CheckResult
    public fun actionGlobalLobby(): NavDirections = ActionOnlyNavDirections(R.id.action_global_lobby)

    @CheckResult
    public fun actionGlobalLogin(): NavDirections = ActionOnlyNavDirections(R.id.action_global_login)

    @CheckResult
    public fun actionGlobalMatchDetail(allowDelete: Boolean): NavDirections =
        ActionGlobalMatchDetail(allowDelete)

    @CheckResult
    public fun actionGlobalOnlineArena(): NavDirections =
        ActionOnlyNavDirections(R.id.action_global_onlineArena)

    @CheckResult
    public fun actionGlobalPhotoEdit(): NavDirections =
        ActionOnlyNavDirections(R.id.action_global_photoEdit)

    @CheckResult
    public fun actionGlobalPlayerStats(playerId: String): NavDirections =
        ActionGlobalPlayerStats(playerId)

    /**
     * Only navTitle is required. fileName and customText may each be null, and this factory does
     * not choose between them.
     */
    @CheckResult
    public fun actionGlobalPureText(
        navTitle: String,
        fileName: String?,
        customText: String?
    ): NavDirections = ActionGlobalPureText(navTitle, fileName, customText)

    @CheckResult
    public fun actionGlobalReceiveInvitationCard(creatorVersionString: String): NavDirections =
        ActionGlobalReceiveInvitationCard(creatorVersionString)

    /**
     * This screen can target its own global action, which adds another invitation-card destination
     * through that action.
     */
    @CheckResult
    public fun actionGlobalSendInvitationCard(): NavDirections =
        ActionOnlyNavDirections(R.id.action_global_sendInvitationCard)

    @CheckResult
    public fun actionGlobalSignUp(): NavDirections = ActionOnlyNavDirections(R.id.action_global_signUp)

    @CheckResult
    public fun actionGlobalUpgradeToPro(): NavDirections =
        ActionOnlyNavDirections(R.id.action_global_upgradeToPro)

    @CheckResult
    public fun actionGlobalUserProfile(
        playerId: String,
        playerName: String,
        isPro: Boolean
    ): NavDirections = ActionGlobalUserProfile(playerId, playerName, isPro)

    /**
     * Here lobbyGameKey is non-null, unlike the nullable key that actionGlobalGame accepts.
     */
    @CheckResult
    public fun actionGlobalWatchGame(gameContextString: String, lobbyGameKey: String):
        NavDirections = ActionGlobalWatchGame(gameContextString, lobbyGameKey)

    /**
     * useCache defaults to true, so a call such as actionGlobalWebViewDestination(title, url) asks
     * for caching unless false is passed explicitly.
     */
    @CheckResult
    public fun actionGlobalWebViewDestination(
        navTitle: String,
        urlString: String,
        useCache: Boolean = true
    ): NavDirections = WebViewNavDirections(navTitle, urlString, useCache)
  }
}
