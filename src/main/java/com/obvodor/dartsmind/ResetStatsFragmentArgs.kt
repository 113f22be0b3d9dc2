/*
 * Holds the one required playerId argument for the reset-stats screen and converts it to and from
 * a Bundle or a SavedStateHandle, always under the key "playerId". Both factory methods throw
 * IllegalArgumentException when the key is absent or its value is null, so any instance built from
 * them holds a non-null id.
 */
package com.obvodor.dartsmind

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class ResetStatsFragmentArgs(
    val playerId: String
) : NavArgs {
    /**
     * Writes the id under the same key that fromBundle reads, so a round trip returns an equal
     * object.
     */
    fun toBundle(): Bundle = Bundle().apply {
        putString("playerId", this@ResetStatsFragmentArgs.playerId)
    }

    fun toSavedStateHandle(): SavedStateHandle = SavedStateHandle().apply {
        set("playerId", this@ResetStatsFragmentArgs.playerId)
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ResetStatsFragmentArgs {
            // Sets the bundle's class loader before reading, so any parcelled contents are
            // restored with the loader that loaded this class.
            bundle.classLoader = ResetStatsFragmentArgs::class.java.classLoader
            val __playerId : String?
            if (bundle.containsKey("playerId")) {
                __playerId = bundle.getString("playerId")
                if (__playerId == null) {
                    throw IllegalArgumentException("Argument \"playerId\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"playerId\" is missing and does not have an android:defaultValue")
            }
            return ResetStatsFragmentArgs(
                        playerId = __playerId
            )
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): ResetStatsFragmentArgs {
            val __playerId : String?
            if (savedStateHandle.contains("playerId")) {
                __playerId = savedStateHandle["playerId"]
                if (__playerId == null) {
                    throw IllegalArgumentException("Argument \"playerId\" is marked as non-null but was passed a null value")
                }
            } else {
                throw IllegalArgumentException("Required argument \"playerId\" is missing and does not have an android:defaultValue")
            }
            return ResetStatsFragmentArgs(
                        playerId = __playerId
            )
        }
    }
}
