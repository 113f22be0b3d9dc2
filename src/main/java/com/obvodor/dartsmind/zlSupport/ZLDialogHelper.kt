/*
 * Builds the views for the app's dialogs. ZLAlertView stacks an optional title, an empty content
 * section and a bar of text buttons. ZLSheetDialogView stacks an optional small title, a column of
 * item rows with optional sub-lines, and a cancel button. The companion creates the edit text, the
 * input layout and the title view; both dialog views use its createTitleView. Every size goes
 * through dpToPxS with navRatio, and callers find the created children through the public fields
 * to fill content and attach click handlers.
 */
package com.obvodor.dartsmind.zlSupport

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.StateSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.colorStateListOf
import com.obvodor.dartsmind.appSupport.countLines
import com.obvodor.dartsmind.appSupport.createRippleDrawable
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.navRatio
import com.obvodor.dartsmind.coins.ViewHelpers

/**
 * The lint suppression covers view classes that only have code-side constructors, so they cannot
 * be inflated from XML.
 */
@SuppressLint("ViewConstructor")
class ZLDialogHelper {
    /**
     * The title sits on top, contentSection sits below it, and the button bar sits under the
     * content at a gap of topPadding; callers add their own views into contentSection after
     * construction.
     */
    class ZLAlertView : ConstraintLayout {
        constructor(
            context: Context,
            buttonStringArray: List<String>,
            title: String? = null,
            topPadding: Int = 20.dpToPxS(navRatio)
        ) : super(context) {
            // dialog window
            layoutParams = LayoutParams(-1, -2)
            // A generated id lets an outer ConstraintSet place this view.
            id = View.generateViewId()
            // topPadding is used twice: here as the top padding, and again as the gap above the
            // button bar.
            setPadding(0, topPadding, 0, 0)

            // -- -- title
            if (title != null && title.isNotEmpty()) {
                // The title is kept in titleView so the constraint pass below can pin the content
                // under its id.
                val titleLabel = createTitleView(context, title)
                titleView = titleLabel
                addView(titleLabel)
            }

            // -- content section
            contentSection = ConstraintLayout(context)
            // The content section fills the width and wraps the height of whatever the caller
            // adds.
            ViewHelpers.setupLayoutSize(contentSection, -1, -2)
            addView(contentSection)

            // -- -- text buttons container
            val buttonSection = ConstraintLayout(context)
            // The button bar has a fixed height of 44 dp at navRatio.
            ViewHelpers.setupLayoutParams(buttonSection, LayoutParams(-1, 44.dpToPxS(navRatio)))
            // The 1 px top padding lets the gray background show as a divider above the white
            // buttons; the 1 px margins between buttons show as dividers the same way.
            buttonSection.setPadding(0, 1, 0, 0)
            buttonSection.setBackgroundColor(ZLColor.graySoft)
            addView(buttonSection)

            // -- -- text buttons
            for (i in buttonStringArray.indices) {
                val label = TextView(context)
                // The 0 width pairs with the left and right constraints set below, so each button
                // stretches across its share of the bar.
                ViewHelpers.setupTextView(0, -1, label)
                label.apply {
                    background = createRippleDrawable(Color.WHITE, ZLColor.grayLight)
                    gravity = Gravity.CENTER
                    setTextColor(ZLColor.blueSoft)
                    ViewHelpers.setPaddingWithNavRatio(this, 10, 10.dpToPxS(navRatio), 0, 0)
                    // maxLines follows the line count of the label, so a label with several lines
                    // is not cut short.
                    maxLines = countLines(buttonStringArray[i])
                    setMainFont(20f, navRatio, true)
                    text = buttonStringArray[i]
                    setLineSpacing(0f, 0.93f)
                }
                buttonSection.addView(label)
                // textButtons keeps the order of buttonStringArray, so an index means the same
                // button for setDestructive and for callers.
                textButtons.add(label)
            }

            // set button constraints
            ViewHelpers.cloneConstraints(buttonSection).apply {
                if (buttonStringArray.size == 1) {
                    connect(
                        textButtons[0].id,
                        ConstraintSet.LEFT,
                        buttonSection.id,
                        ConstraintSet.LEFT,
                    )
                    connect(
                        textButtons[0].id,
                        ConstraintSet.RIGHT,
                        buttonSection.id,
                        ConstraintSet.RIGHT
                    )
                } else {
                    // Index 0 is matched before size - 1, so with two buttons the first takes the
                    // first branch and the second takes the last branch.
                    buttonStringArray.indices.forEach { i ->
                        when (i) {
                            0 -> {
                                connect(
                                    textButtons[i].id,
                                    ConstraintSet.LEFT,
                                    buttonSection.id,
                                    ConstraintSet.LEFT
                                )
                                connect(
                                    textButtons[i].id,
                                    ConstraintSet.RIGHT,
                                    textButtons[i + 1].id,
                                    ConstraintSet.LEFT,
                                    1
                                )
                            }

                            buttonStringArray.size - 1 -> {
                                connect(
                                    textButtons[i].id,
                                    ConstraintSet.LEFT,
                                    textButtons[i - 1].id,
                                    ConstraintSet.RIGHT
                                )
                                connect(
                                    textButtons[i].id,
                                    ConstraintSet.RIGHT,
                                    buttonSection.id,
                                    ConstraintSet.RIGHT
                                )
                            }

                            else -> {
                                connect(
                                    textButtons[i].id,
                                    ConstraintSet.LEFT,
                                    textButtons[i - 1].id,
                                    ConstraintSet.RIGHT
                                )
                                connect(
                                    textButtons[i].id,
                                    ConstraintSet.RIGHT,
                                    textButtons[i + 1].id,
                                    ConstraintSet.LEFT,
                                    1
                                )
                            }
                        }
                    }
                }
            }.applyTo(buttonSection)

            // set dialog margin
            ConstraintSet().apply {
                // clone needs every child already added, since it copies their current constraints
                // by id.
                clone(this@ZLAlertView)

                // This repeats the title check from above, so titleView is non-null whenever the
                // branch is taken.
                if (title != null && title.isNotEmpty()) {
                    connect(contentSection.id, ConstraintSet.TOP, titleView!!.id, ConstraintSet.BOTTOM)
                } else {
                    // Target 0 is ConstraintSet.PARENT_ID, so without a title the content starts
                    // at the top of the alert.
                    connect(contentSection.id, ConstraintSet.TOP, 0, ConstraintSet.TOP)
                }

                connect(buttonSection.id, ConstraintSet.TOP, contentSection.id, ConstraintSet.BOTTOM, topPadding)
            }.applyTo(this)
        }

