/*
 * Navigation directions for joining a lobby game, passing the redisKey and redisValue strings as
 * two arguments; equality and hashing cover both strings.
 */
package app.nav

import android.os.Bundle
import androidx.navigation.NavDirections
import com.obvodor.dartsmind.R

class JoinLobbyGameAction (
val redisKey: String, 
val redisValue: String, 
) : NavDirections {
    override val actionId: Int get() = R.id.action_global_joinLobbyGame

    /**
     * A new Bundle is built on every read of arguments.
     */
    override val arguments: Bundle
        get() {
            val result = Bundle()
            result.putString("redisKey", this.redisKey)
            result.putString("redisValue", this.redisValue)
            return result
        }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is JoinLobbyGameAction) return false
        if (redisKey != other.redisKey) return false
        if (redisValue != other.redisValue) return false
        return true
    }

    override fun hashCode(): Int {
        // Equal actions give equal hashes: redisKey.hashCode() * 31 + redisValue.hashCode().
        var result = redisKey.hashCode()
        result = 31 * result + redisValue.hashCode()
        return result
    }

    override fun toString(): String =
            "ActionGlobalJoinLobbyGame(redisKey=$redisKey, redisValue=$redisValue)"
}
