/*
 * Supplies ready-made NavDirections objects for global navigation actions, so a fragment can pass
 * the result straight to a NavController's navigate call. Every function without arguments wraps a
 * fixed R.id action in ActionOnlyNavDirections, which carries no argument bundle. Functions with
 * arguments hand them to a NavDirections-building class or call that packs them for the
 * destination. Nothing is stored between calls, and @CheckResult lets lint flag any result that is
 * discarded without navigating.
 */
package com.obvodor.dartsmind.bluetoothConnect

import androidx.annotation.CheckResult
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.VsType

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

/**
 * The private constructor means no instance ever exists, so callers reach the functions through
 * the companion, as in DisplayedOnCentralFragmentDirections.actionGlobalLobby().
 */
class DisplayedOnCentralFragmentDirections private constructor() {
  companion object {
    /**
     * Both arrays go to BluetoothArenaDirections exactly as given, and nothing here checks that
     * they have the same length.
     */
    @CheckResult
    fun actionGlobalBluetoothArena(playerIds: Array<String>, playerNames: Array<String>):
        NavDirections = BluetoothArenaDirections(playerIds, playerNames)

    /**
     * The destination of an ActionOnlyNavDirections action receives an empty argument bundle, so
     * it cannot rely on any required arguments.
     */
    @CheckResult
    fun actionGlobalBuyCoins(): NavDirections =
        ActionOnlyNavDirections(R.id.action_global_buyCoins)

    @CheckResult
    fun actionGlobalCheckInference(): NavDirections =
        ActionOnlyNavDirections(R.id.action_global_checkInference)

    @CheckResult
    fun actionGlobalDartsRule(gameName: GameName): NavDirections =
        cn.leancloud.a_2.s(gameName, "gameName", gameName, "gameName", gameName)

    @CheckResult
    fun actionGlobalDisplayedOnCentral(playerName: String): NavDirections =
        cn.leancloud.a_2.t(playerName, "playerName", playerName, "playerName", playerName)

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
     * Of the seven arguments, only gameInfoString and lobbyGameKey may be null, and every value
     * reaches GameNavDirections without checks or defaults.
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
    ): NavDirections = GameNavDirections(gameName, playerIds, playerNames, handicapInfo, gameInfoString, vsType, lobbyGameKey)

    @CheckResult
    fun actionGlobalGameHistoryList(playerId: String, gameName: GameName): NavDirections =
        GameHistoryListAction(playerId, gameName)

    /**
     * legAmount is not range-checked here, so zero or negative values reach
     * HeatmapDestinationAction unchanged.
     */
    @CheckResult
    fun actionGlobalHeatmapDestination(gameName: GameName, legAmount: Int): NavDirections =
        HeatmapDestinationAction(gameName, legAmount)

    @CheckResult
    fun actionGlobalInvite(): NavDirections = ActionOnlyNavDirections(R.id.action_global_invite)

    @CheckResult
    fun actionGlobalJoinLobbyGame(redisKey: String, redisValue: String): NavDirections =
        JoinLobbyGameAction(redisKey, redisValue)

    /**
     * legDescription may be null, while allowDelete must always be supplied.
     */
    @CheckResult
    fun actionGlobalLegDetail(allowDelete: Boolean, legDescription: String?): NavDirections =
        LegDetailAction(allowDelete,
    legDescription)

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
    fun actionGlobalPhotoEdit(): NavDirections =
        ActionOnlyNavDirections(R.id.action_global_photoEdit)

    @CheckResult
    fun actionGlobalPlayerStats(playerId: String): NavDirections =
        cn.leancloud.a_2.u(playerId, "playerId", playerId, "playerId", playerId)

    /**
     * navTitle is required, while fileName and customText may each be null and are passed on as
     * null.
     */
    @CheckResult
    fun actionGlobalPureText(
        navTitle: String,
        fileName: String?,
        customText: String?,
    ): NavDirections = ActionGlobalPureText(navTitle, fileName, customText)

    @CheckResult
    fun actionGlobalReceiveInvitationCard(creatorVersionString: String): NavDirections =
        cn.leancloud.a_2.v(creatorVersionString, "creatorVersionString", creatorVersionString,
            "creatorVersionString", creatorVersionString)

    @CheckResult
    fun actionGlobalSendInvitationCard(): NavDirections =
        ActionOnlyNavDirections(R.id.action_global_sendInvitationCard)

    @CheckResult
    fun actionGlobalSignUp(): NavDirections =
        ActionOnlyNavDirections(R.id.action_global_signUp)

    @CheckResult
    fun actionGlobalUpgradeToPro(): NavDirections =
        ActionOnlyNavDirections(R.id.action_global_upgradeToPro)

    @CheckResult
    fun actionGlobalUserProfile(
        playerId: String,
        playerName: String,
        isPro: Boolean,
    ): NavDirections = ActionGlobalUserProfile(playerId, playerName, isPro)

    /**
     * Both strings are non-null here, unlike lobbyGameKey in actionGlobalGame, which may be null.
     */
    @CheckResult
    fun actionGlobalWatchGame(gameContextString: String, lobbyGameKey: String): NavDirections =
        ActionGlobalWatchGame(gameContextString, lobbyGameKey)

    /**
     * useCache defaults to true, so a call with only a title and a URL yields directions that
     * request caching.
     */
    @CheckResult
    fun actionGlobalWebViewDestination(
        navTitle: String,
        urlString: String,
        useCache: Boolean = true,
    ): NavDirections = WebViewNavDirections(navTitle, urlString, useCache)
  }
}
