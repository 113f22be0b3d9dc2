/*
 * Shows a single target button with a fixed multiple. Each call to updateTargetZoneButtons writes
 * the zone code to targetZones[0] and relabels the button according to fixedMultiple.
 */
package com.obvodor.dartsmind.virtualBoard

import android.content.Context
import com.obvodor.dartsmind.appSupport.intToDartString
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName

class VirtualBoardOneTargetZone(
    context: Context,
    playerAmount: Int,
    gameName: GameName,
    fixedMultiple: Int
) : VirtualBoardWithTargetZone(context, playerAmount, gameName, true, true, fixedMultiple) {

    override fun updateTargetZoneButtons(currentZoneCode: Int) {
        targetZones[0].apply {
            // Codes 2501 and 2502 are stored as zone number 25, while zoneCode keeps the full
            // code.
            zoneNumber = if (listOf(2501, 2502).contains(currentZoneCode)) 25 else currentZoneCode
            zoneCode = currentZoneCode
            when(fixedMultiple) {
                1 -> {
                    // With multiple 1, code 2502 leaves the label empty.
                    mainTextView!!.text = if (currentZoneCode == 2502) "" else "S-" + intToDartString(currentZoneCode)
                }
                2 -> {
                    mainTextView!!.text = "D-" + intToDartString(currentZoneCode)
                }
                else -> {
                    when {
                        // Any other multiple is treated as a triple: codes above 20, such as 25,
                        // get a blank label.
                        currentZoneCode <= 20 -> {
                            mainTextView!!.text = "T-" + intToDartString(currentZoneCode)
                        }
                        else -> {
                            mainTextView!!.text = " "
                        }
                    }
                }
            }
        }
    }
}
