/*
 * Carries the one required boolean, isTermsOfUse, and converts it to and from a Bundle or a
 * SavedStateHandle under the key "isTermsOfUse", the same key the fragment reads from its
 * arguments. Both from-methods throw IllegalArgumentException when the key is absent, since no
 * default value exists.
 */
package com.obvodor.dartsmind

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class TermsAndPolicyFragmentArgs(
  val isTermsOfUse: Boolean
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putBoolean("isTermsOfUse", this.isTermsOfUse)
    return result
  }

  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("isTermsOfUse", this.isTermsOfUse)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): TermsAndPolicyFragmentArgs {
      // The class loader is set on the bundle before any value is read from it.
      bundle.classLoader = TermsAndPolicyFragmentArgs::class.java.classLoader
      val __isTermsOfUse : Boolean
      if (bundle.containsKey("isTermsOfUse")) {
        __isTermsOfUse = bundle.getBoolean("isTermsOfUse")
      } else {
        throw IllegalArgumentException("Required argument \"isTermsOfUse\" is missing and does not have an android:defaultValue")
      }
      return TermsAndPolicyFragmentArgs(__isTermsOfUse)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): TermsAndPolicyFragmentArgs {
      val __isTermsOfUse : Boolean?
      if (savedStateHandle.contains("isTermsOfUse")) {
        __isTermsOfUse = savedStateHandle["isTermsOfUse"]
        // A SavedStateHandle can hold null under a key that is present, so the contains check
        // alone does not rule out null.
        if (__isTermsOfUse == null) {
          throw IllegalArgumentException("Argument \"isTermsOfUse\" of type boolean does not support null values")
        }
      } else {
        throw IllegalArgumentException("Required argument \"isTermsOfUse\" is missing and does not have an android:defaultValue")
      }
      return TermsAndPolicyFragmentArgs(__isTermsOfUse)
    }
  }
}
