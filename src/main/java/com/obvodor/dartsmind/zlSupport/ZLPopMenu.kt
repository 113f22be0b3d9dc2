/*
 * Shows a full-screen overlay: a dimmed background and a blurred, rounded box that lists
 * itemStrings in a scroll view. Each row is either tappable text or, when its string is in
 * segNames, a title next to a ZLSegmentedControl. init builds and chains the rows. Attaching to a
 * window animates the menu in and sets AppVars.hasPopMenu. A text tap fades the menu out, calls
 * onSelectLambda, removes the view and calls didDismissLambda, while a background tap dismisses
 * without a selection. Segment taps go to onSegTappedLambda and leave the menu open. Callers
 * position the box with closeToRightNav and pass the view to blur to setBlurBg.
 */
package com.obvodor.dartsmind.zlSupport

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.appSupport.addBottomLine
import com.obvodor.dartsmind.appSupport.createRippleDrawable
import com.obvodor.dartsmind.appSupport.delay
import com.obvodor.dartsmind.appSupport.dpToPx
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.navRatio
import com.obvodor.dartsmind.appSupport.withAlpha
import com.obvodor.dartsmind.coins.ViewHelpers
import com.obvodor.dartsmind.views.ProOnlyLabelSize

import eightbitlab.com.blurview.BlurView

