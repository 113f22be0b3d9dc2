/*
 * Navigation request for the global user-profile action, carrying the player id and name as
 * strings and the isPro flag as a boolean.
 */
package app.nav

import android.os.Bundle
import androidx.navigation.NavDirections
import com.obvodor.dartsmind.R

data class ActionGlobalUserProfile(val playerId : String, val playerName : String, val isPro : Boolean) : NavDirections
{
	override val actionId : Int
		get() = R.id.action_global_userProfile
	override val arguments : Bundle
		get()
	{
		val result =Bundle()
		result.putString("playerId", playerId)
		result.putString("playerName", playerName)
		result.putBoolean("isPro", isPro)
		return result
	}

}
