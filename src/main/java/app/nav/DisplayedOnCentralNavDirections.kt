/*
 * Navigation request for the global displayed-on-central action, passing one player name as the
 * string argument "playerName". A new bundle is built on each read of arguments, and equality,
 * hashing and toString use only the name.
 */
package app.nav

import android.os.Bundle
import androidx.navigation.NavDirections
import com.obvodor.dartsmind.R

class DisplayedOnCentralNavDirections(
    private val playerName: String
) : NavDirections {
    override val actionId = R.id.action_global_displayedOnCentral

    override val arguments: Bundle
        get() {
            val result = Bundle()
            result.putString("playerName", this.playerName)
            return result
        }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DisplayedOnCentralNavDirections) return false
        if (playerName != other.playerName) return false
        return true
    }

    override fun hashCode(): Int {
        return playerName.hashCode()
    }

    override fun toString(): String {
        return "ActionGlobalDisplayedOnCentral(playerName=$playerName)"
    }
}
