/*
 * Relabels the single, double and treble zone buttons with dart numbers, counting up from 1 or
 * down from 20 by their place in each list.
 */
package com.obvodor.dartsmind.virtualBoard

import com.obvodor.dartsmind.appSupport.intToDartString
import com.obvodor.dartsmind.gameLogic.logicHelper.GameSettings

interface VirtualBoardCanAdjustZoneOrderInterface {
    var sButtons: MutableList<ZoneButton>
    var dButtons: MutableList<ZoneButton>
    var tButtons: MutableList<ZoneButton>

    fun updateZoneOrder() {
        // Marks 1, 2 and 3 pick sButtons, dButtons and tButtons in turn.
        for (mark in 1..3) {
            var buttons: MutableList<ZoneButton>

            when (mark) {
                2 -> buttons = dButtons

                3 -> buttons = tButtons

                else -> buttons = sButtons
            }

            val buttonAmount = buttons.size

            for (i in 0..<buttonAmount) {
                val button = buttons.get(i)
                // Descending gives index 0 the label for 20 and index 19 the label for 1;
                // ascending gives index 0 the label for 1. Every button needs a mainTextView.
                if (GameSettings.allZoneVirtualBoardUseDescending) {
                    button.mainTextView!!.text = intToDartString(20 - i)
                } else {
                    button.mainTextView!!.text = intToDartString(i + 1)
                }
            }
        }
    }
}
