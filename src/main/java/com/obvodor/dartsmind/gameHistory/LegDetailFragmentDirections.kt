/*
 * Builds NavDirections for the global actions that can start from the leg-detail screen, so a
 * caller can pick a destination and hand the result to a NavController. Actions with no arguments
 * wrap only a resource action id in ActionOnlyNavDirections. Actions with arguments return a
 * directions object that is built from those arguments or obtained from a_2. The private
 * constructor keeps the class from being created, so everything is reached through the companion
 * object. Every factory is marked @CheckResult, so lint warns if the returned directions are
 * dropped instead of being used to navigate.
 */
package com.obvodor.dartsmind.gameHistory

import androidx.annotation.CheckResult
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import cn.leancloud.a_2

import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.VsType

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

class LegDetailFragmentDirections private constructor() {

    companion object {

        @CheckResult
        fun actionGlobalBluetoothArena(playerIds: Array<String>, playerNames: Array<String>):
            NavDirections = BluetoothArenaDirections(playerIds, playerNames)

        /**
         * ActionOnlyNavDirections carries just the action id and an empty argument bundle; every
         * no-argument action in this class follows the same pattern.
         */
        @CheckResult
        fun actionGlobalBuyCoins(): NavDirections = ActionOnlyNavDirections(R.id.action_global_buyCoins)

        @CheckResult
        fun actionGlobalCheckInference(): NavDirections =
            ActionOnlyNavDirections(R.id.action_global_checkInference)

        @CheckResult
        fun actionGlobalDartsRule(gameName: GameName): NavDirections {
            // gameName is handed to a_2.s together with the key string "gameName", and whatever
            // comes back is returned directly as the directions.
            return a_2.s(gameName, "gameName", gameName, "gameName", gameName)
        }

        @CheckResult
        fun actionGlobalDisplayedOnCentral(playerName: String): NavDirections {
            // Same call shape as actionGlobalDartsRule: the single argument is passed with its key
            // string "playerName", and the result is returned as is.
            return a_2.t(playerName, "playerName", playerName, "playerName", playerName)
        }

        @CheckResult
        fun actionGlobalDvSetupTip(): NavDirections = ActionOnlyNavDirections(R.id.action_global_dvSetupTip)

        @CheckResult
        fun actionGlobalForceUpdateApp(): NavDirections = ActionOnlyNavDirections(R.id.action_global_forceUpdateApp)

        @CheckResult
        fun actionGlobalFriendsList(): NavDirections = ActionOnlyNavDirections(R.id.action_global_friendsList)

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
            // The arguments are forwarded in declaration order. gameInfoString and lobbyGameKey
            // may be null, while the three arrays and vsType may not, so a non-lobby game can pass
            // null for the key.
            return GameNavDirections(gameName, playerIds, playerNames, handicapInfo, gameInfoString, vsType, lobbyGameKey)
        }

        @CheckResult
        fun actionGlobalGameHistoryList(playerId: String, gameName: GameName): NavDirections {
            return GameHistoryListAction(playerId, gameName)
        }

        @CheckResult
        fun actionGlobalHeatmapDestination(gameName: GameName, legAmount: Int): NavDirections {
            // legAmount is passed on as given, with no range check at this layer, so the
            // destination receives whatever count the caller supplies.
            return HeatmapDestinationAction(gameName, legAmount)
        }

        @CheckResult
        fun actionGlobalInvite(): NavDirections = ActionOnlyNavDirections(R.id.action_global_invite)

        @CheckResult
        fun actionGlobalJoinLobbyGame(redisKey: String, redisValue: String): NavDirections {
            return JoinLobbyGameAction(redisKey, redisValue)
        }

        @CheckResult
        fun actionGlobalLegDetail(allowDelete: Boolean, legDescription: String?): NavDirections =
            LegDetailAction(allowDelete, legDescription)

        @CheckResult
        fun actionGlobalLobby(): NavDirections = ActionOnlyNavDirections(R.id.action_global_lobby)

        @CheckResult
        fun actionGlobalLogin(): NavDirections = ActionOnlyNavDirections(R.id.action_global_login)

        /**
         * Only the delete permission is passed for match detail; unlike the leg-detail action,
         * there is no description argument.
         */
        @CheckResult
        fun actionGlobalMatchDetail(allowDelete: Boolean): NavDirections = ActionGlobalMatchDetail(allowDelete)

        @CheckResult
        fun actionGlobalOnlineArena(): NavDirections = ActionOnlyNavDirections(R.id.action_global_onlineArena)

        @CheckResult
        fun actionGlobalPhotoEdit(): NavDirections = ActionOnlyNavDirections(R.id.action_global_photoEdit)

        @CheckResult
        fun actionGlobalPlayerStats(playerId: String): NavDirections {
            return a_2.u(playerId, "playerId", playerId, "playerId", playerId)
        }

        @CheckResult
        fun actionGlobalPureText(
            navTitle: String,
            fileName: String?,
            customText: String?
        ): NavDirections {
            // fileName and customText are both nullable, and nothing here requires either one to
            // be set.
            return ActionGlobalPureText(navTitle, fileName, customText)
        }

        @CheckResult
        fun actionGlobalReceiveInvitationCard(creatorVersionString: String): NavDirections {
            // The single argument goes to a_2.v with its key string "creatorVersionString", in the
            // same shape as the other a_2 calls.
            return a_2.v(creatorVersionString, "creatorVersionString", creatorVersionString,
                "creatorVersionString", creatorVersionString)
        }

        @CheckResult
        fun actionGlobalSendInvitationCard(): NavDirections = ActionOnlyNavDirections(R.id.action_global_sendInvitationCard)

        @CheckResult
        fun actionGlobalSignUp(): NavDirections = ActionOnlyNavDirections(R.id.action_global_signUp)

        @CheckResult
        fun actionGlobalUpgradeToPro(): NavDirections = ActionOnlyNavDirections(R.id.action_global_upgradeToPro)

        @CheckResult
        fun actionGlobalUserProfile(
            playerId: String,
            playerName: String,
            isPro: Boolean
        ): NavDirections {
            return ActionGlobalUserProfile(playerId, playerName, isPro)
        }

        @CheckResult
        fun actionGlobalWatchGame(gameContextString: String, lobbyGameKey: String): NavDirections {
            return ActionGlobalWatchGame(gameContextString, lobbyGameKey)
        }

        @CheckResult
        fun actionGlobalWebViewDestination(
            navTitle: String,
            urlString: String,
            useCache: Boolean = true
        ): NavDirections {
            // useCache defaults to true for Kotlin callers that leave it out. Without
            // @JvmOverloads, Java callers must still pass all three values.
            return WebViewNavDirections(navTitle, urlString, useCache)
        }
    }
}
