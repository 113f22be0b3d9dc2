/*
 * Carries the player id and name arrays passed to the Bluetooth arena screen, converting them to
 * and from a Bundle or a SavedStateHandle under the keys "playerIds" and "playerNames". Both
 * readers throw IllegalArgumentException when a key is absent or holds null, so every instance
 * they build has two non-null arrays. The lengths of the two arrays are not compared.
 */
package com.obvodor.dartsmind.bluetoothConnect

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class BluetoothArenaFragmentArgs(
    val playerIds: Array<String>, val playerNames: Array<String>
) : NavArgs {
    /**
     * Writes under the same keys that fromBundle reads, so fromBundle(toBundle()) rebuilds both
     * arrays.
     */
    fun toBundle(): Bundle {
        return Bundle().apply {
            putStringArray("playerIds", playerIds)
            putStringArray("playerNames", playerNames)
        }
    }

    fun toSavedStateHandle(): SavedStateHandle {
        return SavedStateHandle().apply {
            set("playerIds", playerIds)
            set("playerNames", playerNames)
        }
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): BluetoothArenaFragmentArgs {
            // Set before any read so that array values are unparcelled with the app's class
            // loader.
            bundle.classLoader = BluetoothArenaFragmentArgs::class.java.classLoader
            // Key presence is tested before the value because getStringArray returns null both for
            // a missing key and for a stored null; this way the two cases get different messages.
            if (!bundle.containsKey("playerIds")) {
                throw IllegalArgumentException("Required argument \"playerIds\" is missing and does not have an android:defaultValue")
            }
            val playerIds = bundle.getStringArray("playerIds")
                ?: throw IllegalArgumentException("Argument \"playerIds\" is marked as non-null but was passed a null value.")
            if (!bundle.containsKey("playerNames")) {
                throw IllegalArgumentException("Required argument \"playerNames\" is missing and does not have an android:defaultValue")
            }
            val playerNames = bundle.getStringArray("playerNames")
                ?: throw IllegalArgumentException("Argument \"playerNames\" is marked as non-null but was passed a null value.")
            return BluetoothArenaFragmentArgs(
                playerIds = playerIds,
                playerNames = playerNames
            )
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): BluetoothArenaFragmentArgs {
            // Same two-stage check as fromBundle: contains tells an absent key apart from one
            // whose stored value is null.
            if (!savedStateHandle.contains("playerIds")) {
                throw IllegalArgumentException("Required argument \"playerIds\" is missing and does not have an android:defaultValue")
            }
            val playerIds = savedStateHandle.get<Array<String>>("playerIds")
                ?: throw IllegalArgumentException("Argument \"playerIds\" is marked as non-null but was passed a null value")
            if (!savedStateHandle.contains("playerNames")) {
                throw IllegalArgumentException("Required argument \"playerNames\" is missing and does not have an android:defaultValue")
            }
            val playerNames = savedStateHandle.get<Array<String>>("playerNames")
                ?: throw IllegalArgumentException("Argument \"playerNames\" is marked as non-null but was passed a null value")
            return BluetoothArenaFragmentArgs(
                playerIds = playerIds,
                playerNames = playerNames
            )
        }
    }
}