        // MARK: -- View Variables
        val contentSection: ConstraintLayout
        var textButtons: MutableList<TextView> = mutableListOf()
        var titleView: TextView? = null

        // MARK: -- Functions
        fun setDestructive(buttonIndex: Int) {
            textButtons[buttonIndex].setTextColor(ZLColor.redControl)
        }
    }


    /**
     * Row height is 52 dp for fewer than 5 items and 44 dp for exactly 5. For more than 5 it is 44
     * dp when ZLDevice.orientation is 1 and 40 dp otherwise; for example, 7 items with orientation
     * 1 gives 44 dp. Every row and separator is added in order to this vertical layout.
     */
    class ZLSheetDialogView : LinearLayout {
        // MARK: -- Constructor
        constructor(
            context: Context,
            title: String? = null,
            itemStrings: List<String>,
            disabledItemStrings: List<String>,
            subItemStrings: List<String>,
            subItemColor: Int
        ) : super(context) {
            // item height depends on item count and orientation
            itemH = if (itemStrings.size < 5) 52.dpToPxS(navRatio) else if (itemStrings.size == 5) 44.dpToPxS(navRatio) else if (ZLDevice.orientation == 1) 44.dpToPxS(navRatio) else 40.dpToPxS(navRatio)

            // dialog window
            orientation = VERTICAL
            layoutParams = LayoutParams(-1, -2)

            // title
            if (title != null) {
                // The small title style makes the title height grow with its line count.
                createTitleView(context, title, true).let {
                    ViewHelpers.setPaddingWithNavRatio(it, 10, 10.dpToPxS(navRatio), 1.dpToPxS(navRatio), 0)
                    addView(it)
                }
            }

            // separator line below title
            View(context).let {
                // This separator is added even when there is no title.
                it.layoutParams = LayoutParams(-1, 1)
                it.setBackgroundColor(ZLColor.graySoft)
                addView(it)
            }

            // check sub item exist or not
            val hasSubItem = subItemStrings.size == itemStrings.size

            // items
            for (i in itemStrings.indices) {

                // item view layout
                val itemContainer = ConstraintLayout(context)
                itemContainer.layoutParams = LayoutParams(-1, itemH)
                itemContainer.id = View.generateViewId()
                addView(itemContainer)

                // item view
                val item = TextView(context).apply {
                    layoutParams = LayoutParams(-1, -1)
                    id = View.generateViewId()
                    background = createRippleDrawable(Color.TRANSPARENT, ZLColor.grayLight, 0f)
                    setPadding(16.dpToPxS(navRatio), 0, 16.dpToPxS(navRatio), 0)
                    setMainFont(textSize = 20f, maxRatio = navRatio)
                    gravity = Gravity.CENTER
                    text = itemStrings[i]

                    // check disable item
                    if (!disabledItemStrings.contains(itemStrings[i])) {
                        setTextColor(ZLColor.blackSoft)
                    } else {
                        setTextColor(ZLColor.graySoft)
                        isEnabled = false
                    }
                }
                // items keeps one entry per itemStrings index, disabled rows included, so indices
                // line up with the input list.
                items.add(item)


                // item view Layout
                itemContainer.addView(item)

                // sub item view
                if (hasSubItem && subItemStrings[i].isNotEmpty()) {
                    // Sub-lines are used only when subItemStrings has exactly as many entries as
                    // itemStrings; an empty entry skips that row. Both text views fill the same
                    // container: 11 dp bottom padding lifts the item text, and 24 dp top padding
                    // drops the sub text beneath it.
                    item.setPadding(16.dpToPxS(navRatio), 0, 16.dpToPxS(navRatio), 11.dpToPxS(navRatio))

                    val subItem = TextView(context).apply {
                        layoutParams = LayoutParams(-1, -1)
                        id = View.generateViewId()
                        setPadding(16.dpToPxS(navRatio), 24.dpToPxS(navRatio), 16.dpToPxS(navRatio), 0)
                        setMainFont(textSize = 12f, maxRatio = navRatio)
                        gravity = Gravity.CENTER
                        text = subItemStrings[i]
                        setTextColor(subItemColor)
                    }
                    itemContainer.addView(subItem)
                }

                // line
                val line = View(context).apply {
                    layoutParams = LayoutParams(-1, 1)
                    setBackgroundColor(ZLColor.graySoft)
                }
                // A line follows every row, including the last, so one line separates the final
                // item from the cancel button.
                addView(line)
            }

            // bottom button
            bottomButton = TextView(context).apply {
                layoutParams = ConstraintLayout.LayoutParams(-1, 48.dpToPxS(navRatio))
                background = createRippleDrawable(Color.WHITE, ZLColor.grayLight)
                gravity = Gravity.CENTER
                setTextColor(ZLColor.blueSoft)
                setMainFont(textSize = 20f, maxRatio = navRatio)
                // The label comes from the btn_cancel string resource.
                text = context.getString(R.string.btn_cancel)
            }
            addView(bottomButton)
        }


