/*
 * Navigation directions for the global heatmap action, passing a game name and a leg count as
 * Bundle arguments, with value equality over both.
 */
package app.nav

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import java.io.Serializable

class HeatmapDestinationAction (
val gameName: GameName,
val legAmount: Int, 
) : NavDirections {
    override val actionId: Int get() = R.id.action_global_heatmap_destination

    override val arguments: Bundle
        @Suppress("CAST_NEVER_SUCCEEDS")
        get() {
            val result = Bundle()
            // GameName goes in as Parcelable if it implements it, else as Serializable; a type
            // with neither throws when arguments is read.
            if (Parcelable::class.java.isAssignableFrom(GameName::class.java)) {
                result.putParcelable("gameName", this.gameName as Parcelable)
            } else if (Serializable::class.java.isAssignableFrom(GameName::class.java)) {
                result.putSerializable("gameName", this.gameName as Serializable)
            } else {
                throw UnsupportedOperationException(GameName::class.java.name +
                        " must implement Parcelable or Serializable or must be an Enum.")
            }
            // legAmount is stored as an Int under its own key, whichever way gameName was written.
            result.putInt("legAmount", this.legAmount)
            return result
        }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is HeatmapDestinationAction) return false
        if (gameName != other.gameName) return false
        if (legAmount != other.legAmount) return false
        return true
    }

    override fun hashCode(): Int {
        // Combines both fields the same way equals compares them: gameName.hashCode() * 31 +
        // legAmount, since an Int's hash is its own value.
        var result = gameName.hashCode()
        result = 31 * result + legAmount.hashCode()
        return result
    }

    override fun toString(): String =
            "ActionGlobalHeatmapDestination(gameName=$gameName, legAmount=$legAmount)"
}
