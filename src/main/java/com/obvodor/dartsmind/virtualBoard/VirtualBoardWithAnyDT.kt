/*
 * Adds a grid that can cover one section of the target-zone board and lets the player pick any
 * double or triple. The constructor builds 21 buttons in a ConstraintLayout, in rows of 5, 5, 5
 * and 6. onAttachedToWindow pins that grid over section(2). updateTargetZoneButtons either
 * relabels the grid for doubles or triples and swaps it in, or hides it and hands over to the base
 * class. Taps go to the delegate as numberZoneTapped(multiplier, number, zoneCode).
 */
package com.obvodor.dartsmind.virtualBoard

import android.content.Context
import android.content.res.Configuration
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.createRippleDrawable
import com.obvodor.dartsmind.appSupport.preventTouchPenetrate
import com.obvodor.dartsmind.coins.ViewHelpers
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.ZLDevice
import com.obvodor.dartsmind.zlSupport.setMainFont

class VirtualBoardWithAnyDT : VirtualBoardWithTargetZone {
    /**
     * Holds the doubles/triples grid; it is created once in the constructor, stays in
     * zoneSectionBox, and is only shown or hidden afterwards.
     */
    private val anyDTSection: ConstraintLayout

    /**
     * Defaults to two players.
     */
    constructor(context: Context) : this(context, 2)
    constructor(context: Context, playerAmount: Int) : super(context, playerAmount, GameName.Bermuda, false, false) {

        // anyDTSection init
        anyDTSection = ConstraintLayout(context)
        ViewHelpers.setupLayoutSize(anyDTSection, 0, 0)
        anyDTSection.setBackgroundColor(ZLColor.blackSoftWarm)
        preventTouchPenetrate(anyDTSection)
        this.zoneSectionBox.addView(anyDTSection)

        // The one-pixel padding goes on the bottom edge in portrait and on the right edge in
        // landscape.
        if (ZLDevice.orientation == Configuration.ORIENTATION_PORTRAIT) {
            anyDTSection.setPadding(0, 0, 0, 1)
        } else {
            anyDTSection.setPadding(0, 0, 1, 0)
        }
        // Starts hidden; only zone codes 222 or 333 reveal it.
        anyDTSection.visibility = View.INVISIBLE
        val zoneList = ArrayList<ZoneButton>()

        for (row in 1..4) {
            // Rows 1–3 hold five buttons and row 4 holds six, giving numbers 1 to 21; for example
            // row 4, index 6 gives (4−1)·5+6 = 21.
            val buttonPerRow = if (row == 4) 6 else 5
            for (index in 1..buttonPerRow) {
                val number = (row - 1) * 5 + index
                val button = ZoneButton(context, ZoneAppearance.MainTextOnly)
                button.layoutParams =
                    ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT)
                button.mainTextView!!.text = number.toString()
                // updateTargetZoneButtons finds each button by this tag, so it must stay the plain
                // number string.
                button.tag = number.toString()
                // Button 21 scores as zone 25; the others keep their own number.
                button.zoneNumber = if (number <= 20) number else 25
                button.multiple = 2
                // Only button 21 gets its label, colour and listener here; buttons 1–20 get theirs
                // in updateTargetZoneButtons.
                if (number == 21) {
                    button.mainTextView!!.text = "D-BULL"
                    button.background = createRippleDrawable(ZLColor.zoneD)
                    button.setOnClickListener { view ->
                        onBullTapped(view)
                    }
                }
                button.mainTextView?.maxLines = 1
                if (ZLDevice.isPadSize) {
                    button.mainTextView?.let { it.setMainFont(30f, bold = true) }
                } else {
                    button.mainTextView?.let { it.setMainFont(28f, bold = true) }
                }

                zoneList.add(button)
                anyDTSection.addView(button)
            }
        }

        // Constrain each button to the grid layout
        val constraintSet = ConstraintSet()
        constraintSet.clone(anyDTSection)

