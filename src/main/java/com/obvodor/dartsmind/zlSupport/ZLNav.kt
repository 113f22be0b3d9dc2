/*
 * Builds a tab selector from a list of labels. It lays them out either as a horizontal row above a
 * bottom line or as a vertical stack beside a right-hand line, with a rounded bar that slides to
 * mark the chosen tab. The init block creates one TextView and one divider per label, then the
 * line, the indicator bar and a 1-pixel right edge line. It must run updateStyleAppearance before
 * selectItem and placeIndicatorBar, because those read the ids and constraints laid down there.
 * Selection lives only in each item's isSelected flag, and both taps and the selectedIndex setter
 * go through selectItem, which writes that flag, recolours items, moves the bar and reports the
 * index through onSelectLambda.
 */
package com.obvodor.dartsmind.zlSupport

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.animation.DecelerateInterpolator
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.ConstraintSet.BOTTOM
import androidx.constraintlayout.widget.ConstraintSet.LEFT
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import androidx.constraintlayout.widget.ConstraintSet.RIGHT
import androidx.constraintlayout.widget.ConstraintSet.TOP
import androidx.transition.AutoTransition
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet
import com.obvodor.dartsmind.appSupport.createRippleDrawable
import com.obvodor.dartsmind.appSupport.darker
import com.obvodor.dartsmind.appSupport.delay
import com.obvodor.dartsmind.appSupport.dpToPx
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.coins.ViewHelpers
import java.util.Locale

