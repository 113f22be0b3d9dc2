/*
 * Holds two required string navigation arguments and converts them to and from a Bundle and a
 * SavedStateHandle. Both directions use the keys "gameContextString" and "lobbyGameKey", so
 * changing a key on one side breaks the round trip. Both readers throw IllegalArgumentException
 * when a key is absent or mapped to null. As a result, any instance they build has two non-null
 * strings.
 */
package com.obvodor.dartsmind.lobby

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

/**
 * As a data class, two instances are equal when both strings match.
 */
data class WatchGameFragmentArgs(
    val gameContextString: String,
    val lobbyGameKey: String
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("gameContextString", this.gameContextString)
        result.putString("lobbyGameKey", this.lobbyGameKey)
        return result
    }

    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result["gameContextString"] = this.gameContextString
        result["lobbyGameKey"] = this.lobbyGameKey
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): WatchGameFragmentArgs {
            // The Bundle's class loader is set to the one that loaded this class before any value
            // is read.
            bundle.classLoader = WatchGameFragmentArgs::class.java.classLoader
            val __gameContextString: String?
            if (bundle.containsKey("gameContextString")) {
                __gameContextString = bundle.getString("gameContextString")
                if (__gameContextString == null) {
                    throw IllegalArgumentException("Argument \"gameContextString\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"gameContextString\" is missing and does not have an android:defaultValue")
            }
            val __lobbyGameKey: String?
            if (bundle.containsKey("lobbyGameKey")) {
                __lobbyGameKey = bundle.getString("lobbyGameKey")
                if (__lobbyGameKey == null) {
                    throw IllegalArgumentException("Argument \"lobbyGameKey\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"lobbyGameKey\" is missing and does not have an android:defaultValue")
            }
            // Both locals are smart-cast to non-null String here, because each null or missing
            // path above has already thrown.
            return WatchGameFragmentArgs(__gameContextString, __lobbyGameKey)
        }

        /**
         * For example, a handle holding gameContextString = "x" but no lobbyGameKey passes the
         * first check and then throws the "Required argument \"lobbyGameKey\" is missing"
         * exception.
         */
        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): WatchGameFragmentArgs {
            val __gameContextString: String?
            if (savedStateHandle.contains("gameContextString")) {
                __gameContextString = savedStateHandle["gameContextString"]
                if (__gameContextString == null) {
                    throw IllegalArgumentException("Argument \"gameContextString\" is marked as non-null but was passed a null value")
                }
            } else {
                throw IllegalArgumentException("Required argument \"gameContextString\" is missing and does not have an android:defaultValue")
            }
            val __lobbyGameKey: String?
            if (savedStateHandle.contains("lobbyGameKey")) {
                __lobbyGameKey = savedStateHandle["lobbyGameKey"]
                if (__lobbyGameKey == null) {
                    throw IllegalArgumentException("Argument \"lobbyGameKey\" is marked as non-null but was passed a null value")
                }
            } else {
                throw IllegalArgumentException("Required argument \"lobbyGameKey\" is missing and does not have an android:defaultValue")
            }
            return WatchGameFragmentArgs(__gameContextString, __lobbyGameKey)
        }
    }
}
