/*
 * Shows a fixed-size card with the current target number in large type under a top strip of S, D
 * and T letter labels, plus an "any" label that shares that strip. The constructor builds every
 * view and constraint once. update(gameContext) then rewrites the number and sets which letters
 * show from the target number, section mode, game name and round flag. For Bobs27 the constructor
 * leaves only D visible, and update stops right after writing the number. sectionLabels must hold
 * S, D and T at indices 0, 1 and 2, because update addresses them only by index.
 */
package com.obvodor.dartsmind.gamePage

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.ConstraintSet.BOTTOM
import androidx.constraintlayout.widget.ConstraintSet.LEFT
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import androidx.constraintlayout.widget.ConstraintSet.RIGHT
import androidx.constraintlayout.widget.ConstraintSet.TOP

import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.addBottomLine
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.intToDartString
import com.obvodor.dartsmind.coins.ViewHelpers
import com.obvodor.dartsmind.gameLogic.logicHelper.GameContext
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.setMainFont

/**
 * gameName is read only here, to hide S and T for Bobs27; update reads the game name from
 * GameContext instead.
 */
class TargetZoneView(context: Context, gameName: GameName): ConstraintLayout(context) {
    private val anyLabel: TextView = TextView(context)
    private val zoneLabel: TextView = TextView(context)
    /**
     * Filled in init in the order S, D, T, so index 0 is single, 1 is double and 2 is treble.
     */
    private val sectionLabels: MutableList<TextView> = mutableListOf()

    init {
        // Setup self layoutParams
        layoutParams = LayoutParams(dpToPxS(74), dpToPxS(101))
        id = View.generateViewId()
        background = GradientDrawable().apply {
            setColor(ZLColor.grayLight)
            cornerRadius = dpToPxS(3).toFloat()
            setStroke(1, ZLColor.grayDeep)
        }
        clipChildren = true
        // The GradientDrawable background supplies the rounded outline, so children are clipped to
        // the 3 dp corners rather than to the plain rectangle.
        clipToOutline = true

        // Add indicator view
        val indicatorView: ConstraintLayout = ConstraintLayout(context).apply {
            // Width 0 means match constraints: the width comes from the left and right constraints
            // set further down, 74 - 8 - 8 = 58 dp.
            layoutParams = LayoutParams(0, dpToPxS(28))
            id = View.generateViewId()
            addBottomLine(ZLColor.grayDeep, 1)
        }.also { addView(it) }

        // Add anyLabel
        anyLabel.apply {
            layoutParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            id = View.generateViewId()
            setMainFont(26.5f)
            setTextColor(ZLColor.blackSoft)
            gravity = Gravity.CENTER
            text = context.getString(R.string.any).uppercase()
            // Starts GONE so it takes no space; once update makes it VISIBLE it is only ever
            // hidden again by alpha 0, never by visibility.
            visibility = GONE
        }
        ViewHelpers.addViewAndCloneConstraints(indicatorView, anyLabel, indicatorView).apply {
            // Uses the same -1 dp top offset as the S/D/T labels so the "any" text sits on their
            // line.
            connect(anyLabel.id, TOP, PARENT_ID, TOP, -dpToPxS(1))
            connect(ViewHelpers.connectTextView(anyLabel, this, LEFT, PARENT_ID, LEFT), RIGHT, PARENT_ID, RIGHT)
        }.applyTo(indicatorView)
        // Add SDM labels
        for (i in 0..2) {
            sectionLabels.add(
                TextView(context).apply {
                    ViewHelpers.setupTextView(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, this)
                    setMainFont(26.5f)
                    setTextColor(ZLColor.blackSoft)
                    gravity = Gravity.CENTER
                    text = when(i) {
                        0 -> "S"
                        1 -> "D"
                        else -> "T"
                    }
                }.also { indicatorView.addView(it) }
            )
        }
        // Each label is tied to its neighbours on both sides, forming a horizontal chain across
        // the strip, so hiding one with GONE respaces the others.
        ViewHelpers.cloneConstraints(indicatorView).apply {
            connect(sectionLabels[0].id, TOP, PARENT_ID, TOP, -dpToPxS(1))
            connect(sectionLabels[0].id, LEFT, PARENT_ID, LEFT)
            connect(sectionLabels[0].id, RIGHT, sectionLabels[1].id, LEFT)

            connect(sectionLabels[1].id, TOP, PARENT_ID, TOP, -dpToPxS(1))
            connect(sectionLabels[1].id, LEFT, sectionLabels[0].id, RIGHT)
            connect(sectionLabels[1].id, RIGHT, sectionLabels[2].id, LEFT)

            connect(sectionLabels[2].id, TOP, PARENT_ID, TOP, -dpToPxS(1))
            connect(sectionLabels[2].id, LEFT, sectionLabels[1].id, RIGHT)
            connect(sectionLabels[2].id, RIGHT, PARENT_ID, RIGHT)
        }.apply {
            applyTo(indicatorView)
        }

        // Add zoneLabel
        zoneLabel.apply {
            ViewHelpers.setupTextView(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, this)
            setMainFont(82.0f)
            setTextColor(ZLColor.blackSoft)
            gravity = Gravity.CENTER
            text = "20"
        }.also { addView(it) }

        // Set zoneLabel layout
        ConstraintSet().apply {
            clone(this@TargetZoneView)
            // Both sides take an 8 dp margin, so the strip is inset evenly from the card edges.
            connect(indicatorView.id, LEFT, PARENT_ID, LEFT, dpToPxS(8))
            connect(indicatorView.id, RIGHT, PARENT_ID, RIGHT, dpToPxS(8))
            connect(indicatorView.id, TOP, PARENT_ID, TOP)
            // The 31 dp top leaves 3 dp below the 28 dp strip; with a bottom constraint as well,
            // the number is centred in the space that remains.
            connect(zoneLabel.id, TOP, PARENT_ID, TOP, dpToPxS(31))
            connect(zoneLabel.id, BOTTOM, PARENT_ID, BOTTOM)
            applyTo(this@TargetZoneView)
        }

        // Bobs27 keeps only D; update returns before changing visibility for this game, so this
        // setting lasts.
        if (gameName == GameName.Bobs27) {
            sectionLabels[0].visibility = View.GONE
            sectionLabels[2].visibility = View.GONE
        }
    }