        // MARK: -- View Variables
        val itemH: Int
        var items: MutableList<TextView> = mutableListOf()
        var bottomButton: TextView
    }
    
    
    companion object {
        /**
         * The edit text fills the width at a fixed height of 42 dp, and its font size is capped by
         * navRatio.
         */
        fun createEditText(context: Context): TextInputEditText {
            val editTextHeight = 42.dpToPxS(navRatio)
            return ZLEditText(context, navRatio).apply {
                layoutParams = LinearLayout.LayoutParams(-1, editTextHeight)
                id = View.generateViewId()
                // This highlight color replaces the zoneD color that the ZLEditText init sets.
                setHighlightColor(ZLColor.zoneS)
                setTextColor(ZLColor.blackSoft)
            }
        }

        fun createInputLayout(context: Context): TextInputLayout {
            val inputHeight = 58.dpToPxS(navRatio)
            return TextInputLayout(context).apply {
                id = View.generateViewId()
                // The 0 width leaves the width to the parent's constraints or weight.
                layoutParams = ViewGroup.LayoutParams(0, -2)
                minimumHeight = inputHeight
                boxBackgroundMode = TextInputLayout.BOX_BACKGROUND_OUTLINE
                setBoxCornerRadii(0f, 0f, 0f, 0f)
                boxBackgroundColor = Color.TRANSPARENT
                // The stroke is 2 dp less one pixel, focused or not.
                setBoxStrokeWidth(2.dpToPxS(navRatio) - 1)
                setBoxStrokeWidthFocused(2.dpToPxS(navRatio) - 1)
                // Both entries give the same color, so the stroke does not change with state.
                setBoxStrokeColorStateList(
                    colorStateListOf(
                        intArrayOf(android.R.attr.state_enabled) to ZLColor.blackSoft,
                        StateSet.WILD_CARD to ZLColor.blackSoft
                    )
                )
                setHelperTextColor(ColorStateList.valueOf(ZLColor.graySoft))
                // The hint is gray while resting and black when collapsed above the text.
                defaultHintTextColor = ColorStateList.valueOf(ZLColor.graySoft)
                hintTextColor = ColorStateList.valueOf(ZLColor.blackSoft)
                setErrorTextColor(ColorStateList.valueOf(ZLColor.redSoft))
                boxStrokeErrorColor = ColorStateList.valueOf(ZLColor.redSoft)
                // Errors show only through the red text and stroke, with no icon.
                errorIconDrawable = null
                startIconDrawable = null
            }
        }

        /**
         * A small title's height is 22 dp plus 16 dp for each extra line, so 3 lines give 22 + 32
         * = 54 dp before scaling. Other titles are fixed at 24 dp. maxLines stays at 2 either way.
         */
        fun createTitleView(context: Context, title: String, smallTitle: Boolean = false): TextView {
            // title height
            val titleH = if (smallTitle) {
                val lines = countLines(title)
                22.dpToPxS(navRatio) + (15 + 1).dpToPxS(navRatio) * (lines - 1)
            } else {
                24.dpToPxS(navRatio)
            }

            // dialog title
            return TextView(context).apply {
                layoutParams = ViewGroup.LayoutParams(-1, titleH)
                id = View.generateViewId()
                gravity = Gravity.CENTER
                ViewHelpers.setPaddingWithNavRatio(this, 20, 20.dpToPxS(navRatio), 0, 0)
                maxLines = 2
                text = title

                if (smallTitle) {
                    setBackgroundColor(ZLColor.grayLight)
                    setTextColor(ZLColor.grayDeep)
                    setMainFont(textSize = 14f, maxRatio = navRatio)
                } else {
                    setTextColor(ZLColor.blackSoft)
                    setMainFont(textSize = 20f, maxRatio = navRatio)
                }
            }
        }
    }
}
