/*
 * Carries the two required string arguments, selfId and selfName, and converts them to and from a
 * Bundle or a SavedStateHandle under those same key names. Both read paths check selfId first and
 * then selfName. Each throws IllegalArgumentException when a key is absent or holds null, so a
 * built instance always has two non-null values.
 */
package com.obvodor.dartsmind.bluetoothConnect

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class BluetoothHomeFragmentArgs(
    val selfId: String,
    val selfName: String
) : NavArgs {
    /**
     * Writes under the same keys fromBundle reads, so fromBundle(args.toBundle()) rebuilds an
     * instance equal to args, since data-class equality compares both fields.
     */
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("selfId", this.selfId)
        result.putString("selfName", this.selfName)
        return result
    }

    /**
     * Mirrors toBundle for a SavedStateHandle, and pairs with fromSavedStateHandle in the same
     * way.
     */
    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result["selfId"] = this.selfId
        result["selfName"] = this.selfName
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): BluetoothHomeFragmentArgs {
            // Sets the bundle's class loader to this class's loader before any value is read from
            // it.
            bundle.classLoader = BluetoothHomeFragmentArgs::class.java.classLoader
            val tmpSelfId : String?
            if (bundle.containsKey("selfId")) {
                tmpSelfId = bundle.getString("selfId")
                if (tmpSelfId == null) {
                    throw IllegalArgumentException("Argument \"selfId\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"selfId\" is missing and does not have an android:defaultValue")
            }
            val tmpSelfName : String?
            if (bundle.containsKey("selfName")) {
                tmpSelfName = bundle.getString("selfName")
                if (tmpSelfName == null) {
                    throw IllegalArgumentException("Argument \"selfName\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"selfName\" is missing and does not have an android:defaultValue")
            }
            return BluetoothHomeFragmentArgs(tmpSelfId, tmpSelfName)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): BluetoothHomeFragmentArgs {
            // Same checks in the same order as fromBundle, reading through the handle's get
            // operator. No class loader is set on this path.
            val tmpSelfId : String?
            if (savedStateHandle.contains("selfId")) {
                tmpSelfId = savedStateHandle["selfId"]
                if (tmpSelfId == null) {
                    throw IllegalArgumentException("Argument \"selfId\" is marked as non-null but was passed a null value")
                }
            } else {
                throw IllegalArgumentException("Required argument \"selfId\" is missing and does not have an android:defaultValue")
            }
            val tmpSelfName : String?
            if (savedStateHandle.contains("selfName")) {
                tmpSelfName = savedStateHandle["selfName"]
                if (tmpSelfName == null) {
                    throw IllegalArgumentException("Argument \"selfName\" is marked as non-null but was passed a null value")
                }
            } else {
                throw IllegalArgumentException("Required argument \"selfName\" is missing and does not have an android:defaultValue")
            }
            return BluetoothHomeFragmentArgs(tmpSelfId, tmpSelfName)
        }
    }
}
