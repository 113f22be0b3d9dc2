/*
 * Gives the reset-stats screen the app-wide navigation actions. Every function here forwards its
 * arguments unchanged, in the same order, to the function of the same name on
 * MainNavigationDirections and returns the NavDirections built there. Because of this, changing an
 * action's parameters means changing both places. The private constructor leaves the companion
 * object as the only way to reach these functions.
 */
package com.obvodor.dartsmind

import androidx.navigation.NavDirections
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.VsType

/**
 * No instances are made; callers use the companion functions directly, for example
 * ResetStatsFragmentDirections.actionGlobalLogin().
 */
class ResetStatsFragmentDirections private constructor() {
    companion object {
        /**
         * Passes both arrays by reference without checking them. Any rule that ids and names must
         * line up is left to the callee.
         */
        fun actionGlobalBluetoothArena(
            playerIds: Array<String>,
            playerNames: Array<String>,
        ): NavDirections = MainNavigationDirections.actionGlobalBluetoothArena(
        playerIds,
        playerNames
        )

        fun actionGlobalBuyCoins(): NavDirections = MainNavigationDirections.actionGlobalBuyCoins()

        fun actionGlobalCheckInference(): NavDirections = MainNavigationDirections.actionGlobalCheckInference()

        /**
         * Takes one GameName, so the destination gets the game as the enum value rather than as
         * text.
         */
        fun actionGlobalDartsRule(
            gameName: GameName,
        ): NavDirections = MainNavigationDirections.actionGlobalDartsRule(
        gameName
        )

        fun actionGlobalDisplayedOnCentral(
            playerName: String,
        ): NavDirections = MainNavigationDirections.actionGlobalDisplayedOnCentral(
        playerName
        )

        fun actionGlobalDvSetupTip(): NavDirections = MainNavigationDirections.actionGlobalDvSetupTip()

        fun actionGlobalForceUpdateApp(): NavDirections = MainNavigationDirections.actionGlobalForceUpdateApp()

        /**
         * Takes seven arguments in a fixed order. Only gameInfoString and lobbyGameKey may be
         * null. The arrays and vsType must always be supplied, even for a game that does not use
         * them.
         */
        fun actionGlobalGame(
            gameName: GameName,
            playerIds: Array<String>,
            playerNames: Array<String>,
            handicapInfo: Array<String>,
            gameInfoString: String?,
            vsType: VsType,
            lobbyGameKey: String?,
        ): NavDirections = MainNavigationDirections.actionGlobalGame(
        gameName,
        playerIds,
        playerNames,
        handicapInfo,
        gameInfoString,
        vsType,
        lobbyGameKey
        )

        fun actionGlobalGameHistoryList(
            playerId: String,
            gameName: GameName,
        ): NavDirections = MainNavigationDirections.actionGlobalGameHistoryList(
        playerId,
        gameName
        )

        fun actionGlobalInvite(): NavDirections = MainNavigationDirections.actionGlobalInvite()

        /**
         * Forwards both strings as they are, in key-then-value order. Swapping them would still
         * compile, because both are String.
         */
        fun actionGlobalJoinLobbyGame(
            redisKey: String,
            redisValue: String,
        ): NavDirections = MainNavigationDirections.actionGlobalJoinLobbyGame(
        redisKey,
        redisValue
        )

        /**
         * legDescription may be null. allowDelete is passed through so the destination decides
         * whether to offer deletion.
         */
        fun actionGlobalLegDetail(
            allowDelete: Boolean,
            legDescription: String?,
        ): NavDirections = MainNavigationDirections.actionGlobalLegDetail(
        allowDelete,
        legDescription
        )

        fun actionGlobalLobby(): NavDirections = MainNavigationDirections.actionGlobalLobby()

        fun actionGlobalLogin(): NavDirections = MainNavigationDirections.actionGlobalLogin()

        /**
         * Unlike actionGlobalLegDetail, this action carries only the delete flag and no
         * description.
         */
        fun actionGlobalMatchDetail(
            allowDelete: Boolean,
        ): NavDirections = MainNavigationDirections.actionGlobalMatchDetail(
        allowDelete
        )

        fun actionGlobalOnlineArena(): NavDirections = MainNavigationDirections.actionGlobalOnlineArena()

        fun actionGlobalPhotoEdit(): NavDirections = MainNavigationDirections.actionGlobalPhotoEdit()

        /**
         * The only parameterised action here whose function fits on a single expression line. It
         * still forwards its one string unchanged.
         */
        fun actionGlobalReceiveInvitationCard(creatorVersionString: String): NavDirections =
                MainNavigationDirections.actionGlobalReceiveInvitationCard(creatorVersionString)

        fun actionGlobalSendInvitationCard(): NavDirections =
                MainNavigationDirections.actionGlobalSendInvitationCard()

        fun actionGlobalSignUp(): NavDirections = MainNavigationDirections.actionGlobalSignUp()

        fun actionGlobalUpgradeToPro(): NavDirections = MainNavigationDirections.actionGlobalUpgradeToPro()

        fun actionGlobalUserProfile(
            playerId: String,
            playerName: String,
            isPro: Boolean,
        ): NavDirections = MainNavigationDirections.actionGlobalUserProfile(
        playerId,
        playerName,
        isPro
        )

        /**
         * Here lobbyGameKey is non-null, while actionGlobalGame accepts a null one for the same
         * name.
         */
        fun actionGlobalWatchGame(
            gameContextString: String,
            lobbyGameKey: String,
        ): NavDirections = MainNavigationDirections.actionGlobalWatchGame(
        gameContextString,
        lobbyGameKey
        )

        fun actionGlobalWhatsNew(): NavDirections = MainNavigationDirections.actionGlobalWhatsNew()
    }
}
