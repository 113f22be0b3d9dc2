/*
 * Navigation request for the global game action, carrying the game, the players and the match
 * settings in one argument bundle. Each read of arguments builds a fresh bundle under the keys
 * gameName, playerIds, playerNames, handicapInfo, gameInfoString, vsType and lobbyGameKey, and the
 * two nullable strings may be stored as null. Equality and hashing compare the three arrays by
 * content, so two requests with equal fields but different array instances are equal.
 */
package app.nav

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.VsType
import java.io.Serializable

class GameNavDirections(
    private val gameName : GameName,
    private val playerIds: Array<String>,
    private val playerNames: Array<String>,
    private val handicapInfo: Array<String>,
    private val gameInfoString: String?,
    private val vsType: VsType,
    private val lobbyGameKey: String?
) : NavDirections {
    override val actionId = R.id.action_global_game

    @Suppress("CAST_NEVER_SUCCEEDS")
    override val arguments: Bundle
        get() {
            val result = Bundle()
            // Parcelable is tested before Serializable; a GameName type implementing neither makes
            // every read of arguments throw.
            if (Parcelable::class.java.isAssignableFrom(GameName::class.java)) {
                result.putParcelable("gameName", this.gameName as Parcelable)
            } else if (Serializable::class.java.isAssignableFrom(GameName::class.java)) {
                result.putSerializable("gameName", this.gameName as Serializable)
            } else {
                throw UnsupportedOperationException(GameName::class.java.name +
                        " must implement Parcelable or Serializable or must be an Enum.")
            }
            result.putStringArray("playerIds", this.playerIds)
            result.putStringArray("playerNames", this.playerNames)
            result.putStringArray("handicapInfo", this.handicapInfo)
            result.putString("gameInfoString", this.gameInfoString)
            // VsType goes through the same Parcelable-then-Serializable test as the game name.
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

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GameNavDirections) return false
        if (gameName != other.gameName) return false
        // contentEquals compares arrays element by element; == on arrays would compare identity,
        // so requests built from equal but separate arrays would differ.
        if (!playerIds.contentEquals(other.playerIds)) return false
        if (!playerNames.contentEquals(other.playerNames)) return false
        if (!handicapInfo.contentEquals(other.handicapInfo)) return false
        if (gameInfoString != other.gameInfoString) return false
        if (vsType != other.vsType) return false
        if (lobbyGameKey != other.lobbyGameKey) return false
        return true
    }

    override fun hashCode(): Int {
        // Each step multiplies the running total by 31 and adds the next field's hash, with a null
        // string counting as 0; contentHashCode keeps array hashes consistent with the
        // content-based equals.
        var result = gameName.hashCode()
        result = 31 * result + playerIds.contentHashCode()
        result = 31 * result + playerNames.contentHashCode()
        result = 31 * result + handicapInfo.contentHashCode()
        result = 31 * result + (gameInfoString?.hashCode() ?: 0)
        result = 31 * result + vsType.hashCode()
        result = 31 * result + (lobbyGameKey?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        // contentToString prints the array elements, for example [a, b], rather than the array's
        // identity.
        return "ActionGlobalGame(gameName=$gameName, playerIds=${
            playerIds.contentToString()
        }, playerNames=${playerNames.contentToString()}, handicapInfo=${
            handicapInfo.contentToString()
        }, gameInfoString=$gameInfoString, vsType=$vsType, lobbyGameKey=$lobbyGameKey)"
    }
}
