/*
 * Carries the three required navigation arguments for the user profile screen and converts them to
 * and from a Bundle or a SavedStateHandle under the same string keys. The two to- methods write
 * every key, and the two from- factories read them back. The factories throw
 * IllegalArgumentException when a key is absent or a string value is null. Both directions must
 * therefore keep the keys "playerId", "playerName" and "isPro" in step. The factories are marked
 * @JvmStatic so Java code can call them on the class itself.
 */
package com.obvodor.dartsmind.friends

import android.os.Bundle

import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class UserProfileFragmentArgs(
  val playerId: String,
  val playerName: String,
  val isPro: Boolean
) : NavArgs {
  /**
   * Writes each value under the key fromBundle expects, with isPro stored as a primitive boolean,
   * so a round trip gives back an equal data class instance.
   */
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("playerId", this.playerId)
    result.putString("playerName", this.playerName)
    result.putBoolean("isPro", this.isPro)
    return result
  }

  /**
   * Uses the same keys as toBundle, so ("p1", "Ann", true) written here comes back from
   * fromSavedStateHandle as an equal instance.
   */
  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("playerId", this.playerId)
    result.set("playerName", this.playerName)
    result.set("isPro", this.isPro)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): UserProfileFragmentArgs {
      // Sets the loader the bundle uses when it unparcels its contents, before any value is read.
      bundle.setClassLoader(UserProfileFragmentArgs::class.java.classLoader)
      val __playerId : String?
      if (bundle.containsKey("playerId")) {
        __playerId = bundle.getString("playerId")
        // containsKey is true even when the key maps to null, so a present but null string is
        // rejected as a separate case.
        if (__playerId == null) {
          throw IllegalArgumentException("Argument \"playerId\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"playerId\" is missing and does not have an android:defaultValue")
      }
      val __playerName : String?
      if (bundle.containsKey("playerName")) {
        __playerName = bundle.getString("playerName")
        if (__playerName == null) {
          throw IllegalArgumentException("Argument \"playerName\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"playerName\" is missing and does not have an android:defaultValue")
      }
      val __isPro : Boolean
      if (bundle.containsKey("isPro")) {
        // getBoolean returns a primitive, so there is no null to reject here, unlike the
        // SavedStateHandle path below.
        __isPro = bundle.getBoolean("isPro")
      } else {
        throw IllegalArgumentException("Required argument \"isPro\" is missing and does not have an android:defaultValue")
      }
      return UserProfileFragmentArgs(__playerId, __playerName, __isPro)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): UserProfileFragmentArgs {
      val __playerId : String?
      if (savedStateHandle.contains("playerId")) {
        __playerId = savedStateHandle["playerId"]
        if (__playerId == null) {
          throw IllegalArgumentException("Argument \"playerId\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"playerId\" is missing and does not have an android:defaultValue")
      }
      val __playerName : String?
      if (savedStateHandle.contains("playerName")) {
        __playerName = savedStateHandle["playerName"]
        if (__playerName == null) {
          throw IllegalArgumentException("Argument \"playerName\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"playerName\" is missing and does not have an android:defaultValue")
      }
      // Reading from the handle gives a nullable Boolean, so a stored null is caught here before
      // the non-null constructor parameter is filled.
      val __isPro : Boolean?
      if (savedStateHandle.contains("isPro")) {
        __isPro = savedStateHandle["isPro"]
        if (__isPro == null) {
          throw IllegalArgumentException("Argument \"isPro\" of type boolean does not support null values")
        }
      } else {
        throw IllegalArgumentException("Required argument \"isPro\" is missing and does not have an android:defaultValue")
      }
      return UserProfileFragmentArgs(__playerId, __playerName, __isPro)
    }
  }
}