    fun update(gameContext: GameContext) {
        // The !! throws if no target number is set, so a target must exist before update is
        // called.
        val targetZoneNumber = gameContext.currentTargetZoneNumber!!
        zoneLabel.text = targetZoneNumber.intToDartString(true).toString()

        // For Bobs27 the labels keep their constructor state, and neither visibility nor alpha is
        // touched.
        if (gameContext.gameName == GameName.Bobs27) return
        // Switch hide indicators
        val sectionMode = gameContext.sectionMode
        val roundFlag = gameContext.roundFlag
        when (targetZoneNumber) {
            // For 25 and its variants T is never shown: 2501 shows S and D, 2502 shows only D, and
            // plain 25 follows sectionMode (1 gives S, 2 gives D, any other value gives S and D).
            25, 2501, 2502 -> {
                when (targetZoneNumber) {
                    2501 -> {
                        sectionLabels[2].visibility = View.GONE
                        sectionLabels[0].visibility = View.VISIBLE
                        sectionLabels[1].visibility = View.VISIBLE
                    }

                    2502 -> {
                        sectionLabels[0].visibility = View.GONE
                        sectionLabels[2].visibility = View.GONE
                        sectionLabels[1].visibility = View.VISIBLE
                    }

                    else -> {
                        when (sectionMode) {
                            1 -> {
                                sectionLabels[1].visibility = View.GONE
                                sectionLabels[2].visibility = View.GONE
                                sectionLabels[0].visibility = View.VISIBLE
                            }

                            2 -> {
                                sectionLabels[0].visibility = View.GONE
                                sectionLabels[2].visibility = View.GONE
                                sectionLabels[1].visibility = View.VISIBLE
                            }

                            else -> {
                                sectionLabels[2].visibility = View.GONE
                                sectionLabels[0].visibility = View.VISIBLE
                                sectionLabels[1].visibility = View.VISIBLE
                            }
                        }
                    }

                }
            }

            else -> {
                // sectionMode 1, 2 or 3 shows only S, D or T, and 4 shows all three. Other values
                // show all three, except in JDC with roundFlag 7 to 13 inclusive. For example, JDC
                // with roundFlag 9 and sectionMode 0 shows only D.
                when(sectionMode) {
                    1 -> {
                        sectionLabels[1].visibility = View.GONE
                        sectionLabels[2].visibility = View.GONE
                        sectionLabels[0].visibility = View.VISIBLE
                    }

                    2 -> {
                        sectionLabels[0].visibility = View.GONE
                        sectionLabels[2].visibility = View.GONE
                        sectionLabels[1].visibility = View.VISIBLE
                    }

                    3 -> {
                        sectionLabels[0].visibility = View.GONE
                        sectionLabels[1].visibility = View.GONE
                        sectionLabels[2].visibility = View.VISIBLE
                    }

                    4 -> {
                        sectionLabels.forEach { it.visibility = View.VISIBLE }
                    }

                    else -> {
                        if (gameContext.gameName == GameName.JDC && roundFlag >= 7 && roundFlag <= 13) {
                            sectionLabels[0].visibility = View.GONE
                            sectionLabels[2].visibility = View.GONE
                            sectionLabels[1].visibility = View.VISIBLE
                        } else {
                            sectionLabels.forEach { it.visibility = View.VISIBLE }
                        }
                    }
                }

            }
        }

        // These target numbers show the "any" label instead of the S/D/T labels
        if (targetZoneNumber in listOf(222, 333, 2501)) {
            anyLabel.visibility = View.VISIBLE
            anyLabel.alpha = 1f
            sectionLabels[0].alpha = 0f
            sectionLabels[1].alpha = 0f
            sectionLabels[2].alpha = 0f
        } else {
            // Once shown, anyLabel stays VISIBLE and is hidden by alpha 0 for every other target.
            anyLabel.alpha = 0f
            sectionLabels[0].alpha = 1f
            sectionLabels[1].alpha = 1f
            sectionLabels[2].alpha = 1f
        }

    }
}
