/*
 * Shows a match score as a small blue square holding the number of sets won, followed by markers
 * for legs won. The init block adds the square, its label and the legs container once and wires
 * their static constraints. Each update call with changed counts clears and rebuilds the legs
 * area: 1 to 8 legs become small dots in a grid inside legDotContainer, while more than 8 become
 * one tile with the count in a TextView centred over it. The sets square and the legs area are
 * hidden whenever their count is below 1.
 */
package com.obvodor.dartsmind.views

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.obvodor.dartsmind.appSupport.dpToPx
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.setMainFont

class MatchDotView(context: Context) : ConstraintLayout(context) {

    /**
     * Non-null only while more than 8 legs are shown; it is a child of this view rather than of
     * legDotContainer, so it has to be removed separately.
     */
    private var legsAmountNumberView: TextView? = null

    private val setDotContainer = ConstraintLayout(context)
    private val setAmountView = TextView(context)

    private val legDotContainer = ConstraintLayout(context)
    private var legDots: MutableList<View> = mutableListOf()

    private val setDotW = dpToPxS(13)

    /**
     * The -1 start values make sure the first update with real counts is never skipped by the
     * equality check.
     */
    private var setsWin = -1
    private var legsWin = -1

    init {
        this.layoutParams = LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        this.id = View.generateViewId()

        setDotContainer.layoutParams = LayoutParams(setDotW, setDotW)
        setDotContainer.id = View.generateViewId()
        val background = GradientDrawable()
        background.setColor(ZLColor.blueSoft)
        background.cornerRadius = dpToPxS(3).toFloat()
        setDotContainer.background = background
        this.addView(setDotContainer)

        setAmountView.apply {
            layoutParams = LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                dpToPxS(16)
            )
            id = View.generateViewId()
            setTextColor(ZLColor.blackDeep)
            gravity = Gravity.CENTER
            setMainFont(14f)
        }
        this.addView(setAmountView)

        legDotContainer.apply {
            layoutParams = LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            id = View.generateViewId()
        }
        this.addView(legDotContainer)

