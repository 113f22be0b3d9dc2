/*
 * Carries the single required "playerName" navigation argument and converts it to and from a
 * Bundle or a SavedStateHandle under that same key. Both reading paths reject a missing key or a
 * null value with IllegalArgumentException, so every instance holds a non-null name. Writing and
 * reading must use the identical key string or a round trip fails.
 */
package com.obvodor.dartsmind.bluetoothConnect

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class DisplayedOnCentralFragmentArgs(
    val playerName: String,
) : NavArgs {
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val __outBundle = Bundle()
        __outBundle.putString("playerName", this.playerName)
        return __outBundle
    }

    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toSavedStateHandle(): SavedStateHandle {
        val __outSavedStateHandle = SavedStateHandle()
        __outSavedStateHandle["playerName"] = this.playerName
        return __outSavedStateHandle
    }

    companion object {
        @JvmStatic
        @Suppress("DEPRECATION")
        fun fromBundle(bundle: Bundle): DisplayedOnCentralFragmentArgs {
            // Setting the class loader first lets the bundle unparcel its contents with this
            // class's loader before any value is read.
            bundle.setClassLoader(DisplayedOnCentralFragmentArgs::class.java.classLoader)
            val __playerName : String?
            if (bundle.containsKey("playerName")) {
                __playerName = bundle.getString("playerName")
                if (__playerName == null) {
                    throw IllegalArgumentException("Argument \"playerName\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"playerName\" is missing and does not have an android:defaultValue")
            }
            return DisplayedOnCentralFragmentArgs(__playerName)
        }

        @JvmStatic
        @Suppress("DEPRECATION")
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): DisplayedOnCentralFragmentArgs {
            val __playerName : String?
            if (savedStateHandle.contains("playerName")) {
                // The indexed get is typed by the declared String? variable; a stored value of
                // another type would fail at this cast.
                __playerName = savedStateHandle["playerName"]
                if (__playerName == null) {
                    throw IllegalArgumentException("Argument \"playerName\" is marked as non-null but was passed a null value")
                }
            } else {
                throw IllegalArgumentException("Required argument \"playerName\" is missing and does not have an android:defaultValue")
            }
            return DisplayedOnCentralFragmentArgs(__playerName)
        }
    }
}
