/*
 * Describes navigation along the global Bluetooth arena action, carrying player ids and names as
 * two string arrays under the keys "playerIds" and "playerNames". The arguments Bundle is rebuilt
 * on every read. Equality, hashing and toString go by array contents, so two instances holding
 * distinct but equal arrays compare equal.
 */
package app.nav

import android.os.Bundle
import androidx.navigation.NavDirections
import com.obvodor.dartsmind.R

class BluetoothArenaDirections(
  public val playerIds: Array<String>,
  public val playerNames: Array<String>,
) : NavDirections {
  override val actionId: Int = R.id.action_global_bluetoothArena

  override val arguments: Bundle
    get() {
      val result = Bundle()
      result.putStringArray("playerIds", this.playerIds)
      result.putStringArray("playerNames", this.playerNames)
      return result
    }

  public override fun equals(other: Any?): Boolean {
    if (this === other) return true
    // Comparing exact classes rather than using an is-check means an instance of a subclass never
    // equals this one.
    if (other == null || this::class != other::class) return false

    other as BluetoothArenaDirections

    if (!playerIds.contentEquals(other.playerIds)) return false
    if (!playerNames.contentEquals(other.playerNames)) return false

    return true
  }

  public override fun hashCode(): Int {
    var result = playerIds.contentHashCode()
    result = 31 * result + playerNames.contentHashCode()
    return result
  }

  public override fun toString(): String =
      "ActionGlobalBluetoothArena(playerIds=${playerIds.contentToString()}, playerNames=${playerNames.contentToString()})"
}
