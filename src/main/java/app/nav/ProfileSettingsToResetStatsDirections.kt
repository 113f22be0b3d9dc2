/*
 * Describes the navigation from profile settings to the reset-stats screen, carrying the player id
 * as the "playerId" argument; two instances are equal, and hash alike, exactly when their player
 * ids match.
 */
package app.nav

import android.os.Bundle
import androidx.navigation.NavDirections
import com.obvodor.dartsmind.R

class ProfileSettingsToResetStatsDirections(val playerId: String) :
    NavDirections {

    override val actionId: Int = R.id.action_profileSettings_to_resetStats

    override val arguments: Bundle
        get() {
            // A fresh Bundle is built on each read of arguments.
            val result = Bundle()
            result.putString("playerId", this.playerId)
            return result
        }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ProfileSettingsToResetStatsDirections) return false
        if (playerId != other.playerId) return false
        return true
    }

    override fun hashCode(): Int {
        return playerId.hashCode()
    }

    override fun toString() = "ActionProfileSettingsToResetStats(playerId=$playerId)"
}
