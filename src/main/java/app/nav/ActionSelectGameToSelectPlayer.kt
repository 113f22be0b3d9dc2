/*
 * Navigation request from game selection to player selection, carrying the chosen GameName in its
 * argument bundle.
 */
package app.nav

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import java.io.Serializable

data class ActionSelectGameToSelectPlayer(val gameName: GameName) : NavDirections
{
	override val actionId : Int
		get() = R.id.action_selectGame_to_selectPlayer
	override val arguments : Bundle
		get()
	{
		val result            =Bundle()
		// The storage type is chosen from the GameName class, not the value: Parcelable first,
		// then Serializable, which any enum satisfies.
		var assignableFrom    =Parcelable::class.java.isAssignableFrom(GameName::class.java)
		if (assignableFrom)
			result.putParcelable("gameName", gameName as Parcelable)
		else
		{
			// If neither interface fits, the getter throws on every read, so this direction can
			// never build its arguments.
			assignableFrom=Serializable::class.java.isAssignableFrom(GameName::class.java)
			if (assignableFrom)
				result.putSerializable("gameName", gameName as Serializable)
			else throw UnsupportedOperationException(GameName::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
		}
		return result
	}

}
