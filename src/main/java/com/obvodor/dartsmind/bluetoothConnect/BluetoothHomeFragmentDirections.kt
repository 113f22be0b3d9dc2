/*
 * Builds NavDirections objects for the app's global navigation actions, for use from this screen.
 * Actions without arguments wrap an R.id action id in ActionOnlyNavDirections and carry no
 * arguments. Actions with arguments pass their parameters, in the order given, to dedicated
 * NavDirections classes from the imported nav packages. Nothing here navigates: a caller takes the
 * returned object and hands it to the navigation controller.
 */
package com.obvodor.dartsmind.bluetoothConnect

import androidx.annotation.CheckResult
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import nav.ActionGlobalDartsRule
import nav.ActionGlobalDisplayedOnCentral
import app.nav.ActionGlobalMatchDetail
import nav.ActionGlobalPlayerStats
import app.nav.ActionGlobalPureText
import nav.ActionGlobalReceiveInvitationCardDestination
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
 * The private constructor prevents instances, so callers go through the companion, for example
 * BluetoothHomeFragmentDirections.actionGlobalLobby().
 */
class BluetoothHomeFragmentDirections private constructor() {
    companion object {
        /**
         * With CheckResult, lint warns when a caller throws away the returned directions, since
         * building them has no effect by itself.
         */
        @CheckResult
        fun actionGlobalLobby(): NavDirections = ActionOnlyNavDirections(R.id.action_global_lobby)

        @CheckResult
        fun actionGlobalInvite(): NavDirections = ActionOnlyNavDirections(R.id.action_global_invite)

        @CheckResult
        fun actionGlobalOnlineArena(): NavDirections =
                ActionOnlyNavDirections(R.id.action_global_onlineArena)

        /**
         * Forwards the id array and the name array unchanged, ids first, to
         * BluetoothArenaDirections.
         */
        @CheckResult
        fun actionGlobalBluetoothArena(
            playerIds: Array<String>,
            playerNames: Array<String>
    ): NavDirections = BluetoothArenaDirections(playerIds, playerNames)

        @CheckResult
        fun actionGlobalWatchGame(
            gameContextString: String,
            lobbyGameKey: String
    ): NavDirections = ActionGlobalWatchGame(gameContextString, lobbyGameKey)

        @CheckResult
        fun actionGlobalSendInvitationCard(): NavDirections =
                ActionOnlyNavDirections(R.id.action_global_sendInvitationCard)

        /**
         * Wraps the single string in the receive-invitation-card directions without inspecting it.
         */
        @CheckResult
        fun actionGlobalReceiveInvitationCard(creatorVersionString: String): NavDirections =
                ActionGlobalReceiveInvitationCardDestination(creatorVersionString)

        @CheckResult
        fun actionGlobalFriendsList(): NavDirections =
                ActionOnlyNavDirections(R.id.action_global_friendsList)

        /**
         * The isPro flag travels with the id and name, so the destination gets it as an argument.
         */
        @CheckResult
        fun actionGlobalUserProfile(
            playerId: String,
            playerName: String,
            isPro: Boolean
    ): NavDirections = ActionGlobalUserProfile(playerId, playerName, isPro)

        /**
         * fileName and customText are both nullable and are forwarded as null when the caller has
         * no value.
         */
        @CheckResult
        fun actionGlobalPureText(
            navTitle: String,
            fileName: String?,
            customText: String?
    ): NavDirections = ActionGlobalPureText(navTitle, fileName, customText)

        /**
         * Forwards all seven values in the same order to GameNavDirections. gameInfoString and
         * lobbyGameKey may be null, while the three arrays must be non-null.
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
    ): NavDirections {
            return GameNavDirections(
                    gameName,
                    playerIds,
                    playerNames,
                    handicapInfo,
                    gameInfoString,
                    vsType,
                    lobbyGameKey
            )
        }

        @CheckResult
        fun actionGlobalGameHistoryList(playerId: String, gameName: GameName): NavDirections =
                GameHistoryListAction(playerId, gameName)

        @CheckResult
        fun actionGlobalPlayerStats(playerId: String): NavDirections =
                ActionGlobalPlayerStats(playerId)

        @CheckResult
        fun actionGlobalDartsRule(gameName: GameName): NavDirections =
                ActionGlobalDartsRule(gameName)

        @CheckResult
        fun actionGlobalCheckInference(): NavDirections =
                ActionOnlyNavDirections(R.id.action_global_checkInference)

        @CheckResult
        fun actionGlobalUpgradeToPro(): NavDirections =
                ActionOnlyNavDirections(R.id.action_global_upgradeToPro)

        @CheckResult
        fun actionGlobalDvSetupTip(): NavDirections =
                ActionOnlyNavDirections(R.id.action_global_dvSetupTip)

        /**
         * Forwards legAmount as a plain Int, with no range check here.
         */
        @CheckResult
        fun actionGlobalHeatmapDestination(
            gameName: GameName,
            legAmount: Int
    ): NavDirections = HeatmapDestinationAction(gameName, legAmount)

        /**
         * legDescription may be null, and allowDelete is forwarded as given.
         */
        @CheckResult
        fun actionGlobalLegDetail(allowDelete: Boolean, legDescription: String?): NavDirections =
                LegDetailAction(allowDelete, legDescription)

        @CheckResult
        fun actionGlobalMatchDetail(allowDelete: Boolean): NavDirections = ActionGlobalMatchDetail(allowDelete)

        @CheckResult
        fun actionGlobalLogin(): NavDirections = ActionOnlyNavDirections(R.id.action_global_login)

        @CheckResult
        fun actionGlobalSignUp(): NavDirections = ActionOnlyNavDirections(R.id.action_global_signUp)

        @CheckResult
        fun actionGlobalPhotoEdit(): NavDirections =
                ActionOnlyNavDirections(R.id.action_global_photoEdit)

        @CheckResult
        fun actionGlobalDisplayedOnCentral(playerName: String): NavDirections =
                ActionGlobalDisplayedOnCentral(playerName)

        /**
         * Forwards the key and value strings as a pair, key first.
         */
        @CheckResult
        fun actionGlobalJoinLobbyGame(redisKey: String, redisValue: String): NavDirections =
                JoinLobbyGameAction(redisKey, redisValue)

        @CheckResult
        fun actionGlobalForceUpdateApp(): NavDirections =
                ActionOnlyNavDirections(R.id.action_global_forceUpdateApp)

        /**
         * useCache defaults to true, so a Kotlin call with only a title and a URL behaves like
         * passing true. Without JvmOverloads, Java callers must pass all three arguments.
         */
        @CheckResult
        fun actionGlobalWebViewDestination(
            navTitle: String,
            urlString: String,
            useCache: Boolean = true
    ): NavDirections {
            return WebViewNavDirections(navTitle, urlString, useCache)
        }

        /**
         * Like the other argument-free actions, this one only names an action id from the
         * generated R class.
         */
        @CheckResult
        fun actionGlobalBuyCoins(): NavDirections =
                ActionOnlyNavDirections(R.id.action_global_buyCoins)
    }
}
