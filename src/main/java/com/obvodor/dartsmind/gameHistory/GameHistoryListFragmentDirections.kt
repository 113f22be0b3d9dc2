/*
 * Offers one factory per global navigation action, each returning a NavDirections for a
 * NavController to follow. Actions without arguments wrap an R.id action id in
 * ActionOnlyNavDirections. Actions with arguments are built by action classes or GameNavDirections
 * helpers that receive the argument values. @CheckResult flags callers that drop the returned
 * directions, because building them does not navigate by itself. The private constructor leaves
 * the companion as the only way to reach these factories.
 */
package com.obvodor.dartsmind.gameHistory

import androidx.annotation.CheckResult
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.VsType

import app.nav.GameNavDirections
import nav.ActionGlobalBluetoothArena
import nav.ActionGlobalGame
import app.nav.GameHistoryListAction
import app.nav.HeatmapDestinationAction
import app.nav.JoinLobbyGameAction
import app.nav.LegDetailAction
import app.nav.ActionGlobalMatchDetail
import app.nav.ActionGlobalPureText
import app.nav.ActionGlobalUserProfile
import app.nav.ActionGlobalWatchGame
import nav.ActionGlobalWebViewDestination

class GameHistoryListFragmentDirections private constructor() {
    companion object {
        /**
         * Player ids and player names are passed as two separate arrays, in the caller's order.
         */
        @CheckResult
        fun actionGlobalBluetoothArena(
            playerIds: Array<String>,
            playerNames: Array<String>
        ): NavDirections = ActionGlobalBluetoothArena(
                    playerIds, playerNames)

        /**
         * Argument-free action: only the action id from R is carried, so the destination receives
         * no arguments.
         */
        @CheckResult
        public fun actionGlobalBuyCoins(): NavDirections =
                ActionOnlyNavDirections(R.id.action_global_buyCoins)

        @CheckResult
        public fun actionGlobalCheckInference(): NavDirections =
                ActionOnlyNavDirections(R.id.action_global_checkInference)

        /**
         * The helper receives gameName, then the key "gameName" followed by the value, and that
         * key and value pair once more.
         */
        @CheckResult
        fun actionGlobalDartsRule(gameName: GameName): NavDirections =
                GameNavDirections.actionGlobalDartsRule(gameName, "gameName", gameName, "gameName", gameName)

        /**
         * Same call pattern as actionGlobalDartsRule, with "playerName" as the key.
         */
        @CheckResult
        fun actionGlobalDisplayedOnCentral(playerName: String): NavDirections =
                GameNavDirections.actionGlobalDisplayedOnCentral(playerName, "playerName", playerName, "playerName", playerName)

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
         * Forwards all seven game-start arguments unchanged; only gameInfoString and lobbyGameKey
         * may be null.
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
        ): NavDirections = ActionGlobalGame(
                    gameName, playerIds, playerNames, handicapInfo, gameInfoString, vsType,
                    lobbyGameKey)

        /**
         * Takes the same pair of values that GameHistoryListFragmentArgs carries, a player id and
         * a GameName.
         */
        @CheckResult
        fun actionGlobalGameHistoryList(playerId: String, gameName: GameName):
                NavDirections = GameHistoryListAction(playerId, gameName)

        @CheckResult
        fun actionGlobalHeatmapDestination(gameName: GameName, legAmount: Int):
                NavDirections = HeatmapDestinationAction(gameName, legAmount)

        @CheckResult
        public fun actionGlobalInvite(): NavDirections =
                ActionOnlyNavDirections(R.id.action_global_invite)

        /**
         * Both values are non-null strings handed over as given.
         */
        @CheckResult
        fun actionGlobalJoinLobbyGame(redisKey: String, redisValue: String):
                NavDirections = JoinLobbyGameAction(redisKey, redisValue)

        /**
         * legDescription may be null, while allowDelete must be given.
         */
        @CheckResult
        fun actionGlobalLegDetail(allowDelete: Boolean, legDescription: String?):
                NavDirections = LegDetailAction(allowDelete, legDescription)

        @CheckResult
        public fun actionGlobalLobby(): NavDirections =
                ActionOnlyNavDirections(R.id.action_global_lobby)

        @CheckResult
        public fun actionGlobalLogin(): NavDirections =
                ActionOnlyNavDirections(R.id.action_global_login)

        /**
         * The match detail action carries only the allowDelete flag.
         */
        @CheckResult
        fun actionGlobalMatchDetail(allowDelete: Boolean): NavDirections =
                ActionGlobalMatchDetail(allowDelete)

        @CheckResult
        public fun actionGlobalOnlineArena(): NavDirections =
                ActionOnlyNavDirections(R.id.action_global_onlineArena)

        @CheckResult
        public fun actionGlobalPhotoEdit(): NavDirections =
                ActionOnlyNavDirections(R.id.action_global_photoEdit)

        /**
         * Same call pattern as actionGlobalDartsRule, with "playerId" as the key.
         */
        @CheckResult
        fun actionGlobalPlayerStats(playerId: String): NavDirections =
                GameNavDirections.actionGlobalPlayerStats(playerId, "playerId", playerId, "playerId", playerId)

        /**
         * navTitle is required, while fileName and customText are both nullable and forwarded
         * unchanged.
         */
        @CheckResult
        fun actionGlobalPureText(
            navTitle: String,
            fileName: String?,
            customText: String?
        ): NavDirections = ActionGlobalPureText(navTitle, fileName,
                    customText)

        /**
         * Same call pattern again, with "creatorVersionString" as the key.
         */
        @CheckResult
        fun actionGlobalReceiveInvitationCard(creatorVersionString: String):
                NavDirections =
                GameNavDirections.actionGlobalReceiveInvitationCard(creatorVersionString,
                    "creatorVersionString", creatorVersionString, "creatorVersionString", creatorVersionString)

        @CheckResult
        public fun actionGlobalSendInvitationCard(): NavDirections =
                ActionOnlyNavDirections(R.id.action_global_sendInvitationCard)

        @CheckResult
        public fun actionGlobalSignUp(): NavDirections =
                ActionOnlyNavDirections(R.id.action_global_signUp)

        @CheckResult
        public fun actionGlobalUpgradeToPro(): NavDirections =
                ActionOnlyNavDirections(R.id.action_global_upgradeToPro)

        /**
         * All three profile values are non-null and passed in declaration order.
         */
        @CheckResult
        fun actionGlobalUserProfile(
            playerId: String,
            playerName: String,
            isPro: Boolean
        ): NavDirections = ActionGlobalUserProfile(playerId, playerName,
                    isPro)

        /**
         * Both the context string and the lobby key are required.
         */
        @CheckResult
        fun actionGlobalWatchGame(gameContextString: String, lobbyGameKey: String):
                NavDirections = ActionGlobalWatchGame(gameContextString, lobbyGameKey)

        /**
         * useCache defaults to true, so actionGlobalWebViewDestination(title, url) builds
         * ActionGlobalWebViewDestination(title, url, true); caching is off only if the caller
         * passes false.
         */
        @CheckResult
        fun actionGlobalWebViewDestination(
            navTitle: String,
            urlString: String,
            useCache: Boolean = true
        ): NavDirections = ActionGlobalWebViewDestination(
                    navTitle, urlString, useCache)
    }
}
