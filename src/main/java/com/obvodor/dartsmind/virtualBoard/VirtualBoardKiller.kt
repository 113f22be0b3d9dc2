/*
 * Builds the Killer input board as a ConstraintLayout split into three sections: the top half
 * holds one zone button per player in a row, the bottom left holds a MISS button, and the bottom
 * right holds back and next buttons. Portrait and landscape give the sections different
 * proportions. The game logic drives the board through update, whose list of numbers is copied
 * onto the zone buttons in player order and relabelled. A zone button tap reaches the delegate
 * only if that button's number is nonzero, while MISS, back and next need every zone button to be
 * nonzero.
 */
package com.obvodor.dartsmind.virtualBoard

import android.content.Context
import android.content.res.Configuration
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.obvodor.dartsmind.appSupport.intToDartString
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.LogicSignal
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.ZLDevice
import com.obvodor.dartsmind.zlSupport.setFixedFontSize
import com.obvodor.dartsmind.zlSupport.setMainFont

/**
 *   1st section (top): one zone button per player
 *   2nd section (bottom left): MISS
 *   3rd section (bottom right): BACK, NEXT
 */

class VirtualBoardKiller(
    context: Context,
    private val playerAmount: Int,
    private val sectionMode: Int
) : VirtualBoard(context) {

    /**
     * Holds one button per player, in the order they were added from left to right; index i
     * receives entry i of the list passed to updateZoneButtons.
     */
    private val zoneButtons = mutableListOf<ZoneButton>()

    init {
        id = View.generateViewId()

        (1..3).forEach { i ->
            val section = ConstraintLayout(context).apply {
                // A size of 0 means match constraints, so each section's size comes entirely from
                // the constraint set applied below.
                layoutParams = LayoutParams(0, 0)
                id = generateViewId()
                tag = "section$i"
                setBackgroundColor(ZLColor.blackSoftWarm)
            }
            addView(section)
        }

        // The set is cloned only after all three sections have been added, so it knows their ids;
        // the connections take effect only at applyTo.
        ConstraintSet().apply {
            clone(this@VirtualBoardKiller)

            // 1st Section
            connect(section(1).id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
            connect(section(1).id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
            connect(section(1).id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
            // Section 1 covers the top half; sections 2 and 3 sit below it and share the lower
            // half side by side.
            constrainPercentHeight(section(1).id, 0.5f)
            // 2nd Section
            connect(section(2).id, ConstraintSet.TOP, section(1).id, ConstraintSet.BOTTOM)
            connect(section(2).id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
            connect(section(2).id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            // MISS gets a third of the width in portrait and half in landscape; section 3 takes
            // whatever is left to its right.
            if (ZLDevice.orientation == Configuration.ORIENTATION_PORTRAIT){
                constrainPercentWidth(section(2).id, 0.33333334f)
            }else{
                constrainPercentWidth(section(2).id, 0.5f)
            }
            // 3rd Section
            connect(section(3).id, ConstraintSet.TOP, section(1).id, ConstraintSet.BOTTOM)
            connect(section(3).id, ConstraintSet.LEFT, section(2).id, ConstraintSet.RIGHT)
            connect(section(3).id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
            connect(section(3).id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)

            applyTo(this@VirtualBoardKiller)
        }


        // Section 1
        for (i in 0 until playerAmount) {
            // Mode 4 is handed to the buttons as 1, so their taps report 1. The sectionMode
            // property keeps 4, so updateZoneButtons labels those buttons with plain numbers.
            val sectionMode = if (sectionMode == 4) 1 else sectionMode
            val zoneButton = ZoneButton(context, ZoneAppearance.MainTextOnly, sectionMode).apply {
                layoutParams = LayoutParams(0, LayoutParams.MATCH_PARENT)
                mainTextView!!.text = "20"
                mainTextView!!.setFixedFontSize(50f)
                dotTextView?.setMainFont(15f)
                setOnClickListener {
                    // Taps on a button whose zone number is 0 are dropped; the delegate receives
                    // the local sectionMode, after the 4-to-1 mapping.
                    if (zoneNumber != 0) {
                        this@VirtualBoardKiller.delegate?.get()?.numberZoneTapped(sectionMode, zoneNumber!!)
                    }
                }
            }

            zoneButtons.add(zoneButton)
            section(1).addView(zoneButton)
        }

        // Chains the buttons edge to edge across section 1, each with a 1-pixel gap on its right
        // except the last. Because every width is 0, the buttons share the row between them rather
        // than keeping a fixed size.
        ConstraintSet().apply {
            clone(section(1))
            for (i in 0 until zoneButtons.size) {
                val zoneButton = zoneButtons[i]

                connect(zoneButton.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                connect(zoneButton.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)

                if (i == 0) {
                    connect(zoneButton.id, ConstraintSet.LEFT, section(1).id, ConstraintSet.LEFT)
                    connect(zoneButton.id, ConstraintSet.RIGHT, zoneButtons[i + 1].id, ConstraintSet.LEFT, 1)
                } else if (i == playerAmount - 1) {
                    connect(zoneButton.id, ConstraintSet.LEFT, zoneButtons[i - 1].id, ConstraintSet.RIGHT)
                    connect(zoneButton.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
                } else {
                    connect(zoneButton.id, ConstraintSet.LEFT, zoneButtons[i - 1].id, ConstraintSet.RIGHT)
                    connect(zoneButton.id, ConstraintSet.RIGHT, zoneButtons[i + 1].id, ConstraintSet.LEFT, 1)
                }

                setHorizontalChainStyle(zoneButton.id, ConstraintSet.CHAIN_PACKED)
            }
            applyTo(section(1))
        }

        // Section 2
        ZoneButton(context, ZoneAppearance.MainTextOnly).apply {
            layoutParams = LayoutParams(0, 0)
            mainTextView!!.text = "MISS"
            mainTextView!!.setFixedFontSize(50f)
            // MISS forwards only through missTapped, which checks every zone button first.
            setOnClickListener { missTapped() }
            section(2).addView(this)
        }.also { missButton ->
            ConstraintSet().apply {
                clone(section(2))
                // MISS fills section 2 apart from a 1-pixel gap at the top.
                connect(missButton.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
                connect(missButton.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
                connect(missButton.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 1)
                connect(missButton.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
                applyTo(section(2))
            }
        }

        // Section 3
        val sectionButtons = mutableListOf<ZoneButton>()
        // Index 0 becomes the image-only back button and index 1 the next-player button, which is
        // also kept in nextPlayerOrRoundButton.
        for (i in 0 until 2) {
            val zoneButton =
                if (i == 0) {
                    ZoneButton(context, ZoneAppearance.ImageOnly).apply {
                        setOnClickListener { backToPreviousDartTapped() }
                    }
                } else {
                    createNextPlayerButton(context, playerAmount, GameName.Killer).apply {
                        setOnClickListener { nextPlayerTapped() }
                        nextPlayerOrRoundButton = this
                    }
                }
            sectionButtons.add(zoneButton.apply { layoutParams = LayoutParams(0, 0) })
            section(3).addView(zoneButton)
        }

        ConstraintSet().apply {
            clone(section(3))
            for (i in 0 until sectionButtons.size) {
                val zoneButton = sectionButtons[i]

                // Portrait stacks the two buttons: back takes the top 38% of section 3 and next
                // fills the rest below it.
                if (ZLDevice.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    connect(zoneButton.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 1)
                    connect(zoneButton.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)

                    if (i == 0) {
                        connect(zoneButton.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 1)
                        constrainPercentHeight(zoneButton.id, 0.38f)
                    } else {
                        connect(zoneButton.id, ConstraintSet.TOP, sectionButtons[i-1].id, ConstraintSet.BOTTOM)
                        connect(zoneButton.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
                    }
                }else{
                    // Landscape places the two buttons side by side: back gets a third of the
                    // width and next gets the rest, with 1-pixel gaps at the top and left.
                    connect(zoneButton.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 1)
                    connect(zoneButton.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)

                    if (i == 0) {
                        connect(zoneButton.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 1)
                        constrainPercentWidth(zoneButton.id, 0.33333334f)
                    } else {
                        connect(zoneButton.id, ConstraintSet.LEFT, sectionButtons[i-1].id, ConstraintSet.RIGHT, 1)
                        connect(zoneButton.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
                    }
                }
            }
            applyTo(section(3))
        }
    }

    /**
     * The cast checks only for a List, since element types are erased; any other extraInfo value
     * leaves the zone buttons untouched.
     */
    @Suppress("UNCHECKED_CAST")
    override fun update(uiFlagInfoSet: Set<UIFlagInfo>, signal: LogicSignal, extraInfo: Any?) {
        super.update(uiFlagInfoSet, signal, extraInfo)

        (extraInfo as? List<Int>)?.let {
            updateZoneButtons(it)
        }
    }

    /**
     * The list needs at least as many entries as there are zone buttons, since each button reads
     * the entry at its own index.
     */
    private fun updateZoneButtons(zoneNumbers: List<Int>) {
        zoneButtons.forEachIndexed { index, zoneButton ->
            zoneButton.zoneNumber = zoneNumbers[index]
            // && binds tighter than ||, so this condition means up to 5 players in landscape or up
            // to 3 in portrait. For example, 4 players in portrait fall to the else branch and get
            // no D- or T- prefix.
            if (playerAmount <= 5 && ZLDevice.orientation == Configuration.ORIENTATION_LANDSCAPE || playerAmount <= 3 && ZLDevice.orientation == Configuration.ORIENTATION_PORTRAIT) {
                when (sectionMode) {
                    2 -> zoneButton.mainTextView!!.text = "D-" + intToDartString(zoneNumbers[index], true)
                    3 -> zoneButton.mainTextView!!.text = "T-" + intToDartString(zoneNumbers[index], true)
                    else -> zoneButton.mainTextView!!.text = intToDartString(zoneNumbers[index], false).toString()
                }
                // A zone of 0 is shown as a dash, overriding the label just set.
                if (zoneButton.zoneNumber == 0){
                    zoneButton.mainTextView!!.text = "-"
                }
                // The dot is hidden only in this branch; in the crowded layout it is left as it
                // was.
                zoneButton.hideDot()
            } else {
                zoneButton.mainTextView!!.text = intToDartString(zoneNumbers[index], true)
            }
        }
    }

    // Action Functions
    private fun nextPlayerTapped() {
        // Next, MISS and back are all ignored while any player's zone button still holds 0.
        if (!zoneButtons.map { it.zoneNumber }.contains(0)){
            delegate?.get()?.nextPlayerTapped()
        }
    }

    private fun missTapped() {
        if (!zoneButtons.map { it.zoneNumber }.contains(0)){
            delegate?.get()?.missTapped()
        }
    }

    private fun backToPreviousDartTapped() {
        if (!zoneButtons.map { it.zoneNumber }.contains(0)){
            delegate?.get()?.backToPreviousDartTapped()
        }
    }
}
