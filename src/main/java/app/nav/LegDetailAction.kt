/*
 * Navigation directions for the leg-detail screen, carrying an allowDelete flag and an optional
 * leg description that defaults to null.
 */
package app.nav

import android.os.Bundle
import androidx.navigation.NavDirections
import com.obvodor.dartsmind.R

class LegDetailAction (
val allowDelete: Boolean, 
val legDescription: String? = null, 
) : NavDirections {
    override val actionId: Int get() = R.id.action_global_legDetail

    override val arguments: Bundle
        get() {
            val result = Bundle()
            result.putBoolean("allowDelete", this.allowDelete)
            // A null description is still written, so the key exists in the Bundle with a null
            // value.
            result.putString("legDescription", this.legDescription)
            return result
        }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LegDetailAction) return false
        if (allowDelete != other.allowDelete) return false
        if (legDescription != other.legDescription) return false
        return true
    }

    override fun hashCode(): Int {
        var result = allowDelete.hashCode()
        // A null description adds 0, so LegDetailAction(true) hashes to 1231 * 31 = 38161, 1231
        // being the JVM hash of true.
        result = 31 * result + (legDescription?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String =
            "ActionGlobalLegDetail(allowDelete=$allowDelete, legDescription=$legDescription)"
}