        for (row in 1..4) {
            val buttonPerRow = if (row == 4) 6 else 5
            for (index in 1..buttonPerRow) {
                val number = (row - 1) * 5 + index
                // The zoneList index is number−1, so zoneList[number] is the next button in the
                // row and zoneList[number−2] the previous one.
                val button = zoneList[number - 1]

                // Each row forms a horizontal chain: the end buttons attach to the parent edges
                // and neighbours attach to each other with a 1-pixel gap.
                if (index == 1) {
                    // First button in the row
                    constraintSet.connect(button.id, ConstraintSet.LEFT, anyDTSection.id, ConstraintSet.LEFT)
                    constraintSet.connect(button.id, ConstraintSet.RIGHT, zoneList[number].id, ConstraintSet.LEFT)
                } else if (index == buttonPerRow) {
                    // Last button in the row
                    constraintSet.connect(button.id, ConstraintSet.LEFT, zoneList[number - 2].id, ConstraintSet.RIGHT, 1)
                    constraintSet.connect(button.id, ConstraintSet.RIGHT, anyDTSection.id, ConstraintSet.RIGHT)
                } else {
                    // Middle button in the row
                    constraintSet.connect(button.id, ConstraintSet.LEFT, zoneList[number - 2].id, ConstraintSet.RIGHT, 1)
                    constraintSet.connect(button.id, ConstraintSet.RIGHT, zoneList[number].id, ConstraintSet.LEFT)
                }

                if (row == 1) {
                    // First row
                    constraintSet.connect(button.id, ConstraintSet.TOP, anyDTSection.id, ConstraintSet.TOP)
                    // zoneList[number−1+buttonPerRow] is the button directly below; for example,
                    // button 3 links its bottom to button 8.
                    constraintSet.connect(button.id, ConstraintSet.BOTTOM, zoneList[number - 1 + buttonPerRow].id, ConstraintSet.TOP, 1)
                } else if (row == 4) {
                    // Last row
                    if (number - 1 == 20) {
                        constraintSet.connect(button.id, ConstraintSet.TOP, zoneList[number - 2].id, ConstraintSet.TOP)
                    } else {
                        constraintSet.connect(button.id, ConstraintSet.TOP, zoneList[number - 6].id, ConstraintSet.BOTTOM)
                    }
                    constraintSet.connect(button.id, ConstraintSet.BOTTOM, anyDTSection.id, ConstraintSet.BOTTOM)
                } else {
                    // Middle rows
                    constraintSet.connect(button.id, ConstraintSet.TOP, zoneList[number - 1 - buttonPerRow].id, ConstraintSet.BOTTOM)
                    constraintSet.connect(button.id, ConstraintSet.BOTTOM, zoneList[number - 1 + buttonPerRow].id, ConstraintSet.TOP, 1)
                }
            }
        }
        constraintSet.applyTo(anyDTSection)

    }

    override fun onAttachedToWindow() {
        // Call the base class method first
        super.onAttachedToWindow()

        // The grid takes the exact bounds of section(2) on all four sides, so switching between
        // them needs only a visibility change.
        val constraintSet = ConstraintSet()
        constraintSet.clone(this.zoneSectionBox)
        constraintSet.connect(anyDTSection.id, ConstraintSet.TOP, this.section(2).id, ConstraintSet.TOP)
        constraintSet.connect(anyDTSection.id, ConstraintSet.BOTTOM, this.section(2).id, ConstraintSet.BOTTOM)
        constraintSet.connect(anyDTSection.id, ConstraintSet.LEFT, this.section(2).id, ConstraintSet.LEFT)
        constraintSet.connect(anyDTSection.id, ConstraintSet.RIGHT, this.section(2).id, ConstraintSet.RIGHT)
        constraintSet.applyTo(this.zoneSectionBox)
    }

    /**
     * Codes 222 and 333 put the grid in place of section(2). Any other code restores section(2),
     * sets each target zone's sub text and then runs the base update.
     */
    override fun updateTargetZoneButtons(currentZoneCode: Int) {

        // 222 shows the doubles grid, 333 the triples grid
        if (currentZoneCode == 222 || currentZoneCode == 333) {
            anyDTSection.visibility = View.VISIBLE
            this.section(2).visibility = View.INVISIBLE
            for (index in 1..20) {
                // The listener is replaced on every call so that it always matches the current
                // mode.
                val button: ZoneButton = anyDTSection.findViewWithTag(index.toString())
                button.zoneCode = currentZoneCode
                if (currentZoneCode == 222) {
                    button.multiple = 2
                    button.mainTextView!!.text = "D-" + index.toString()
                    button.background = createRippleDrawable(ZLColor.zoneD)
                    // The button itself is passed, so its zoneCode is read when it is tapped, not
                    // when the listener is made.
                    button.setOnClickListener { view ->
                        onDoubleZoneTapped(index, button, view)
                    }
                } else {
                    button.multiple = 3
                    button.mainTextView!!.text = "T-" + index.toString()
                    button.background = createRippleDrawable(ZLColor.zoneT)
                    button.setOnClickListener { view ->
                        onTripleZoneTapped(index, button, view)
                    }
                }
            }
            // In triple mode the bull button is GONE and its zoneCode is null; in double mode it
            // is shown with code 222.
            val dBullButton = anyDTSection.findViewWithTag<ZoneButton>("21")
            dBullButton.zoneCode = if (currentZoneCode == 222) 222 else null
            dBullButton.visibility = if (currentZoneCode == 222) View.VISIBLE else View.GONE

        } else {
            anyDTSection.visibility = View.INVISIBLE
            this.section(2).visibility = View.VISIBLE
            for (button in this.targetZones) {
                // Code 2501 gives "(25 points)" and 2502 gives "(50 points)", using the localised
                // R.string.points; any other code empties and hides the sub text.
                if (currentZoneCode == 2501) {
                    button.subTextView!!.text = "(25 " + this.context.getString(R.string.points) + ")"
                    button.subTextView?.visibility = View.VISIBLE
                } else if (currentZoneCode == 2502) {
                    button.subTextView!!.text = "(50 " + this.context.getString(R.string.points) + ")"
                    button.subTextView?.visibility = View.VISIBLE
                } else {
                    button.subTextView!!.text = ""
                    button.subTextView?.visibility = View.INVISIBLE
                }
            }
            // The sub text is set before the base class runs its own update for the code.
            super.updateTargetZoneButtons(currentZoneCode)
        }
    }

    /**
     * Reports multiplier 2, the tapped number and the button's zoneCode; if delegate is null or
     * get() returns null, the tap is dropped.
     */
    private fun onDoubleZoneTapped(value: Int, button: ZoneButton, view: View) {
        delegate?.get()?.numberZoneTapped(2, value, button.zoneCode)
    }

    /**
     * Works like the double handler but reports multiplier 3.
     */
    private fun onTripleZoneTapped(value: Int, button: ZoneButton, view: View) {
        delegate?.get()?.numberZoneTapped(3, value, button.zoneCode)
    }

    /**
     * Always reports a double 25 with zone code 222, whatever state the button is in.
     */
    private fun onBullTapped(view: View) {
        delegate?.get()?.numberZoneTapped(2, 25, 222)
    }
}
