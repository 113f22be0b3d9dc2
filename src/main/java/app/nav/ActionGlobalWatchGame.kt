/*
 * Navigation request for the global watch-game action, passing a game context string and a lobby
 * game key under keys matching the property names.
 */
package app.nav

import android.os.Bundle
import androidx.navigation.NavDirections
import com.obvodor.dartsmind.R

data class ActionGlobalWatchGame(val gameContextString : String, val lobbyGameKey : String) : NavDirections
{
	override val actionId : Int
		get() = R.id.action_global_watchGame
	override val arguments : Bundle
		get()
	{
		val result =Bundle()
		result.putString("gameContextString", gameContextString)
		result.putString("lobbyGameKey", lobbyGameKey)
		return result
	}

}
