/*
 * Forwards each companion function's arguments, unchanged and in the same positions, to the
 * same-named function on MainNavigationDirections and returns the NavDirections it produces. The
 * set of functions and their signatures match CheckoutGuideFragmentDirections one for one. No
 * state is held, and no argument is validated at this level. Any signature change has to be
 * mirrored in MainNavigationDirections for the delegation to compile.
 */
package com.obvodor.dartsmind

import androidx.navigation.NavDirections
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.VsType

/**
 * With its constructor private, this class is only a namespace, and all of its actions are reached
 * through the companion object.
 */
class DartsRulesFragmentDirections private constructor() {
    companion object {
        fun actionGlobalBluetoothArena(playerIds: Array<String>, playerNames: Array<String>): NavDirections {
            return MainNavigationDirections.actionGlobalBluetoothArena(playerIds, playerNames)
        }

        fun actionGlobalBuyCoins(): NavDirections {
            return MainNavigationDirections.actionGlobalBuyCoins()
        }

        fun actionGlobalCheckInference(): NavDirections {
            return MainNavigationDirections.actionGlobalCheckInference()
        }

        /**
         * The gameName passed here is the value that DartsRulesFragmentArgs later expects to find
         * under its "gameName" key, assuming the destination declares that argument.
         */
        fun actionGlobalDartsRule(gameName: GameName): NavDirections {
            return MainNavigationDirections.actionGlobalDartsRule(gameName)
        }

        fun actionGlobalDisplayedOnCentral(playerName: String): NavDirections {
            return MainNavigationDirections.actionGlobalDisplayedOnCentral(playerName)
        }

        fun actionGlobalDvSetupTip(): NavDirections {
            return MainNavigationDirections.actionGlobalDvSetupTip()
        }

        fun actionGlobalForceUpdateApp(): NavDirections {
            return MainNavigationDirections.actionGlobalForceUpdateApp()
        }

        /**
         * playerIds, playerNames and handicapInfo are all Array<String>, and gameInfoString and
         * lobbyGameKey are both String?, so the type checker does not catch a transposed pair.
         */
        fun actionGlobalGame(
            gameName: GameName,
            playerIds: Array<String>,
            playerNames: Array<String>,
            handicapInfo: Array<String>,
            gameInfoString: String?,
            vsType: VsType,
            lobbyGameKey: String?
        ): NavDirections {
            // The arguments are positional, so this call has to keep exactly the order of the
            // parameter list above.
            return MainNavigationDirections.actionGlobalGame(
                gameName,
                playerIds,
                playerNames,
                handicapInfo,
                gameInfoString,
                vsType,
                lobbyGameKey
            )
        }

        fun actionGlobalGameHistoryList(playerId: String, gameName: GameName): NavDirections {
            return MainNavigationDirections.actionGlobalGameHistoryList(playerId, gameName)
        }

        fun actionGlobalInvite(): NavDirections {
            return MainNavigationDirections.actionGlobalInvite()
        }

        /**
         * Both values are non-null String and are forwarded in key-then-value order.
         */
        fun actionGlobalJoinLobbyGame(
            redisKey: String,
            redisValue: String
        ): NavDirections {
            return MainNavigationDirections.actionGlobalJoinLobbyGame(redisKey, redisValue)
        }

        /**
         * A null legDescription is passed through as null.
         */
        fun actionGlobalLegDetail(allowDelete: Boolean, legDescription: String?): NavDirections {
            return MainNavigationDirections.actionGlobalLegDetail(allowDelete, legDescription)
        }

        fun actionGlobalLobby(): NavDirections {
            return MainNavigationDirections.actionGlobalLobby()
        }

        fun actionGlobalLogin(): NavDirections {
            return MainNavigationDirections.actionGlobalLogin()
        }

        fun actionGlobalMatchDetail(allowDelete: Boolean): NavDirections {
            return MainNavigationDirections.actionGlobalMatchDetail(allowDelete)
        }

        fun actionGlobalOnlineArena(): NavDirections {
            return MainNavigationDirections.actionGlobalOnlineArena()
        }

        fun actionGlobalPhotoEdit(): NavDirections {
            return MainNavigationDirections.actionGlobalPhotoEdit()
        }

        fun actionGlobalReceiveInvitationCard(creatorVersionString: String): NavDirections {
            return MainNavigationDirections.actionGlobalReceiveInvitationCard(creatorVersionString)
        }

        fun actionGlobalSendInvitationCard(): NavDirections {
            return MainNavigationDirections.actionGlobalSendInvitationCard()
        }

        fun actionGlobalSignUp(): NavDirections {
            return MainNavigationDirections.actionGlobalSignUp()
        }

        fun actionGlobalUpgradeToPro(): NavDirections {
            return MainNavigationDirections.actionGlobalUpgradeToPro()
        }

        /**
         * playerId and playerName are both String, so only their position distinguishes them,
         * while isPro is forwarded as given.
         */
        fun actionGlobalUserProfile(
            playerId: String,
            playerName: String,
            isPro: Boolean
        ): NavDirections {
            return MainNavigationDirections.actionGlobalUserProfile(playerId, playerName, isPro)
        }

        /**
         * Both strings are required here, whereas actionGlobalGame accepts a null lobbyGameKey.
         */
        fun actionGlobalWatchGame(
            gameContextString: String,
            lobbyGameKey: String
        ): NavDirections {
            return MainNavigationDirections.actionGlobalWatchGame(gameContextString, lobbyGameKey)
        }

        fun actionGlobalWhatsNew(): NavDirections {
            return MainNavigationDirections.actionGlobalWhatsNew()
        }
    }
}
