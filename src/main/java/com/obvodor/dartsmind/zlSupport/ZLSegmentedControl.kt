/*
 * Builds a horizontal segmented picker: one TextView per label, each in its own box, with the
 * boxes chained across the control and a rounded indicator view pinned under the selected box.
 * Taps and currentIndex assignments both go through selectItem. It may refuse pro-only indices;
 * otherwise it flips the items' isSelected flags, re-pins and optionally animates the indicator
 * via placeIndicatorBar, and reports the new and old index to onSelectLambda. currentIndex reads
 * the selection back from those flags. The style setters for colors, radius and font size rebuild
 * the drawables or autosize settings in place.
 */
package com.obvodor.dartsmind.zlSupport

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.util.StateSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.transition.AutoTransition
import androidx.transition.TransitionManager
import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.appSupport.colorStateListOf
import com.obvodor.dartsmind.appSupport.countLines
import com.obvodor.dartsmind.appSupport.createRippleDrawable
import com.obvodor.dartsmind.appSupport.delay
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.mainFont
import com.obvodor.dartsmind.coins.ViewHelpers
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlag
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo
import com.obvodor.dartsmind.views.ProOnlyLabelSize
import com.obvodor.dartsmind.views.ProOnlyView

/**
 * If itemSpecifiedColors is given, it needs an entry per label: entry i colors label i while it is
 * unselected and fills the indicator while item i is selected. A heightFlag of 38 selects the
 * larger font.
 */
