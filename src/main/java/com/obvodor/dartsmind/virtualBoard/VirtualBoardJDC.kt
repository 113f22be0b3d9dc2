/*
 * Shows the JDC target buttons. Each update from the game logic first runs the base board update.
 * When the extra info is a Pair, it then relabels every target zone with the current zone code.
 * Depending on the part flag, it either shows three buttons or leaves the double button alone with
 * a points note.
 */
package com.obvodor.dartsmind.virtualBoard

import android.content.Context
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.intToDartString
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.LogicSignal
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo
import java.util.Locale

class VirtualBoardJDC(context: Context, playerAmount: Int) :
    VirtualBoardWithTargetZone(context, playerAmount, GameName.JDC, false, false) {

    private fun updateTargetZoneButtons(currentZoneCode: Int, partFlag: Int) {
        targetZones.forEach {
            it.zoneNumber = currentZoneCode
            val newMainText = when (it.multiple) {
                1 -> "S-" + intToDartString(currentZoneCode)
                2 -> "D-" + intToDartString(currentZoneCode)
                // Triple text appears only for codes 20 or lower; any higher code leaves the
                // triple button blank.
                3 -> if (currentZoneCode <= 20) "T-" + intToDartString(currentZoneCode) else " "
                else -> " "
            }
            it.mainTextView!!.text = newMainText
        }
        val singleButton = targetZones[0]
        val doubleButton = targetZones[1]

        // Part 2 gives the double button a points note: code 25 shows 100, any other code shows
        // 50.
        if (partFlag == 2) {
            val pointTextView = doubleButton.subTextView!!
            pointTextView.text =
                ("(" + (if (currentZoneCode == 25) 100 else 50) + " " + context.getString(R.string.points) + ")")
                    .uppercase(Locale.ROOT)
        }

        // Parts 1 and 3 show the single, double and triple buttons with their notes hidden; any
        // other flag hides the single and the third button.
        if (partFlag == 1 || partFlag == 3) {
            singleButton.subTextView?.alpha = 0f
            doubleButton.subTextView?.alpha = 0f
            targetZones[2].subTextView?.alpha = 0f
            singleButton.visibility = VISIBLE
            targetZones[2].visibility = VISIBLE
        } else {
            doubleButton.subTextView?.alpha = 1f
            singleButton.visibility = GONE
            targetZones[2].visibility = GONE
        }
    }

    override fun update(uiFlagInfoSet: Set<UIFlagInfo>, signal: LogicSignal, extraInfo: Any?) {
        super.update(uiFlagInfoSet, signal, extraInfo)
        (extraInfo as? Pair<*, *>)?.let {
            updateTargetZoneButtons(it.first as Int, it.second as Int)
        }
    }
}
