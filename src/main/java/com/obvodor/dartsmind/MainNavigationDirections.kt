/*
 * Packages the arguments of each global navigation action into a Bundle so a NavController can
 * move to the matching destination. Each action that carries data is a nested data class
 * implementing NavDirections. Its actionId names the action resource, and its arguments getter
 * writes every constructor value into a new Bundle under a fixed string key. The companion object
 * holds one factory per action. Each factory returns one of those classes, or an
 * ActionOnlyNavDirections when the action takes no arguments. Callers hand the result to
 * navigation, which reads actionId and arguments.
 */
package com.obvodor.dartsmind

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.VsType
import java.io.Serializable

/**
 * The private constructor stops the outer class from being created, so only its nested classes and
 * companion functions are ever used.
 */
class MainNavigationDirections private constructor() {
  /**
   * Carries one non-null player name, stored under the key "playerName".
   */
  public data class ActionGlobalDisplayedOnCentral(
    public val playerName: String,
  ) : NavDirections {
    /**
     * The id is fixed per class, so every instance of this type uses the same action whatever its
     * field values.
     */
    public override val actionId: Int = R.id.action_global_displayedOnCentral

    /**
     * The Bundle is rebuilt on each read, so a Bundle taken from one read is not shared with the
     * next.
     */
    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("playerName", this.playerName)
        return result
      }
  }

  /**
   * Sends a single GameName, whose Bundle form depends on which interface that type implements at
   * runtime.
   */
  public data class ActionGlobalDartsRule(
    public val gameName: GameName,
  ) : NavDirections {
    public override val actionId: Int = R.id.action_global_dartsRule

    /**
     * Silences the warning that these casts cannot succeed; the isAssignableFrom checks decide at
     * runtime which cast runs, so the cast that is reached matches the type.
     */
    @Suppress("CAST_NEVER_SUCCEEDS")
    public override val arguments: Bundle
      get() {
        val result = Bundle()
        // Parcelable is tested first, so a type implementing both interfaces is stored with
        // putParcelable and never with putSerializable.
        if (Parcelable::class.java.isAssignableFrom(GameName::class.java)) {
          result.putParcelable("gameName", this.gameName as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(GameName::class.java)) {
          // A Kotlin enum class reaches this branch unless it also implements Parcelable, because
          // java.lang.Enum implements Serializable.
          result.putSerializable("gameName", this.gameName as Serializable)
        } else {
          // The throw happens while arguments is read, not at construction, so an unsuitable
          // GameName fails only when navigation asks for the Bundle.
          throw UnsupportedOperationException(GameName::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
      }
  }

  /**
   * Carries everything the game action sends: the game, arrays of player ids, player names and
   * handicap strings, an optional info string, the VsType and an optional lobby key.
   */
  public data class ActionGlobalGame(
    public val gameName: GameName,
    public val playerIds: Array<String>,
    public val playerNames: Array<String>,
    public val handicapInfo: Array<String>,
    public val gameInfoString: String?,
    public val vsType: VsType,
    public val lobbyGameKey: String?,
  ) : NavDirections {
    public override val actionId: Int = R.id.action_global_game

    @Suppress("CAST_NEVER_SUCCEEDS")
    public override val arguments: Bundle
      get() {
        val result = Bundle()
        if (Parcelable::class.java.isAssignableFrom(GameName::class.java)) {
          result.putParcelable("gameName", this.gameName as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(GameName::class.java)) {
          result.putSerializable("gameName", this.gameName as Serializable)
        } else {
          throw UnsupportedOperationException(GameName::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        // The three arrays are stored as given, and nothing here checks that their lengths match,
        // so a receiver that indexes them together relies on the caller for that.
        result.putStringArray("playerIds", this.playerIds)
        result.putStringArray("playerNames", this.playerNames)
        result.putStringArray("handicapInfo", this.handicapInfo)
        // A null gameInfoString is written as a null entry, so the key is present but reads back
        // null; lobbyGameKey below behaves the same way.
        result.putString("gameInfoString", this.gameInfoString)
        // VsType goes through the same Parcelable-then-Serializable choice as GameName, and an
        // unsupported type throws after the earlier entries were already put into a Bundle that is
        // then never returned.
        if (Parcelable::class.java.isAssignableFrom(VsType::class.java)) {
          result.putParcelable("vsType", this.vsType as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(VsType::class.java)) {
          result.putSerializable("vsType", this.vsType as Serializable)
        } else {
          throw UnsupportedOperationException(VsType::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        result.putString("lobbyGameKey", this.lobbyGameKey)
        return result
      }
  }

  /**
   * Both strings are non-null here, unlike lobbyGameKey in ActionGlobalGame, so a watch action
   * always carries a lobby key.
   */
  public data class ActionGlobalWatchGame(
    public val gameContextString: String,
    public val lobbyGameKey: String,
  ) : NavDirections {
    public override val actionId: Int = R.id.action_global_watchGame

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("gameContextString", this.gameContextString)
        result.putString("lobbyGameKey", this.lobbyGameKey)
        return result
      }
  }

  public data class ActionGlobalMatchDetail(
    public val allowDelete: Boolean,
  ) : NavDirections {
    public override val actionId: Int = R.id.action_global_matchDetail

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putBoolean("allowDelete", this.allowDelete)
        return result
      }
  }

  /**
   * Uses the same "allowDelete" key as ActionGlobalMatchDetail and adds a nullable description,
   * which is written even when null.
   */
  public data class ActionGlobalLegDetail(
    public val allowDelete: Boolean,
    public val legDescription: String?,
  ) : NavDirections {
    public override val actionId: Int = R.id.action_global_legDetail

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putBoolean("allowDelete", this.allowDelete)
        result.putString("legDescription", this.legDescription)
        return result
      }
  }

  /**
   * Sends the player's id and name as non-null strings and isPro as a primitive boolean under
   * "isPro".
   */
  public data class ActionGlobalUserProfile(
    public val playerId: String,
    public val playerName: String,
    public val isPro: Boolean,
  ) : NavDirections {
    public override val actionId: Int = R.id.action_global_userProfile

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("playerId", this.playerId)
        result.putString("playerName", this.playerName)
        result.putBoolean("isPro", this.isPro)
        return result
      }
  }

  public data class ActionGlobalGameHistoryList(
    public val playerId: String,
    public val gameName: GameName,
  ) : NavDirections {
    public override val actionId: Int = R.id.action_global_gameHistoryList

    @Suppress("CAST_NEVER_SUCCEEDS")
    public override val arguments: Bundle
      get() {
        val result = Bundle()
        // The player id is put before the game, but key order has no effect on how a Bundle is
        // read back.
        result.putString("playerId", this.playerId)
        if (Parcelable::class.java.isAssignableFrom(GameName::class.java)) {
          result.putParcelable("gameName", this.gameName as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(GameName::class.java)) {
          result.putSerializable("gameName", this.gameName as Serializable)
        } else {
          throw UnsupportedOperationException(GameName::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
      }
  }

  /**
   * Passes the key and value as two plain strings under "redisKey" and "redisValue", and nothing
   * here interprets or checks them.
   */
  public data class ActionGlobalJoinLobbyGame(
    public val redisKey: String,
    public val redisValue: String,
  ) : NavDirections {
    public override val actionId: Int = R.id.action_global_joinLobbyGame

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("redisKey", this.redisKey)
        result.putString("redisValue", this.redisValue)
        return result
      }
  }

  /**
   * Unlike ActionGlobalGame, this action sends only the id and name arrays, with no game, handicap
   * or VsType.
   */
  public data class ActionGlobalBluetoothArena(
    public val playerIds: Array<String>,
    public val playerNames: Array<String>,
  ) : NavDirections {
    public override val actionId: Int = R.id.action_global_bluetoothArena

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putStringArray("playerIds", this.playerIds)
        result.putStringArray("playerNames", this.playerNames)
        return result
      }
  }

  /**
   * Every factory is typed to return the NavDirections interface, so callers need not name the
   * nested classes, and each one forwards its parameters unchanged and in the same order.
   */
  public companion object {
    /**
     * ActionOnlyNavDirections holds just the action id and gives an empty Bundle; it is used for
     * every action here that takes no arguments.
     */
    public fun actionGlobalLogin(): NavDirections =
        ActionOnlyNavDirections(R.id.action_global_login)

    public fun actionGlobalDisplayedOnCentral(playerName: String): NavDirections =
        ActionGlobalDisplayedOnCentral(playerName)

    public fun actionGlobalLobby(): NavDirections =
        ActionOnlyNavDirections(R.id.action_global_lobby)

    public fun actionGlobalDartsRule(gameName: GameName): NavDirections =
        ActionGlobalDartsRule(gameName)

    /**
     * The parameter order matches the ActionGlobalGame constructor, so gameInfoString and
     * lobbyGameKey may be passed as null but the arrays and vsType may not.
     */
    public fun actionGlobalGame(
      gameName: GameName,
      playerIds: Array<String>,
      playerNames: Array<String>,
      handicapInfo: Array<String>,
      gameInfoString: String?,
      vsType: VsType,
      lobbyGameKey: String?,
    ): NavDirections = ActionGlobalGame(gameName, playerIds, playerNames, handicapInfo,
        gameInfoString, vsType, lobbyGameKey)

    public fun actionGlobalWatchGame(gameContextString: String, lobbyGameKey: String): NavDirections
        = ActionGlobalWatchGame(gameContextString, lobbyGameKey)

    public fun actionGlobalInvite(): NavDirections = ActionOnlyNavDirections(R.id.action_global_invite)

    public fun actionGlobalMatchDetail(allowDelete: Boolean): NavDirections =
        ActionGlobalMatchDetail(allowDelete)

    public fun actionGlobalLegDetail(allowDelete: Boolean, legDescription: String?): NavDirections =
        ActionGlobalLegDetail(allowDelete, legDescription)

    public fun actionGlobalUpgradeToPro(): NavDirections =
        ActionOnlyNavDirections(R.id.action_global_upgradeToPro)

    public fun actionGlobalUserProfile(
      playerId: String,
      playerName: String,
      isPro: Boolean,
    ): NavDirections = ActionGlobalUserProfile(playerId, playerName, isPro)

    public fun actionGlobalSignUp(): NavDirections = ActionOnlyNavDirections(R.id.action_global_signUp)

    public fun actionGlobalGameHistoryList(playerId: String, gameName: GameName): NavDirections =
        ActionGlobalGameHistoryList(playerId, gameName)

    public fun actionGlobalBuyCoins(): NavDirections = ActionOnlyNavDirections(R.id.action_global_buyCoins)

    public fun actionGlobalJoinLobbyGame(redisKey: String, redisValue: String): NavDirections =
        ActionGlobalJoinLobbyGame(redisKey, redisValue)

    public fun actionGlobalWhatsNew(): NavDirections = ActionOnlyNavDirections(R.id.action_global_whatsNew)

    public fun actionGlobalOnlineArena(): NavDirections =
        ActionOnlyNavDirections(R.id.action_global_onlineArena)

    public fun actionGlobalBluetoothArena(playerIds: Array<String>, playerNames: Array<String>):
        NavDirections = ActionGlobalBluetoothArena(playerIds, playerNames)

    public fun actionGlobalForceUpdateApp(): NavDirections =
        ActionOnlyNavDirections(R.id.action_global_forceUpdateApp)

    /**
     * Returns app.nav.ActionGlobalReceiveInvitationCard rather than a class nested here, so this
     * action's id and argument keys come from that type.
     */
    public fun actionGlobalReceiveInvitationCard(creatorVersionString: String): NavDirections =
        app.nav.ActionGlobalReceiveInvitationCard(creatorVersionString)

    public fun actionGlobalSendInvitationCard(): NavDirections =
        ActionOnlyNavDirections(R.id.action_global_sendInvitationCard)

    public fun actionGlobalPhotoEdit(): NavDirections = ActionOnlyNavDirections(R.id.action_global_photoEdit)

    public fun actionGlobalCheckInference(): NavDirections =
        ActionOnlyNavDirections(R.id.action_global_checkInference)

    /**
     * This is the last argument-free action. Adding an action that takes arguments means writing a
     * nested class with its own Bundle keys, plus a factory here.
     */
    public fun actionGlobalDvSetupTip(): NavDirections =
        ActionOnlyNavDirections(R.id.action_global_dvSetupTip)
  }
}
