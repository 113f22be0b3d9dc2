/*
 * Gives the ViewModel provider a way to construct BluetoothHomeViewModel with a self id and name,
 * which the default no-argument construction cannot supply.
 */
package com.obvodor.dartsmind.bluetoothConnect

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class BluetoothHomeViewModelFactory(_selfId: String,
                                    _selfName: String): ViewModelProvider.Factory{
    val selfId: String
    val selfName: String
    init{
        selfId = _selfId
        selfName = _selfName
    }

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom is true for BluetoothHomeViewModel or any supertype, such as ViewModel
        // itself. Every other class falls through to the exception.
        if (modelClass.isAssignableFrom(BluetoothHomeViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return BluetoothHomeViewModel(
                selfId,
                selfName
            ) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
