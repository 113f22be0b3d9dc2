/*
 * Builds an X01 dart-entry keypad as a ConstraintLayout of five sections, chained side by side in
 * landscape or stacked in portrait: Miss and two bull buttons, then single, double and triple
 * grids of the numbers 1 to 20, then Back and Next Player buttons. The constructor creates every
 * view first. Then, for each container, it clones a ConstraintSet, chains the children with
 * weights and applies it, so views must be added before each clone. Taps go through private
 * handlers to the delegate, which receives a multiplier plus a base value. The three grids are
 * kept in sButtons, dButtons and tButtons for the zone-order interface.
 */
package com.obvodor.dartsmind.virtualBoard

import android.content.Context
import android.content.res.Configuration
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.intToDartString
import com.obvodor.dartsmind.appSupport.setMargins
import com.obvodor.dartsmind.coins.ViewHelpers
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.GameSettings
import com.obvodor.dartsmind.zlSupport.ZLColor

/**
 * Orientation is read once at construction, so the layout only matches the orientation in force
 * when the view is built. playerAmount and gameName are only passed through to
 * createNextPlayerButton.
 */
open class VirtualBoardX01(context: Context, playerAmount: Int, gameName: GameName) : VirtualBoard(context), VirtualBoardCanAdjustZoneOrderInterface{

    /**
     * These are overridden from the zone-order interface and replaced by the built grid lists in
     * the init block, so they are empty only until construction finishes.
     */
    override var sButtons: MutableList<ZoneButton> = ArrayList()
    override var dButtons: MutableList<ZoneButton> = ArrayList()
    override var tButtons: MutableList<ZoneButton> = ArrayList()

    init {
        // The board needs its own id before cloning, because each ConstraintSet below attaches the
        // end sections to this.id as their parent.
        this.id = View.generateViewId()
        val orientation = this.resources.configuration.orientation

        //Create sections
        for (section_number in 1..5){
            val sectionLayout = ConstraintLayout(context).apply {
                // Sections get 0 along the chain axis so that the chain weights below decide their
                // share, while the other axis fills the board.
                layoutParams = if (orientation == Configuration.ORIENTATION_LANDSCAPE) LayoutParams(
                    0, LayoutParams.MATCH_PARENT
                ) else LayoutParams(
                    LayoutParams.MATCH_PARENT, 0
                )
                this.id = View.generateViewId()
                tag = "section$section_number"

                setBackgroundColor(ZLColor.blackSoftWarm)

            }
            addView(sectionLayout)
        }

        //Rearrange virtual board sections
        var constraintSet = ConstraintSet()
        // Cloning copies the five sections' current params, so it must come after the addView
        // calls above.
        constraintSet.clone(this)

        // Each pass wires section i+1 to its neighbours, building one chain of five, and the first
        // and last sections connect to the board edges instead. Landscape weights 0.8, 2, 2, 2,
        // 0.8 sum to 7.6, so each end section takes about 10.5% of the width and each middle one
        // about 26%.
        for (i in 0 .. 4) {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (i == 0) {
                    constraintSet.connect(section(i + 1).id, ConstraintSet.LEFT, this.id, ConstraintSet.LEFT)
                    constraintSet.connect(section(i + 1).id, ConstraintSet.RIGHT, section(i + 2).id, ConstraintSet.LEFT)
                    constraintSet.setHorizontalWeight(section(i + 1).id, 0.8f)
                } else if (i == 4) {
                    constraintSet.connect(section(i + 1).id, ConstraintSet.LEFT, section(i).id, ConstraintSet.RIGHT)
                    constraintSet.connect(section(i + 1).id, ConstraintSet.RIGHT, this.id, ConstraintSet.RIGHT)
                    constraintSet.setHorizontalWeight(section(i + 1).id, 0.8f)
                } else {
                    constraintSet.connect(section(i + 1).id, ConstraintSet.LEFT, section(i).id, ConstraintSet.RIGHT)
                    constraintSet.connect(section(i + 1).id, ConstraintSet.RIGHT, section(i + 2).id, ConstraintSet.LEFT)
                    constraintSet.setHorizontalWeight(section(i + 1).id, 2f)
                }
            } else {
                // Portrait weights 1.2, 2, 2, 2, 2 sum to 9.2, so the top bull row gets about 13%
                // of the height and each of the other four about 22%.
                if (i == 0) {
                    constraintSet.connect(section(i + 1).id, ConstraintSet.TOP, this.id, ConstraintSet.TOP)
                    constraintSet.connect(section(i + 1).id, ConstraintSet.BOTTOM, section(i + 2).id, ConstraintSet.TOP)
                    constraintSet.setVerticalWeight(section(i + 1).id, 1.2f)
                } else if  (i == 4) {
                    constraintSet.connect(section(i + 1).id, ConstraintSet.TOP, section(i).id, ConstraintSet.BOTTOM)
                    constraintSet.connect(section(i + 1).id, ConstraintSet.BOTTOM, this.id, ConstraintSet.BOTTOM)
                    constraintSet.setVerticalWeight(section(i + 1).id, 2f)
                } else {
                    constraintSet.connect(section(i + 1).id, ConstraintSet.TOP, section(i).id, ConstraintSet.BOTTOM)
                    constraintSet.connect(section(i + 1).id, ConstraintSet.BOTTOM, section(i + 2).id, ConstraintSet.TOP)
                    constraintSet.setVerticalWeight(section(i + 1).id, 2f)
                }
            }
        }
        // Applying replaces the sections' params with the chained ones, and the buttons are then
        // added inside the sections.
        constraintSet.applyTo(this)

