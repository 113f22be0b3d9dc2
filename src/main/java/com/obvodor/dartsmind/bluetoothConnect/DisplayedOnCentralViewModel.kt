/*
 * Holds a read-only player name supplied at construction and no other state.
 */
package com.obvodor.dartsmind.bluetoothConnect

import androidx.lifecycle.ViewModel

class DisplayedOnCentralViewModel(val centralPlayerName: String) : ViewModel(){

}
