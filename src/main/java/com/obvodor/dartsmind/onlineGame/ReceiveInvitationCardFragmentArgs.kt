/*
 * Carries the creator's app version string as the single navigation argument for the invitation
 * card. It converts that string to and from a Bundle or a SavedStateHandle under one fixed key.
 * Both readers fail fast with IllegalArgumentException instead of falling back to a default, so
 * the writing side must always store a non-null value.
 */
package com.obvodor.dartsmind.onlineGame

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class ReceiveInvitationCardFragmentArgs(
    val creatorVersionString: String
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("creatorVersionString", this.creatorVersionString)
        return result
    }

    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result.set("creatorVersionString", this.creatorVersionString)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ReceiveInvitationCardFragmentArgs {
            // Sets the class loader before any read, so values unparcelled from the bundle resolve
            // against this app's classes.
            bundle.setClassLoader(ReceiveInvitationCardFragmentArgs::class.java.classLoader)
            val creatorVersionString: String
            // A missing key and a key stored with null raise different messages, so the two cases
            // can be told apart in a crash.
            if (bundle.containsKey("creatorVersionString")) {
                creatorVersionString = bundle.getString("creatorVersionString")
                    ?: throw IllegalArgumentException("Argument \"creatorVersionString\" is marked as non-null but was passed a null value.")
            } else {
                throw IllegalArgumentException("Required argument \"creatorVersionString\" is missing and does not have an android:defaultValue")
            }

            return ReceiveInvitationCardFragmentArgs(creatorVersionString)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): ReceiveInvitationCardFragmentArgs {
            val creatorVersionString: String
            // Mirrors the checks in fromBundle; the key must match the one written by
            // toSavedStateHandle, or reading always throws.
            if (savedStateHandle.contains("creatorVersionString")) {
                creatorVersionString = savedStateHandle.get<String>("creatorVersionString")
                    ?: throw IllegalArgumentException("Argument \"creatorVersionString\" is marked as non-null but was passed a null value")
            } else {
                throw IllegalArgumentException("Required argument \"creatorVersionString\" is missing and does not have an android:defaultValue")
            }

            return ReceiveInvitationCardFragmentArgs(creatorVersionString)
        }
    }
}
