/*
 * Builds a cricket scoring board as a ConstraintLayout with three sections: a top strip of
 * playerSectionH height with MISS and back-to-previous-dart buttons under a one-pixel line, a grid
 * of zone buttons, and a next-player button. Most buttons forward their tap to the delegate.
 * Buttons for zones 222 and 333 instead run a touch listener that drives four open hooks, which do
 * nothing here. The constructor creates and lays out all sections in order and then fills the
 * grid. update() rebuilds only the grid, and only when it receives a zone list.
 */
package com.obvodor.dartsmind.virtualBoard

import android.content.Context
import android.content.res.Configuration
import android.view.MotionEvent
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.intToDartString
import com.obvodor.dartsmind.appSupport.zlPrint
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.LogicSignal
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.setMainFont

/**
 * The constructor values are used only during init: validZones fills the first grid, playerAmount
 * and gameName go to createNextPlayerButton, and playerSectionH sets the top strip's height.
 */
open class VirtualBoardCricket(
    context: Context,
    validZones: List<Int>,
    playerAmount: Int,
    gameName: GameName,
    playerSectionH: Int
): VirtualBoard(context) {
    /**
     * Returns true for every event; Android needs this after ACTION_DOWN for the later MOVE and UP
     * events to reach this listener. DOWN shows the indicator and checks the position, MOVE checks
     * it again, and UP hides it and sends the result. CANCEL only hides it, so an interrupted
     * gesture sends nothing to logic.
     */
    open val dtZoneTouchListener: View.OnTouchListener = View.OnTouchListener { sender, event ->
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                showTacticDTIndicator(sender)
                checkIfTouchPositionInDTNumber(sender, event.rawX, event.rawY)
            }
            MotionEvent.ACTION_MOVE -> {
                checkIfTouchPositionInDTNumber(sender, event.rawX, event.rawY)
            }
            MotionEvent.ACTION_UP -> {
                // Consuming the event bypasses the view's own click handling, so performClick is
                // called to keep click and accessibility behaviour for the button.
                sender.performClick()
                hideDTIndicatorAndSendDTNumberToLogic(sender)
            }
            MotionEvent.ACTION_CANCEL -> {
                hideDTIndicator()
            }
        }
        true
    }
    /**
     * The four hooks are empty here, so on this class a 222 or 333 button reacts to touch with no
     * visible effect and no delegate call.
     */
    open fun checkIfTouchPositionInDTNumber(sender: View, touchX: Float, touchY: Float) {}
    open fun hideDTIndicator() {}
    open fun hideDTIndicatorAndSendDTNumberToLogic(sender: View) {}
    open fun showTacticDTIndicator(sender: View) {}
    // MARK: - Button Constants
    companion object {
        /**
         * Height in pixels of section 3 in portrait, converted from 98 dp once when the companion
         * is first used.
         */
        val changePlayerButtonPortraitH: Int = dpToPxS(98)
    }
    override fun update(
        uiFlagInfoSet: Set<UIFlagInfo>,
        signal: LogicSignal,
        extraInfo: Any?
    ) {
        // Passes null instead of extraInfo, so the base class receives no extra info; the zone
        // list is handled below.
        super.update(uiFlagInfoSet, signal, null)
        // A null extraInfo leaves the grid unchanged. A non-null value that is not a List makes
        // the cast throw ClassCastException, and the element type is not checked at runtime.
        @Suppress("UNCHECKED_CAST")
        (extraInfo as List<Int>?)?.let {
            updateZoneSectionButtons(it)
        }
    }
    /**
     * Rebuilds section 2 from scratch in two passes over the same list. The first pass creates one
     * button per multiplier and adds each in order; the second links them into rows with a
     * ConstraintSet. Both passes count 3 buttons per zone, 2 for 25 and 1 for 222 or 333, so [20,
     * 19, 25, 222] gives 3+3+2+1 = 9 buttons at indices 0 to 8. Orientation is read fresh on every
     * call.
     */
    private fun updateZoneSectionButtons(zoneList: List<Int>) {
        val zoneSection = section(2)
        zoneSection.removeAllViews()
        val isLandscape = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
// MARK: - Creation
        val createdButtonList = ArrayList<ZoneButton>()
        zoneList.forEach { zoneInt ->
            var tagAmount = 3
            if (zoneInt == 25) {
                tagAmount = 2
            } else if (zoneInt == 222 || zoneInt == 333) {
                tagAmount = 1
            }
            repeat(tagAmount) { index->
                val tag = index + 1
                val button = ZoneButton(context, ZoneAppearance.MainTextOnly, tag).apply {
                    // A 0 by 0 size makes both dimensions follow the constraints set in the second
                    // pass.
                    layoutParams = ConstraintLayout.LayoutParams(0, 0)
                    mainTextView!!.setMainFont(28f, bold = true)
                    mainTextView!!.text = intToDartString(zoneInt)
                    // Zones up to 25 report the tag as the multiple together with the zone number.
                    // Values above 25 other than 222 and 333 get a button with no listener.
                    if (zoneInt <= 25) {
                        setOnClickListener{
                            delegate?.get()?.numberZoneTapped(tag, zoneInt)
                        }
                    } else if (zoneInt == 222 || zoneInt == 333) {
                        // zoneCode keeps the zone value on the button, because the touch hooks
                        // receive only the view.
                        zoneCode = zoneInt
                        zlPrint("set dtZoneTouchListener")
                        setOnTouchListener(dtZoneTouchListener)
                    }
                    // With nine or more zones, the dot label, if the button has one, gets a bold
                    // font of size 11.
                    if (zoneList.size >= 9) {
                        dotTextView?.setMainFont(11f, bold = true)
                    }
                }

                // List order matches addView order, and the second pass relies on it through
                // constrainEndIndex.
                createdButtonList.add(button)
                zoneSection.addView(button)
            }
        }
// MARK: - ConstraintSetting
        val constraintSet = ConstraintSet().apply { clone(zoneSection) }
        // Running index into createdButtonList. It advances once per button, so at the start of
        // each zone it points to that zone's first button.
        var constrainEndIndex = 0
        zoneList.forEachIndexed { zoneIndex: Int, zoneInt: Int ->
            var tagRepeatAmount = 3
            if (zoneInt == 25) {
                tagRepeatAmount = 2
            } else if (zoneInt == 222 || zoneInt == 333) {
                tagRepeatAmount = 1
            }
            repeat(tagRepeatAmount) { tagIndex ->
                val button = createdButtonList[constrainEndIndex]
                // Horizontal links: each button links both ways to its neighbours, so every row
                // forms a chain whose 0-width buttons share the width equally, with a 1 px gap
                // before each following button. A row with a single button spans the whole section
                // instead.
                if (tagIndex == 0) {
                    if (tagRepeatAmount == 1) {
                        constraintSet.connect(button.id, ConstraintSet.LEFT, zoneSection.id, ConstraintSet.LEFT)
                        // In landscape, the right end of each row keeps a 1 px margin to the
                        // section edge; in portrait it touches the edge.
                        if (isLandscape) {
                            constraintSet.connect(button.id, ConstraintSet.RIGHT, zoneSection.id, ConstraintSet.RIGHT, 1)
                        } else {
                            constraintSet.connect(button.id, ConstraintSet.RIGHT, zoneSection.id, ConstraintSet.RIGHT)
                        }
                    } else {
                        constraintSet.connect(button.id, ConstraintSet.LEFT, zoneSection.id, ConstraintSet.LEFT)
                        constraintSet.connect(button.id, ConstraintSet.RIGHT, createdButtonList[constrainEndIndex+1].id, ConstraintSet.LEFT, 1)
                    }
                } else if (tagIndex == tagRepeatAmount -1) {
                    constraintSet.connect(button.id, ConstraintSet.LEFT, createdButtonList[constrainEndIndex-1].id, ConstraintSet.RIGHT)
                    if (isLandscape) {
                        constraintSet.connect(button.id, ConstraintSet.RIGHT, zoneSection.id, ConstraintSet.RIGHT, 1)
                    } else {
                        constraintSet.connect(button.id, ConstraintSet.RIGHT, zoneSection.id, ConstraintSet.RIGHT)
                    }
                } else {
                    constraintSet.connect(button.id, ConstraintSet.LEFT, createdButtonList[constrainEndIndex-1].id, ConstraintSet.RIGHT)
                    constraintSet.connect(button.id, ConstraintSet.RIGHT, createdButtonList[constrainEndIndex+1].id, ConstraintSet.LEFT, 1)
                }

                // Vertical links: only the first button of each row joins the vertical chain,
                // linked to the first buttons of the rows above and below, so rows share the
                // height equally. The other buttons in the row copy its top and bottom.
                if (tagIndex == 0) {
                    if (zoneIndex == 0) {
                        constraintSet.connect(button.id, ConstraintSet.TOP, zoneSection.id, ConstraintSet.TOP, 1)
                        // constrainEndIndex + tagRepeatAmount is the first button of the next row;
                        // for [20, 19, 25, 222], row 0 links to index 3.
                        constraintSet.connect(button.id, ConstraintSet.BOTTOM, createdButtonList[constrainEndIndex + tagRepeatAmount - tagIndex].id, ConstraintSet.TOP)
                    } else {
                        // lastZoneInt is overwritten with the previous zone's button count, so
                        // subtracting it from constrainEndIndex gives the previous row's first
                        // button. For 222 at index 8, which follows 25, that is 8 - 2 = 6.
                        var lastZoneInt = zoneList[zoneIndex -1]
                        lastZoneInt = if ( lastZoneInt == 25 ) {
                            2
                        } else if (lastZoneInt == 222 || lastZoneInt == 333) {
                            1
                        } else {
                            3
                        }
                        // The last row closes the chain at the section bottom; every other row
                        // links down to the first button of the next row.
                        if (zoneIndex == zoneList.size - 1) {
                            constraintSet.connect(button.id, ConstraintSet.TOP, createdButtonList[constrainEndIndex - lastZoneInt - tagIndex].id, ConstraintSet.BOTTOM, 1)
                            constraintSet.connect(button.id, ConstraintSet.BOTTOM, zoneSection.id, ConstraintSet.BOTTOM)
                        } else {
                            constraintSet.connect(button.id, ConstraintSet.TOP, createdButtonList[constrainEndIndex - lastZoneInt - tagIndex].id, ConstraintSet.BOTTOM, 1)
                            constraintSet.connect(button.id, ConstraintSet.BOTTOM, createdButtonList[constrainEndIndex + tagRepeatAmount - tagIndex].id, ConstraintSet.TOP)
                        }
                    }
                } else {
                    // constrainEndIndex - tagIndex is the first button of the current row; for
                    // example, index 5 with tag index 2 gives 3.
                    constraintSet.connect(button.id, ConstraintSet.TOP, createdButtonList[constrainEndIndex - tagIndex].id, ConstraintSet.TOP)
                    constraintSet.connect(button.id, ConstraintSet.BOTTOM, createdButtonList[constrainEndIndex - tagIndex].id, ConstraintSet.BOTTOM)
                }
                constrainEndIndex++
            }
        }
        constraintSet.applyTo(zoneSection)
    }

    // MARK: - Methods
    init {
        // A generated id lets the ConstraintSets below refer to the board; inside them, the bare
        // id is the board's own id.
        id = View.generateViewId()
        // Read once here, so the section layout built in init stays as chosen at construction.
        val orientation = resources.configuration.orientation

        // Creates the three sections in order and tags them section1 to section3, matching the
        // numbers later passed to section(). All three are added to the board before any
        // constraint code calls section().
        repeat(3) {
            val sectionTag = it + 1
            ConstraintLayout(context).apply {
                setBackgroundColor(ZLColor.blackSoftWarm)
                setId(View.generateViewId())
                tag = "section${sectionTag}"
                // Section 1 spans the full width at playerSectionH tall. In landscape, sections 2
                // and 3 are sized entirely by constraints. In portrait, section 3 is full width
                // and changePlayerButtonPortraitH tall, and section 2 takes its height from
                // constraints.
                layoutParams = when(it) {
                    0 -> {
                        val playerSectionLayoutParams = ConstraintLayout.LayoutParams(
                            ConstraintLayout.LayoutParams.MATCH_PARENT, playerSectionH)
                        playerSectionLayoutParams
                    }
                    else -> if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT)
                    } else {
                        when (it) {
                            2 -> ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, changePlayerButtonPortraitH)
                            else -> ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, 0)
                        }
                    }
                }
                this@VirtualBoardCricket.addView(this)
            }
        }
        //block constraint change
        ConstraintSet().apply {
            // Section 1 gets no constraints, so ConstraintLayout places it at the top left. In
            // landscape, sections 2 and 3 both run from below section 1 to the bottom and form a
            // horizontal chain weighted 3 to 1, which gives the grid three quarters of the width.
            // In portrait, section 2 fills the space between section 1 and section 3, and section
            // 3 is pinned to the bottom.
            clone(this@VirtualBoardCricket)
            repeat(3) {//indexForSection
                val section = section(it + 1)
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    when (it) {
                        0 -> {}
                        1 -> {
                            connect(section.id, ConstraintSet.TOP, section(1).id, ConstraintSet.BOTTOM)
                            connect(section.id, ConstraintSet.BOTTOM, id, ConstraintSet.BOTTOM)
                            connect(section.id, ConstraintSet.LEFT, id, ConstraintSet.LEFT)
                            connect(section.id, ConstraintSet.RIGHT, section(it+2).id, ConstraintSet.LEFT)
                            setHorizontalWeight(section.id, 3f)
                        }
                        2 -> {
                            connect(section.id, ConstraintSet.TOP, section(1).id, ConstraintSet.BOTTOM)
                            connect(section.id, ConstraintSet.BOTTOM, id, ConstraintSet.BOTTOM)
                            connect(section.id, ConstraintSet.LEFT, section(it).id, ConstraintSet.RIGHT)
                            connect(section.id, ConstraintSet.RIGHT, id, ConstraintSet.RIGHT)
                            setHorizontalWeight(section.id, 1f)
                        }
                    }
                } else {
                    when (it) {
                        0 -> {}
                        1 -> {
                            connect(section.id, ConstraintSet.TOP, section(it).id, ConstraintSet.BOTTOM)
                            connect(section.id, ConstraintSet.BOTTOM, section(it+2).id, ConstraintSet.TOP)
                        }
                        2 -> {
                            connect(section.id, ConstraintSet.BOTTOM, id, ConstraintSet.BOTTOM)
                        }
                    }
                }
            }
            applyTo(this@VirtualBoardCricket)
        }
        // MARK: - Section1
        val horizontalLine = View(context).apply {
            // A 1 px gray line with no constraints, so it sits at the top of section 1 and both
            // buttons hang below it.
            layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, 1)
            setBackgroundColor(ZLColor.graySoft)
            id = View.generateViewId()
        }

        section(1).addView(horizontalLine)
        val createdButtonList = ArrayList<ZoneButton>()
        // Index 0 is the MISS button and index 1 is the image-only back button; the constraint
        // pass below uses the same indices.
        repeat(2) {
            var newButton: ZoneButton
            when(it) {
                0 -> {
                    newButton = ZoneButton(context, ZoneAppearance.MainTextOnly).apply {
                        mainTextView!!.text = "MISS"
                        setOnClickListener {
                            this@VirtualBoardCricket.delegate?.get()?.missTapped()
                        }
                    }
                }
                else -> {
                    newButton = ZoneButton(context, ZoneAppearance.ImageOnly).apply {
                        setOnClickListener {
                            this@VirtualBoardCricket.delegate?.get()?.backToPreviousDartTapped()
                        }
                    }
                }
            }

            newButton.layoutParams = ConstraintLayout.LayoutParams(0, 0)
            createdButtonList.add(newButton)
            section(1).addView(newButton)
        }
        // MARK: - ConstraintSetting
        ConstraintSet().apply {
            clone(section(1))

            // Both buttons fill the space from the line to the section bottom and form a
            // horizontal chain with a 1 px gap. The weights split the width at about 3 to 1 in
            // landscape and about 2 to 1 in portrait.
            repeat(2) {
                val button = createdButtonList[it]
                connect(button.id, ConstraintSet.TOP, horizontalLine.id, ConstraintSet.BOTTOM)
                connect(button.id, ConstraintSet.BOTTOM, section(1).id, ConstraintSet.BOTTOM)
                when(it) {
                    0 -> {//Miss
                        connect(button.id, ConstraintSet.LEFT, section(1).id, ConstraintSet.LEFT)
                        connect(button.id, ConstraintSet.RIGHT, createdButtonList[it+1].id, ConstraintSet.LEFT, 1)
                        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            setHorizontalWeight(button.id, 3.003f)
                        } else {
                            setHorizontalWeight(button.id, 2.01f)
                        }
                    }
                    1 -> {//BackToPreviousDart
                        connect(button.id, ConstraintSet.LEFT, createdButtonList[it-1].id, ConstraintSet.RIGHT)
                        connect(button.id, ConstraintSet.RIGHT, section(1).id, ConstraintSet.RIGHT)
                        setHorizontalWeight(button.id, 1f)
                    }
                }
            }
            applyTo(section(1))
        }

        // MARK: - Section2
        val zoneList = validZones
        // Fills the grid through the same method update() uses, starting from the zones passed to
        // the constructor.
        updateZoneSectionButtons(zoneList)

        // MARK: - Section3
        val section3 = section(3)
        // The button is also stored in nextPlayerOrRoundButton, and its tap goes to
        // nextPlayerTapped.
        val nextPlayerButton = createNextPlayerButton(context, playerAmount, gameName).apply {
            layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, 0)
            setOnClickListener {
                this@VirtualBoardCricket.delegate?.get()?.nextPlayerTapped()
            }
        }
        section3.addView(nextPlayerButton)
        nextPlayerOrRoundButton = nextPlayerButton
        // MARK: - ConstraintSetting
        ConstraintSet().apply {
            // Full width, with height 0 following the constraints, so the button fills section 3
            // below a 1 px top margin.
            clone(section3)

            connect(nextPlayerButton.id, ConstraintSet.BOTTOM, section3.id, ConstraintSet.BOTTOM)
            connect(nextPlayerButton.id, ConstraintSet.TOP, section3.id, ConstraintSet.TOP, 1)

            applyTo(section3)
        }
    }
}
