/*
 * Lets ViewModelProvider build BluetoothArenaViewModel with the player arrays held here; a request
 * for any class that BluetoothArenaViewModel cannot be assigned to throws
 * IllegalArgumentException.
 */
package com.obvodor.dartsmind.bluetoothConnect

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class BluetoothArenaViewModelFactory(
    private val playerIds: Array<String>,
    private val playerNames: Array<String>
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(BluetoothArenaViewModel::class.java)) {

            // The unchecked cast holds because isAssignableFrom has confirmed that T is
            // BluetoothArenaViewModel or one of its supertypes.
            @Suppress("UNCHECKED_CAST")
            return BluetoothArenaViewModel(playerIds, playerNames) as T
        }

        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
