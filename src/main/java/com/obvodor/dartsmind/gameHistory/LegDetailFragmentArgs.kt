/*
 * Holds the two leg-detail navigation arguments, allowDelete and a nullable legDescription, and
 * converts them to and from a Bundle or a SavedStateHandle under the same string keys. The
 * to-methods always write both keys. The from-methods require both keys and throw
 * IllegalArgumentException when either is absent. A round trip through either container therefore
 * gives back an equal instance.
 */
package com.obvodor.dartsmind.gameHistory

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class LegDetailFragmentArgs(val allowDelete: Boolean, val legDescription: String?) : NavArgs {

    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putBoolean("allowDelete", this.allowDelete)
        // The key is written even when legDescription is null, so the presence of the key, not a
        // non-null value, is what marks the argument as supplied.
        result.putString("legDescription", this.legDescription)
        return result
    }

    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result["allowDelete"] = this.allowDelete
        result["legDescription"] = this.legDescription
        return result
    }

    companion object {

        @JvmStatic
        fun fromBundle(bundle: Bundle): LegDetailFragmentArgs {
            // The class loader is set before any read, so values in the bundle are unmarshalled
            // with this class's loader.
            bundle.setClassLoader(LegDetailFragmentArgs::class.java.classLoader)
            val __allowDelete : Boolean
            // A missing key is an error rather than falling back to getBoolean's default of false,
            // because there is no default value for this argument.
            if (bundle.containsKey("allowDelete")) {
                __allowDelete = bundle.getBoolean("allowDelete")
            } else {
                throw IllegalArgumentException("Required argument \"allowDelete\" is missing and does not have an android:defaultValue")
            }
            val __legDescription : String?
            if (bundle.containsKey("legDescription")) {
                // If the key is present but holds null, the result is null, which is accepted
                // because legDescription is nullable.
                __legDescription = bundle.getString("legDescription")
            } else {
                throw IllegalArgumentException("Required argument \"legDescription\" is missing and does not have an android:defaultValue")
            }
            return LegDetailFragmentArgs(__allowDelete, __legDescription)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): LegDetailFragmentArgs {
            val __allowDelete : Boolean?
            if (savedStateHandle.contains("allowDelete")) {
                __allowDelete = savedStateHandle["allowDelete"]
                // SavedStateHandle can hold an explicit null under a present key, so the type
                // alone does not exclude null here; a null boolean is rejected, unlike a null
                // legDescription.
                if (__allowDelete == null) {
                    throw IllegalArgumentException("Argument \"allowDelete\" of type boolean does not support null values")
                }
            } else {
                throw IllegalArgumentException("Required argument \"allowDelete\" is missing and does not have an android:defaultValue")
            }
            val __legDescription : String?
            if (savedStateHandle.contains("legDescription")) {
                __legDescription = savedStateHandle["legDescription"]
            } else {
                throw IllegalArgumentException("Required argument \"legDescription\" is missing and does not have an android:defaultValue")
            }
            return LegDetailFragmentArgs(__allowDelete, __legDescription)
        }
    }
}
