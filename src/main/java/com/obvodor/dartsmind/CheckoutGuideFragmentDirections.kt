/*
 * Offers a set of companion functions, each of which passes its arguments unchanged and in the
 * same order to the function of the same name on MainNavigationDirections and returns the
 * NavDirections it gets back. Nothing is stored and no argument is checked here, so any validation
 * or default handling happens wherever MainNavigationDirections builds the directions. Renaming,
 * reordering or retyping a parameter here has to match the MainNavigationDirections signature, or
 * the forwarding call stops compiling.
 */
package com.obvodor.dartsmind

import androidx.navigation.NavDirections
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.VsType

/**
 * The private constructor means the class is never instantiated, so callers reach every action
 * through the companion object, much like static methods.
 */
class CheckoutGuideFragmentDirections private constructor() {
    companion object {
        /**
         * Both arrays are handed over as they are, with no check that their lengths agree.
         */
        fun actionGlobalBluetoothArena(playerIds: Array<String>, playerNames: Array<String>): NavDirections {
            return MainNavigationDirections.actionGlobalBluetoothArena(playerIds, playerNames)
        }

        fun actionGlobalBuyCoins(): NavDirections {
            return MainNavigationDirections.actionGlobalBuyCoins()
        }

        fun actionGlobalCheckInference(): NavDirections {
            return MainNavigationDirections.actionGlobalCheckInference()
        }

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
         * Three of the parameters are Array<String>, and two of them, gameInfoString and
         * lobbyGameKey, are String?, so swapping either pair at a call site or in the forwarding
         * call below would still compile and would send the wrong data.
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
            // The order of this call must keep the same positions as the parameter list above,
            // because the arguments are positional rather than named.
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
         * redisKey and redisValue are both non-null String, so the compiler cannot catch it if
         * they are passed in reverse.
         */
        fun actionGlobalJoinLobbyGame(
            redisKey: String,
            redisValue: String
        ): NavDirections {
            return MainNavigationDirections.actionGlobalJoinLobbyGame(redisKey, redisValue)
        }

        /**
         * legDescription may be null and is forwarded as null, with no empty-string substitution.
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

        /**
         * Only the allowDelete flag is forwarded here; no description parameter is taken, unlike
         * actionGlobalLegDetail.
         */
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
         * playerId and playerName share the type String, so only their position tells them apart.
         */
        fun actionGlobalUserProfile(
            playerId: String,
            playerName: String,
            isPro: Boolean
        ): NavDirections {
            return MainNavigationDirections.actionGlobalUserProfile(playerId, playerName, isPro)
        }

        /**
         * Here lobbyGameKey is non-null, unlike the nullable lobbyGameKey parameter of
         * actionGlobalGame, so a caller that holds a String? must resolve the null first.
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
