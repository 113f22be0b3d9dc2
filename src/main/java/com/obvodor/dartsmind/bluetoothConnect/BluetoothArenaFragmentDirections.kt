/*
 * Builds NavDirections for the app's global navigation actions as exposed on the Bluetooth arena
 * screen. Actions without arguments wrap only an R.id action in ActionOnlyNavDirections. Actions
 * with arguments hand their parameters, in the same order, to a dedicated NavDirections class from
 * the nav packages. Building directions does not navigate by itself, so each factory is marked
 * @CheckResult and lint flags any call whose result is dropped instead of being given to a
 * NavController. No state is kept.
 */
package com.obvodor.dartsmind.bluetoothConnect

import androidx.annotation.CheckResult
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.VsType

import app.nav.BluetoothArenaDirections
import nav.GlobalDartsRuleAction
import nav.ActionGlobalDisplayedOnCentral
import app.nav.GameNavDirections
import app.nav.GameHistoryListAction
import app.nav.HeatmapDestinationAction
import app.nav.JoinLobbyGameAction
import app.nav.LegDetailAction
import app.nav.ActionGlobalMatchDetail
import nav.ActionGlobalPlayerStats
import app.nav.ActionGlobalPureText
import nav.ActionGlobalReceiveInvitationCard
import app.nav.ActionGlobalUserProfile
import app.nav.ActionGlobalWatchGame
import app.nav.WebViewNavDirections

/**
 * The private constructor leaves the companion functions as the only entry point.
 */
class BluetoothArenaFragmentDirections private constructor() {
    companion object {
        @CheckResult
        fun actionGlobalBluetoothArena(
            playerIds: Array<String>, playerNames: Array<String>
        ): NavDirections {
            // Both arrays are forwarded as given, with no check that their lengths match;
            // BluetoothArenaViewModel later reads playerNames at each index of playerIds.
            return BluetoothArenaDirections(playerIds, playerNames)
        }

        @CheckResult
        fun actionGlobalBuyCoins(): NavDirections {
            // ActionOnlyNavDirections carries the action id with an empty arguments bundle, so the
            // destination receives no arguments.
            return ActionOnlyNavDirections(R.id.action_global_buyCoins)
        }

        @CheckResult
        fun actionGlobalCheckInference(): NavDirections {
            return ActionOnlyNavDirections(R.id.action_global_checkInference)
        }

        @CheckResult
        fun actionGlobalDartsRule(gameName: GameName): NavDirections {
            return GlobalDartsRuleAction(gameName)
        }

        @CheckResult
        fun actionGlobalDisplayedOnCentral(playerName: String): NavDirections {
            return ActionGlobalDisplayedOnCentral(playerName)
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
            // gameInfoString and lobbyGameKey are the only nullable parameters here and are
            // forwarded unchanged, null included.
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
        fun actionGlobalGameHistoryList(
            playerId: String, gameName: GameName
        ): NavDirections {
            return GameHistoryListAction(playerId, gameName)
        }

        @CheckResult
        fun actionGlobalHeatmapDestination(gameName: GameName, legAmount: Int): NavDirections {
            // legAmount is forwarded as is, with no range check here, so zero or negative values
            // reach the destination.
            return HeatmapDestinationAction(gameName, legAmount)
        }

        @CheckResult
        fun actionGlobalInvite(): NavDirections {
            return ActionOnlyNavDirections(R.id.action_global_invite)
        }

        @CheckResult
        fun actionGlobalJoinLobbyGame(redisKey: String, redisValue: String): NavDirections {
            // The key and value are forwarded as a pair; neither is checked for emptiness here.
            return JoinLobbyGameAction(redisKey, redisValue)
        }

        @CheckResult
        fun actionGlobalLegDetail(allowDelete: Boolean, legDescription: String?): NavDirections {
            // legDescription may be null and is passed on unchanged along with allowDelete.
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
            // allowDelete is the only argument; unlike actionGlobalLegDetail, no description is
            // passed.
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
            return ActionGlobalPlayerStats(playerId)
        }

        @CheckResult
        fun actionGlobalPureText(
            navTitle: String,
            fileName: String?,
            customText: String?,
        ): NavDirections {
            // fileName and customText may both be null at once; nothing here requires either of
            // them to be set.
            return ActionGlobalPureText(
                navTitle, fileName, customText,
            )
        }

        @CheckResult
        fun actionGlobalReceiveInvitationCard(creatorVersionString: String): NavDirections {
            return ActionGlobalReceiveInvitationCard(creatorVersionString)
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
            return ActionGlobalUserProfile(playerId, playerName, isPro)
        }

        @CheckResult
        fun actionGlobalWatchGame(gameContextString: String, lobbyGameKey: String): NavDirections {
            // Both strings are required non-null and are forwarded unchanged.
            return ActionGlobalWatchGame(gameContextString, lobbyGameKey)
        }

        @CheckResult
        fun actionGlobalWebViewDestination(
            navTitle: String, urlString: String, useCache: Boolean = true
        ): NavDirections {
            return WebViewNavDirections(navTitle, urlString, useCache)
        }
    }
}
