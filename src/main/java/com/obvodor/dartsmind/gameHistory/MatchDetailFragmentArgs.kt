/*
 * Carries the single allowDelete flag that the match detail screen receives through Navigation,
 * converting it to and from a Bundle or a SavedStateHandle under the key "allowDelete".
 */
package com.obvodor.dartsmind.gameHistory

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class MatchDetailFragmentArgs(
    val allowDelete: Boolean
) : NavArgs {
    /**
     * toBundle and fromBundle round-trip the value: allowDelete = true is written as true under
     * "allowDelete", and fromBundle reads it back as MatchDetailFragmentArgs(true).
     */
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putBoolean("allowDelete", this.allowDelete)
        return result
    }

    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result.set("allowDelete", this.allowDelete)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): MatchDetailFragmentArgs {
            // The class loader is set before any read so the bundle resolves values against this
            // app's classes. A missing key throws because the flag has no default value.
            bundle.setClassLoader(MatchDetailFragmentArgs::class.java.getClassLoader())
            val __allowDelete: Boolean
            if (bundle.containsKey("allowDelete")) {
                __allowDelete = bundle.getBoolean("allowDelete")
            } else {
                throw IllegalArgumentException("Required argument \"allowDelete\" is missing and does not have an android:defaultValue")
            }
            return MatchDetailFragmentArgs(__allowDelete)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): MatchDetailFragmentArgs {
            // A SavedStateHandle can hold the key with a null value, so presence alone is not
            // enough; both a missing key and a null value throw IllegalArgumentException.
            val __allowDelete: Boolean?
            if (savedStateHandle.contains("allowDelete")) {
                __allowDelete = savedStateHandle["allowDelete"]
                if (__allowDelete == null) {
                    throw IllegalArgumentException("Argument \"allowDelete\" of type boolean does not support null values")
                }
            } else {
                throw IllegalArgumentException("Required argument \"allowDelete\" is missing and does not have an android:defaultValue")
            }
            return MatchDetailFragmentArgs(__allowDelete)
        }
    }
}
