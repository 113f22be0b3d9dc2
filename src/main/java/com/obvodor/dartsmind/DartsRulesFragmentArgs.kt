/*
 * Wraps the single required GameName argument and converts it to and from a Bundle or a
 * SavedStateHandle under the key "gameName". The two writers and the two reader factories each
 * test at runtime whether GameName is Parcelable or Serializable and pick the matching storage.
 * When GameName is neither, they throw UnsupportedOperationException. Readers also throw
 * IllegalArgumentException when the key is missing or holds null. All four methods must use the
 * identical key string, or a value written by one will not be found by another.
 */
package com.obvodor.dartsmind

import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import java.io.Serializable

data class DartsRulesFragmentArgs(
    val gameName: GameName
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        // Parcelable is tested first, so a type that implements both interfaces is stored as
        // Parcelable. If GameName is a Kotlin enum that is not Parcelable, it is Serializable
        // through java.lang.Enum and takes the putSerializable branch.
        if (Parcelable::class.java.isAssignableFrom(GameName::class.java)) {
            result.putParcelable("gameName", this.gameName as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(GameName::class.java)) {
            result.putSerializable("gameName", this.gameName as Serializable?)
        } else {
            throw UnsupportedOperationException(
                GameName::class.java.getName() +
                        " must implement Parcelable or Serializable or must be an Enum."
            )
        }
        return result
    }

    /**
     * This uses the same branch order as toBundle, so a Bundle and a SavedStateHandle built from
     * one instance hold the value as the same kind of object.
     */
    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        if (Parcelable::class.java.isAssignableFrom(GameName::class.java)) {
            result.set("gameName", this.gameName as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(GameName::class.java)) {
            result.set("gameName", this.gameName as Serializable?)
        } else {
            throw UnsupportedOperationException(
                GameName::class.java.getName() +
                        " must implement Parcelable or Serializable or must be an Enum."
            )
        }
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): DartsRulesFragmentArgs {
            // Setting the class loader before any read lets the Bundle unmarshal Parcelable values
            // whose classes belong to the app.
            bundle.classLoader = DartsRulesFragmentArgs::class.java.classLoader
            if (bundle.containsKey("gameName")) {
                if (Parcelable::class.java.isAssignableFrom(GameName::class.java) ||
                    Serializable::class.java.isAssignableFrom(GameName::class.java)
                ) {
                    // bundle.get is untyped, so a stored null becomes null through the nullable
                    // cast and is then rejected with IllegalArgumentException, while a value of
                    // another type fails the cast with ClassCastException.
                    val gameName = bundle.get("gameName") as GameName?
                        ?: throw IllegalArgumentException("Argument \"gameName\" is marked as non-null but was passed a null value.")
                    return DartsRulesFragmentArgs(gameName)
                } else {
                    throw UnsupportedOperationException(
                        GameName::class.java.getName() +
                                " must implement Parcelable or Serializable or must be an Enum."
                    )
                }
            } else {
                // A missing key is an error because the argument has no fallback value.
                throw IllegalArgumentException("Required argument \"gameName\" is missing and does not have an android:defaultValue")
            }
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): DartsRulesFragmentArgs {
            if (savedStateHandle.contains("gameName")) {
                if (Parcelable::class.java.isAssignableFrom(GameName::class.java)
                    || Serializable::class.java.isAssignableFrom(GameName::class.java)
                ) {
                    // A stored null reaches the elvis operator and is turned into
                    // IllegalArgumentException, just as in fromBundle.
                    val gameName = savedStateHandle.get<GameName>("gameName")
                        ?: throw IllegalArgumentException("Argument \"gameName\" is marked as non-null but was passed a null value")
                    return DartsRulesFragmentArgs(gameName)
                } else {
                    throw UnsupportedOperationException(
                        GameName::class.java.getName() +
                                " must implement Parcelable or Serializable or must be an Enum."
                    )
                }
            } else {
                throw IllegalArgumentException("Required argument \"gameName\" is missing and does not have an android:defaultValue")
            }
        }
    }
}
