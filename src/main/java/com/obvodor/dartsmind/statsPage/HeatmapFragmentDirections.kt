/*
 * Builds the NavDirections objects that callers pass to a NavController to follow the navigation
 * graph's global actions. Every builder sits in the companion object of a class that cannot be
 * instantiated, so callers reach them through the class name. Builders without arguments wrap a
 * generated R.id action ID in ActionOnlyNavDirections, which carries only that ID and an empty
 * arguments bundle. Builders with arguments pass their parameters, unchanged and in the same
 * order, to a separate directions class imported from the nav packages. Building a direction has
 * no side effect, so navigation happens only when the caller hands the result to navigate.
 */
package com.obvodor.dartsmind.statsPage

import androidx.annotation.CheckResult
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import app.nav.BluetoothArenaDirections
import nav.DartsRuleAction
import nav.DisplayedOnCentralAction
import app.nav.GameHistoryListAction
import app.nav.GameNavDirections
import app.nav.HeatmapDestinationAction
import app.nav.JoinLobbyGameAction
import app.nav.LegDetailAction
import app.nav.ActionGlobalMatchDetail
import nav.PlayerStatsAction
import app.nav.ActionGlobalPureText
import nav.ReceiveInvitationCardAction
import app.nav.ActionGlobalUserProfile
import app.nav.ActionGlobalWatchGame
import app.nav.WebViewNavDirections
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.VsType

/**
 * The private constructor blocks instances, so the only way in is through the companion's
 * functions.
 */
