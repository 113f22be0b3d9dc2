/*
 * Builds a titled picker of 21 square dart-zone buttons in three rows of seven inside a
 * ConstraintLayout, and reports the tapped zone's value through zoneTapLambda. A property
 * initializer creates and constrains the title first. The init block then creates every button
 * into the buttons list. Only after that does it build one ConstraintSet that chains each button
 * to its neighbours and to the parent. The buttons stay square, take their width from the
 * horizontal chain, and darken while pressed.
 */
package com.obvodor.dartsmind.views

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.StateListDrawable
import android.util.StateSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.res.ResourcesCompat
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.intToDartString
import com.obvodor.dartsmind.appSupport.withAlpha
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.setMainFont

class AllZoneView(context: Context, private val titleText: String, private val maxRatio: Float): ConstraintLayout(context) {
    /**
     * Gap in pixels between buttons and around the grid: 8dp scaled through dpToPxS with the same
     * maxRatio used elsewhere in the view.
     */
    private var space = dpToPxS(8, maxRatio = maxRatio)

    /**
     * The click listeners read this property when a tap happens, not at construction, so callers
     * can assign it after the view is built; the default ignores taps.
     */
    var zoneTapLambda: (Int) -> Unit = { }

    private val titleView = TextView(context).apply {
        layoutParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dpToPxS(20))
        id = generateViewId()
        setPadding(dpToPxS(16, maxRatio = maxRatio), 0, dpToPxS(16, maxRatio = maxRatio), 0)
        gravity = Gravity.CENTER
        setTextColor(Color.WHITE)
        setMainFont(18f, maxRatio, true)
        text = titleText
    }.also {
        // Property initializers run in declaration order, so the title is added and constrained
        // before init creates the buttons; it is centred horizontally with a 4dp scaled top
        // margin.
        addView(it)

        val set = ConstraintSet()
        set.clone(this)

        set.connect(it.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
        set.connect(it.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)

        set.connect(it.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, dpToPxS(4, maxRatio = maxRatio))

        set.applyTo(this)
    }

    /**
     * Filled in row-major order at index i * 7 + (j - 1); the layout pass relies on this order to
     * find each button's neighbours.
     */
    private val buttons = mutableListOf<TextView>()

    init {
        var currentID: Int
        var index = 0

        for (i in 0..<3) {
            for (j in 1..7) {
                // Maps the 21 slots to zone values counting down: i = 0, j = 1 gives 20; i = 1, j
                // = 1 gives 13; the last slot (i = 2, j = 7) gives 0, which becomes 25.
                currentID = i * 7 + j
                var v = 21 - currentID

                if (v == 0)
                    v = 25

                TextView(context).apply {
                    layoutParams = LayoutParams(0, 0)
                    id = generateViewId()
                    // The tag holds the raw zone value as a string, separate from the formatted
                    // display text.
                    tag = v.toString()

                    // The pressed entry is added before the wildcard because StateListDrawable
                    // uses the first matching state; mutate() gives each tinted drawable its own
                    // state so the tints are not shared.
                    background = StateListDrawable().apply {
                        addState(intArrayOf(android.R.attr.state_pressed), ResourcesCompat.getDrawable(resources, R.drawable.ic_smooth_round_rect, context.theme)!!.mutate().also {
                            it.setTint(withAlpha(ZLColor.blackSoft, 0.6f))
                        })
                        addState(StateSet.WILD_CARD, ResourcesCompat.getDrawable(resources, R.drawable.ic_smooth_round_rect, context.theme)!!.mutate().also {
                            it.setTint(ZLColor.blackSoft)
                        })
                    }

                    text = v.intToDartString()
                    gravity = Gravity.CENTER
                    setTextColor(Color.WHITE)

                    if (v == 25)
                        setMainFont(18f, maxRatio)
                    else
                        setMainFont(20f, maxRatio)

                    // Each loop iteration declares its own v, so every listener reports its own
                    // zone value.
                    setOnClickListener {
                        zoneTapLambda.invoke(v)
                    }
                }.also {
                    buttons.add(it)
                    addView(it)
                }
            }
        }

        // Built only after all 21 buttons exist, because the constraints below refer to
        // buttons[index + 1] and buttons[index + 7].
        val set = ConstraintSet()
        set.clone(this)

        // Shorthand for constraining a side of a view to the same side of the parent.
        fun ConstraintSet.connect(view: View, side: Int, margin: Int) {
            connect(view.id, side, ConstraintSet.PARENT_ID, side, margin)
        }

        for (i in 0..<3) {
            for (j in 0..<7) {
                // Example: i = 1, j = 3 gives index 10, which links left to buttons[9], right to
                // buttons[11], top to buttons[3] and bottom to buttons[17].
                index = i * 7 + j

                val buttonView = buttons[index]

                // Square
                set.setDimensionRatio(buttonView.id, "1:1")

                // Horizontal
                if (j == 0) {
                    // The first column attaches to the parent's left edge and the last to its
                    // right. With links in both directions between neighbours, the seven
                    // zero-width buttons form a chain that shares the row's width.
                    set.connect(buttonView, ConstraintSet.LEFT, space)
                    set.connect(buttonView.id, ConstraintSet.RIGHT, buttons[index + 1].id, ConstraintSet.LEFT, space)
                } else if (j == 6) {
                    set.connect(buttonView.id, ConstraintSet.LEFT, buttons[index - 1].id, ConstraintSet.RIGHT)
                    set.connect(buttonView, ConstraintSet.RIGHT, space)
                } else {
                    set.connect(buttonView.id, ConstraintSet.LEFT, buttons[index - 1].id, ConstraintSet.RIGHT)
                    set.connect(buttonView.id, ConstraintSet.RIGHT, buttons[index + 1].id, ConstraintSet.LEFT, space)
                }

                // Vertical
                if (i == 0) {
                    // The top row sits 30dp scaled below the parent's top, leaving room for the
                    // title; the three rows chain vertically down to the bottom space margin.
                    set.connect(buttonView, ConstraintSet.TOP, dpToPxS(30, maxRatio = maxRatio))
                    set.connect(buttonView.id, ConstraintSet.BOTTOM, buttons[index + 7].id, ConstraintSet.TOP)
                } else if (i == 2) {
                    set.connect(buttonView.id, ConstraintSet.TOP, buttons[index - 7].id, ConstraintSet.BOTTOM, space)
                    set.connect(buttonView, ConstraintSet.BOTTOM, space)
                } else {
                    set.connect(buttonView.id, ConstraintSet.TOP, buttons[index - 7].id, ConstraintSet.BOTTOM, space)
                    set.connect(buttonView.id, ConstraintSet.BOTTOM, buttons[index + 7].id, ConstraintSet.TOP)
                }
            }
        }

        // All button constraints are applied together once both loops finish.
        set.applyTo(this)
    }
}