class ZLNav(
    context: Context,
    private val navTextArray: List<String>,
    private val style: ZLNavStyle,
    private val maxRatio: Float
) : ConstraintLayout(context) {

    /**
     * Click gate: a tap clears it and the block passed to delay with cdTime (130) sets it back, so
     * taps arriving in between are ignored.
     */
    private var isActive: Boolean = true
    private val cdTime = 130L
    /**
     * items and itemDividers are filled together, one entry per label, so itemDividers[i] always
     * pairs with items[i]; updateStyleAppearance relies on that pairing.
     */
    private val items: MutableList<TextView> = mutableListOf()
    private val itemDividers: MutableList<View> = mutableListOf()

    /**
     * Invoked at the end of every selectItem, including the one made from init while this is still
     * the empty default, so a handler assigned after construction only sees later selections.
     */
    var onSelectLambda: (Int) -> Unit = {}

    /**
     * The getter ignores the backing field and returns the first item whose isSelected is true, or
     * 0 when none is.
     */
    var selectedIndex: Int = 0
        get() {
            for (index: Int in 0 until items.size) {
                if (items[index].isSelected) return index
            }
            return 0
        }
        set(value) {
            // Assigning routes through selectItem, so it also recolours items, moves the bar and
            // fires onSelectLambda.
            field = value
            selectItem(value)
        }

    private val unselectedTextColor = ZLColor.blackSoft
    private val selectedTextColor = ZLColor.blackSoft
    var lineColor: Int = ZLColor.graySoft
        set(value) {
            field = value
            // The initial value is applied when line is created in init; this setter only handles
            // later changes.
            line.setBackgroundColor(value)
        }

    private val line: View
    private val indicatorBar: View
    private val rightLine: View


    /**
     * navTextArray must hold at least one label: later steps read items[0] and
     * items[selectedIndex] with no empty check.
     */
    init {
        for ((index, text) in navTextArray.withIndex()) {
            TextView(context).also { item: TextView ->
                ViewHelpers.setupTextView(0, 0, item)
                item.setPadding(
                    dpToPxS(8, maxRatio), dpToPxS(1, maxRatio),
                    dpToPxS(8, maxRatio), 0
                )
                item.setTextColor(unselectedTextColor)
                setMainFont(item, 18f, maxRatio, bold = true)
                item.maxLines = 2
                item.gravity = Gravity.CENTER
                // Locale.ROOT keeps the upper-casing independent of the device locale.
                item.text = text.uppercase(Locale.ROOT)
                item.setOnClickListener {
                    if (isActive) {
                        isActive = false
                        delay(cdTime) { isActive = true }
                        selectItem(index)
                    }
                }
                items.add(item)
                addView(item)

                View(context).also { divider: View ->
                    divider.id = View.generateViewId()
                    // Dividers are invisible in Horizontal and show as grey separators between
                    // stacked rows in Vertical.
                    if (style == ZLNavStyle.Horizontal) {
                        divider.setBackgroundColor(Color.TRANSPARENT)
                    } else {
                        divider.setBackgroundColor(ZLColor.graySoft)
                    }
                    itemDividers.add(divider)
                    addView(divider)
                }
            }
        }

        line = View(context).apply {
            id = View.generateViewId()
            setBackgroundColor(lineColor)
            // A plain View has no addView, so inside apply this call resolves to the ZLNav and
            // adds the view as its child.
            addView(this)
        }

        indicatorBar = View(context).apply {
            id = View.generateViewId()
            background = GradientDrawable().apply {
                setColor(ZLColor.blackSoft)
                cornerRadius = dpToPxS(20, maxRatio).toFloat()
            }
            addView(this)
        }

        rightLine = View(context).apply {
            id = View.generateViewId()
            layoutParams = ConstraintLayout.LayoutParams(1, MATCH_PARENT)
            setBackgroundColor(ZLColor.graySoft.darker())
            // Inserted at child index 0 so it is drawn beneath every other child.
            addView(this, 0)
        }

        // Sizes and anchors must exist before selectItem and placeIndicatorBar connect the bar to
        // an item id.
        updateStyleAppearance()
        selectItem(selectedIndex)
        placeIndicatorBar()
    }


    // MARK: - Indicator control
    private fun placeIndicatorBar() {
        // Clears the bar's old anchors and applies that at once, before the transition starts, so
        // no side stays tied to the previously selected item.
        removeConstraintForIndicatorBar()

        ConstraintSet().apply {
            clone(this@ZLNav)

            if (style == ZLNavStyle.Horizontal) {
                // Horizontal: the bar sits 1 dp above the line's bottom edge, and pinning both
                // sides to the item centres the 56 dp bar under that item's width.
                connect(indicatorBar.id, BOTTOM, line.id, BOTTOM, dpToPx(1))
                connect(indicatorBar.id, LEFT, items[selectedIndex].id, LEFT)
                connect(indicatorBar.id, RIGHT, items[selectedIndex].id, RIGHT)
            } else {
                // Vertical: the bar sits 1 dp left of the line's right edge, centred on the item's
                // height.
                connect(indicatorBar.id, RIGHT, line.id, RIGHT, dpToPx(1))
                connect(indicatorBar.id, TOP, items[selectedIndex].id, TOP)
                connect(indicatorBar.id, BOTTOM, items[selectedIndex].id, BOTTOM)
            }
            val transition: TransitionSet = AutoTransition()
            transition.setDuration(300L)
            transition.setInterpolator(DecelerateInterpolator(2f))
            // The transition must begin before applyTo so the bar glides over 300 ms with
            // deceleration instead of jumping.
            TransitionManager.beginDelayedTransition(this@ZLNav, transition)
            applyTo(this@ZLNav)
        }
    }

    private fun removeConstraintForIndicatorBar() {
        ConstraintSet().apply {
            clone(this@ZLNav)
            clear(indicatorBar.id, TOP)
            clear(indicatorBar.id, BOTTOM)
            clear(indicatorBar.id, LEFT)
            clear(indicatorBar.id, RIGHT)
            applyTo(this@ZLNav)
        }
    }


    // MARK: - Helpers
    private fun selectItem(index: Int) {
        // An in-range index leaves exactly one item selected. An out-of-range one selects none, so
        // the getter falls back to 0 for the bar while onSelectLambda still receives the raw
        // index.
        items.forEachIndexed { i, item ->
            item.isSelected = (i == index)
        }
        setItemTextColor()
        placeIndicatorBar()
        onSelectLambda(index)
    }

    private fun setItemTextColor() {
        items.forEach { item ->
            if (item.isSelected) {
                item.setTextColor(selectedTextColor)
            } else {
                item.setTextColor(unselectedTextColor)
            }
        }
    }


    /**
     * Layout params are set before clone because clone copies each child's current params into the
     * set; setting them afterwards would be overwritten by applyTo.
     */
    private fun updateStyleAppearance() {
        ConstraintSet().apply {
            if (style == ZLNavStyle.Horizontal) {
                line.layoutParams = ConstraintLayout.LayoutParams(MATCH_PARENT, dpToPxS(2))
                rightLine.visibility = View.INVISIBLE
                indicatorBar.layoutParams = ConstraintLayout.LayoutParams(dpToPxS(56, maxRatio), dpToPxS(5, maxRatio))
                itemDividers.forEach { divider -> divider.layoutParams = ConstraintLayout.LayoutParams(dpToPx(1), MATCH_PARENT) }
                items.forEach { item ->
                    item.layoutParams = ConstraintLayout.LayoutParams(0, 0)
                    item.background = createRippleDrawable(Color.TRANSPARENT, ZLColor.grayRipple_soft)
                }
                clone(this@ZLNav)
                connect(line.id, BOTTOM, PARENT_ID, BOTTOM)
                connect(rightLine.id, RIGHT, PARENT_ID, RIGHT)

                // A single item spans the parent edge to edge, because the chain code below reads
                // both neighbours.
                if (items.size == 1) {
                    connect(items[0].id, LEFT, PARENT_ID, LEFT)
                    connect(items[0].id, RIGHT, PARENT_ID, RIGHT)
                    connect(items[0].id, TOP, PARENT_ID, TOP)
                    connect(items[0].id, BOTTOM, line.id, TOP)
                    connect(itemDividers[0].id, RIGHT, items[0].id, RIGHT)
                } else {
                    // The items form a left-to-right chain between the parent edges. With three
                    // items, item0 runs from parent to item1, item1 from item0 to item2, and item2
                    // from item1 to parent, so the zero widths split the row evenly.
                    items.forEachIndexed { index, item ->
                        connect(item.id, TOP, PARENT_ID, TOP)
                        connect(item.id, BOTTOM, line.id, TOP)
                        connect(itemDividers[index].id, RIGHT, items[index].id, RIGHT)

                        if (index == 0) {
                            connect(item.id, LEFT, PARENT_ID, LEFT)
                            connect(item.id, RIGHT, items[index + 1].id, LEFT)
                        } else if (index == items.size - 1) {
                            connect(item.id, LEFT, items[index - 1].id, RIGHT)
                            connect(item.id, RIGHT, PARENT_ID, RIGHT)
                        } else {
                            connect(item.id, LEFT, items[index - 1].id, RIGHT)
                            connect(item.id, RIGHT, items[index + 1].id, LEFT)
                        }
                    }
                }
            } else {
                // Vertical mode: a 2 dp wide line whose height comes from constraints, and each
                // item is full width and 80 dp tall scaled by maxRatio.
                line.layoutParams = ConstraintLayout.LayoutParams(dpToPxS(2), 0)
                rightLine.visibility = View.VISIBLE
                indicatorBar.layoutParams = ConstraintLayout.LayoutParams(dpToPxS(5, maxRatio), dpToPxS(38, maxRatio))
                itemDividers.forEach { divider -> divider.layoutParams = ConstraintLayout.LayoutParams(MATCH_PARENT, dpToPx(1)) }
                items.forEach { item ->
                    item.layoutParams = ConstraintLayout.LayoutParams(MATCH_PARENT, dpToPxS(80, maxRatio))
                    item.background = createRippleDrawable(ZLColor.grayLight, ZLColor.grayRipple_soft)
                }
                clone(this@ZLNav)
                connect(line.id, RIGHT, PARENT_ID, RIGHT)
                // The line's height is defined by the first and last items, so it covers the whole
                // stack and no more.
                connect(line.id, TOP, items[0].id, TOP)
                connect(line.id, BOTTOM, items.last().id, BOTTOM)
                connect(rightLine.id, RIGHT, PARENT_ID, RIGHT)

                if (items.size == 1) {
                    connect(items[0].id, TOP, PARENT_ID, TOP)
                    connect(itemDividers[0].id, BOTTOM, items[0].id, BOTTOM)
                } else {
                    // Each item hangs below the previous one, giving a fixed-height column
                    // starting at the parent top.
                    items.forEachIndexed { index, item ->
                        connect(itemDividers[index].id, BOTTOM, items[index].id, BOTTOM)

                        if (index == 0) {
                            connect(item.id, TOP, PARENT_ID, TOP)
                        } else {
                            connect(item.id, TOP, items[index - 1].id, BOTTOM)
                        }
                    }
                }
            }
            applyTo(this@ZLNav)
        }
    }

}
