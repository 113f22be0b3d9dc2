/*
 * Supplies one factory per global navigation action, each returning a NavDirections for a
 * navigation controller to follow. Actions without arguments wrap only their resource id in
 * ActionOnlyNavDirections. Actions with arguments pass them unchanged to a dedicated direction
 * class or to a call on a_2. No state is kept: the class cannot be instantiated and every factory
 * lives in the companion object.
 */
package com.obvodor.dartsmind.dartsVision

import androidx.annotation.CheckResult
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import cn.leancloud.a_2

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
 * The private constructor blocks instances; callers use the companion functions only.
 */
class DVSetupTipFragmentDirections private constructor() {
  companion object {
    /**
     * CheckResult makes lint flag any call whose returned directions are discarded instead of
     * being passed on for navigation.
     */
    @CheckResult
    fun actionGlobalFriendsList(): NavDirections = ActionOnlyNavDirections(R.id.action_global_friendsList)

    @CheckResult
    fun actionGlobalSignUp(): NavDirections = ActionOnlyNavDirections(R.id.action_global_signUp)

    @CheckResult
    fun actionGlobalLogin(): NavDirections = ActionOnlyNavDirections(R.id.action_global_login)

    @CheckResult
    fun actionGlobalInvite(): NavDirections = ActionOnlyNavDirections(R.id.action_global_invite)

    /**
     * Both arguments go straight into HeatmapDestinationAction, with no checks on legAmount.
     */
    @CheckResult
    fun actionGlobalHeatmapDestination(gameName: GameName, legAmount: Int): NavDirections =
        HeatmapDestinationAction(gameName, legAmount)

    @CheckResult
    fun actionGlobalUserProfile(
        playerId: String,
        playerName: String,
        isPro: Boolean,
    ): NavDirections = ActionGlobalUserProfile(playerId, playerName, isPro)

    @CheckResult
    fun actionGlobalOnlineArena(): NavDirections = ActionOnlyNavDirections(R.id.action_global_onlineArena)

    @CheckResult
    fun actionGlobalWebViewDestination(navTitle: String, urlString: String, useCache: Boolean = true): NavDirections =
        WebViewNavDirections(navTitle, urlString, useCache)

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
    fun actionGlobalUpgradeToPro(): NavDirections = ActionOnlyNavDirections(R.id.action_global_upgradeToPro)

    @CheckResult
    fun actionGlobalDartsRule(gameName: GameName): NavDirections =
        a_2.s(gameName, "gameName", gameName, "gameName", gameName)

    @CheckResult
    fun actionGlobalCheckInference(): NavDirections = ActionOnlyNavDirections(R.id.action_global_checkInference)

    @CheckResult
    fun actionGlobalForceUpdateApp(): NavDirections = ActionOnlyNavDirections(R.id.action_global_forceUpdateApp)

    @CheckResult
    fun actionGlobalBuyCoins(): NavDirections = ActionOnlyNavDirections(R.id.action_global_buyCoins)

    @CheckResult
    fun actionGlobalPhotoEdit(): NavDirections = ActionOnlyNavDirections(R.id.action_global_photoEdit)

    @CheckResult
    fun actionGlobalBluetoothArena(playerIds: Array<String>, playerNames: Array<String>): NavDirections =
        BluetoothArenaDirections(playerIds, playerNames)

    /**
     * The global action that leads to the setup tip screen itself.
     */
    @CheckResult
    fun actionGlobalDvSetupTip(): NavDirections = ActionOnlyNavDirections(R.id.action_global_dvSetupTip)

    @CheckResult
    fun actionGlobalDisplayedOnCentral(playerName: String): NavDirections =
        a_2.t(playerName, "playerName", playerName, "playerName", playerName)

    @CheckResult
    fun actionGlobalGameHistoryList(playerId: String, gameName: GameName): NavDirections =
        GameHistoryListAction(playerId, gameName)

    @CheckResult
    fun actionGlobalJoinLobbyGame(redisKey: String, redisValue: String): NavDirections =
        JoinLobbyGameAction(redisKey, redisValue)

    @CheckResult
    fun actionGlobalLegDetail(allowDelete: Boolean, legDescription: String?): NavDirections =
        LegDetailAction(allowDelete, legDescription)

    @CheckResult
    fun actionGlobalLobby(): NavDirections = ActionOnlyNavDirections(R.id.action_global_lobby)

    @CheckResult
    fun actionGlobalMatchDetail(allowDelete: Boolean): NavDirections = ActionGlobalMatchDetail(allowDelete)

    @CheckResult
    fun actionGlobalPlayerStats(playerId: String): NavDirections =
        a_2.u(playerId, "playerId", playerId, "playerId", playerId)

    @CheckResult
    fun actionGlobalPureText(navTitle: String, fileName: String?, customText: String?): NavDirections =
        ActionGlobalPureText(navTitle, fileName, customText)

    @CheckResult
    fun actionGlobalReceiveInvitationCard(creatorVersionString: String): NavDirections =
        a_2.v(creatorVersionString, "creatorVersionString", creatorVersionString, "creatorVersionString", creatorVersionString)

    @CheckResult
    fun actionGlobalSendInvitationCard(): NavDirections = ActionOnlyNavDirections(R.id.action_global_sendInvitationCard)

    @CheckResult
    fun actionGlobalWatchGame(gameContextString: String, lobbyGameKey: String): NavDirections =
        ActionGlobalWatchGame(gameContextString, lobbyGameKey)
  }
}
