/*
 * Builds NavDirections for the navigation actions reachable from the friends list screen: two
 * local actions to the friend request list and user search, plus global actions shared across
 * screens. Actions without arguments wrap a resource id in ActionOnlyNavDirections; actions with
 * arguments hand their values, in order, to direction classes from the app.nav and nav packages.
 * The private constructor leaves only the companion's functions to call. @CheckResult flags
 * callers that drop the result, because building directions does not navigate until they are
 * passed to a NavController.
 */
package com.obvodor.dartsmind.friends

import androidx.annotation.CheckResult
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import app.nav.ActionGlobalMatchDetail
import app.nav.ActionGlobalPureText
import app.nav.ActionGlobalUserProfile
import app.nav.ActionGlobalWatchGame
import app.nav.BluetoothArenaDirections
import nav.DartsRuleDirections
import nav.DisplayedOnCentralDirections
import app.nav.GameHistoryListAction
import app.nav.GameNavDirections
import app.nav.HeatmapDestinationAction
import app.nav.JoinLobbyGameAction
import app.nav.LegDetailAction
import nav.PlayerStatsDirections
import nav.ReceiveInvitationCardDirections
import app.nav.WebViewNavDirections
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.VsType

class FriendsListFragmentDirections private constructor() {
  public companion object {
    @CheckResult
    public fun actionFriendsListToFriendRequestList(): NavDirections =
        ActionOnlyNavDirections(R.id.action_friendsList_to_friendRequestList)

    @CheckResult
    public fun actionFriendsListToSearchUser(): NavDirections =
        ActionOnlyNavDirections(R.id.action_friendsList_to_searchUser)

    /**
     * Both arrays are passed through as given, so callers keep ids and names in matching
     * positions.
     */
    @CheckResult
    public fun actionGlobalBluetoothArena(playerIds: Array<String>, playerNames: Array<String>):
        NavDirections = BluetoothArenaDirections(playerIds, playerNames)

    @CheckResult
    public fun actionGlobalBuyCoins(): NavDirections = ActionOnlyNavDirections(R.id.action_global_buyCoins)

    @CheckResult
    public fun actionGlobalCheckInference(): NavDirections =
        ActionOnlyNavDirections(R.id.action_global_checkInference)

    /**
     * The chosen game is carried as a typed GameName argument rather than a string.
     */
    @CheckResult
    public fun actionGlobalDartsRule(gameName: GameName): NavDirections =
        DartsRuleDirections(gameName)

    @CheckResult
    public fun actionGlobalDisplayedOnCentral(playerName: String): NavDirections =
        DisplayedOnCentralDirections(playerName)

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
     * All seven values go to GameNavDirections in the same order; gameInfoString and lobbyGameKey
     * may be null, and the trailing commas in the parameter list change nothing.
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
    ): NavDirections =
        GameNavDirections(gameName, playerIds, playerNames, handicapInfo, gameInfoString, vsType,
        lobbyGameKey)

    @CheckResult
    public fun actionGlobalGameHistoryList(playerId: String, gameName: GameName): NavDirections =
        GameHistoryListAction(playerId, gameName)

    /**
     * legAmount is forwarded unchanged with the game name; no range check happens here.
     */
    @CheckResult
    public fun actionGlobalHeatmapDestination(gameName: GameName, legAmount: Int): NavDirections =
        HeatmapDestinationAction(gameName, legAmount)

    @CheckResult
    public fun actionGlobalInvite(): NavDirections = ActionOnlyNavDirections(R.id.action_global_invite)

    /**
     * Key and value are forwarded as two separate strings to JoinLobbyGameAction.
     */
    @CheckResult
    public fun actionGlobalJoinLobbyGame(redisKey: String, redisValue: String): NavDirections =
        JoinLobbyGameAction(redisKey, redisValue)

    /**
     * legDescription may be null; allowDelete is passed as given.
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
    public fun actionGlobalPhotoEdit(): NavDirections = ActionOnlyNavDirections(R.id.action_global_photoEdit)

    @CheckResult
    public fun actionGlobalPlayerStats(playerId: String): NavDirections =
        PlayerStatsDirections(playerId)

    /**
     * Both fileName and customText are nullable, so a caller may supply either source of text;
     * only navTitle is required.
     */
    @CheckResult
    public fun actionGlobalPureText(
      navTitle: String,
      fileName: String?,
      customText: String?,
    ): NavDirections = ActionGlobalPureText(navTitle, fileName, customText)

    @CheckResult
    public fun actionGlobalReceiveInvitationCard(creatorVersionString: String): NavDirections =
        ReceiveInvitationCardDirections(creatorVersionString)

    @CheckResult
    public fun actionGlobalSendInvitationCard(): NavDirections =
        ActionOnlyNavDirections(R.id.action_global_sendInvitationCard)

    @CheckResult
    public fun actionGlobalSignUp(): NavDirections = ActionOnlyNavDirections(R.id.action_global_signUp)

    @CheckResult
    public fun actionGlobalUpgradeToPro(): NavDirections =
        ActionOnlyNavDirections(R.id.action_global_upgradeToPro)

    /**
     * Carries id, name and pro flag together, the same three values FriendsListAdapter reports on
     * a tap.
     */
    @CheckResult
    public fun actionGlobalUserProfile(
      playerId: String,
      playerName: String,
      isPro: Boolean,
    ): NavDirections = ActionGlobalUserProfile(playerId, playerName, isPro)

    @CheckResult
    public fun actionGlobalWatchGame(gameContextString: String, lobbyGameKey: String): NavDirections =
        ActionGlobalWatchGame(gameContextString, lobbyGameKey)

    /**
     * useCache defaults to true, so callers that omit it get cached loading.
     */
    @CheckResult
    public fun actionGlobalWebViewDestination(
      navTitle: String,
      urlString: String,
      useCache: Boolean = true,
    ): NavDirections = WebViewNavDirections(navTitle, urlString, useCache)
  }
}
