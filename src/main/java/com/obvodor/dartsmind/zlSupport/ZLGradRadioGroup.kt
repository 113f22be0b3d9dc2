/*
 * Builds a grid of single-line, uppercase ZLButtons from a list of labels, radio-group style, with
 * at most one selected. Init clamps the column count, creates the buttons row by row, then links
 * them with a ConstraintSet so columns share the width and rows stack 1dp apart. Selection lives
 * only in each button's isSelected flag: selectButton writes it, the selectedIndex getter reads it
 * back, and a tap updates it before calling onSelectLambda.
 */
package com.obvodor.dartsmind.zlSupport

import android.content.Context
import android.graphics.Color
import android.util.StateSet
import android.view.View
import androidx.annotation.ColorInt
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.obvodor.dartsmind.appSupport.colorStateListOf
import com.obvodor.dartsmind.appSupport.dpToPx
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.withAlpha
import kotlin.math.ceil

class ZLGradRadioGroup(
    context: Context,
    columnAmount: Int,
    buttonStringArray: List<String>,
    buttonHFlag: Int,
    maxRatio: Float = 0f
) : ConstraintLayout(context) {

    constructor(context: Context) : this(context, 2, listOf("-", "-"), 30)

    private val buttons = mutableListOf<ZLButton>()
    /**
     * Holds the value after init clamps it to the number of labels.
     */
    private var columnAmount = columnAmount
    /**
     * Called with the tapped button's index after the selection has changed; setting selectedIndex
     * does not call it.
     */
    var onSelectLambda: (Int) -> Unit = {}

    /**
     * The getter returns the first selected button's index, or 0 when none is selected; the setter
     * writes the field, but the getter never reads it. An out-of-range index deselects every
     * button, and the getter then reports 0.
     */
    var selectedIndex: Int = 0
        get() {
            for (i in buttons.indices) {
                if (buttons[i].isSelected) return i
            }
            return 0
        }
        set(newIndex) {
            field = newIndex
            selectButton(newIndex)
        }

    private fun selectButton(newIndex: Int) {
        for (i in buttons.indices) {
            buttons[i].isSelected = (i == newIndex)
        }
    }

    init {
        // 1. Initial Parameter Validation
        var columnAmount = columnAmount
        // Fewer labels than columns shrinks the grid: 2 labels with 3 columns gives 2 columns.
        if (buttonStringArray.size < columnAmount) {
            columnAmount = buttonStringArray.size
        }

        // Example: 5 labels in 3 columns gives rowAmount = ceil(5 / 3.0) = 2, and the second row
        // holds 2 buttons.
        this.columnAmount = columnAmount

        // Calculate rows based on total buttons and columns
        val rowAmount = ceil(buttonStringArray.size.toFloat() / columnAmount).toInt()

        // The horizontal gap becomes the left margin of buttons past the first column; the
        // vertical gap becomes the top margin of rows below the first.
        val horizontalSpacing = dpToPx(1)
        val verticalSpacing = dpToPx(1)

        // 2. Create and initialize the buttons
        for (r in 0 until rowAmount) {
            for (c in 0 until columnAmount) {
                // Row-major index: row 1, column 2 of 3 columns is 5; the constraint loop uses the
                // same formula.
                val index = r * columnAmount + c

                // Create the button
                val button = ZLButton(context, size = ZLButtonSize.Normal, maxRatio = maxRatio).apply {
                    layoutParams = ConstraintLayout.LayoutParams(
                        ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, // Set constraints in ConstraintSet
                        dpToPxS(buttonHFlag, maxRatio)
                    )
                    // Every child needs an id, because ConstraintSet.clone and connect address
                    // views by id.
                    id = View.generateViewId()
                    radius = 0f
                    textView.text = buttonStringArray[index].uppercase()
                    textView.maxLines = 1

                    // The label turns greenSoft when the button is selected and white otherwise,
                    // so selectButton alone drives the colour.
                    textView.setTextColor(colorStateListOf(
                        intArrayOf(android.R.attr.state_selected) to ZLColor.greenSoft,
                        StateSet.WILD_CARD to Color.WHITE
                    ))

                    setMainFont(textView, fontSizeFlag, maxRatio = maxRatio, bold = true)
                }

                button.setOnClickListener {
                    selectButton(index)
                    onSelectLambda(index)
                }

                buttons.add(button)
                addView(button)

                // Break early if we run out of button strings
                if (index == buttonStringArray.size - 1) {
                    // Ends a partial last row at the last label, so no button reads past
                    // buttonStringArray.
                    break
                }
            }
            // Handle the case where the last row has fewer columns
            if (r * columnAmount + columnAmount - 1 >= buttonStringArray.size) break
        }

        // Runs after all buttons exist and gives each one a 70% alpha blackDeep background.
        setButtonBgColor(withAlpha(ZLColor.blackDeep, 0.7f))

        // 3. Define View Constraints
        val constraints = ConstraintSet()
        constraints.clone(this)

        for (r in 0 until rowAmount) {
            for (c in 0 until columnAmount) {
                val index = r * columnAmount + c

                // Break loop if we've processed all buttons
                if (index >= buttons.size) break

                val currentView = buttons[index]

                // A. Horizontal Constraints
                if (c == 0) { // First Column
                    constraints.connect(currentView.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)

                    // Last button alone at the start of its row: with 4 labels in 3 columns,
                    // button 3 gets its right edge tied to button 0's, so it is one column wide.
                    if (index == buttons.size - 1) {
                        // Last button
                        if (index == 0) {
                            constraints.connect(currentView.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
                        } else {
                            // Align the right edge with the button above
                            constraints.connect(currentView.id, ConstraintSet.RIGHT, buttons[index - columnAmount].id, ConstraintSet.RIGHT)
                        }
                    } else if (columnAmount == 1) {
                        // Single column: the next button sits in the next row
                        constraints.connect(currentView.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
                    } else {
                        // Connect to the next button
                        constraints.connect(currentView.id, ConstraintSet.RIGHT, buttons[index + 1].id, ConstraintSet.LEFT)
                    }

                } else if (c == columnAmount - 1) { // Last Column
                    // The previous button's right edge already points here, so these two links
                    // make the row a horizontal chain in which the match-constraint widths share
                    // the parent's width.
                    constraints.connect(currentView.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
                    constraints.connect(currentView.id, ConstraintSet.LEFT, buttons[index - 1].id, ConstraintSet.RIGHT, horizontalSpacing)
                } else { // Middle Columns
                    // Connect to the previous button
                    constraints.connect(currentView.id, ConstraintSet.LEFT, buttons[index - 1].id, ConstraintSet.RIGHT, horizontalSpacing)

                    // With 5 labels in 3 columns, button 4 ends at button 1's right edge, so the
                    // last row lines up with the first two columns.
                    if (index == buttons.size - 1) {
                        // Align the right edge with the button above
                        constraints.connect(currentView.id, ConstraintSet.RIGHT, buttons[index - columnAmount].id, ConstraintSet.RIGHT)
                    } else {
                        // Connect to the next button
                        constraints.connect(currentView.id, ConstraintSet.RIGHT, buttons[index + 1].id, ConstraintSet.LEFT)
                    }
                }

                // B. Vertical Constraints
                if (r == 0) { // First Row
                    constraints.connect(currentView.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)

                    // With 5 labels in 3 columns, buttons 0 and 1 link down to buttons 3 and 4;
                    // button 2 has nothing below it, so it aligns its bottom with button 1.
                    if (columnAmount + index <= buttons.size - 1) {
                        // Connect to the button directly below
                        constraints.connect(currentView.id, ConstraintSet.BOTTOM, buttons[columnAmount + index].id, ConstraintSet.TOP)
                    } else {
                        if (index == 0) { // Case: single row, first button
                            // Reached only when one row holds every button; button 0 then has both
                            // its top and bottom tied to the parent.
                            constraints.connect(currentView.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
                        } else {
                            // Align the bottom with the previous button in the same row
                            constraints.connect(currentView.id, ConstraintSet.BOTTOM, buttons[index - 1].id, ConstraintSet.BOTTOM)
                        }
                    }
                } else {
                    // Connect top to the button directly above
                    constraints.connect(currentView.id, ConstraintSet.TOP, buttons[index - columnAmount].id, ConstraintSet.BOTTOM, verticalSpacing)
                }
            }
        }

        // Applies all the links. The following selectButton(selectedIndex) runs while nothing is
        // selected, so the getter yields 0 and the first button starts selected.
        constraints.applyTo(this)

        // Initial selection state
        selectButton(selectedIndex)
    }

    private fun setButtonBgColor(@ColorInt buttonColor: Int) {
        for (button in buttons) {
            button.bgColor = buttonColor
        }
    }
}
