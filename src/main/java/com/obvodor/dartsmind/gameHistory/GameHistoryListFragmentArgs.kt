/*
 * Carries the game history list's two navigation arguments, a player id and a GameName, and
 * converts them to and from a Bundle or a SavedStateHandle under the keys "playerId" and
 * "gameName". The writers and readers must agree on these keys. The readers reject a missing key
 * or a stored null with IllegalArgumentException. GameName is stored as Parcelable if its class
 * implements Parcelable, otherwise as Serializable, and UnsupportedOperationException is thrown if
 * it implements neither. fromBundle undoes toBundle, and fromSavedStateHandle undoes
 * toSavedStateHandle.
 */
package com.obvodor.dartsmind.gameHistory

import android.os.Bundle
import android.os.Parcelable

import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

import com.obvodor.dartsmind.gameLogic.logicHelper.GameName

import java.io.Serializable

data class GameHistoryListFragmentArgs(
    val playerId: String,
    val gameName: GameName
) : NavArgs {
    /**
     * The Parcelable check comes first, so a GameName implementing both interfaces is written with
     * putParcelable rather than putSerializable.
     */
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("playerId", this.playerId)
        if (Parcelable::class.java.isAssignableFrom(GameName::class.java)) {
            result.putParcelable("gameName", this.gameName as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(GameName::class.java)) {
            result.putSerializable("gameName", this.gameName as Serializable)
        } else {
            // Reached only when GameName implements neither interface; a Kotlin enum class extends
            // java.lang.Enum, which implements Serializable, so an enum never gets here.
            throw UnsupportedOperationException(GameName::class.java.name +
                    " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
    }
    /**
     * Uses the same branching and keys as toBundle, but writes the values into a fresh
     * SavedStateHandle.
     */
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result.set("playerId", this.playerId)
        if (Parcelable::class.java.isAssignableFrom(GameName::class.java)) {
            result.set("gameName", this.gameName as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(GameName::class.java)) {
            result.set("gameName", this.gameName as Serializable)
        } else {
            throw UnsupportedOperationException(GameName::class.java.name +
                    " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
    }
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): GameHistoryListFragmentArgs {
            // Uses the class loader that loaded this class, so that a Parcelable GameName can be
            // unparcelled when the bundle is read.
            bundle.classLoader = GameHistoryListFragmentArgs::class.java.classLoader
            val __playerId : String?
            if (bundle.containsKey("playerId")) {
                __playerId = bundle.getString("playerId")
                if (__playerId == null) {
                    throw IllegalArgumentException("Argument \"playerId\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"playerId\" is missing and does not have an android:defaultValue")
            }
            val __gameName : GameName?
            if (bundle.containsKey("gameName")) {
                // A value written by putParcelable or putSerializable is fetched with the untyped
                // get and cast back to GameName.
                if (Parcelable::class.java.isAssignableFrom(GameName::class.java) ||
                        Serializable::class.java.isAssignableFrom(GameName::class.java)) {
                    // The nullable cast passes a stored null through to the null check below, but
                    // a stored value of another type throws ClassCastException here.
                    __gameName = bundle.get("gameName") as GameName?
                } else {
                    throw UnsupportedOperationException(GameName::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                if (__gameName == null) {
                    throw IllegalArgumentException("Argument \"gameName\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"gameName\" is missing and does not have an android:defaultValue")
            }
            // For example, a bundle holding "playerId" = "p1" but no "gameName" passes the first
            // block and then fails with the missing-gameName error, so no object is built from
            // partial input.
            return GameHistoryListFragmentArgs(__playerId, __gameName)
        }

        /**
         * Mirrors fromBundle for a SavedStateHandle, with the same key checks, null checks and
         * error kinds, but no class loader is set.
         */
        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): GameHistoryListFragmentArgs {
            val __playerId : String?
            if (savedStateHandle.contains("playerId")) {
                __playerId = savedStateHandle.get<String?>("playerId")
                if (__playerId == null) {
                    throw IllegalArgumentException("Argument \"playerId\" is marked as non-null but was passed a null value")
                }
            } else {
                throw IllegalArgumentException("Required argument \"playerId\" is missing and does not have an android:defaultValue")
            }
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
            return GameHistoryListFragmentArgs(__playerId, __gameName)
        }
    }
}
