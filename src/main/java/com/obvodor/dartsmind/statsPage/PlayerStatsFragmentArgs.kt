/*
 * Carries the one required argument of the player stats screen, a player id, under the key
 * "playerId". It converts to and from a Bundle or a SavedStateHandle using that key. Both readers
 * reject a missing key or a null value with IllegalArgumentException instead of returning an
 * object.
 */
package com.obvodor.dartsmind.statsPage

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class PlayerStatsFragmentArgs(
    val playerId: String
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("playerId", this.playerId)
        return result
    }

    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result["playerId"] = this.playerId
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): PlayerStatsFragmentArgs {
            // The class loader is set on the bundle before any value is read from it.
            bundle.classLoader = PlayerStatsFragmentArgs::class.java.classLoader
            val `playerId`: String?
            if (bundle.containsKey("playerId")) {
                `playerId` = bundle.getString("playerId")
                if (`playerId` == null) {
                    throw IllegalArgumentException("Argument \"playerId\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"playerId\" is missing and does not have an android:defaultValue")
            }
            return PlayerStatsFragmentArgs(`playerId`)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): PlayerStatsFragmentArgs {
            // This follows the same checks as fromBundle, using contains and the indexed get of
            // SavedStateHandle.
            val `playerId`: String?
            if (savedStateHandle.contains("playerId")) {
                `playerId` = savedStateHandle["playerId"]
                if (`playerId` == null) {
                    throw IllegalArgumentException("Argument \"playerId\" is marked as non-null but was passed a null value")
                }
            } else {
                throw IllegalArgumentException("Required argument \"playerId\" is missing and does not have an android:defaultValue")
            }
            return PlayerStatsFragmentArgs(`playerId`)
        }
    }
}