class ZLSegmentedControl(context: Context,
                         private val itemTextArray: List<String>,
                         private val heightFlag: Int = 28,
                         private val selectedTextColor: Int = Color.WHITE,
                         private val unselectedTextColor: Int = ZLColor.blackSoft,
                         private val itemSpecifiedColors: List<Int>? = null,
                         private var selectedItemColor: Int = ZLColor.blackSoft,
                         private var rippleColor: Int = ZLColor.grayRipple_soft,
                         private val maxRatio: Float = 0f,
                         private val thinnerPadding: Boolean = false) : ConstraintLayout(context) {

    constructor(context: Context): this(context, listOf<String>("-", "-"))

    /**
     * The getter returns the first item with isSelected set, or 0 if none is set. The setter goes
     * through selectItem without animation, so after a refused pro-only index the getter keeps
     * returning the old selection.
     */
    var currentIndex: Int = 0
        get() {
            for (index in items.indices) {
                if (items[index].isSelected) {
                    return index
                }
            }
            return 0
        }
        set(value) {
            field = value
            selectItem(field, false)
        }

    var segName: String? = null

    var itemBoxArray: MutableList<ConstraintLayout> = mutableListOf()
    var items = mutableListOf<TextView>()
    private val indicatorBar: View

    var strokeColor: Int = 0
        set(value) {
            field = value
            setBgDrawable()
        }

    var proOnlyIndexArray = listOf<Int>()
    var proOnlyLabelSize = ProOnlyLabelSize.Normal
    /**
     * These are still the defaults while init runs, so the initial selection made there reaches
     * only these no-ops.
     */
    var willChangeToNewIndexLambda: (() -> Unit) = { }
    var onSelectLambda: ((Int, Int) -> Unit) = { _: Int, _: Int ->  }
    var indicatorBarFinishMovingLambda: ((Boolean) -> Unit) = { }

    var bgColor: Int = ZLColor.grayLight
        set(value) {
            field = value
            setBgDrawable()
        }

    var fontSize: Int = 16.dpToPxS(maxRatio)
        set(value) {
            field = value
            setItemTextSize()
        }

    var radius: Float = 6.dpToPxS(maxRatio).toFloat()
        set(value) {
            field = value
            setBgDrawable()
            setIndicatorBarDrawable()
            setItemDrawable()
        }

    /**
     * The indicator radius is shrunk by the inset so its corners follow the outer curve; for
     * example, radius 12 px with padding 4 px gives 8 px.
     */
    private val barRadius: Float
        get() = radius - padding

    private val padding: Int
        get() {
            if (thinnerPadding) {
                return 2.dpToPxS(maxRatio) - 1
            } else {
                return 2.dpToPxS(maxRatio)
            }
        }


    init {
        // The setter's setItemTextSize does nothing here because items is still empty; the value
        // reaches the items when they are built below.
        fontSize = if (heightFlag == 38) {
            18.dpToPxS(maxRatio)
        } else {
            16.dpToPxS(maxRatio)
        }

        setBgDrawable()

        // The bar is added before the item boxes so it is drawn beneath them. Its 0×0 params mean
        // match-constraints, so its size comes entirely from the constraints set in
        // placeIndicatorBar.
        indicatorBar = View(context).apply {
            ConstraintLayout.LayoutParams(0, 0).let {
                layoutParams = it
            }
            id = View.generateViewId()

            this.background = GradientDrawable().apply {
                if (itemSpecifiedColors == null) {
                    setColor(selectedItemColor)
                } else {
                    setColor(itemSpecifiedColors[0])
                }
                this.cornerRadius = barRadius
            }
        }
        this.addView(indicatorBar)


        // At least one label is needed: with none, the selectItem call below reaches
        // placeIndicatorBar, which indexes itemBoxArray[0].
        for (i in itemTextArray.indices) {

            val itemBox = ConstraintLayout(context).apply {
                ViewHelpers.setupLayoutSize(this, 0, -1)
            }
            itemBoxArray.add(itemBox)
            this.addView(itemBox)


            val itemTextView = TextView(context).apply {
                ViewHelpers.setupTextView(
                    width = -1,
                    height = -1,
                    view = this
                )
                this.setPadding(7.dpToPxS(maxRatio), 2.dpToPxS(maxRatio) + 1, 7.dpToPxS(maxRatio), 2.dpToPxS(maxRatio))
                this.setTextColor(colorStateListOf(
                    intArrayOf(android.R.attr.state_selected) to selectedTextColor,
                    StateSet.WILD_CARD to (itemSpecifiedColors?.get(i) ?: unselectedTextColor)))
                this.maxLines = 2

                setTypeface(mainFont)
                // Sizes are in pixel units: the text shrinks from fontSize down to 8 px in 1 px
                // steps to fit the box.
                this.setAutoSizeTextTypeUniformWithConfiguration(
                    8, fontSize, 1, TypedValue.COMPLEX_UNIT_PX)

                gravity = Gravity.CENTER

                maxLines = countLines(itemTextArray[i])
                this.text = itemTextArray[i].uppercase()

                this.setLineSpacing(0f, 0.95f)

                // Tapping the already selected item does nothing, so onSelectLambda fires only on
                // a change.
                this.setOnClickListener {
                    if (!this.isSelected) {
                        selectItem(i, true)
                    }
                }
            }
            items.add(itemTextView)
            itemBox.addView(itemTextView)
        }

        // This forms one horizontal chain, with each box's edges tied to its neighbours'. For
        // three boxes the links are parent–0, 0–1, 1–2 and 2–parent.
        val set = ConstraintSet()
        set.clone(this)

        if (itemBoxArray.size == 1) {
            set.connect(itemBoxArray[0].id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
            set.connect(itemBoxArray[0].id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
        } else {
            for (i in itemBoxArray.indices) {
                if (i == 0) {
                    set.connect(itemBoxArray[i].id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
                    set.connect(itemBoxArray[i].id, ConstraintSet.RIGHT, itemBoxArray[i + 1].id, ConstraintSet.LEFT)
                } else {
                    if (i == items.size - 1) {
                        // final
                        set.connect(itemBoxArray[i].id, ConstraintSet.LEFT, itemBoxArray[i - 1].id, ConstraintSet.RIGHT)
                        set.connect(itemBoxArray[i].id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)

                    } else {
                        set.connect(itemBoxArray[i].id, ConstraintSet.LEFT, itemBoxArray[i - 1].id, ConstraintSet.RIGHT)
                        set.connect(itemBoxArray[i].id, ConstraintSet.RIGHT, itemBoxArray[i + 1].id, ConstraintSet.LEFT)
                    }
                }
            }
        }

        set.applyTo(this)

        // Nothing is selected yet, so currentIndex is 0: the first item starts selected and the
        // bar is placed without animation.
        selectItem(currentIndex, false)
        setIndicatorBarDrawable()
        setItemDrawable()
    }

    /**
     * After clearing the old edges, this ties all four bar edges to the selected box with padding
     * as the margin, so the bar fills the box minus the inset.
     */
    private fun placeIndicatorBar(needAnimation: Boolean) {
        removeConstraintForIndicatorBar()

        val set2 = ConstraintSet()
        set2.clone(this)
        set2.connect(indicatorBar.id, ConstraintSet.TOP, itemBoxArray[currentIndex].id, ConstraintSet.TOP, padding)
        set2.connect(indicatorBar.id, ConstraintSet.BOTTOM, itemBoxArray[currentIndex].id, ConstraintSet.BOTTOM, padding)
        if ((currentIndex == 0)) {
            set2.connect(indicatorBar.id, ConstraintSet.LEFT, itemBoxArray[currentIndex].id, ConstraintSet.LEFT, padding)
        } else {
            set2.connect(indicatorBar.id, ConstraintSet.LEFT, itemBoxArray[currentIndex].id, ConstraintSet.LEFT, padding)
        }
        if (currentIndex == 0) {
            set2.connect(indicatorBar.id, ConstraintSet.RIGHT, itemBoxArray[currentIndex].id, ConstraintSet.RIGHT, padding)
        } else if (currentIndex == itemBoxArray.size - 1) {
            set2.connect(indicatorBar.id, ConstraintSet.RIGHT, itemBoxArray[currentIndex].id, ConstraintSet.RIGHT, padding)
        } else {
            set2.connect(indicatorBar.id, ConstraintSet.RIGHT, itemBoxArray[currentIndex].id, ConstraintSet.RIGHT, padding)
        }

        if (itemSpecifiedColors != null) {
            indicatorBar.background = GradientDrawable().apply {
                setColor(itemSpecifiedColors[currentIndex])
                this.cornerRadius = barRadius
            }
        }

        set2.applyTo(this)

        // 移动
        if (needAnimation) {
            // The transition begins after the constraints change but before the next layout pass.
            // It therefore still records the bar's old bounds and slides the bar over 280 ms.
            AutoTransition().apply {
                setDuration(280)
                setInterpolator(DecelerateInterpolator(2f))
            }.let { transition ->
                TransitionManager.beginDelayedTransition(this, transition)
            }

            // The finish callback gets true after 580 ms, past the end of the transition; without
            // animation it gets false at once.
            delay(580) {
                indicatorBarFinishMovingLambda(true)
            }
        } else {
            indicatorBarFinishMovingLambda(false)
        }

    }


    private fun removeConstraintForIndicatorBar() {
        val set2 = ConstraintSet()
        set2.clone(this)
        set2.clear(indicatorBar.id, ConstraintSet.TOP)
        set2.clear(indicatorBar.id, ConstraintSet.BOTTOM)
        set2.clear(indicatorBar.id, ConstraintSet.LEFT)
        set2.clear(indicatorBar.id, ConstraintSet.RIGHT)
        set2.applyTo(this)
    }

    /**
     * A refused pro-only index returns before any callback. Otherwise willChangeToNewIndexLambda
     * runs first, and oldIndex is read before the flags change, since the getter derives from
     * them. For example, with item 1 selected, a tap on item 2 moves the flags, sends the bar to
     * box 2 and calls onSelectLambda(2, 1).
     */
    private fun selectItem(index: Int, needAnimation: Boolean) {
        if (proOnlyIndexArray.contains(index)) {
            if (!AppVars.isProAccount) {
                // The upgrade-dialog flag is assigned only when it is not already set, so repeated
                // taps do not reassign it.
                if (AppVars.globalUIFlagInfo.value != UIFlagInfo(UIFlag.UpgradeToProDialog)) {
                    AppVars.globalUIFlagInfo.value = UIFlagInfo(UIFlag.UpgradeToProDialog)
                }
                return
            }
        }
        willChangeToNewIndexLambda()

        val oldIndex = currentIndex

        // An index outside the items selects none. currentIndex then falls back to 0 and the bar
        // goes to box 0, while onSelectLambda still receives that index.
        for (i in items.indices) {
            items[i].isSelected = (i == index)
        }

        placeIndicatorBar(needAnimation)

        onSelectLambda(index, oldIndex)
    }

    /**
     * The stroke is 1 px wide. strokeColor defaults to 0, which is transparent, so no border shows
     * until a color is set.
     */
    private fun setBgDrawable() {
        background = GradientDrawable().apply {
            setColor(bgColor)
            this.cornerRadius = radius
            setStroke(1, strokeColor)
        }
    }

    private fun setIndicatorBarDrawable() {
        indicatorBar.background = GradientDrawable().apply {
            if (itemSpecifiedColors == null) {
                setColor(selectedItemColor)
            } else {
                setColor(itemSpecifiedColors[currentIndex])
            }
            this.cornerRadius = barRadius
        }
    }

    /**
     * Selected items get a transparent fill so the indicator shows through; the others get a
     * ripple on a transparent base. The selected state is added first because a StateListDrawable
     * takes the first matching state and WILD_CARD matches all states.
     */
    private fun setItemDrawable() {
        for (item in items) {
            item.background = StateListDrawable().apply {

                this.setEnterFadeDuration(140)
                this.setExitFadeDuration(0)

                this.addState(intArrayOf(
                    android.R.attr.state_selected
                ), GradientDrawable().apply {
                    setColor(0)
                    this.cornerRadius = radius
                })
                this.addState(StateSet.WILD_CARD, createRippleDrawable(
                    bgColor = 0,
                    rippleColor = rippleColor,
                    cornerRadius = radius))

            }
        }
    }

    private fun setItemTextSize() {
        items.forEach {
            it.setAutoSizeTextTypeUniformWithConfiguration(
                4.dpToPxS(), fontSize, 1, TypedValue.COMPLEX_UNIT_PX )
        }
    }


    /**
     * Disabled items ignore taps. The control's 0.5 alpha multiplies with each item's 0.4.
     */
    fun disable() {
        for (item in items) {
            item.isEnabled = false
            item.alpha = 0.4f
        }
        this.alpha = 0.5f
    }

    /**
     * This blocks taps only; setting currentIndex can still select the item, since selectItem
     * ignores isEnabled.
     */
    fun disableItem(itemIndex: Int) {
        items[itemIndex].isEnabled = false
        items[itemIndex].alpha = 0.2f
    }

    fun enable() {
        for (item in items) {
            item.isEnabled = true
            item.alpha = 1f
        }
        this.alpha = 1f
    }

    fun enableItem(itemIndex: Int) {
        items[itemIndex].isEnabled = true
        items[itemIndex].alpha = 1f
    }

    val recommendedH: Int
        get() = heightFlag.dpToPxS(maxRatio)

    fun setItemTextPadding(left: Int, top: Int, right: Int, bottom: Int) {
        for (item in items) {
            item.setPadding(left, top, right, bottom)
        }
    }

    /**
     * This replaces the indices that selectItem refuses and adds a badge for each index, centered
     * over its box. Normal badges are lifted by half their viewHeight and get no vertical
     * constraint; other sizes sit on the box bottom. Each call adds badges without removing
     * earlier ones.
     */
    fun showProOnlyTagAtIndex(indexArray: List<Int>) {
        proOnlyIndexArray = indexArray
        for (index in indexArray) {
            val pro = ProOnlyView(context = context, proOnlyLabelSize = proOnlyLabelSize, maxRatio = maxRatio).apply {
                if (proOnlyLabelSize == ProOnlyLabelSize.Normal) {
                    setY(viewHeight * -0.5f)
                }
            }
            this.addView(pro)
            // position
            ConstraintSet().apply {
                clone(this@ZLSegmentedControl)

                connect(pro.id, ConstraintSet.LEFT, itemBoxArray[index].id, ConstraintSet.LEFT)
                connect(pro.id, ConstraintSet.RIGHT, itemBoxArray[index].id, ConstraintSet.RIGHT)
                if (proOnlyLabelSize != ProOnlyLabelSize.Normal) {
                    connect(pro.id, ConstraintSet.BOTTOM, itemBoxArray[index].id, ConstraintSet.BOTTOM)
                }

                applyTo(this@ZLSegmentedControl)
            }
        }
    }

    /**
     * Relabels the items in place. The list must be at least as long as items; extra entries are
     * ignored.
     */
    fun updateItemText(itemTextArray: List<String>) {
        for (i in items.indices) {
            items[i].maxLines = countLines(itemTextArray[i])
            items[i].text = itemTextArray[i].uppercase()
        }
    }

}
