/*
 * Carries two required string navigation arguments, redisKey and redisValue, between a typed
 * object and either a Bundle or a SavedStateHandle. toBundle and toSavedStateHandle write both
 * values under their own names. fromBundle and fromSavedStateHandle read them back and throw
 * IllegalArgumentException if either key is missing or holds null, so writing and then reading
 * gives an equal object.
 */
package com.obvodor.dartsmind.lobby

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

@Suppress("unused")
data class JoinLobbyGameFragmentArgs(
  val redisKey: String,
  val redisValue: String
) : NavArgs {
  @Suppress("CAST_NEVER_SUCCEEDS")
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("redisKey", this.redisKey)
    result.putString("redisValue", this.redisValue)
    return result
  }

  @Suppress("CAST_NEVER_SUCCEEDS")
  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("redisKey", this.redisKey)
    result.set("redisValue", this.redisValue)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): JoinLobbyGameFragmentArgs {
      // The bundle's class loader is set before any read, so its contents are unparceled with this
      // class's loader.
      bundle.classLoader = JoinLobbyGameFragmentArgs::class.java.classLoader
      val __redisKey : String?
      if (bundle.containsKey("redisKey")) {
        __redisKey = bundle.getString("redisKey")
        if (__redisKey == null) {
          throw IllegalArgumentException("Argument \"redisKey\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"redisKey\" is missing and does not have an android:defaultValue")
      }
      val __redisValue : String?
      if (bundle.containsKey("redisValue")) {
        __redisValue = bundle.getString("redisValue")
        if (__redisValue == null) {
          throw IllegalArgumentException("Argument \"redisValue\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"redisValue\" is missing and does not have an android:defaultValue")
      }
      // Both locals are smart-cast to non-null String here, because each null path has already
      // thrown.
      return JoinLobbyGameFragmentArgs(__redisKey, __redisValue)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): JoinLobbyGameFragmentArgs {
      val __redisKey : String?
      if (savedStateHandle.contains("redisKey")) {
        // The generic get takes String? as its type from the declared local; a value of another
        // type fails the cast instead of reaching the null check.
        __redisKey = savedStateHandle["redisKey"]
        if (__redisKey == null) {
          throw IllegalArgumentException("Argument \"redisKey\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"redisKey\" is missing and does not have an android:defaultValue")
      }
      val __redisValue : String?
      if (savedStateHandle.contains("redisValue")) {
        __redisValue = savedStateHandle["redisValue"]
        if (__redisValue == null) {
          throw IllegalArgumentException("Argument \"redisValue\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"redisValue\" is missing and does not have an android:defaultValue")
      }
      return JoinLobbyGameFragmentArgs(__redisKey, __redisValue)
    }
  }
}
