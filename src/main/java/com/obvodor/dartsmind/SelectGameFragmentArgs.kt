/*
 * Holds the select-game screen's one required argument, the integer gameTypeStringId, and writes
 * or reads it under that key in a Bundle or a SavedStateHandle. Both readers throw
 * IllegalArgumentException when the key is absent, so the argument has no default.
 */
package com.obvodor.dartsmind

import android.os.Bundle

import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

public data class SelectGameFragmentArgs(
  public val gameTypeStringId: Int,
) : NavArgs {
  public fun toBundle(): Bundle {
    val result = Bundle()
    result.putInt("gameTypeStringId", this.gameTypeStringId)
    return result
  }

  public fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("gameTypeStringId", this.gameTypeStringId)
    return result
  }

  public companion object {
    @JvmStatic
    public fun fromBundle(bundle: Bundle): SelectGameFragmentArgs {
      bundle.setClassLoader(SelectGameFragmentArgs::class.java.classLoader)
      val __gameTypeStringId : Int
      if (bundle.containsKey("gameTypeStringId")) {
        // getInt returns 0 for a missing key, so the containsKey check is what turns absence into
        // an error instead of a silent 0.
        __gameTypeStringId = bundle.getInt("gameTypeStringId")
      } else {
        throw IllegalArgumentException("Required argument \"gameTypeStringId\" is missing and does not have an android:defaultValue")
      }
      return SelectGameFragmentArgs(__gameTypeStringId)
    }

    @JvmStatic
    public fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): SelectGameFragmentArgs {
      val __gameTypeStringId : Int?
      if (savedStateHandle.contains("gameTypeStringId")) {
        __gameTypeStringId = savedStateHandle["gameTypeStringId"]
        // A key stored with an explicit null is rejected separately from a missing key, since the
        // Int field cannot hold null.
        if (__gameTypeStringId == null) {
          throw IllegalArgumentException("Argument \"gameTypeStringId\" of type integer does not support null values")
        }
      } else {
        throw IllegalArgumentException("Required argument \"gameTypeStringId\" is missing and does not have an android:defaultValue")
      }
      return SelectGameFragmentArgs(__gameTypeStringId)
    }
  }
}