        //Add bullseye and miss buttons
        val zoneButtonsSection = ArrayList<ZoneButton>()
        // Index 0 is Miss, and indexes 1 and 2 are the bull buttons created with multiplier i. So
        // i=1 shows the sub text (25) and i=2 shows (50), while both show intToDartString(25) as
        // the main label.
        for (i in 0 .. 2) {
            val zoneButton = if (i == 0) {
                ZoneButton(context, ZoneAppearance.MainTextOnly).apply {
                    this.mainTextView!!.text = "MISS"
                    // Miss carries no multiplier and goes to missTapped rather than
                    // numberZoneTapped.
                    this.setOnClickListener { onMissTapped() }
                }
            } else {
                ZoneButton(context, ZoneAppearance.WithSubText, i).apply {
                    val bullSection = 25 * i
                    val subText = "($bullSection)"
                    setMargins(v = this.mainTextView!!, l = 0, t = 0, r = 0, b = 18.dpToPxS())
                    this.mainTextView!!.text = intToDartString(25)
                    this.subTextView!!.text = subText
                    // Reports base 25 with multiplier i, so the delegate gets 1x25 or 2x25 and
                    // never reads the sub text.
                    this.setOnClickListener { this@VirtualBoardX01.onBullZoneTapped(i) }
                }
            }
            // Buttons fill section 1 across the board's chain axis and take 0 along their own
            // chain, which runs the other way from the section chain.
            zoneButton.layoutParams = if (orientation == Configuration.ORIENTATION_LANDSCAPE) LayoutParams(
                LayoutParams.MATCH_PARENT, 0
            ) else LayoutParams(
                0, LayoutParams.MATCH_PARENT
            )
            zoneButtonsSection.add(zoneButton)
            section(1).addView(zoneButton)
        }
        // The clone is taken after all three buttons are added to section 1 so that it includes
        // them.
        constraintSet = ConstraintSet()
        constraintSet.clone(section(1))

