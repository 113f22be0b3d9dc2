/*
 * Navigation request for the global player stats action; its argument bundle carries the player id
 * under the key playerId.
 */
package app.nav

import android.os.Bundle
import androidx.navigation.NavDirections
import com.obvodor.dartsmind.R

data class ActionGlobalPlayerStats(val playerId : String) : NavDirections
{
	override val actionId : Int
		get() = R.id.action_global_playerStats
	override val arguments : Bundle
		get()
	{
		val result =Bundle()
		result.putString("playerId", playerId)
		return result
	}

}
