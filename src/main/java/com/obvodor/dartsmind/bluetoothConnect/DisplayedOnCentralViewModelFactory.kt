/*
 * Builds DisplayedOnCentralViewModel instances carrying a given player name, which a provider
 * needs because that ViewModel has no no-argument constructor.
 */
package com.obvodor.dartsmind.bluetoothConnect

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class DisplayedOnCentralViewModelFactory(private val centralPlayerName: String): ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T{
        if (modelClass.isAssignableFrom(DisplayedOnCentralViewModel::class.java)){
            @Suppress("UNCHECKED_CAST")
            return DisplayedOnCentralViewModel(centralPlayerName) as T
        }
        // Any other requested class is rejected here rather than built.
        throw IllegalArgumentException("Unknown ViewModel class")
    }


}
