/*
 * Carries the heatmap screen's two arguments, a game name and a leg amount. It converts them to
 * and from a Bundle or a SavedStateHandle under the keys "gameName" and "legAmount". Writing picks
 * Parcelable or Serializable storage for the game name by checking GameName's class at run time.
 * Reading requires both keys and rejects a null game name, so a value read back from either
 * container equals the one written.
 */
package com.obvodor.dartsmind.statsPage

import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import java.io.Serializable

data class HeatmapFragmentArgs(
  val gameName: GameName,
  val legAmount: Int
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    // Parcelable is checked first, so a type implementing both interfaces is stored as Parcelable;
    // a type implementing neither throws before anything is written.
    if (Parcelable::class.java.isAssignableFrom(GameName::class.java)) {
      result.putParcelable("gameName", this.gameName as Parcelable)
    } else if (Serializable::class.java.isAssignableFrom(GameName::class.java)) {
      result.putSerializable("gameName", this.gameName as Serializable)
    } else {
      throw UnsupportedOperationException(GameName::class.java.name +
          " must implement Parcelable or Serializable or must be an Enum.")
    }
    // legAmount is a primitive Int, so it is stored directly with no type check.
    result.putInt("legAmount", this.legAmount)
    return result
  }

  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    if (Parcelable::class.java.isAssignableFrom(GameName::class.java)) {
      result.set("gameName", this.gameName as Parcelable)
    } else if (Serializable::class.java.isAssignableFrom(GameName::class.java)) {
      result.set("gameName", this.gameName as Serializable)
    } else {
      throw UnsupportedOperationException(GameName::class.java.name +
          " must implement Parcelable or Serializable or must be an Enum.")
    }
    result.set("legAmount", this.legAmount)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): HeatmapFragmentArgs {
      // Set before reading so that a stored Parcelable or Serializable game name is resolved with
      // this class's class loader.
      bundle.classLoader = HeatmapFragmentArgs::class.java.classLoader
      val gameName : GameName?
      if (bundle.containsKey("gameName")) {
        if (Parcelable::class.java.isAssignableFrom(GameName::class.java) ||
            Serializable::class.java.isAssignableFrom(GameName::class.java)) {
          // The value is read untyped and cast, so a stored value of another type throws
          // ClassCastException.
          gameName = bundle.get("gameName") as GameName?
        } else {
          throw UnsupportedOperationException(GameName::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        if (gameName == null) {
          throw IllegalArgumentException("Argument \"gameName\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"gameName\" is missing and does not have an android:defaultValue")
      }
      val legAmount : Int
      if (bundle.containsKey("legAmount")) {
        // Only reached when the key exists, because getInt would otherwise quietly return 0.
        legAmount = bundle.getInt("legAmount")
      } else {
        throw IllegalArgumentException("Required argument \"legAmount\" is missing and does not have an android:defaultValue")
      }
      return HeatmapFragmentArgs(gameName, legAmount)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): HeatmapFragmentArgs {
      val gameName : GameName?
      if (savedStateHandle.contains("gameName")) {
        if (Parcelable::class.java.isAssignableFrom(GameName::class.java) ||
            Serializable::class.java.isAssignableFrom(GameName::class.java)) {
          gameName = savedStateHandle.get<GameName?>("gameName")
        } else {
          throw UnsupportedOperationException(GameName::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        if (gameName == null) {
          throw IllegalArgumentException("Argument \"gameName\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"gameName\" is missing and does not have an android:defaultValue")
      }
      // Unlike the Bundle path, a SavedStateHandle can hold null under a key, so the value is read
      // as Int? and checked before use.
      val legAmount : Int?
      if (savedStateHandle.contains("legAmount")) {
        legAmount = savedStateHandle["legAmount"]
        if (legAmount == null) {
          throw IllegalArgumentException("Argument \"legAmount\" of type integer does not support null values")
        }
      } else {
        throw IllegalArgumentException("Required argument \"legAmount\" is missing and does not have an android:defaultValue")
      }
      return HeatmapFragmentArgs(gameName, legAmount)
    }
  }
}