        // Chains the three buttons inside section 1, with a 1 px margin before each following
        // neighbour. Landscape weights 1, 2, 2 give Miss one fifth of the height and each bull two
        // fifths; portrait weights are all 3, so each button takes a third of the width.
        for (i in 0..2) {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                val actualButton = zoneButtonsSection[i]
                constraintSet.connect(actualButton.id, ConstraintSet.LEFT, section(1).id, ConstraintSet.LEFT)
                constraintSet.connect(actualButton.id, ConstraintSet.RIGHT, section(1).id, ConstraintSet.RIGHT, 1)
                if (i == 0) {
                    constraintSet.connect(actualButton.id, ConstraintSet.TOP, section(1).id, ConstraintSet.TOP)
                    constraintSet.connect(actualButton.id, ConstraintSet.BOTTOM, zoneButtonsSection[i + 1].id, ConstraintSet.TOP, 1)
                    constraintSet.setVerticalWeight(actualButton.id, 1f)
                } else if (i == 2) {
                    constraintSet.connect(actualButton.id, ConstraintSet.TOP, zoneButtonsSection[i - 1].id, ConstraintSet.BOTTOM)
                    constraintSet.connect(actualButton.id, ConstraintSet.BOTTOM, section(1).id, ConstraintSet.BOTTOM)
                    constraintSet.setVerticalWeight(actualButton.id, 2f)
                } else {
                    constraintSet.connect(actualButton.id, ConstraintSet.TOP, zoneButtonsSection[i - 1].id, ConstraintSet.BOTTOM)
                    constraintSet.connect(actualButton.id, ConstraintSet.BOTTOM, zoneButtonsSection[i + 1].id, ConstraintSet.TOP, 1)
                    constraintSet.setVerticalWeight(actualButton.id, 2f)
                }
            } else {
                val actualButton = zoneButtonsSection[i]
                constraintSet.connect(actualButton.id, ConstraintSet.TOP, section(1).id, ConstraintSet.TOP)
                constraintSet.connect(actualButton.id, ConstraintSet.BOTTOM, section(1).id, ConstraintSet.BOTTOM, 1)
                if (i == 0) {
                    constraintSet.connect(actualButton.id, ConstraintSet.LEFT, section(1).id, ConstraintSet.LEFT)
                    constraintSet.connect(actualButton.id, ConstraintSet.RIGHT, zoneButtonsSection[i + 1].id, ConstraintSet.LEFT, 1)
                    constraintSet.setHorizontalWeight(actualButton.id, 3f)
                } else if (i == 2) {
                    constraintSet.connect(actualButton.id, ConstraintSet.LEFT, zoneButtonsSection[i - 1].id, ConstraintSet.RIGHT)
                    constraintSet.connect(actualButton.id, ConstraintSet.RIGHT, section(1).id, ConstraintSet.RIGHT)
                    constraintSet.setHorizontalWeight(actualButton.id, 3f)
                } else {
                    constraintSet.connect(actualButton.id, ConstraintSet.LEFT, zoneButtonsSection[i - 1].id, ConstraintSet.RIGHT)
                    constraintSet.connect(actualButton.id, ConstraintSet.RIGHT, zoneButtonsSection[i + 1].id, ConstraintSet.LEFT, 1)
                    constraintSet.setHorizontalWeight(actualButton.id, 3f)
                }
            }
        }
        constraintSet.applyTo(section(1))

        //Grid of 20 number buttons per zone
        val columnsByOrientation = if (orientation == Configuration.ORIENTATION_LANDSCAPE) 4 else 10
        val rowsByOrientation = if (orientation == Configuration.ORIENTATION_LANDSCAPE) 5 else 2
        //Create a 3 zones (single, double, triple)
        for (i in 0 .. 2) {
            val layout = section(2 + i)

            val section = ArrayList<ZoneButton>()

            for (row in 0 until rowsByOrientation) {
                for (column in 0 until columnsByOrientation) {
                    // This is a row-major index. For example, landscape row 2, column 3 gives
                    // 2*4+3 = 11, labelled 12 when ascending or 20-11 = 9 when descending.
                    val position = row * columnsByOrientation + column

                    //Create the button
                    val multiplication = i + 1
                    val newButton = ZoneButton(context, ZoneAppearance.MainTextOnly, multiplication).apply {
                        this.layoutParams = LayoutParams(0, 0)

                        // The setting is read once per button while the board is built.
                        if (GameSettings.allZoneVirtualBoardUseDescending) {
                            val index = 20
                            this.mainTextView!!.text = intToDartString(index - position)
                        } else {
                            this.mainTextView!!.text = intToDartString(position + 1)
                        }

                        // The handler reads the label at tap time, so a relabelled button reports
                        // its new number.
                        this.setOnClickListener{onNumberZoneTapped(multiplication, this)}
                    }

                    section.add(newButton)
                    layout.addView(newButton)
                }
            }

            //Store reference
            when (i) {
                0 -> { sButtons = section }
                1 -> { dButtons = section}
                2 -> { tButtons = section}
            }

            constraintSet = ViewHelpers.cloneConstraints(layout)

            // Wires each cell to its left/right and upper/lower neighbours by index, giving every
            // row a horizontal chain and every column a vertical chain. Edge cells attach to the
            // section instead, so neighbour indexes stay within 0..19. With 0x0 params and no
            // weights, the cells share the space evenly.
            for (row in 0 until rowsByOrientation) {
                for (column in 0 until columnsByOrientation) {
                    val position = row * columnsByOrientation + column
                    val actualElement = section[position]

                    //Horizontal constraint
                    if (column == 0) {
                        constraintSet.connect(actualElement.id, ConstraintSet.LEFT, layout.id, ConstraintSet.LEFT)
                        constraintSet.connect(actualElement.id, ConstraintSet.RIGHT, section[position + 1].id, ConstraintSet.LEFT, 1)
                    } else if (column == (columnsByOrientation - 1)) {
                        constraintSet.connect(actualElement.id, ConstraintSet.LEFT, section[position - 1].id, ConstraintSet.RIGHT)
                        // Only the outer edge margin differs between orientations: landscape keeps
                        // 1 px to the right of the last column, while portrait puts it below the
                        // last row instead.
                        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            constraintSet.connect(actualElement.id, ConstraintSet.RIGHT, layout.id, ConstraintSet.RIGHT, 1)
                        } else {
                            constraintSet.connect(actualElement.id, ConstraintSet.RIGHT, layout.id, ConstraintSet.RIGHT)
                        }
                    } else {
                        constraintSet.connect(actualElement.id, ConstraintSet.LEFT, section[position - 1].id, ConstraintSet.RIGHT)
                        constraintSet.connect(actualElement.id, ConstraintSet.RIGHT, section[position + 1].id, ConstraintSet.LEFT, 1)
                    }

                    //Vertical constraint
                    if (row == 0) {
                        constraintSet.connect(actualElement.id, ConstraintSet.TOP, layout.id, ConstraintSet.TOP)
                        constraintSet.connect(actualElement.id, ConstraintSet.BOTTOM, section[position + columnsByOrientation].id, ConstraintSet.TOP, 1)
                    } else if (row == (rowsByOrientation - 1)) {
                        constraintSet.connect(actualElement.id, ConstraintSet.TOP, section[position - columnsByOrientation].id, ConstraintSet.BOTTOM)
                        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            constraintSet.connect(actualElement.id, ConstraintSet.BOTTOM, layout.id, ConstraintSet.BOTTOM)
                        } else {
                            constraintSet.connect(actualElement.id, ConstraintSet.BOTTOM, layout.id, ConstraintSet.BOTTOM, 1)
                        }
                    } else {
                        constraintSet.connect(actualElement.id, ConstraintSet.TOP, section[position - columnsByOrientation].id, ConstraintSet.BOTTOM)
                        constraintSet.connect(actualElement.id, ConstraintSet.BOTTOM, section[position + columnsByOrientation].id, ConstraintSet.TOP, 1)
                    }
                }

            }
            constraintSet.applyTo(layout)
        }

        //Create Back and Next buttons ==> section 5
        val actionButtonsSection5 = ArrayList<ZoneButton>()
        for (i in 0..1) {
            // Index 0 is Back; index 1 is the next-player button, which is also stored in
            // nextPlayerOrRoundButton on the base board.
            val actionButton = if (i == 0) {
                ZoneButton(context, ZoneAppearance.ImageOnly).apply {
                    this.setOnClickListener { onBackToPreviousTapped() }
                }
            } else {
                createNextPlayerButton(context, playerAmount, gameName).apply {
                    this.setOnClickListener { onNextPlayerTapped() }
                    this@VirtualBoardX01.nextPlayerOrRoundButton = this
                }
            }

            actionButton.layoutParams = if (orientation == Configuration.ORIENTATION_LANDSCAPE) LayoutParams(
                LayoutParams.MATCH_PARENT, 0
            ) else LayoutParams(
                0, LayoutParams.MATCH_PARENT
            )
            actionButtonsSection5.add(actionButton)
            section(5).addView(actionButton)
        }
         //Connect through constrains
        constraintSet = ViewHelpers.cloneConstraints(section(5))
        // Landscape weights 1.5 and 3.5 give Back 30% of the height. Portrait weights 2.986 and 7
        // give it just under 30% of the width (2.986/9.986).
        for (i in 0..1) {
            val actualButton = actionButtonsSection5[i]
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                constraintSet.connect(actualButton.id, ConstraintSet.LEFT, section(5).id, ConstraintSet.LEFT)
                constraintSet.connect(actualButton.id, ConstraintSet.RIGHT, section(5).id, ConstraintSet.RIGHT)

                if (i == 0) { //Back
                    constraintSet.connect(actualButton.id, ConstraintSet.TOP, section(5).id, ConstraintSet.TOP)
                    constraintSet.connect(actualButton.id, ConstraintSet.BOTTOM, actionButtonsSection5[i + 1].id, ConstraintSet.TOP, 1)
                    constraintSet.setVerticalWeight(actualButton.id, 1.5f)
                } else {  //Next player
                    constraintSet.connect(actualButton.id, ConstraintSet.TOP, actionButtonsSection5[i - 1].id, ConstraintSet.BOTTOM)
                    constraintSet.connect(actualButton.id, ConstraintSet.BOTTOM, section(5).id, ConstraintSet.BOTTOM)
                    constraintSet.setVerticalWeight(actualButton.id, 3.5f)
                }

            } else {
                constraintSet.connect(actualButton.id, ConstraintSet.TOP, section(5).id, ConstraintSet.TOP)
                constraintSet.connect(actualButton.id, ConstraintSet.BOTTOM, section(5).id, ConstraintSet.BOTTOM)

                if (i == 0) { //Back
                    constraintSet.connect(actualButton.id, ConstraintSet.LEFT, section(5).id, ConstraintSet.LEFT)
                    constraintSet.connect(actualButton.id, ConstraintSet.RIGHT, actionButtonsSection5[i + 1].id, ConstraintSet.LEFT, 1)
                    constraintSet.setHorizontalWeight(actualButton.id, 2.986f)
                } else {  //Next player
                    constraintSet.connect(actualButton.id, ConstraintSet.LEFT, actionButtonsSection5[i - 1].id, ConstraintSet.RIGHT)
                    constraintSet.connect(actualButton.id, ConstraintSet.RIGHT, section(5).id, ConstraintSet.RIGHT)
                    constraintSet.setHorizontalWeight(actualButton.id, 7f)
                }
            }
        }
        constraintSet.applyTo(section(5))
    }

    /**
     * In this and the handlers below, if delegate or the value from its get() is null, the tap is
     * dropped without effect.
     */
    private fun onMissTapped(){
        delegate?.get()?.missTapped()
    }

    private fun onNumberZoneTapped(multiplication: Int, button: ZoneButton) {
        // Parses the label back to an Int, so the labels must stay plain digits or toInt throws
        // NumberFormatException.
        delegate?.get()?.numberZoneTapped(multiplication, button.mainTextView!!.text.toString().toInt())
    }

    private fun onBullZoneTapped(multiplication: Int){
        delegate?.get()?.numberZoneTapped(multiplication, 25)
    }

    private fun onNextPlayerTapped(){
        // The delegate decides what advancing means, whether to the next player or the next round.
        delegate?.get()?.nextPlayerTapped()
    }

    private fun onBackToPreviousTapped(){
        // Only signals the delegate, since the board keeps no dart history itself.
        delegate?.get()?.backToPreviousDartTapped()
    }

    override fun updateZoneOrder() {
        // The explicit super qualifier calls the interface's own implementation.
        super<VirtualBoardCanAdjustZoneOrderInterface>.updateZoneOrder()
    }
}
