/*
 * Navigation directions for the global game-history action, carrying a player id and a game name
 * in the arguments Bundle; two instances are equal when both values match.
 */
package app.nav

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import java.io.Serializable

class GameHistoryListAction (
val playerId: String, 
val gameName: GameName, 
) : NavDirections {
    override val actionId: Int get() = R.id.action_global_gameHistoryList

    override val arguments: Bundle
        @Suppress("CAST_NEVER_SUCCEEDS")
        get() {
            val result = Bundle()
            result.putString("playerId", this.playerId)
            // The Bundle call depends on how GameName is declared: Parcelable is tried first, then
            // Serializable, and any other type throws when arguments is read, not when the action
            // is built.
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

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GameHistoryListAction) return false
        if (playerId != other.playerId) return false
        if (gameName != other.gameName) return false
        return true
    }

    override fun hashCode(): Int {
        // Standard 31-multiplier combination: playerId.hashCode() * 31 + gameName.hashCode(), over
        // the same fields that equals compares.
        var result = playerId.hashCode()
        result = 31 * result + gameName.hashCode()
        return result
    }

    override fun toString(): String =
            "ActionGlobalGameHistoryList(playerId=$playerId, gameName=$gameName)"
}