class ZLPopMenu(
    context: Context,
    private val itemStrings: List<String>,
    alignLeft: Boolean = true,
    private val segNames: List<String> = mutableListOf(),
    segStringsMap: Map<String, List<String>> = mutableMapOf(),
    private val destructiveIndices: List<Int>? = null,
) : ConstraintLayout(context) {

    /**
     * Dims the screen behind the menu and takes taps outside the box, which dismiss the menu.
     */
    private val bgView = View(context)
    public val menuBox: BlurView = BlurView(context)
    /**
     * Debounce gate. After each accepted tap it stays false for cdTime ms and then reopens.
     */
    private var isPageActive = true
    /**
     * Ensures the fade-out and its callbacks run only once, even if several taps arrive during the
     * animation.
     */
    private var isAboutToDismiss = false
    /**
     * Debounce length in milliseconds.
     */
    private val cdTime: Long = 150

    /**
     * Receives the chosen row's index and string, but only after the fade-out finishes.
     */
    public var onSelectLambda: (Int, String) -> Unit = { _, _ -> }
    /**
     * Filled during init in row order, with one entry per segmented row.
     */
    public var segs: MutableList<ZLSegmentedControl> = mutableListOf()
    public var onSegTappedLambda: (Int, String) -> Unit = { _, _ -> }
    public var didDismissLambda: () -> Unit = {}

    private val itemH = dpToPxS(42, navRatio)
    /**
     * Rows get shorter as the list grows in landscape: up to 7 items use 42 dp, 8 items use 40 dp,
     * and 9 or more use 39 dp, each scaled by navRatio.
     */
    private fun getLandscapeItemH(): Int {
        return if (itemStrings.size <= 7) dpToPxS(42, navRatio) else if (itemStrings.size == 8) dpToPxS(
            40, navRatio
        ) else dpToPxS(39, navRatio)
    }

    /**
     * The box widens from 184 to 280 scaled dp when any segmented rows are possible, which leaves
     * room for a title plus a 90 dp control.
     */
    private fun getMenuW(): Int {
        return if (segNames.isEmpty()) dpToPxS(184, navRatio) else dpToPxS(280, navRatio)

    }

    init {
        layoutParams = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT
        )
        setTag("popMenuTag")

        // bg view
        bgView.layoutParams = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT
        )
        bgView.id = View.generateViewId()
        bgView.setBackgroundColor(withAlpha(ZLColor.blackDeep, 0.2f))
        addView(bgView)

        // menu box
        menuBox.layoutParams = if (ZLDevice.orientation == Configuration.ORIENTATION_PORTRAIT)
            // In portrait the box height is simply rows × itemH with no cap. Five items give 5 ×
            // 42 scaled dp.
            ConstraintLayout.LayoutParams(getMenuW(), itemH * itemStrings.size)
        else ConstraintLayout.LayoutParams(
            getMenuW(), java.lang.Math.min(
                getLandscapeItemH() * itemStrings.size,
                ZLDevice.shortSide - ZLDevice.winInsets.top - dpToPxS(50)
            )
        )
        menuBox.id = generateViewId()
        menuBox.background = GradientDrawable().apply {
            setColor(withAlpha(Color.WHITE, 0.68f))
            cornerRadius = dpToPxS(6, navRatio).toFloat()
        }
        menuBox.elevation = dpToPxS(20, navRatio).toFloat()
        menuBox.outlineAmbientShadowColor = Color.BLACK
        menuBox.outlineSpotShadowColor = Color.BLACK

        // Clipping to the outline makes the 6 dp rounded corners also clip the rows and their
        // ripples.
        menuBox.clipChildren = true
        menuBox.clipToOutline = true
        addView(menuBox)

        // scroll view
        val scrollView = ZLScrollView(context).apply {
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
            id = View.generateViewId()
            isFillViewport = true
            // Overscroll is forced on only for two or more items. A single row keeps the default
            // mode.
            if (itemStrings.size >= 2) {
                overScrollMode = View.OVER_SCROLL_ALWAYS
            }
            isHorizontalScrollBarEnabled = false
            isVerticalScrollBarEnabled = false
        }

        val scrollViewInner = ConstraintLayout(context).apply {
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
            id = View.generateViewId()
        }
        scrollView.addView(scrollViewInner)
        // Index 0 places the scroll view beneath any other children of the blur box.
        menuBox.addView(scrollView, 0)

        // menu items
        val itemsList = mutableListOf<ConstraintLayout>()
        for (index in itemStrings.indices) {
            val itemLayout = ConstraintLayout(context)
            itemLayout.id = View.generateViewId()
            itemLayout.layoutParams =
                if (ZLDevice.orientation == Configuration.ORIENTATION_PORTRAIT)
                    LayoutParams(LayoutParams.MATCH_PARENT, itemH)
                else LayoutParams(LayoutParams.MATCH_PARENT, getLandscapeItemH())
            // Every row except the last gets a divider line at its bottom.
            if (index != itemStrings.size - 1) {
                itemLayout.addBottomLine(withAlpha(ZLColor.grayDeep, 0.3f))
            }

            itemsList.add(itemLayout)
            scrollViewInner.addView(itemLayout)


            // A row becomes a segmented row only when its exact string appears in segNames.
            if (segNames.contains(itemStrings[index])) {
                // segment control
                val titleText = TextView(context).apply {
                    layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
                    id = View.generateViewId()
                    setBackgroundColor(Color.TRANSPARENT)
                    setTextColor(ZLColor.blackSoft)
                    gravity = if (alignLeft) Gravity.CENTER_VERTICAL or Gravity.LEFT else Gravity.CENTER_VERTICAL or Gravity.RIGHT
                    ViewHelpers.setPaddingWithNavRatio(this, 104, dpToPxS(12, navRatio), dpToPx(1), 0)
                    maxLines = 2
                    setMainFont(18f, navRatio, true)
                    text = itemStrings[index]
                    setLineSpacing(0f, 0.93f)

                }
                itemLayout.addView(titleText, 0)

                val segmentControl = ZLSegmentedControl(
                    context,
                    segStringsMap[itemStrings[index]] ?: listOf("OFF", "ON"),
                    28,
                    maxRatio = navRatio,
                ).apply {
                    layoutParams = LayoutParams(
                        dpToPxS(90, navRatio), this.recommendedH
                    )
                    id = View.generateViewId()
                    bgColor = Color.WHITE
                    segName = itemStrings[index]
                    strokeColor = ZLColor.graySoft
                    proOnlyLabelSize = ProOnlyLabelSize.Tiny
                    // Segment taps pass through the same debounce gate. They report the selected
                    // index with this row's title, and the menu stays open.
                    onSelectLambda = { selectedIdx, _ ->
                        doIfPageActive {
                            this@ZLPopMenu.onSegTappedLambda(selectedIdx, itemStrings[index])
                        }
                    }
                    segs.add(this)
                }
                itemLayout.addView(segmentControl)
                val cs = ConstraintSet().apply {
                    clone(itemLayout)
                    connect(
                        segmentControl.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP
                    )
                    // With both top and bottom tied to the parent, the control is centered. The
                    // extra half-dp bottom margin nudges it slightly upward.
                    connect(
                        segmentControl.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, dpToPx(
                            1
                        ) / 2
                    )
                    connect(
                        segmentControl.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT,
                        dpToPxS(8, navRatio)
                    )
                }
                cs.applyTo(itemLayout)


            } else {
                // normal menu item
                TextView(context).apply {
                    ViewHelpers.setupTextView(
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, this
                    )
                    background =
                        createRippleDrawable(Color.TRANSPARENT, ZLColor.grayRipple_soft)
                    setTextColor(ZLColor.blackSoft)
                    // Indices listed in destructiveIndices are drawn in red. A null list leaves
                    // every row in the normal color.
                    if (destructiveIndices?.contains(index) == true) {
                        setTextColor(ZLColor.redSoft)
                    }
                    gravity = if (alignLeft) Gravity.CENTER_VERTICAL or Gravity.LEFT else Gravity.CENTER_VERTICAL or Gravity.RIGHT
                    setPadding(dpToPxS(12, navRatio), dpToPx(1), dpToPxS(12, navRatio), 0)
                    setMainFont(18f, navRatio, true)
                    text = itemStrings[index]
                    setLineSpacing(0f, 0.93f)
                    // The tap is debounced, then starts the dismissal and carries this row's index
                    // so it can be reported after the fade.
                    setOnClickListener {
                        doIfPageActive {
                            fadeOutAndDismiss(index)
                        }
                    }
                    itemLayout.addView(this, 0)
                }
            }
        }

        // connect buttons
        if (itemsList.size >= 2) {
            val cs = ViewHelpers.cloneConstraints(scrollViewInner)

            for (index in itemsList.indices) {
                val itemLayout = itemsList[index]
                cs.connect(
                    itemLayout.id,
                    ConstraintSet.LEFT,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.LEFT
                )
                if (index == 0) {
                    // The first row's bottom is tied to the second row's top. Its top goes through
                    // ViewHelpers.connectLayout, whose return value serves as the id here.
                    cs.connect(
                        ViewHelpers.connectLayout(itemLayout, cs, 3, 0, 3), ConstraintSet.BOTTOM,
                        itemsList[index + 1].id, ConstraintSet.TOP
                    )
                } else if (index == itemsList.size - 1) {
                    // The last row hangs below its predecessor and is tied to the parent's bottom,
                    // which closes the chain.
                    cs.connect(
                        itemLayout.id, ConstraintSet.TOP, itemsList[index - 1].id, ConstraintSet.BOTTOM
                    )
                    cs.connect(
                        itemLayout.id,
                        ConstraintSet.BOTTOM,
                        ConstraintSet.PARENT_ID,
                        ConstraintSet.BOTTOM
                    )
                } else {
                    // Middle rows are linked to both neighbors, so each row is chained
                    // top-to-bottom and bottom-to-top.
                    cs.connect(
                        itemLayout.id,
                        ConstraintSet.TOP,
                        itemsList[index - 1].id,
                        ConstraintSet.BOTTOM
                    )
                    cs.connect(
                        itemLayout.id,
                        ConstraintSet.BOTTOM,
                        itemsList[index + 1].id,
                        ConstraintSet.TOP
                    )
                }
            }
            cs.applyTo(scrollViewInner)
        }

    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // This flag is cleared again at the end of fadeOutAndDismiss.
        AppVars.hasPopMenu.value = true

        // A background tap dismisses with a null index, so onSelectLambda is not called.
        bgView.setOnClickListener { fadeOutAndDismiss() }
        bgView.alpha = 0f
        bgView.animate().alpha(1f).setDuration(250).start()

        val startOffsetY = dpToPxS(16, navRatio).toFloat()
        // The box starts 16 scaled dp above its resting offset and transparent. Over 250 ms it
        // slides down to that offset while fading in, with deceleration.
        menuBox.translationY -= startOffsetY
        menuBox.alpha = 0f
        menuBox.animate().translationY(menuBox.translationY + startOffsetY).alpha(1f).setDuration(250)
            .setInterpolator(DecelerateInterpolator(2f)).start()
    }

    /**
     * Runs the lambda only while the gate is open, and closes the gate before running it. A second
     * tap within cdTime is dropped.
     */
    private fun doIfPageActive(lambda: () -> Unit) {
        if (isPageActive) {
            stopPageShortly()
            lambda()
        }
    }

    private fun stopPageShortly() {
        isPageActive = false
        // The gate closes immediately. delay receives cdTime and a block that reopens it.
        delay(cdTime) { isPageActive = true }
    }

    /**
     * Only the first call proceeds. The background fades in 50 ms and the box in 60 ms. The box's
     * end action then reports the selection if there is an index, removes this view, clears
     * AppVars.hasPopMenu and finally calls didDismissLambda, in that order.
     */
    private fun fadeOutAndDismiss(selectedItemIndex: Int? = null) {
        if (!isAboutToDismiss) {
            isAboutToDismiss = true
            bgView.animate().alpha(0f).setDuration(50).start()
            menuBox.animate().alpha(0f).setDuration(60).withEndAction({
                if (selectedItemIndex != null) {
                    onSelectLambda(selectedItemIndex, itemStrings[selectedItemIndex])
                }
                (this.parent as ViewGroup?)?.removeView(this)
                AppVars.hasPopMenu.value = false
                didDismissLambda()
            }).start()
        }
    }

    /**
     * Pins the box below the top inset plus 40 scaled dp, and right-aligned with the right UI
     * inset plus 10 dp. init adds no constraints for menuBox, so this call places it.
     */
    public fun closeToRightNav() {
        val cs = ConstraintSet().apply {
            clone(this@ZLPopMenu)
            connect(
                this@ZLPopMenu.menuBox.id,
                ConstraintSet.TOP,
                ConstraintSet.PARENT_ID,
                ConstraintSet.TOP,
                ZLDevice.winInsets.top + dpToPxS(40, navRatio)
            )
            connect(
                this@ZLPopMenu.menuBox.id,
                ConstraintSet.RIGHT,
                ConstraintSet.PARENT_ID,
                ConstraintSet.RIGHT,
                ZLDevice.uiInsetR + dpToPxS(10)
            )
        }
        cs.applyTo(this)
    }

    /**
     * Blurs the given group's content behind menuBox at radius 24, using the group's background as
     * the frame-clear drawable. Auto-update keeps the blur in step with changes underneath.
     */
    public fun setBlurBg(viewGroup: ViewGroup) {
        menuBox.setupWith(viewGroup).setFrameClearDrawable(viewGroup.background).setBlurRadius(24f)
            .setBlurAutoUpdate(true)
    }
}
