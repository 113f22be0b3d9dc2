/*
 * Builds NavDirections for the app's global navigation actions, for use with androidx Navigation.
 * Each companion function does one of three things: it wraps a bare action id in
 * ActionOnlyNavDirections, forwards its arguments unchanged to an app.nav directions class, or
 * forwards them to a cn.leancloud.a_2 helper. None of them keeps state.
 */
package com.obvodor.dartsmind.lobby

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
 * The private constructor leaves the companion functions as the only entry points.
 */
class LobbyFragmentDirections private constructor() {
  companion object {
    /**
     * useCache defaults to true, so callers must opt out explicitly.
     */
    @CheckResult
    fun actionGlobalWebViewDestination(
      navTitle: String,
      urlString: String,
      useCache: Boolean = true,
    ): NavDirections = WebViewNavDirections(navTitle, urlString, useCache)

    /**
     * Both fileName and customText may be null and are forwarded as given.
     */
    @CheckResult
    fun actionGlobalPureText(
      navTitle: String,
      fileName: String?,
      customText: String?,
    ): NavDirections = ActionGlobalPureText(navTitle, fileName, customText)

    /**
     * ActionOnlyNavDirections carries just the action id with an empty arguments Bundle.
     */
    @CheckResult
    fun actionGlobalPhotoEdit(): NavDirections = ActionOnlyNavDirections(R.id.action_global_photoEdit)

    /**
     * The returned directions come from a_2.s, which receives gameName interleaved with the key
     * "gameName".
     */
    @CheckResult
    fun actionGlobalDartsRule(gameName: GameName): NavDirections =
      cn.leancloud.a_2.s(gameName, "gameName", gameName, "gameName", gameName)

    @CheckResult
    fun actionGlobalUpgradeToPro(): NavDirections = ActionOnlyNavDirections(R.id.action_global_upgradeToPro)

    @CheckResult
    fun actionGlobalForceUpdateApp(): NavDirections = ActionOnlyNavDirections(R.id.action_global_forceUpdateApp)

    /**
     * The argument order must match GameNavDirections, which takes the same seven values by
     * position; gameInfoString and lobbyGameKey may be null.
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
    ): NavDirections = GameNavDirections(
      gameName,
      playerIds,
      playerNames,
      handicapInfo,
      gameInfoString,
      vsType,
      lobbyGameKey
    )

    @CheckResult
    fun actionGlobalInvite(): NavDirections = ActionOnlyNavDirections(R.id.action_global_invite)

    @CheckResult
    fun actionGlobalLogin(): NavDirections = ActionOnlyNavDirections(R.id.action_global_login)

    @CheckResult
    fun actionGlobalLobby(): NavDirections = ActionOnlyNavDirections(R.id.action_global_lobby)

    @CheckResult
    fun actionGlobalSignUp(): NavDirections = ActionOnlyNavDirections(R.id.action_global_signUp)

    /**
     * The two arrays are forwarded as given, with no length check here.
     */
    @CheckResult
    fun actionGlobalBluetoothArena(
      playerIds: Array<String>,
      playerNames: Array<String>,
    ): NavDirections = BluetoothArenaDirections(playerIds, playerNames)

    /**
     * allowDelete is the only argument carried to the match detail destination.
     */
    @CheckResult
    fun actionGlobalMatchDetail(allowDelete: Boolean): NavDirections = ActionGlobalMatchDetail(allowDelete)

    /**
     * Same delegation pattern as actionGlobalDartsRule, through a_2.u with the key "playerId".
     */
    @CheckResult
    fun actionGlobalPlayerStats(playerId: String): NavDirections =
      cn.leancloud.a_2.u(playerId, "playerId", playerId, "playerId", playerId)

    @CheckResult
    fun actionGlobalUserProfile(
      playerId: String,
      playerName: String,
      isPro: Boolean,
    ): NavDirections = ActionGlobalUserProfile(playerId, playerName, isPro)

    /**
     * Built by a_2.t with the key "playerName".
     */
    @CheckResult
    fun actionGlobalDisplayedOnCentral(playerName: String): NavDirections =
      cn.leancloud.a_2.t(playerName, "playerName", playerName, "playerName", playerName)

    @CheckResult
    fun actionGlobalFriendsList(): NavDirections = ActionOnlyNavDirections(R.id.action_global_friendsList)

    /**
     * Passes the raw redis key and value, the same pair LobbyCellData parses, so the destination
     * receives them unparsed.
     */
    @CheckResult
    fun actionGlobalJoinLobbyGame(
      redisKey: String,
      redisValue: String,
    ): NavDirections = JoinLobbyGameAction(redisKey, redisValue)

    /**
     * Both strings are non-null here, unlike lobbyGameKey in actionGlobalGame.
     */
    @CheckResult
    fun actionGlobalWatchGame(
      gameContextString: String,
      lobbyGameKey: String,
    ): NavDirections = ActionGlobalWatchGame(gameContextString, lobbyGameKey)

    @CheckResult
    fun actionGlobalSendInvitationCard(): NavDirections =
      ActionOnlyNavDirections(R.id.action_global_sendInvitationCard)

    /**
     * Built by a_2.v with the key "creatorVersionString".
     */
    @CheckResult
    fun actionGlobalReceiveInvitationCard(creatorVersionString: String): NavDirections =
      cn.leancloud.a_2.v(
        creatorVersionString, "creatorVersionString", creatorVersionString,
        "creatorVersionString", creatorVersionString
      )

    /**
     * Forwards playerId and gameName by position to GameHistoryListAction.
     */
    @CheckResult
    fun actionGlobalGameHistoryList(
      playerId: String,
      gameName: GameName,
    ): NavDirections = GameHistoryListAction(playerId, gameName)

    /**
     * legDescription may be null and is forwarded unchanged.
     */
    @CheckResult
    fun actionGlobalLegDetail(
      allowDelete: Boolean,
      legDescription: String?,
    ): NavDirections = LegDetailAction(allowDelete, legDescription)

    /**
     * legAmount is passed on as given, with no range check here.
     */
    @CheckResult
    fun actionGlobalHeatmapDestination(
      gameName: GameName,
      legAmount: Int,
    ): NavDirections = HeatmapDestinationAction(gameName, legAmount)

    @CheckResult
    fun actionGlobalOnlineArena(): NavDirections = ActionOnlyNavDirections(R.id.action_global_onlineArena)

    @CheckResult
    fun actionGlobalBuyCoins(): NavDirections = ActionOnlyNavDirections(R.id.action_global_buyCoins)

    @CheckResult
    fun actionGlobalDvSetupTip(): NavDirections = ActionOnlyNavDirections(R.id.action_global_dvSetupTip)

    @CheckResult
    fun actionGlobalCheckInference(): NavDirections = ActionOnlyNavDirections(R.id.action_global_checkInference)
  }
}
