/*
 * Supplies NavDirections objects for navigating from the join-lobby screen. Each companion method
 * either wraps a single action id in ActionOnlyNavDirections, when the destination needs no
 * arguments, or passes its parameters unchanged to an argument-carrying directions class. The
 * private constructor leaves the companion as the only entry point, so callers write
 * JoinLobbyGameFragmentDirections.actionGlobalX(...) and give the result to a NavController. No
 * state is kept, and every call builds a new object. @CheckResult makes lint flag a call whose
 * result is thrown away, since building directions does nothing until they are navigated.
 */
package com.obvodor.dartsmind.lobby

import androidx.annotation.CheckResult
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import nav.ActionGlobalBluetoothArena
import nav.ActionGlobalDartsRule
import nav.ActionGlobalDisplayedOnCentral
import nav.ActionGlobalGame
import app.nav.ActionGlobalMatchDetail
import nav.ActionGlobalPlayerStats
import app.nav.ActionGlobalPureText
import nav.ActionGlobalReceiveInvitationCard
import app.nav.ActionGlobalUserProfile
import app.nav.ActionGlobalWatchGame
import app.nav.GameHistoryListAction
import app.nav.HeatmapDestinationAction
import app.nav.JoinLobbyGameAction
import app.nav.LegDetailAction
import app.nav.WebViewNavDirections

import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.VsType

/**
 * The private constructor means the class is never instantiated; it exists only as a namespace for
 * its companion.
 */
class JoinLobbyGameFragmentDirections private constructor() {
  public companion object {
    /**
     * Forwards the GameName unchanged; no validation happens here.
     */
    @CheckResult
    public fun actionGlobalDartsRule(gameName: GameName): NavDirections = ActionGlobalDartsRule(gameName)

    /**
     * ActionOnlyNavDirections carries only the action id with an empty argument bundle, so the
     * target destination must not require arguments.
     */
    @CheckResult
    public fun actionGlobalForceUpdateApp(): NavDirections = ActionOnlyNavDirections(R.id.action_global_forceUpdateApp)

    /**
     * Arguments are forwarded by position. playerIds, playerNames and handicapInfo share the type
     * Array<String>, so swapping them here or at a call site would still compile. The arrays are
     * not copied, and nothing checks that their lengths agree. gameInfoString and lobbyGameKey may
     * be null.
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
    ): NavDirections = ActionGlobalGame(gameName, playerIds, playerNames,
        handicapInfo, gameInfoString, vsType, lobbyGameKey)

    @CheckResult
    public fun actionGlobalHeatmapDestination(gameName: GameName, legAmount: Int):
        NavDirections = HeatmapDestinationAction(gameName, legAmount)

    /**
     * redisKey and redisValue are both String and passed by position, so their order must match
     * JoinLobbyGameAction's parameters.
     */
    @CheckResult
    public fun actionGlobalJoinLobbyGame(redisKey: String, redisValue: String): NavDirections =
        JoinLobbyGameAction(redisKey, redisValue)

    @CheckResult
    public fun actionGlobalLegDetail(allowDelete: Boolean, legDescription: String?): NavDirections =
        LegDetailAction(allowDelete, legDescription)

    @CheckResult
    public fun actionGlobalLobby(): NavDirections = ActionOnlyNavDirections(R.id.action_global_lobby)

    @CheckResult
    public fun actionGlobalOnlineArena(): NavDirections = ActionOnlyNavDirections(R.id.action_global_onlineArena)

    @CheckResult
    public fun actionGlobalPlayerStats(playerId: String): NavDirections =
        ActionGlobalPlayerStats(playerId)

    /**
     * Both fileName and customText are nullable, and nothing here requires either one to be set.
     */
    @CheckResult
    public fun actionGlobalPureText(navTitle: String, fileName: String?, customText: String?):
        NavDirections = ActionGlobalPureText(navTitle, fileName, customText)

    /**
     * Callers that leave out useCache pass true.
     */
    @CheckResult
    public fun actionGlobalWebViewDestination(navTitle: String, urlString: String, useCache: Boolean = true):
        NavDirections = WebViewNavDirections(navTitle, urlString, useCache)

    @CheckResult
    public fun actionGlobalLogin(): NavDirections = ActionOnlyNavDirections(R.id.action_global_login)

    @CheckResult
    public fun actionGlobalBuyCoins(): NavDirections = ActionOnlyNavDirections(R.id.action_global_buyCoins)

    @CheckResult
    public fun actionGlobalMatchDetail(allowDelete: Boolean): NavDirections = ActionGlobalMatchDetail(allowDelete)

    @CheckResult
    public fun actionGlobalUpgradeToPro(): NavDirections = ActionOnlyNavDirections(R.id.action_global_upgradeToPro)

    @CheckResult
    public fun actionGlobalReceiveInvitationCard(creatorVersionString: String): NavDirections = ActionGlobalReceiveInvitationCard(creatorVersionString)

    @CheckResult
    public fun actionGlobalSendInvitationCard(): NavDirections = ActionOnlyNavDirections(R.id.action_global_sendInvitationCard)

    @CheckResult
    public fun actionGlobalGameHistoryList(playerId: String, gameName: GameName):
        NavDirections = GameHistoryListAction(playerId, gameName)

    @CheckResult
    public fun actionGlobalFriendsList(): NavDirections = ActionOnlyNavDirections(R.id.action_global_friendsList)

    @CheckResult
    public fun actionGlobalDisplayedOnCentral(playerName: String): NavDirections = ActionGlobalDisplayedOnCentral(playerName)

    @CheckResult
    public fun actionGlobalCheckInference(): NavDirections = ActionOnlyNavDirections(R.id.action_global_checkInference)

    @CheckResult
    public fun actionGlobalInvite(): NavDirections = ActionOnlyNavDirections(R.id.action_global_invite)

    /**
     * Both arguments are String, so order matters: the context string comes first and the lobby
     * key second.
     */
    @CheckResult
    public fun actionGlobalWatchGame(gameContextString: String, lobbyGameKey: String): NavDirections = ActionGlobalWatchGame(gameContextString, lobbyGameKey)

    /**
     * playerId and playerName are both String and are forwarded by position.
     */
    @CheckResult
    public fun actionGlobalUserProfile(
      playerId: String,
      playerName: String,
      isPro: Boolean
    ): NavDirections = ActionGlobalUserProfile(playerId, playerName,
        isPro)

    @CheckResult
    public fun actionGlobalPhotoEdit(): NavDirections = ActionOnlyNavDirections(R.id.action_global_photoEdit)

    @CheckResult
    public fun actionGlobalSignUp(): NavDirections = ActionOnlyNavDirections(R.id.action_global_signUp)

    @CheckResult
    public fun actionGlobalDvSetupTip(): NavDirections = ActionOnlyNavDirections(R.id.action_global_dvSetupTip)

    /**
     * Both arrays are forwarded as the same array objects, without a copy. Nothing checks that the
     * id and name arrays line up by index.
     */
    @CheckResult
    public fun actionGlobalBluetoothArena(
      playerIds: Array<String>,
      playerNames: Array<String>
    ): NavDirections = ActionGlobalBluetoothArena(playerIds, playerNames)
  }
}
