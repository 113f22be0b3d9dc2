/*
 * Supplies factory functions, one per global navigation action, that build the NavDirections a
 * NavController needs in order to navigate. Actions without arguments wrap their action resource
 * id in ActionOnlyNavDirections, while actions with arguments hand their parameters to a dedicated
 * directions class that carries them. The private constructor means the class is never
 * instantiated, so callers reach everything through the companion object. @CheckResult makes lint
 * warn when a caller builds directions and then drops them instead of passing them to navigation.
 */
package com.obvodor.dartsmind.dartsVision

import androidx.annotation.CheckResult
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.VsType

import cn.leancloud.a_2

import app.nav.BluetoothArenaDirections
import app.nav.GameNavDirections
import app.nav.GameHistoryListAction
import app.nav.HeatmapDestinationAction
import app.nav.JoinLobbyGameAction
import app.nav.LegDetailAction
import app.nav.ActionGlobalMatchDetail
import app.nav.ActionGlobalPureText
import app.nav.ActionGlobalUserProfile
import app.nav.ActionGlobalWatchGame
import app.nav.WebViewNavDirections

public class CheckInferenceFragmentDirections private constructor() {
  public companion object {
    /**
     * ActionOnlyNavDirections carries only the action id and an empty argument bundle, so the
     * destination receives no arguments. The same holds for every argument-free action below.
     */
    @CheckResult
    public fun actionGlobalBuyCoins(): NavDirections =
        ActionOnlyNavDirections(R.id.action_global_buyCoins)

    @CheckResult
    public fun actionGlobalInvite(): NavDirections = ActionOnlyNavDirections(R.id.action_global_invite)

    @CheckResult
    public fun actionGlobalUpgradeToPro(): NavDirections =
        ActionOnlyNavDirections(R.id.action_global_upgradeToPro)

    @CheckResult
    public fun actionGlobalLogin(): NavDirections = ActionOnlyNavDirections(R.id.action_global_login)

    @CheckResult
    public fun actionGlobalSignUp(): NavDirections = ActionOnlyNavDirections(R.id.action_global_signUp)

    @CheckResult
    public fun actionGlobalLobby(): NavDirections = ActionOnlyNavDirections(R.id.action_global_lobby)

    @CheckResult
    public fun actionGlobalSendInvitationCard(): NavDirections =
        ActionOnlyNavDirections(R.id.action_global_sendInvitationCard)

    @CheckResult
    public fun actionGlobalFriendsList(): NavDirections =
        ActionOnlyNavDirections(R.id.action_global_friendsList)

    @CheckResult
    public fun actionGlobalCheckInference(): NavDirections =
        ActionOnlyNavDirections(R.id.action_global_checkInference)

    @CheckResult
    public fun actionGlobalDvSetupTip(): NavDirections =
        ActionOnlyNavDirections(R.id.action_global_dvSetupTip)

    @CheckResult
    public fun actionGlobalPhotoEdit(): NavDirections =
        ActionOnlyNavDirections(R.id.action_global_photoEdit)

    @CheckResult
    public fun actionGlobalOnlineArena(): NavDirections =
        ActionOnlyNavDirections(R.id.action_global_onlineArena)

    @CheckResult
    public fun actionGlobalForceUpdateApp(): NavDirections =
        ActionOnlyNavDirections(R.id.action_global_forceUpdateApp)

    /**
     * The three values are passed on unchanged and in the same order, so the profile destination
     * reads them under the argument names this action declares.
     */
    @CheckResult
    public fun actionGlobalUserProfile(
      playerId: String,
      playerName: String,
      isPro: Boolean
    ): NavDirections = ActionGlobalUserProfile(playerId, playerName, isPro)

    @CheckResult
    public fun actionGlobalGameHistoryList(playerId: String, gameName: GameName): NavDirections =
        GameHistoryListAction(playerId, gameName)

    /**
     * legDescription may be null, so the destination has to handle a leg without a description.
     */
    @CheckResult
    public fun actionGlobalLegDetail(allowDelete: Boolean, legDescription: String?): NavDirections =
        LegDetailAction(allowDelete, legDescription)

    /**
     * allowDelete is the only argument, and it is passed straight through to the match detail
     * destination.
     */
    @CheckResult
    public fun actionGlobalMatchDetail(allowDelete: Boolean): NavDirections =
        ActionGlobalMatchDetail(allowDelete)

    @CheckResult
    public fun actionGlobalHeatmapDestination(gameName: GameName, legAmount: Int): NavDirections =
        HeatmapDestinationAction(gameName, legAmount)

    @CheckResult
    public fun actionGlobalJoinLobbyGame(redisKey: String, redisValue: String): NavDirections =
        JoinLobbyGameAction(redisKey, redisValue)

    /**
     * All seven values are forwarded positionally to GameNavDirections, so its parameter order
     * must stay in step with this signature. The two nullable strings may be passed as null.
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

    /**
     * The id and name arrays are forwarded as given, with no check that their lengths agree.
     */
    @CheckResult
    public fun actionGlobalBluetoothArena(playerIds: Array<String>, playerNames: Array<String>):
        NavDirections = BluetoothArenaDirections(playerIds, playerNames)

    /**
     * Both strings are non-null here, unlike the lobby key of actionGlobalGame, so a watch action
     * always carries a lobby key.
     */
    @CheckResult
    public fun actionGlobalWatchGame(gameContextString: String, lobbyGameKey: String):
        NavDirections = ActionGlobalWatchGame(gameContextString, lobbyGameKey)

    /**
     * Unlike the neighbouring actions, this result comes from a_2.s, which receives gameName three
     * times along with the key text "gameName" twice.
     */
    @CheckResult
    public fun actionGlobalDartsRule(gameName: GameName): NavDirections =
        a_2.s(gameName, "gameName", gameName, "gameName", gameName)

    @CheckResult
    public fun actionGlobalPureText(
      navTitle: String,
      fileName: String?,
      customText: String?
    ): NavDirections = ActionGlobalPureText(navTitle, fileName, customText)

    @CheckResult
    public fun actionGlobalReceiveInvitationCard(creatorVersionString: String): NavDirections =
        a_2.v(creatorVersionString, "creatorVersionString", creatorVersionString,
            "creatorVersionString", creatorVersionString)

    @CheckResult
    public fun actionGlobalWebViewDestination(
      navTitle: String,
      urlString: String,
      useCache: Boolean = true
    ): NavDirections = WebViewNavDirections(navTitle, urlString, useCache)

    @CheckResult
    public fun actionGlobalPlayerStats(playerId: String): NavDirections =
        a_2.u(playerId, "playerId", playerId, "playerId", playerId)

    @CheckResult
    public fun actionGlobalDisplayedOnCentral(playerName: String): NavDirections =
        a_2.t(playerName, "playerName", playerName, "playerName", playerName)
  }
}
