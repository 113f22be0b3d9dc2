/*
 * Holds the chosen player id, the selected numbers and a mask flag. reset starts fresh with a new
 * list, while update copies another model's fields and shares its numbers list instead of copying
 * it.
 */
package com.obvodor.dartsmind.gamePage

import androidx.lifecycle.ViewModel

class ManuallySelectNumberPageModel : ViewModel() {
    var selectedPlayerId = ""
    var selectedNumbers = mutableListOf<Int>()
    var shouldShowMask = false

    fun reset() {
        selectedPlayerId = ""
        selectedNumbers = mutableListOf()
        shouldShowMask = false
    }

    fun update(newModel: ManuallySelectNumberPageModel) {
        selectedPlayerId = newModel.selectedPlayerId
        selectedNumbers = newModel.selectedNumbers
        shouldShowMask = newModel.shouldShowMask
    }
}
