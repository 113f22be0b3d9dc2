/*
 * Builds the navigation request for the global darts-rule action, carrying one game name in its
 * argument bundle under the key "gameName". The bundle is rebuilt on each read of arguments, and
 * equality and hashing depend on the game name alone, so two requests for the same game compare
 * equal.
 */
package app.nav

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import java.io.Serializable

class DartsRuleNavDirections(
    private val gameName : GameName
) : NavDirections {
    override val actionId = R.id.action_global_dartsRule

    @Suppress("CAST_NEVER_SUCCEEDS")
    override val arguments: Bundle
        get() {
            val result = Bundle()
            // GameName is stored as a Parcelable if its class implements that interface, otherwise
            // as a Serializable; a type implementing neither makes every read of arguments throw.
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
        if (other !is DartsRuleNavDirections) return false
        return gameName == other.gameName
    }

    override fun hashCode(): Int {
        return gameName.hashCode()
    }

    override fun toString(): String {
        return "ActionGlobalDartsRule(gameName=$gameName)"
    }
}
