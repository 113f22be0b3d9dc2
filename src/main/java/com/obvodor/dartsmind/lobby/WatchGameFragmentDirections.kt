/*
 * Builds the NavDirections objects used to leave the watch-game screen, through static-style
 * companion functions, since the class itself cannot be created. Destinations that take arguments
 * get a dedicated directions object built from the parameters, passed in the same order.
 * Destinations without arguments get an ActionOnlyNavDirections that holds only a global action id
 * from R. Every function is marked @CheckResult, so lint warns when a caller builds directions and
 * never uses them.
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
 * Silences IDE and lint inspections across the whole class, such as unused functions and
 * naming-style warnings on these members.
 */
@Suppress(
    "unused",
    "BooleanMethodIsAlwaysInverted",
    "AssignedValueIsNeverRead",
    "FunctionName",
    "LocalVariableName",
    "ObjectPropertyName",
    "PropertyName",
    "RedundantVisibilityModifier",
    "RemoveEmptyClassBody",
    "SpellCheckingInspection",
    "LocalVariableName",
    "RedundantSuppression",
)
/**
 * The private constructor blocks instances, so every direction is reached as
 * WatchGameFragmentDirections.actionGlobalX() through the companion.
 */
class WatchGameFragmentDirections private constructor() {
    public companion object {
        /**
         * Forwards all seven arguments to GameNavDirections unchanged and in the same order; only
         * gameInfoString and lobbyGameKey may be null.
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
        ): NavDirections = GameNavDirections(gameName, playerIds, playerNames,
            handicapInfo, gameInfoString, vsType, lobbyGameKey)

        /**
         * Needs both the player id and the game name, so the history list is scoped to one player
         * and one game.
         */
        @CheckResult
        public fun actionGlobalGameHistoryList(playerId: String, gameName: GameName): NavDirections
            = GameHistoryListAction(playerId, gameName)

        /**
         * legDescription may be null, while allowDelete must always be given.
         */
        @CheckResult
        public fun actionGlobalLegDetail(allowDelete: Boolean, legDescription: String?):
                NavDirections = LegDetailAction(allowDelete, legDescription)

        /**
         * Both the key and the value are required strings and are passed through unchanged.
         */
        @CheckResult
        public fun actionGlobalJoinLobbyGame(redisKey: String, redisValue: String):
                NavDirections = JoinLobbyGameAction(redisKey, redisValue)

        /**
         * ActionOnlyNavDirections carries no arguments, so the lobby opens with an empty argument
         * bundle.
         */
        @CheckResult
        public fun actionGlobalLobby(): NavDirections =
                ActionOnlyNavDirections(R.id.action_global_lobby)

        /**
         * Unlike actionGlobalGame, both the context string and the lobby key are non-null here.
         */
        @CheckResult
        public fun actionGlobalWatchGame(
            gameContextString: String,
            lobbyGameKey: String,
        ): NavDirections = ActionGlobalWatchGame(gameContextString, lobbyGameKey)

        /**
         * isPro has no default, so callers must state it every time.
         */
        @CheckResult
        public fun actionGlobalUserProfile(
            playerId: String,
            playerName: String,
            isPro: Boolean,
        ): NavDirections = ActionGlobalUserProfile(playerId, playerName, isPro)

        /**
         * legAmount is an Int passed as given; no range is enforced here.
         */
        @CheckResult
        public fun actionGlobalHeatmapDestination(gameName: GameName, legAmount: Int):
                NavDirections = HeatmapDestinationAction(gameName, legAmount)

        @CheckResult
        public fun actionGlobalDvSetupTip(): NavDirections =
                ActionOnlyNavDirections(R.id.action_global_dvSetupTip)

        @CheckResult
        public fun actionGlobalLogin(): NavDirections =
                ActionOnlyNavDirections(R.id.action_global_login)

        @CheckResult
        public fun actionGlobalForceUpdateApp(): NavDirections =
                ActionOnlyNavDirections(R.id.action_global_forceUpdateApp)

        @CheckResult
        public fun actionGlobalSignUp(): NavDirections =
                ActionOnlyNavDirections(R.id.action_global_signUp)

        /**
         * Only navTitle is required; fileName and customText may both be null.
         */
        @CheckResult
        public fun actionGlobalPureText(
            navTitle: String,
            fileName: String?,
            customText: String?,
        ): NavDirections = ActionGlobalPureText(navTitle, fileName, customText)

        @CheckResult
        public fun actionGlobalInvite(): NavDirections =
                ActionOnlyNavDirections(R.id.action_global_invite)

        @CheckResult
        public fun actionGlobalOnlineArena(): NavDirections =
                ActionOnlyNavDirections(R.id.action_global_onlineArena)

        @CheckResult
        public fun actionGlobalSendInvitationCard(): NavDirections =
                ActionOnlyNavDirections(R.id.action_global_sendInvitationCard)

        @CheckResult
        public fun actionGlobalFriendsList(): NavDirections =
                ActionOnlyNavDirections(R.id.action_global_friendsList)

        @CheckResult
        public fun actionGlobalDisplayedOnCentral(playerName: String): NavDirections =
                cn.leancloud.a_2.t(playerName, "playerName", playerName, "playerName", playerName)

        @CheckResult
        public fun actionGlobalCheckInference(): NavDirections =
                ActionOnlyNavDirections(R.id.action_global_checkInference)

        @CheckResult
        public fun actionGlobalReceiveInvitationCard(creatorVersionString: String): NavDirections =
                cn.leancloud.a_2.v(creatorVersionString, "creatorVersionString", creatorVersionString,
                    "creatorVersionString", creatorVersionString)

        @CheckResult
        public fun actionGlobalBuyCoins(): NavDirections =
                ActionOnlyNavDirections(R.id.action_global_buyCoins)

        @CheckResult
        public fun actionGlobalDartsRule(gameName: GameName): NavDirections =
                cn.leancloud.a_2.s(gameName, "gameName", gameName, "gameName", gameName)

        @CheckResult
        public fun actionGlobalPhotoEdit(): NavDirections =
                ActionOnlyNavDirections(R.id.action_global_photoEdit)

        @CheckResult
        public fun actionGlobalUpgradeToPro(): NavDirections =
                ActionOnlyNavDirections(R.id.action_global_upgradeToPro)

        /**
         * allowDelete is the only argument; there is no description parameter, unlike
         * actionGlobalLegDetail.
         */
        @CheckResult
        public fun actionGlobalMatchDetail(allowDelete: Boolean): NavDirections =
                ActionGlobalMatchDetail(allowDelete)

        /**
         * The two arrays are forwarded as given; their lengths are not compared here.
         */
        @CheckResult
        public fun actionGlobalBluetoothArena(playerIds: Array<String>, playerNames: Array<String>):
                NavDirections = BluetoothArenaDirections(playerIds, playerNames)

        @CheckResult
        public fun actionGlobalPlayerStats(playerId: String): NavDirections =
                cn.leancloud.a_2.u(playerId, "playerId", playerId, "playerId", playerId)

        @CheckResult
        public fun actionGlobalWebViewDestination(
            navTitle: String,
            urlString: String,
            useCache: Boolean = true,
        ): NavDirections = WebViewNavDirections(navTitle, urlString, useCache)
    }
}
