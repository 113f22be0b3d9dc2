/*
 * Builds navigation requests for the sign-up screen. Each companion function returns a new
 * NavDirections value describing a move to another destination. Calls without arguments wrap a
 * fixed action id in ActionOnlyNavDirections. Three calls build an anonymous NavDirections that
 * packs one string into a Bundle. The rest forward their parameters unchanged to direction classes
 * from the app.nav and nav packages. No state is kept between calls.
 */
package com.obvodor.dartsmind.loginAndSignUp

import android.os.Bundle
import androidx.annotation.CheckResult
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.VsType

import app.nav.BluetoothArenaDirections
import nav.DartsRuleDestinationInApp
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

/**
 * The private constructor allows no instances, so every direction is reached through the
 * companion, as in SignUpFragmentDirections.actionSignUpToLogin().
 */
class SignUpFragmentDirections private constructor() {
    public companion object {
        @CheckResult
        public fun actionSignUpToLogin(): NavDirections =
                ActionOnlyNavDirections(R.id.action_signUp_to_login)

        /**
         * gameName is handed unchanged to DartsRuleDestinationInApp, the one direction here taken
         * from the nav package rather than app.nav.
         */
        @CheckResult
        public fun actionGlobalDartsRule(gameName: GameName): NavDirections =
                DartsRuleDestinationInApp(gameName)

        /**
         * useCache defaults to true, so callers that pass only a title and a URL get true.
         */
        @CheckResult
        public fun actionGlobalWebViewDestination(
            navTitle: String,
            urlString: String,
            useCache: Boolean = true
        ): NavDirections = WebViewNavDirections(navTitle, urlString, useCache)

        @CheckResult
        public fun actionGlobalDvSetupTip(): NavDirections =
                ActionOnlyNavDirections(R.id.action_global_dvSetupTip)

        @CheckResult
        public fun actionGlobalHeatmapDestination(gameName: GameName, legAmount: Int): NavDirections
                = HeatmapDestinationAction(gameName, legAmount)

        /**
         * Arguments are positional, and playerIds, playerNames and handicapInfo share the type
         * Array<String>, so swapping two of them here would still compile; gameInfoString and
         * lobbyGameKey may be null and are passed on as given.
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
        ): NavDirections = GameNavDirections(
            gameName, playerIds, playerNames,
            handicapInfo, gameInfoString, vsType, lobbyGameKey)

        @CheckResult
        public fun actionGlobalBluetoothArena(
            playerIds: Array<String>,
            playerNames: Array<String>
        ): NavDirections = BluetoothArenaDirections(playerIds, playerNames)

        /**
         * The arguments getter builds a fresh Bundle on each read, holding only playerId under the
         * key "playerId"; the action id never changes.
         */
        @CheckResult
        public fun actionGlobalPlayerStats(playerId: String): NavDirections = object : NavDirections {
            override val actionId: Int = R.id.action_global_playerStats

            override val arguments: Bundle
                get() {
                    val result = Bundle()
                    result.putString("playerId", playerId)
                    return result
                }
        }

        @CheckResult
        public fun actionGlobalCheckInference(): NavDirections =
                ActionOnlyNavDirections(R.id.action_global_checkInference)

        @CheckResult
        public fun actionGlobalInvite(): NavDirections =
                ActionOnlyNavDirections(R.id.action_global_invite)

        @CheckResult
        public fun actionGlobalLobby(): NavDirections =
                ActionOnlyNavDirections(R.id.action_global_lobby)

        @CheckResult
        public fun actionGlobalOnlineArena(): NavDirections =
                ActionOnlyNavDirections(R.id.action_global_onlineArena)

        /**
         * Both strings go to JoinLobbyGameAction in the same order, key first and value second.
         */
        @CheckResult
        public fun actionGlobalJoinLobbyGame(redisKey: String, redisValue: String): NavDirections =
                JoinLobbyGameAction(redisKey, redisValue)

        @CheckResult
        public fun actionGlobalPhotoEdit(): NavDirections =
                ActionOnlyNavDirections(R.id.action_global_photoEdit)

        @CheckResult
        public fun actionGlobalFriendsList(): NavDirections =
                ActionOnlyNavDirections(R.id.action_global_friendsList)

        @CheckResult
        public fun actionGlobalUserProfile(
            playerId: String,
            playerName: String,
            isPro: Boolean
        ): NavDirections = ActionGlobalUserProfile(playerId, playerName, isPro)

        @CheckResult
        public fun actionGlobalForceUpdateApp(): NavDirections =
                ActionOnlyNavDirections(R.id.action_global_forceUpdateApp)

        @CheckResult
        public fun actionGlobalSignUp(): NavDirections =
                ActionOnlyNavDirections(R.id.action_global_signUp)

        @CheckResult
        public fun actionGlobalUpgradeToPro(): NavDirections =
                ActionOnlyNavDirections(R.id.action_global_upgradeToPro)

        @CheckResult
        public fun actionGlobalSendInvitationCard(): NavDirections =
                ActionOnlyNavDirections(R.id.action_global_sendInvitationCard)

        /**
         * Uses the same pattern as actionGlobalPlayerStats, with the single string stored under
         * "creatorVersionString".
         */
        @CheckResult
        public fun actionGlobalReceiveInvitationCard(creatorVersionString: String): NavDirections =
                object : NavDirections {
            override val actionId: Int = R.id.action_global_receiveInvitationCard

            override val arguments: Bundle
                get() {
                    val result = Bundle()
                    result.putString("creatorVersionString", creatorVersionString)
                    return result
                }
        }

        /**
         * Unlike actionGlobalGame, lobbyGameKey is non-null here, so a caller must already hold a
         * key.
         */
        @CheckResult
        public fun actionGlobalWatchGame(gameContextString: String, lobbyGameKey: String):
                NavDirections = ActionGlobalWatchGame(gameContextString, lobbyGameKey)

        /**
         * allowDelete is the only argument that is required; legDescription may be null.
         */
        @CheckResult
        public fun actionGlobalLegDetail(
            allowDelete: Boolean,
            legDescription: String?
        ): NavDirections = LegDetailAction(allowDelete, legDescription)

        @CheckResult
        public fun actionGlobalMatchDetail(allowDelete: Boolean): NavDirections =
                ActionGlobalMatchDetail(allowDelete)

        @CheckResult
        public fun actionGlobalGameHistoryList(
            playerId: String,
            gameName: GameName
        ): NavDirections = GameHistoryListAction(playerId, gameName)

        /**
         * Uses the same one-string Bundle pattern, keyed "playerName".
         */
        @CheckResult
        public fun actionGlobalDisplayedOnCentral(playerName: String): NavDirections =
                object : NavDirections {
            override val actionId: Int = R.id.action_global_displayedOnCentral

            override val arguments: Bundle
                get() {
                    val result = Bundle()
                    result.putString("playerName", playerName)
                    return result
                }
        }

        @CheckResult
        public fun actionGlobalLogin(): NavDirections =
                ActionOnlyNavDirections(R.id.action_global_login)

        @CheckResult
        public fun actionGlobalBuyCoins(): NavDirections =
                ActionOnlyNavDirections(R.id.action_global_buyCoins)

        /**
         * navTitle is required, while fileName and customText may each be null independently.
         */
        @CheckResult
        public fun actionGlobalPureText(
            navTitle: String,
            fileName: String?,
            customText: String?
        ): NavDirections = ActionGlobalPureText(navTitle, fileName, customText)
    }
}
