/*
 * Supplies the navigation targets reachable from the online arena screen as NavDirections values
 * for a NavController. None of these factories navigates: actions without arguments become an
 * ActionOnlyNavDirections holding an R.id action id, and actions with arguments pass their
 * parameters unchanged, in the same order, to a dedicated directions class. Nothing is cached or
 * shared between calls, so every call builds a new object.
 */
package com.obvodor.dartsmind.onlineGame

import androidx.annotation.CheckResult
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.VsType

import app.nav.BluetoothArenaDirections
import app.nav.GameNavDirections
import app.nav.GameHistoryListAction
import app.nav.HeatmapDestinationAction
import app.nav.JoinLobbyGameAction
import app.nav.LegDetailAction
import nav.ActionGlobalDartsRule
import nav.ActionGlobalDisplayedOnCentral
import app.nav.ActionGlobalMatchDetail
import nav.ActionGlobalPlayerStats
import app.nav.ActionGlobalPureText
import nav.ActionGlobalReceiveInvitationCard
import app.nav.ActionGlobalUserProfile
import app.nav.ActionGlobalWatchGame
import app.nav.WebViewNavDirections

/**
 * The private constructor leaves the companion object as the only way to reach these factories, so
 * the class is never instantiated.
 */
public class OnlineArenaFragmentDirections private constructor() {
    public companion object {
        /**
         * CheckResult flags a discarded result, since building the value alone triggers no
         * navigation. The three arrays and two nullable strings go to GameNavDirections by
         * position, so swapping playerIds and playerNames still compiles but sends the wrong data.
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
        ): NavDirections = GameNavDirections(gameName, playerIds, playerNames, handicapInfo,
        gameInfoString, vsType, lobbyGameKey)

        /**
         * Login and the other argument-free actions carry only their action id, so the destination
         * gets no arguments from here.
         */
        @CheckResult
        public fun actionGlobalLogin(): NavDirections =
            ActionOnlyNavDirections(R.id.action_global_login)

        /**
         * Both keys are required here, unlike lobbyGameKey in actionGlobalGame, which may be null.
         */
        @CheckResult
        public fun actionGlobalWatchGame(gameContextString: String, lobbyGameKey: String): NavDirections =
            ActionGlobalWatchGame(gameContextString, lobbyGameKey)

        /**
         * useCache defaults to true, so actionGlobalWebViewDestination(title, url) gives
         * WebViewNavDirections the same value as passing true explicitly.
         */
        @CheckResult
        public fun actionGlobalWebViewDestination(
            navTitle: String,
            urlString: String,
            useCache: Boolean = true,
        ): NavDirections = WebViewNavDirections(navTitle, urlString, useCache)

        @CheckResult
        public fun actionGlobalBuyCoins(): NavDirections =
            ActionOnlyNavDirections(R.id.action_global_buyCoins)

        @CheckResult
        public fun actionGlobalFriendsList(): NavDirections =
            ActionOnlyNavDirections(R.id.action_global_friendsList)

        @CheckResult
        public fun actionGlobalUserProfile(
            playerId: String,
            playerName: String,
            isPro: Boolean,
        ): NavDirections = ActionGlobalUserProfile(playerId, playerName, isPro)

        @CheckResult
        public fun actionGlobalCheckInference(): NavDirections =
            ActionOnlyNavDirections(R.id.action_global_checkInference)

        @CheckResult
        public fun actionGlobalGameHistoryList(playerId: String, gameName: GameName):
                NavDirections = GameHistoryListAction(playerId, gameName)

        @CheckResult
        public fun actionGlobalDvSetupTip(): NavDirections =
            ActionOnlyNavDirections(R.id.action_global_dvSetupTip)

        @CheckResult
        public fun actionGlobalPhotoEdit(): NavDirections =
            ActionOnlyNavDirections(R.id.action_global_photoEdit)

        @CheckResult
        public fun actionGlobalLegDetail(allowDelete: Boolean, legDescription: String?):
                NavDirections = LegDetailAction(allowDelete, legDescription)

        @CheckResult
        public fun actionGlobalPlayerStats(playerId: String): NavDirections =
            ActionGlobalPlayerStats(playerId)

        @CheckResult
        public fun actionGlobalDartsRule(gameName: GameName): NavDirections =
            ActionGlobalDartsRule(gameName)

        @CheckResult
        public fun actionGlobalDisplayedOnCentral(playerName: String): NavDirections =
            ActionGlobalDisplayedOnCentral(playerName)

        @CheckResult
        public fun actionGlobalInvite(): NavDirections =
            ActionOnlyNavDirections(R.id.action_global_invite)

        @CheckResult
        public fun actionGlobalReceiveInvitationCard(creatorVersionString: String):
                NavDirections = ActionGlobalReceiveInvitationCard(creatorVersionString)

        /**
         * Both values are plain strings passed by position, so swapping redisKey and redisValue
         * compiles but forwards them in the wrong order.
         */
        @CheckResult
        public fun actionGlobalJoinLobbyGame(redisKey: String, redisValue: String): NavDirections =
            JoinLobbyGameAction(redisKey, redisValue)

        @CheckResult
        public fun actionGlobalSendInvitationCard(): NavDirections =
            ActionOnlyNavDirections(R.id.action_global_sendInvitationCard)

        @CheckResult
        public fun actionGlobalUpgradeToPro(): NavDirections =
            ActionOnlyNavDirections(R.id.action_global_upgradeToPro)

        @CheckResult
        public fun actionGlobalBluetoothArena(playerIds: Array<String>, playerNames: Array<String>):
                NavDirections = BluetoothArenaDirections(playerIds, playerNames)

        /**
         * fileName and customText are both nullable and forwarded unchanged; this factory requires
         * neither one to be set.
         */
        @CheckResult
        public fun actionGlobalPureText(navTitle: String, fileName: String?, customText: String?):
                NavDirections = ActionGlobalPureText(navTitle, fileName, customText)

        /**
         * legAmount has no range check here; zero or negative values reach
         * HeatmapDestinationAction unchanged.
         */
        @CheckResult
        public fun actionGlobalHeatmapDestination(gameName: GameName, legAmount: Int):
                NavDirections = HeatmapDestinationAction(gameName, legAmount)

        @CheckResult
        public fun actionGlobalLobby(): NavDirections =
            ActionOnlyNavDirections(R.id.action_global_lobby)

        /**
         * This is the only factory here whose action id is not a global one; it is tied to going
         * from the online arena to user search.
         */
        @CheckResult
        public fun actionOnlineArenaToSearchUser(): NavDirections =
            ActionOnlyNavDirections(R.id.action_onlineArena_to_searchUser)

        @CheckResult
        public fun actionGlobalSignUp(): NavDirections =
            ActionOnlyNavDirections(R.id.action_global_signUp)

        @CheckResult
        public fun actionGlobalMatchDetail(allowDelete: Boolean): NavDirections =
            ActionGlobalMatchDetail(allowDelete)

        @CheckResult
        public fun actionGlobalOnlineArena(): NavDirections =
            ActionOnlyNavDirections(R.id.action_global_onlineArena)

        @CheckResult
        public fun actionGlobalForceUpdateApp(): NavDirections =
            ActionOnlyNavDirections(R.id.action_global_forceUpdateApp)
    }
}