        val set = ConstraintSet().apply {
            clone(this@MatchDotView)

            // The square and legsDotContainer form a horizontal chain, with the legs directly to
            // the right of the square.
            connect(setDotContainer.id, ConstraintSet.LEFT, this@MatchDotView.id, ConstraintSet.LEFT)
            connect(setDotContainer.id, ConstraintSet.RIGHT, legDotContainer.id, ConstraintSet.LEFT)
            connect(setDotContainer.id, ConstraintSet.TOP, this@MatchDotView.id, ConstraintSet.TOP)
            connect(setDotContainer.id, ConstraintSet.BOTTOM, this@MatchDotView.id, ConstraintSet.BOTTOM)

            connect(setAmountView.id, ConstraintSet.LEFT, setDotContainer.id, ConstraintSet.LEFT)
            connect(setAmountView.id, ConstraintSet.RIGHT, setDotContainer.id, ConstraintSet.RIGHT)
            connect(setAmountView.id, ConstraintSet.TOP, setDotContainer.id, ConstraintSet.TOP)
            connect(setAmountView.id, ConstraintSet.BOTTOM, setDotContainer.id, ConstraintSet.BOTTOM, -dpToPx(1))

            connect(legDotContainer.id, ConstraintSet.LEFT, setDotContainer.id, ConstraintSet.RIGHT)
            connect(legDotContainer.id, ConstraintSet.RIGHT, this@MatchDotView.id, ConstraintSet.RIGHT)
            connect(legDotContainer.id, ConstraintSet.TOP, this@MatchDotView.id, ConstraintSet.TOP)
            connect(legDotContainer.id, ConstraintSet.BOTTOM, this@MatchDotView.id, ConstraintSet.BOTTOM)
        }
        set.applyTo(this)
    }

    fun update(setsWinAmount: Int, legsWinAmount: Int) {
        // Skips the rebuild when neither count changed, avoiding needless view churn.
        if (setsWinAmount == setsWin && legsWinAmount == legsWin) return
        setsWin = setsWinAmount
        legsWin = legsWinAmount


        setAmountView.text = "$setsWinAmount"

        // Dots shrink as the count grows: 7 dp for up to 3 legs and 5 dp for 4 to 8.
        val legDotWidth = when {
            legsWinAmount <= 3 -> dpToPxS(7)
            legsWinAmount <= 8 -> dpToPxS(5)
            else -> dpToPxS(3)
        }
        // This margin spaces dots both between rows and within a row; horizontalMargin below is
        // used only as the corner radius.
        val verticalMargin = when {
            legsWinAmount <= 3 -> dpToPxS(2) + 1
            else -> dpToPxS(2) - 1
        }
        val horizontalMargin = when {
            legsWinAmount <= 3 -> dpToPxS(2)
            else -> dpToPxS(2) - 1
        }
        // Dots per row: 3 when there are up to 6 legs, otherwise 4. For example, 5 legs give rows
        // of 3 and 2, and 7 legs give rows of 4 and 3.
        val maxDotAmountToShow = when {
            legsWinAmount <= 6 -> 3
            else -> 4
        }

        // Clears the previous dots and count label before rebuilding; without this, views from
        // earlier calls would pile up.
        legDotContainer.removeAllViews()
        legDots = mutableListOf()
        removeView(legsAmountNumberView)
        legsAmountNumberView = null

        if (legsWinAmount >= 1) {
            if (legsWinAmount <= 8) {
                for (index in 1..legsWinAmount) {
                    val view = View(context).apply {
                        layoutParams = LayoutParams(legDotWidth, legDotWidth)
                        id = View.generateViewId()
                        background = GradientDrawable().apply {
                            setColor(ZLColor.zoneT)
                            cornerRadius = horizontalMargin.toFloat()
                        }
                    }
                    legDots.add(view)
                    legDotContainer.addView(view)
                }
                val legSet = ConstraintSet().apply {
                    clone(legDotContainer)

                    for (index in 1..legsWinAmount) {
                        // For example, with 3 per row and index 5: verticalIndex = 4/3 = 1 and
                        // horizontalIndex = 5 - 3 - 1 = 1, so dot 5 sits under dot 2 and right of
                        // dot 4.
                        val verticalIndex = (index - 1) / maxDotAmountToShow
                        val horizontalIndex = (index - verticalIndex * maxDotAmountToShow) - 1

                        if (verticalIndex == 0) {
                            connect(legDots[index - 1].id, ConstraintSet.TOP, legDotContainer.id, ConstraintSet.TOP)
                        } else {
                            // Dots after the first row hang below the dot exactly one row earlier
                            // in the list.
                            connect(legDots[index - 1].id, ConstraintSet.TOP, legDots[index - 1 - maxDotAmountToShow].id, ConstraintSet.BOTTOM, verticalMargin)
                        }

                        if (horizontalIndex == 0) {
                            connect(legDots[index - 1].id, ConstraintSet.LEFT, legDotContainer.id, ConstraintSet.LEFT)
                        } else {
                            // Dots after the first in a row attach to the previous dot's right
                            // side.
                            connect(legDots[index - 1].id, ConstraintSet.LEFT, legDots[index - 2].id, ConstraintSet.RIGHT, verticalMargin)
                        }
                    }
                }
                legSet.applyTo(legDotContainer)

            } else {
                val legView = View(context).apply {
                    // A count of 9 uses a square tile; 10 or more widens it to 1.3 times to fit
                    // two digits.
                    layoutParams = if (legsWinAmount <= 9) {
                        LayoutParams(setDotW, setDotW)
                    } else {
                        LayoutParams((setDotW * 1.3f).toInt(), setDotW)
                    }

                    background = GradientDrawable().apply {
                        setColor(ZLColor.zoneT)
                        cornerRadius = dpToPxS(3).toFloat()
                    }
                    id = View.generateViewId()
                }
                legDotContainer.addView(legView)

                legsAmountNumberView = TextView(context).apply {
                    layoutParams = LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    id = View.generateViewId()
                    setPadding(0, dpToPx(1), 0, 0)
                    setTextColor(ZLColor.blackDeep)
                    gravity = Gravity.CENTER
                    setMainFont(14f)
                    text = legsWinAmount.toString()
                }
                // Added to this view instead of the container so it can be centred over the
                // container's width and this view's full height.
                this.addView(legsAmountNumberView!!)

                // Cloning this view copies the constraints of all current children, so applying
                // the set keeps the existing layout intact.
                val legSet = ConstraintSet().apply {
                    clone(this@MatchDotView)

                    connect(legsAmountNumberView!!.id, ConstraintSet.LEFT, legDotContainer.id, ConstraintSet.LEFT)
                    connect(legsAmountNumberView!!.id, ConstraintSet.RIGHT, legDotContainer.id, ConstraintSet.RIGHT)
                    connect(legsAmountNumberView!!.id, ConstraintSet.TOP, this@MatchDotView.id, ConstraintSet.TOP)
                    connect(legsAmountNumberView!!.id, ConstraintSet.BOTTOM, this@MatchDotView.id, ConstraintSet.BOTTOM)
                }
                legSet.applyTo(this)
            }
        }

        if (setsWinAmount >= 1) {
            setDotContainer.visibility = View.VISIBLE
            setAmountView.visibility = View.VISIBLE
            // The 3 dp left padding separates the legs from the square only when the square is
            // visible.
            legDotContainer.setPadding(dpToPxS(3), 0, 0, 0)
        } else {
            setDotContainer.visibility = View.GONE
            setAmountView.visibility = View.GONE
            legDotContainer.setPadding(0, 0, 0, 0)
        }
        if (legsWinAmount >= 1) {
            legDotContainer.visibility = View.VISIBLE
        } else {
            legDotContainer.visibility = View.GONE
        }
    }
}
