/*
 * Builds the navigation actions reachable from the invitation card screen, each as a NavDirections
 * value that pairs a destination action with its arguments. The class has a private constructor
 * and only companion functions, so it is never instantiated and callers use it statically. Actions
 * without arguments use ActionOnlyNavDirections with a global action id. Actions with arguments
 * hand their values to dedicated direction classes in the same order as the parameters.
 */
package com.obvodor.dartsmind.onlineGame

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

class ReceiveInvitationCardFragmentDirections private constructor() {
    companion object {
        @CheckResult
        fun actionGlobalBluetoothArena(playerIds: Array<String>, playerNames: Array<String>): NavDirections {
            // Player ids and names travel as separate parallel arrays, and nothing here checks
            // that their lengths match.
            return BluetoothArenaDirections(playerIds, playerNames)
        }

        @CheckResult
        fun actionGlobalBuyCoins(): NavDirections {
            // ActionOnlyNavDirections carries only the action id and an empty argument bundle, so
            // the target destination must have no required arguments.
            return ActionOnlyNavDirections(R.id.action_global_buyCoins)
        }

        @CheckResult
        fun actionGlobalCheckInference(): NavDirections {
            return ActionOnlyNavDirections(R.id.action_global_checkInference)
        }

        @CheckResult
        fun actionGlobalDartsRule(gameName: GameName): NavDirections {
            return cn.leancloud.a_2.s(gameName, "gameName", gameName, "gameName", gameName)
        }

        @CheckResult
        fun actionGlobalDisplayedOnCentral(playerName: String): NavDirections {
            return cn.leancloud.a_2.t(playerName, "playerName", playerName, "playerName", playerName)
        }

        @CheckResult
        fun actionGlobalDvSetupTip(): NavDirections {
            return ActionOnlyNavDirections(R.id.action_global_dvSetupTip)
        }

        @CheckResult
        fun actionGlobalForceUpdateApp(): NavDirections {
            return ActionOnlyNavDirections(R.id.action_global_forceUpdateApp)
        }

        @CheckResult
        fun actionGlobalFriendsList(): NavDirections {
            return ActionOnlyNavDirections(R.id.action_global_friendsList)
        }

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
            // Values are forwarded by position, so the parameter order here must match the
            // GameNavDirections constructor. gameInfoString and lobbyGameKey may be null, and the
            // arrays may be empty.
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
        fun actionGlobalGameHistoryList(playerId: String, gameName: GameName): NavDirections {
            // The history list is scoped by both a player id and a game name, and neither is
            // checked here.
            return GameHistoryListAction(playerId, gameName)
        }

        @CheckResult
        fun actionGlobalHeatmapDestination(gameName: GameName, legAmount: Int): NavDirections {
            // legAmount is passed unchecked, so a zero or negative count reaches the destination
            // as given.
            return HeatmapDestinationAction(gameName, legAmount)
        }

        @CheckResult
        fun actionGlobalInvite(): NavDirections {
            return ActionOnlyNavDirections(R.id.action_global_invite)
        }

        @CheckResult
        fun actionGlobalJoinLobbyGame(redisKey: String, redisValue: String): NavDirections {
            return JoinLobbyGameAction(redisKey, redisValue)
        }

        @CheckResult
        fun actionGlobalLegDetail(allowDelete: Boolean, legDescription: String?): NavDirections {
            // legDescription is nullable and is forwarded as is, together with the allowDelete
            // flag.
            return LegDetailAction(allowDelete, legDescription)
        }

        @CheckResult
        fun actionGlobalLobby(): NavDirections {
            return ActionOnlyNavDirections(R.id.action_global_lobby)
        }

        @CheckResult
        fun actionGlobalLogin(): NavDirections {
            return ActionOnlyNavDirections(R.id.action_global_login)
        }

        @CheckResult
        fun actionGlobalMatchDetail(allowDelete: Boolean): NavDirections {
            // Unlike actionGlobalLegDetail, this match-level action takes only the allowDelete
            // flag.
            return ActionGlobalMatchDetail(allowDelete)
        }

        @CheckResult
        fun actionGlobalOnlineArena(): NavDirections {
            return ActionOnlyNavDirections(R.id.action_global_onlineArena)
        }

        @CheckResult
        fun actionGlobalPhotoEdit(): NavDirections {
            return ActionOnlyNavDirections(R.id.action_global_photoEdit)
        }

        @CheckResult
        fun actionGlobalPlayerStats(playerId: String): NavDirections {
            return cn.leancloud.a_2.u(playerId, "playerId", playerId, "playerId", playerId)
        }

        @CheckResult
        fun actionGlobalPureText(navTitle: String, fileName: String?, customText: String?): NavDirections {
            // fileName and customText are both nullable; only navTitle is required.
            return ActionGlobalPureText(navTitle, fileName, customText)
        }

        @CheckResult
        fun actionGlobalReceiveInvitationCard(creatorVersionString: String): NavDirections {
            // The version string is the one argument that ReceiveInvitationCardFragmentArgs reads
            // back under the key creatorVersionString, and that reader throws if the key is
            // absent.
            return cn.leancloud.a_2.v(
                creatorVersionString,
                "creatorVersionString",
                creatorVersionString,
                "creatorVersionString",
                creatorVersionString
            )
        }

        @CheckResult
        fun actionGlobalSendInvitationCard(): NavDirections {
            return ActionOnlyNavDirections(R.id.action_global_sendInvitationCard)
        }

        @CheckResult
        fun actionGlobalSignUp(): NavDirections {
            return ActionOnlyNavDirections(R.id.action_global_signUp)
        }

        @CheckResult
        fun actionGlobalUpgradeToPro(): NavDirections {
            return ActionOnlyNavDirections(R.id.action_global_upgradeToPro)
        }

        @CheckResult
        fun actionGlobalUserProfile(playerId: String, playerName: String, isPro: Boolean): NavDirections {
            // isPro is passed through as a plain flag, and the profile screen gets the id and name
            // exactly as given.
            return ActionGlobalUserProfile(playerId, playerName, isPro)
        }

        @CheckResult
        fun actionGlobalWatchGame(gameContextString: String, lobbyGameKey: String): NavDirections {
            // gameContextString and lobbyGameKey are both non-null here, unlike the nullable
            // lobbyGameKey accepted by actionGlobalGame.
            return ActionGlobalWatchGame(gameContextString, lobbyGameKey)
        }

        @CheckResult
        fun actionGlobalWebViewDestination(
            navTitle: String,
            urlString: String,
            useCache: Boolean = true
        ): NavDirections {
            // useCache defaults to true, so every caller that omits it sends true to
            // WebViewNavDirections.
            return WebViewNavDirections(navTitle, urlString, useCache)
        }
    }
}
