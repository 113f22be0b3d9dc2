/*
 * Packs and unpacks the single required gameName argument of the select-player screen, moving it
 * between a Bundle or SavedStateHandle and this data class. toBundle and toSavedStateHandle write
 * the value under the key "gameName", and fromBundle and fromSavedStateHandle read it back under
 * that same key, so the key string must stay identical in all four methods. Each path checks
 * GameName's class at runtime, tries Parcelable before Serializable, and throws
 * UnsupportedOperationException if the type is neither.
 */
package com.obvodor.dartsmind

import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import java.io.Serializable

data class SelectPlayerFragmentArgs(
    val gameName: GameName
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        // Parcelable is tested first, so a type that implements both interfaces is stored with
        // putParcelable rather than putSerializable.
        if (Parcelable::class.java.isAssignableFrom(GameName::class.java)) {
            result.putParcelable("gameName", this.gameName as Parcelable)
        } else if (java.io.Serializable::class.java.isAssignableFrom(GameName::class.java)) {
            result.putSerializable("gameName", this.gameName as Serializable)
        } else {
            throw UnsupportedOperationException(GameName::class.java.name +
                    " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
    }

    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        if (Parcelable::class.java.isAssignableFrom(GameName::class.java)) {
            result.set("gameName", this.gameName as Parcelable)
        } else if (java.io.Serializable::class.java.isAssignableFrom(GameName::class.java)) {
            result.set("gameName", this.gameName as Serializable)
        } else {
            throw UnsupportedOperationException(GameName::class.java.name +
                    " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): SelectPlayerFragmentArgs {
            // Setting the class loader lets the Bundle unmarshal the stored GameName with this
            // app's classes before bundle.get reads it.
            bundle.classLoader = SelectPlayerFragmentArgs::class.java.classLoader
            val __gameName : GameName?
            if (bundle.containsKey("gameName")) {
                if (Parcelable::class.java.isAssignableFrom(GameName::class.java) ||
                    Serializable::class.java.isAssignableFrom(GameName::class.java)) {
                    __gameName = bundle.get("gameName") as GameName?
                } else {
                    throw UnsupportedOperationException(GameName::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                // A key that is present but holds null is rejected just like a missing key,
                // because gameName is non-nullable in the constructor.
                if (__gameName == null) {
                    throw IllegalArgumentException("Argument \"gameName\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"gameName\" is missing and does not have an android:defaultValue")
            }
            return SelectPlayerFragmentArgs(__gameName)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): SelectPlayerFragmentArgs {
            // The checks match fromBundle, but no class loader is set here: the value is read with
            // get and cast to GameName?, then null or a missing key raises
            // IllegalArgumentException.
            val __gameName : GameName?
            if (savedStateHandle.contains("gameName")) {
                if (Parcelable::class.java.isAssignableFrom(GameName::class.java) ||
                    Serializable::class.java.isAssignableFrom(GameName::class.java)) {
                    __gameName = savedStateHandle.get<GameName?>("gameName")
                } else {
                    throw UnsupportedOperationException(GameName::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                if (__gameName == null) {
                    throw IllegalArgumentException("Argument \"gameName\" is marked as non-null but was passed a null value")
                }
            } else {
                throw IllegalArgumentException("Required argument \"gameName\" is missing and does not have an android:defaultValue")
            }
            return SelectPlayerFragmentArgs(__gameName)
        }
    }
}
