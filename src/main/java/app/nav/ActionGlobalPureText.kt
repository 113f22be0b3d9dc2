/*
 * Navigation request for the global pure-text screen, passing a title, an optional file name and
 * optional custom text.
 */
package app.nav

import android.os.Bundle
import androidx.navigation.NavDirections
import com.obvodor.dartsmind.R

data class ActionGlobalPureText(val navTitle : String, val fileName : String?, val customText : String?) : NavDirections
{
	override val actionId : Int
		get() = R.id.action_global_pureText
	override val arguments : Bundle
		get()
	{
		val result =Bundle()
		result.putString("navTitle", navTitle)
		// Null values are still put under their keys.
		result.putString("fileName", fileName)
		result.putString("customText", customText)
		return result
	}

}