public class HeatmapFragmentDirections private constructor() {
  /**
   * Calls read as HeatmapFragmentDirections.actionGlobalFriendsList(), with no object to create
   * first.
   */
  public companion object {
    /**
     * CheckResult makes lint warn when a returned direction is dropped, because building one does
     * nothing until it is passed to navigate.
     */
    @CheckResult
    public fun actionGlobalFriendsList(): NavDirections =
        ActionOnlyNavDirections(R.id.action_global_friendsList)

    /**
     * Each call builds a new ActionOnlyNavDirections, and nothing is cached between calls.
     */
    @CheckResult
    public fun actionGlobalInvite(): NavDirections = ActionOnlyNavDirections(R.id.action_global_invite)

    /**
     * The action ID must exist in the navigation graph at runtime; a missing one fails only when
     * the direction is passed to navigate, not here.
     */
    @CheckResult
    public fun actionGlobalOnlineArena(): NavDirections =
        ActionOnlyNavDirections(R.id.action_global_onlineArena)

    /**
     * No arguments go with this action, so the destination receives an empty bundle.
     */
    @CheckResult
    public fun actionGlobalLobby(): NavDirections = ActionOnlyNavDirections(R.id.action_global_lobby)

    /**
     * gameName is passed on as given; how it is stored for the destination is up to
     * DartsRuleAction.
     */
    @CheckResult
    public fun actionGlobalDartsRule(gameName: GameName): NavDirections = DartsRuleAction(gameName)

    /**
     * @param playerIds Array<String>
     * @param playerNames Array<String>
     */
    @CheckResult
    public fun actionGlobalBluetoothArena(playerIds: Array<String>, playerNames: Array<String>):
        NavDirections = BluetoothArenaDirections(playerIds, playerNames)

    /**
     * @param creatorVersionString String
     */
    @CheckResult
    public fun actionGlobalReceiveInvitationCard(creatorVersionString: String): NavDirections =
        ReceiveInvitationCardAction(creatorVersionString)

    /**
     * Like the other ID-only builders, this one differs from its neighbours only in the resource
     * ID it wraps.
     */
    @CheckResult
    public fun actionGlobalSendInvitationCard(): NavDirections =
        ActionOnlyNavDirections(R.id.action_global_sendInvitationCard)

    /**
     * Nothing is checked here, so any precondition for reaching this destination belongs to the
     * caller.
     */
    @CheckResult
    public fun actionGlobalCheckInference(): NavDirections =
        ActionOnlyNavDirections(R.id.action_global_checkInference)

    /**
     * @param navTitle String
     * @param urlString String
     * @param useCache Boolean Default value = true
     */
    @CheckResult
    public fun actionGlobalWebViewDestination(
      navTitle: String,
      urlString: String,
      useCache: Boolean = true,
    ): NavDirections = WebViewNavDirections(navTitle, urlString, useCache)

    /**
     * @param playerId String
     */
    @CheckResult
    public fun actionGlobalPlayerStats(playerId: String): NavDirections = PlayerStatsAction(playerId)

    /**
     * @param handicapInfo Array<String>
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
    ): NavDirections = GameNavDirections(gameName, playerIds, playerNames, handicapInfo, gameInfoString, vsType, lobbyGameKey)

    /**
     * Returns an ID-only direction, so the destination gets no values from this builder.
     */
    @CheckResult
    public fun actionGlobalDvSetupTip(): NavDirections =
        ActionOnlyNavDirections(R.id.action_global_dvSetupTip)

    /**
     * @param playerName String
     */
    @CheckResult
    public fun actionGlobalDisplayedOnCentral(playerName: String):
        NavDirections = DisplayedOnCentralAction(playerName)

    /**
     * @param playerId String
     * @param gameName GameName
     */
    @CheckResult
    public fun actionGlobalGameHistoryList(playerId: String, gameName: GameName): NavDirections =
        GameHistoryListAction(playerId, gameName)

    /**
     * The same ID-only pattern as above; to add arguments, swap in a directions class with
     * parameters.
     */
    @CheckResult
    public fun actionGlobalPhotoEdit(): NavDirections = ActionOnlyNavDirections(R.id.action_global_photoEdit)

    /**
     * No input means every call yields an equivalent direction for the same action ID.
     */
    @CheckResult
    public fun actionGlobalBuyCoins(): NavDirections = ActionOnlyNavDirections(R.id.action_global_buyCoins)

    /**
     * Only the generated action ID separates this builder from the other argument-free ones.
     */
    @CheckResult
    public fun actionGlobalUpgradeToPro(): NavDirections =
        ActionOnlyNavDirections(R.id.action_global_upgradeToPro)

    /**
     * Navigation starts only when the caller passes the result to navigate.
     */
    @CheckResult
    public fun actionGlobalSignUp(): NavDirections = ActionOnlyNavDirections(R.id.action_global_signUp)

    /**
     * Wraps the login action ID with an empty arguments bundle.
     */
    @CheckResult
    public fun actionGlobalLogin(): NavDirections = ActionOnlyNavDirections(R.id.action_global_login)

    /**
     * Builds the direction only; when it is used, and whether the back stack is cleared, depend on
     * the caller and the graph.
     */
    @CheckResult
    public fun actionGlobalForceUpdateApp(): NavDirections =
        ActionOnlyNavDirections(R.id.action_global_forceUpdateApp)

    /**
     * @param allowDelete Boolean
     */
    @CheckResult
    public fun actionGlobalMatchDetail(allowDelete: Boolean): NavDirections =
        ActionGlobalMatchDetail(allowDelete)

    /**
     * @param playerId String
     * @param playerName String
     * @param isPro Boolean
     */
    @CheckResult
    public fun actionGlobalUserProfile(
      playerId: String,
      playerName: String,
      isPro: Boolean,
    ): NavDirections = ActionGlobalUserProfile(playerId, playerName, isPro)

    /**
     * @param gameName GameName
     * @param legAmount Int
     */
    @CheckResult
    public fun actionGlobalHeatmapDestination(gameName: GameName, legAmount: Int): NavDirections =
        HeatmapDestinationAction(gameName, legAmount)

    /**
     * legDescription may be null and is passed to LegDetailAction without a check or a default,
     * together with allowDelete.
     */
    @CheckResult
    public fun actionGlobalLegDetail(allowDelete: Boolean, legDescription: String?):
        NavDirections = LegDetailAction(allowDelete, legDescription)

    /**
     * @param customText String?
     */
    @CheckResult
    public fun actionGlobalPureText(navTitle: String, fileName: String?,
        customText: String?): NavDirections = ActionGlobalPureText(navTitle,
        fileName, customText)

    /**
     * @param gameContextString String
     * @param lobbyGameKey String
     */
    @CheckResult
    public fun actionGlobalWatchGame(gameContextString: String, lobbyGameKey: String):
        NavDirections = ActionGlobalWatchGame(gameContextString, lobbyGameKey)

    /**
     * @param redisKey String
     * @param redisValue String
     */
    @CheckResult
    public fun actionGlobalJoinLobbyGame(redisKey: String, redisValue: String):
        NavDirections = JoinLobbyGameAction(redisKey, redisValue)
  }
}
