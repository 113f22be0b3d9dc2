/*
 * Builds NavDirections values for the navigation actions that leave the home screen. Each
 * companion factory pairs an action id with the arguments it needs. Actions with parameters return
 * one of the nested data classes, whose arguments getter packs the fields into a Bundle under keys
 * equal to the field names. Parameterless actions return ActionOnlyNavDirections holding just the
 * id. Global actions are not built here but forwarded to MainNavigationDirections with their
 * arguments unchanged.
 */
package com.obvodor.dartsmind

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.VsType

/**
 * The constructor is private, so this class is never instantiated; it only groups the nested
 * direction classes and the companion factories.
 */
class HomeFragmentDirections private constructor() {
  /**
   * As a data class, two instances with the same gameTypeStringId are equal and hash alike, and
   * its actionId is the same for every instance.
   */
  data class ActionHomeToSelectGame(
    public val gameTypeStringId: Int
  ) : NavDirections {
    public override val actionId: Int = R.id.action_home_to_selectGame

    /**
     * Builds a new Bundle on each read, so editing one returned Bundle never changes a later one;
     * for example gameTypeStringId 5 gives a Bundle where the key "gameTypeStringId" maps to 5.
     */
    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putInt("gameTypeStringId", this.gameTypeStringId)
        return result
      }
  }

  data class ActionHomeToBluetoothHome(
    public val selfId: String,
    public val selfName: String
  ) : NavDirections {
    public override val actionId: Int = R.id.action_home_to_bluetoothHome

    /**
     * Both strings go in under their own field names, so a reader must use the keys "selfId" and
     * "selfName" to get them back.
     */
    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("selfId", this.selfId)
        result.putString("selfName", this.selfName)
        return result
      }
  }

  data class ActionHomeToPlayerStats(
    public val playerId: String
  ) : NavDirections {
    public override val actionId: Int = R.id.action_home_to_playerStats

    /**
     * Follows the same pattern as the other arguments getters, with the single key "playerId".
     */
    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("playerId", this.playerId)
        return result
      }
  }

  /**
   * Every factory here is declared to return the NavDirections interface, so callers see only
   * actionId and arguments, not the concrete class.
   */
  public companion object {
    public fun actionHomeToSelectGame(gameTypeStringId: Int): NavDirections =
        ActionHomeToSelectGame(gameTypeStringId)

    /**
     * Actions without parameters carry only the id, so no nested class is needed for them.
     */
    public fun actionHomeToCheckoutGuide(): NavDirections =
        ActionOnlyNavDirections(R.id.action_home_to_checkoutGuide)

    public fun actionHomeToRulesList(): NavDirections =
        ActionOnlyNavDirections(R.id.action_home_to_rulesList)

    public fun actionHomeToLocalPlayers(): NavDirections =
        ActionOnlyNavDirections(R.id.action_home_to_localPlayers)

    public fun actionHomeToBluetoothHome(selfId: String, selfName: String): NavDirections =
        ActionHomeToBluetoothHome(selfId, selfName)

    public fun actionHomeToPlayerStats(playerId: String): NavDirections =
        ActionHomeToPlayerStats(playerId)

    public fun actionHomeToFriendsList(): NavDirections =
        ActionOnlyNavDirections(R.id.action_home_to_friendsList)

    public fun actionHomeToProfileSettings(): NavDirections =
        ActionOnlyNavDirections(R.id.action_home_to_profileSettings)

    public fun actionHomeToLanguage(): NavDirections =
        ActionOnlyNavDirections(R.id.action_home_to_language)

    /**
     * From here on, each factory passes its parameters straight to the matching
     * MainNavigationDirections function and returns its result as is.
     */
    public fun actionGlobalSignUp(): NavDirections = MainNavigationDirections.actionGlobalSignUp()

    public
        fun actionGlobalLobby(): NavDirections = MainNavigationDirections.actionGlobalLobby()

    public fun actionGlobalUserProfile(
      playerId: String,
      playerName: String,
      isPro: Boolean
    ): NavDirections = MainNavigationDirections.actionGlobalUserProfile(playerId, playerName, isPro)

    public fun actionGlobalGameHistoryList(playerId: String, gameName: GameName): NavDirections =
        MainNavigationDirections.actionGlobalGameHistoryList(playerId, gameName)

    public fun actionGlobalDartsRule(gameName: GameName): NavDirections =
        MainNavigationDirections.actionGlobalDartsRule(gameName)

    public
        fun actionGlobalInvite(): NavDirections = MainNavigationDirections.actionGlobalInvite()

    public fun actionGlobalCheckInference(): NavDirections =
        MainNavigationDirections.actionGlobalCheckInference()

    public fun actionGlobalWhatsNew(): NavDirections =
        MainNavigationDirections.actionGlobalWhatsNew()

    public
        fun actionGlobalLogin(): NavDirections = MainNavigationDirections.actionGlobalLogin()

    /**
     * The seven arguments are forwarded in the same order; gameInfoString and lobbyGameKey are
     * nullable and may be passed as null.
     */
    public fun actionGlobalGame(
      gameName: GameName,
      playerIds: Array<String>,
      playerNames: Array<String>,
      handicapInfo: Array<String>,
      gameInfoString: String?,
      vsType: VsType,
      lobbyGameKey: String?
    ): NavDirections = MainNavigationDirections.actionGlobalGame(gameName, playerIds, playerNames,
        handicapInfo, gameInfoString, vsType, lobbyGameKey)

    public fun actionGlobalBuyCoins(): NavDirections =
        MainNavigationDirections.actionGlobalBuyCoins()

    public fun actionGlobalMatchDetail(allowDelete: Boolean): NavDirections =
        MainNavigationDirections.actionGlobalMatchDetail(allowDelete)

    /**
     * legDescription is nullable, while allowDelete must always be given.
     */
    public fun actionGlobalLegDetail(allowDelete: Boolean, legDescription: String?): NavDirections =
        MainNavigationDirections.actionGlobalLegDetail(allowDelete, legDescription)

    public
        fun actionGlobalOnlineArena(): NavDirections = MainNavigationDirections.actionGlobalOnlineArena()

    public fun actionGlobalWatchGame(gameContextString: String, lobbyGameKey: String):
        NavDirections = MainNavigationDirections.actionGlobalWatchGame(gameContextString,
        lobbyGameKey)

    public fun actionGlobalDisplayedOnCentral(playerName: String): NavDirections =
        MainNavigationDirections.actionGlobalDisplayedOnCentral(playerName)

    public fun actionGlobalPhotoEdit(): NavDirections =
        MainNavigationDirections.actionGlobalPhotoEdit()

    public fun actionGlobalDvSetupTip(): NavDirections =
        MainNavigationDirections.actionGlobalDvSetupTip()

    public fun actionGlobalUpgradeToPro(): NavDirections =
        MainNavigationDirections.actionGlobalUpgradeToPro()

    public fun actionGlobalForceUpdateApp(): NavDirections =
        MainNavigationDirections.actionGlobalForceUpdateApp()

    /**
     * playerIds and playerNames are passed as two separate arrays, and nothing here checks that
     * their lengths match.
     */
    public fun actionGlobalBluetoothArena(playerIds: Array<String>,
        playerNames: Array<String>): NavDirections =
        MainNavigationDirections.actionGlobalBluetoothArena(playerIds, playerNames)

    public fun actionGlobalJoinLobbyGame(redisKey: String, redisValue: String): NavDirections =
        MainNavigationDirections.actionGlobalJoinLobbyGame(redisKey, redisValue)

    public fun actionGlobalSendInvitationCard(): NavDirections =
        MainNavigationDirections.actionGlobalSendInvitationCard()

    public fun actionGlobalReceiveInvitationCard(creatorVersionString: String): NavDirections =
        MainNavigationDirections.actionGlobalReceiveInvitationCard(creatorVersionString)
  }
}
