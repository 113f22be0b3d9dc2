/*
 * Describes the local-players-to-player-stats navigation action and passes the player id under the
 * "playerId" string key.
 */
package app.nav

import android.os.Bundle
import androidx.navigation.NavDirections
import com.obvodor.dartsmind.R

data class LocalPlayersToPlayerStatsDirections(val playerId: String) : NavDirections {
    override val actionId: Int
        get() = R.id.action_localPlayers_to_playerStats

    override val arguments: Bundle
        get() = Bundle().apply {
                // A new Bundle is built each time arguments is read.
                this.putString("playerId", this@LocalPlayersToPlayerStatsDirections.playerId)
            }

    override fun toString(): String = "ActionLocalPlayersToPlayerStats(playerId=$playerId)"
}
