/*
 * Navigation request for the global receive-invitation-card action; the getter builds a new Bundle
 * on each read, holding creatorVersionString.
 */
package app.nav

import android.os.Bundle
import androidx.navigation.NavDirections
import com.obvodor.dartsmind.R

data class ActionGlobalReceiveInvitationCard(val creatorVersionString : String) : NavDirections
{
	override val actionId : Int
		get() = R.id.action_global_receiveInvitationCard
	override val arguments : Bundle
		get()
	{
		val result =Bundle()
		result.putString("creatorVersionString", creatorVersionString)
		return result
	}

}
