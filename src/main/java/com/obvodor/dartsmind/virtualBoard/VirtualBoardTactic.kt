/*
 * Adds a pop-up picker to the cricket virtual board for choosing a specific double or triple
 * number in the Tactic game. showTacticDTIndicator must run first: on its first call it builds two
 * grids of labelled tiles, one from validDZones and one from validTZones, and positions both from
 * that first sender button. Later calls only switch which grid is visible. While the finger moves,
 * checkIfTouchPositionInDTNumber highlights the tile under the touch point; on release,
 * hideDTIndicatorAndSendDTNumberToLogic reads the highlighted label, reports it to the delegate
 * and hides both grids. A ZoneButton with zoneCode 222 opens the doubles grid, and any other
 * button opens the triples grid.
 */
package com.obvodor.dartsmind.virtualBoard

import android.content.Context
import android.graphics.Color
import android.graphics.RectF
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children
import com.obvodor.dartsmind.appSupport.darker
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.zlPrint
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.ZLDevice
import com.obvodor.dartsmind.zlSupport.setMainFont
import kotlin.math.max
import kotlin.math.min

class VirtualBoardTactic(
    context: Context,
    validZones: List<Int>,
    private val validDZones: List<Int>,
    private val validTZones: List<Int>,
    playerAmount: Int,
    playerSectionH: Int,
) : VirtualBoardCricket(context, validZones, playerAmount, GameName.Tactic, playerSectionH) {

    /**
     * Kept as a property because createDTIndicator needs it to shift the grids vertically.
     */
    private val playerSectionH = playerSectionH
    private var dIndicatorView: ConstraintLayout? = null
    private var tIndicatorView: ConstraintLayout? = null
    /**
     * Gap between tiles and around the grid edge; the hit test also uses it to enlarge each tile's
     * touch area.
     */
    private var dtZoneSpacer = dpToPxS(6)

    // Builds one selection grid for doubles (i == 1) and one for triples.
    private fun createDTIndicator(sender: View) {
        // Both grids are sized and placed from this button's position and size, so only a
        // ZoneButton can build them.
        if (sender !is ZoneButton) return
        for (i in 1..2) {
            val validDTZoneCodes = if (i == 1) validDZones else validTZones

            // Tiles per row, which defaults to 5; the when below overrides it to 4 for 6 to 12
            // numbers and to 6 for 20 or 21.
            var groupCount = 5
            val gridW = when (validDTZoneCodes.count()) {
                in 6..12 -> {
                    groupCount = 4
                    if (ZLDevice.orientation != 2) (min(
                        dpToPxS(85) * 4,
                        ZLDevice.shortSide - dpToPxS(24)
                    )) else dpToPxS(300)
                }

                20, 21 -> {
                    groupCount = 6
                    if (ZLDevice.orientation != 2) {
                        // Outside orientation 2, the width is capped so the grid leaves 24dp of
                        // the device's short side free.
                        min(dpToPxS(75) * 6, ZLDevice.shortSide - dpToPxS(24))
                    } else {
                        (((sender.measuredWidth) * 1.6667f) - dpToPxS(20)).toInt()
                    }
                }

                else -> {
                    if (ZLDevice.orientation != 2) min(
                        dpToPxS(75) * 5, (ZLDevice.shortSide - dpToPxS(24))
                    ) else dpToPxS(300)
                }
            }
            // Ceiling division: for example, 20 numbers at 6 per row give 3 full rows plus 1
            // partial row, so 4 rows.
            val rowCountPerGroup =
                (validDTZoneCodes.count() / groupCount) + if (validDTZoneCodes.count() % groupCount != 0) 1 else 0
            // Grids with four or more rows use shorter 58dp tiles instead of 64dp ones.
            val indicatorZoneH = if (rowCountPerGroup >= 4) dpToPxS(58) else dpToPxS(64)

            // The grid is never narrower than the button plus 50dp.
            val dtIndicatorWidth = max(gridW, (sender).width + dpToPxS(50))
            // Rows plus a spacer above, between and below them: for example, 3 rows of 64 with
            // spacer 6 give 192 + 24 = 216.
            val indicatorContentHeight = (indicatorZoneH * rowCountPerGroup) + (dtZoneSpacer * (rowCountPerGroup + 1))
            // Width left after groupCount + 1 gaps, split evenly: for example, (300 - 6×6) / 5 =
            // 52.
            val zoneW = (dtIndicatorWidth - dtZoneSpacer * (groupCount + 1)) / groupCount
            // The outer layout extends past the tiles by the button height plus 20dp, so it
            // reaches down over the sender.
            val dtIndicatorHeight = indicatorContentHeight + (sender).height + dpToPxS(20)
            val indicatorLayout = ConstraintLayout(context).apply {
                layoutParams = ConstraintLayout.LayoutParams(dtIndicatorWidth,dtIndicatorHeight)
                id = View.generateViewId()
            }
            val contentLayout = ConstraintLayout(context).apply {
                layoutParams = ConstraintLayout.LayoutParams(dtIndicatorWidth,indicatorContentHeight)
                id = View.generateViewId()
                background = GradientDrawable().apply {
                    setColor(darker(ZLColor.zoneS, 0.18f))
                    cornerRadius = dpToPxS(6) + dpToPxS(3).toFloat()
                }
            }
            indicatorLayout.addView(contentLayout)
            // In both branches the triples grid ends up exactly one button height below the
            // doubles grid. The grid matching the sender's own code is placed at the base offset.
            if (i == 1) {
                indicatorLayout.y = sender.zoneCode?.let { zone ->
                    if (zone == 222) {
                        sender.y - ((indicatorContentHeight) - playerSectionH + dpToPxS(20))
                    } else {
                        sender.y - (indicatorContentHeight + dpToPxS(20) - playerSectionH) - sender.height
                    }
                } ?: (sender.y - (indicatorContentHeight + dpToPxS(20) - playerSectionH) - sender.height)
            } else {
                indicatorLayout.y = sender.zoneCode?.let { zone ->
                    if (zone == 222) {
                        ((sender.y) - (indicatorContentHeight - playerSectionH + dpToPxS(20))) + sender.height
                    } else {
                        sender.y - ((indicatorContentHeight) - playerSectionH + dpToPxS(20))
                    }
                } ?: sender.y - ((indicatorContentHeight) - playerSectionH + dpToPxS(20))
            }
            // In orientation 1 the grid's right edge lines up with the button's right edge;
            // otherwise the grid is centred on the button.
            if (ZLDevice.orientation == 1) {
                indicatorLayout.x = sender.x - (dtIndicatorWidth - sender.width)
            } else {
                indicatorLayout.x = sender.x - 0.5f * (dtIndicatorWidth - sender.width)
            }
            addView(indicatorLayout)
            for (row in 0 until rowCountPerGroup) {
                for (j in 0 until groupCount) {
                    // Skips slots past the end of the list, so the last row may be partial: for
                    // example, 14 numbers in rows of 5 leave slot 14 empty.
                    if (row * groupCount + j <= validDTZoneCodes.count() - 1) {
                        TextView(context).apply {
                            layoutParams = ConstraintLayout.LayoutParams(zoneW, indicatorZoneH)
                            x = (zoneW + dtZoneSpacer) * 1.0f * j + dtZoneSpacer
                            y =
                                (indicatorZoneH + dtZoneSpacer) * 1.0f * row + dtZoneSpacer
                            id = View.generateViewId()
                            background = GradientDrawable().apply {
                                setColor(ZLColor.zoneS)
                                cornerRadius = dpToPxS(6).toFloat()
                            }
                            gravity = Gravity.CENTER
                            setTextColor(ZLColor.blackSoft)
                            setMainFont(28f)
                            // The "D-" or "T-" prefix is what
                            // hideDTIndicatorAndSendDTNumberToLogic later parses to recover the
                            // sector and number.
                            text = if (i == 1) {
                                "D-${validDTZoneCodes[row * groupCount + j]}"
                            } else {
                                "T-${validDTZoneCodes[row * groupCount + j]}"
                            }
                            indicatorLayout.addView(this)
                        }
                    }
                }
            }
            // A strip in the grid's background colour, as wide as the button, that starts 10dp
            // above the content's bottom edge. It joins the tile panel to the button area
            // visually.
            val indicatorShadow = View(context).apply {
                layoutParams =
                    ConstraintLayout.LayoutParams(
                        sender.width,
                        sender.height + dpToPxS(30)
                    )
                setBackgroundColor(darker(ZLColor.zoneS, 0.18f))
                y = (indicatorContentHeight - dpToPxS(10)).toFloat()
                x = if (ZLDevice.orientation == 1) (dtIndicatorWidth - sender.width).toFloat() else 0.5f * (dtIndicatorWidth - sender.width)
            }
            // Inserted at index 0 so it is drawn behind the tile panel.
            indicatorLayout.addView(indicatorShadow, 0)
            if (i == 1) {
                dIndicatorView = indicatorLayout
            } else {
                tIndicatorView = indicatorLayout
            }
        }
    }

    override fun checkIfTouchPositionInDTNumber(sender: View, touchX: Float, touchY: Float) {
        // Does nothing until showTacticDTIndicator has built both grids.
        if (sender !is ZoneButton || dIndicatorView == null || tIndicatorView == null) return
        val indicatorView = if (sender.zoneCode == 222) dIndicatorView else tIndicatorView
        for (child in indicatorView!!.children) {
            if (child is TextView) {
                val coordinates = IntArray(2).apply {

                    child.getLocationOnScreen(this)

                }
                // Each tile's hit box grows by half a spacer on every side, so neighbouring boxes
                // meet with no dead gap. The top is also shifted down by 30dp, and touchX and
                // touchY are compared against these screen coordinates.
                val left = coordinates[0] - (dtZoneSpacer) * 0.5f
                val top = coordinates[1] + dpToPxS(30) - (dtZoneSpacer) * 0.5f
                val childFrame = RectF(
                    left,
                    top,
                    left + child.width + dtZoneSpacer,
                    top + child.height + dtZoneSpacer
                )
                if (childFrame.contains(touchX, touchY)) {
                    // Restyles only when the tile's state changes, rather than building a new
                    // drawable on every touch move.
                    if (child.currentTextColor != Color.WHITE) {
                        child.setTextColor(Color.WHITE)
                        // The bottom padding lifts the label inside the highlighted tile.
                        child.setPadding(0, 0, 0, dpToPxS(20))
                        child.background = GradientDrawable().apply {
                            setColor(darker(ZLColor.zoneS, 0.5f))
                            cornerRadius = dpToPxS(6).toFloat()
                        }
                    }
                } else if (child.currentTextColor != ZLColor.zoneS) {
                    child.setTextColor(ZLColor.blackSoft)
                    child.setPadding(0, 0, 0, 0)
                    child.background = GradientDrawable().apply {
                        setColor(ZLColor.zoneS)
                        cornerRadius = dpToPxS(6).toFloat()
                    }
                }
            }
        }
    }

    /**
     * Only one tile can be white, and white text marks it as the selection; with none highlighted,
     * nothing is sent but the grids still hide.
     */
    override fun hideDTIndicatorAndSendDTNumberToLogic(sender: View) {
        if (sender !is ZoneButton || dIndicatorView == null || tIndicatorView == null) return
        val indicatorView = if (sender.zoneCode == 222) dIndicatorView else tIndicatorView
        for (child in indicatorView!!.children) {
            if (child is TextView) {
                if (child.currentTextColor == Color.WHITE) {
                    val sector = if (child.text.startsWith("D")) 2 else 3
                    // Drops the two-character prefix: for example, "T-19" becomes "19", giving
                    // sector 3, zone 19 and mode 333.
                    val zone = child.text.removeRange(0..1).toString().toInt()
                    val mode = if (child.text.startsWith("D")) 222 else 333
                    zlPrint("---> $zone, $mode")
                    // Nothing is sent if the delegate or the object it refers to is null.
                    delegate?.get()?.numberZoneTapped(sector, zone, mode)
                    break
                }
            }
        }
        hideDTIndicator()
    }

    /**
     * Requires both grids to exist, which only happens after showTacticDTIndicator has run.
     */
    override fun hideDTIndicator() {
        dIndicatorView!!.visibility = View.GONE
        tIndicatorView!!.visibility = View.GONE
        // Undoes the disabling done in showTacticDTIndicator.
        for (child in section(2).children) {
            if (child is ZoneButton) child.isEnabled = true
        }
    }

    override fun showTacticDTIndicator(sender: View) {
        if (sender !is ZoneButton) return
        if (dIndicatorView == null || tIndicatorView == null) createDTIndicator(sender)
        for (child in section(2).children) {
            // Disables every section-2 ZoneButton whose code differs from the sender's, so only
            // the active button keeps receiving input.
            if ((child as? ZoneButton)?.zoneCode != sender.zoneCode) (child as? ZoneButton)?.isEnabled =
                false
        }
        if (sender.zoneCode == 222) {
            dIndicatorView!!.visibility = View.VISIBLE
            tIndicatorView!!.visibility = View.GONE
        } else {
            dIndicatorView!!.visibility = View.GONE
            tIndicatorView!!.visibility = View.VISIBLE
        }
    }
}
