/*
 * Builds a top navigation bar. Its outer layout is tall enough to include the top window inset,
 * and a contentContainer pinned to its bottom holds a centred title, a left ZLBarButton and any
 * right-side buttons added later. Heights come from navBarH, which reads the current orientation
 * on every access, so values taken in init and in updateBarHeight reflect the orientation at that
 * moment. Right-side views are kept in rightBarButtons in the order they were added.
 * setRightButton anchors each new one to the last, filling the bar from right to left.
 */
package com.obvodor.dartsmind.zlSupport

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.util.StateSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.ConstraintSet.BOTTOM
import androidx.constraintlayout.widget.ConstraintSet.LEFT
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import androidx.constraintlayout.widget.ConstraintSet.RIGHT
import androidx.constraintlayout.widget.ConstraintSet.TOP
import com.obvodor.dartsmind.appSupport.colorStateListOf
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.navRatio
import com.obvodor.dartsmind.appSupport.withAlpha
import com.obvodor.dartsmind.coins.ViewHelpers
import java.util.Locale

class ZLNavBar(
    context: Context,
    private val ultraHighWhenPortrait: Boolean = false
) : ConstraintLayout(context) {

    val contentContainer: ConstraintLayout
    val mainTitleView: TextView
    var leftBarButton: ZLBarButton
    private var rightBarButtons: MutableList<View> = mutableListOf()

    companion object {
        // A getter, so it is recomputed on each access: 48 dp in portrait and 42 dp otherwise,
        // both converted by dpToPxS.
        val navBarH: Int get() = if (ZLDevice.orientation == Configuration.ORIENTATION_PORTRAIT) dpToPxS(48) else dpToPxS(42)
    }

    init {
        contentContainer = ConstraintLayout(context).also { container ->
            val params = if (ultraHighWhenPortrait && ZLDevice.orientation == Configuration.ORIENTATION_PORTRAIT) {
                ConstraintLayout.LayoutParams(MATCH_PARENT, navBarH + dpToPxS(40, navRatio))
            } else {
                ConstraintLayout.LayoutParams(MATCH_PARENT, navBarH)
            }
            ViewHelpers.setupLayoutParams(container, params)
            addView(container)
        }

        ConstraintSet().apply {
            clone(this@ZLNavBar)
            // Pinning to the bottom leaves the outer bar's extra height, the top inset, as empty
            // space above the content.
            connect(contentContainer.id, BOTTOM, PARENT_ID, BOTTOM)
            applyTo(this@ZLNavBar)
        }

        mainTitleView = TextView(context).also { title ->
            title.layoutParams = ConstraintLayout.LayoutParams(WRAP_CONTENT, (navBarH * 0.7).toInt())
            title.id = View.generateViewId()
            title.setTextColor(Color.WHITE)
            setMainFont(title, 22f, navRatio, bold = true)
            title.gravity = Gravity.CENTER
            title.maxLines = 1
            contentContainer.addView(title)
        }

        leftBarButton = ZLBarButton(context).also { button ->
            button.id = View.generateViewId()
            contentContainer.addView(button)
        }

        // Constraint set to position the items inside the navigation bar properly
        ConstraintSet().apply {
            clone(contentContainer)
            connect(leftBarButton.id, LEFT, PARENT_ID, LEFT)
            connect(leftBarButton.id, TOP, PARENT_ID, TOP)

            connect(ViewHelpers.connectTextView(mainTitleView, this, TOP, PARENT_ID, TOP), BOTTOM, PARENT_ID, BOTTOM)
            // Side margins of 1.2 × navBarH (120 px for a 100 px bar) keep the title clear of the
            // left and right buttons.
            connect(mainTitleView.id, LEFT, PARENT_ID, LEFT, (navBarH * 1.2).toInt())
            connect(mainTitleView.id, RIGHT, PARENT_ID, RIGHT, (navBarH * 1.2).toInt())

            applyTo(contentContainer)
        }

        updateBarHeight()
    }

    fun setTitle(titleString: String) {
        ViewHelpers.setUpperCaseText(titleString, Locale.ROOT, "toUpperCase(...)", mainTitleView)
    }

    /**
     * The button must already have an id, since its constraints use button.id and it is not
     * assigned here.
     */
    fun setRightButton(button: View, needSideMargin: Boolean = false, onClickLambda: () -> Unit) {
        val sideMargin: Int = if (needSideMargin) dpToPxS(14) else 0
        ConstraintLayout(context).apply buttonContainer@{
            layoutParams = ConstraintLayout.LayoutParams(WRAP_CONTENT, navBarH)
            id = View.generateViewId()

            setOnClickListener { onClickLambda() }
            // The wrapper is added to contentContainer before that container is cloned below, so
            // the clone includes it.
            contentContainer.addView(this)

            addView(button)

            ConstraintSet().apply {
                clone(this@buttonContainer)
                connect(button.id, TOP, this@buttonContainer.id, TOP)
                connect(button.id, BOTTOM, this@buttonContainer.id, BOTTOM)
                connect(button.id, LEFT, this@buttonContainer.id, LEFT)
                // The whole wrapper takes the click, and sideMargin (14 dp when requested) pads
                // the button's right side.
                connect(button.id, RIGHT, this@buttonContainer.id, RIGHT, sideMargin)

                applyTo(this@buttonContainer)
            }

            ConstraintSet().apply {
                clone(contentContainer)
                connect(this@buttonContainer.id, TOP, PARENT_ID, TOP)

                // The first button sits at the right edge, and each later one sits 12 dp left of
                // the previously added view.
                if (rightBarButtons.isEmpty()) {
                    connect(this@buttonContainer.id, RIGHT, PARENT_ID, RIGHT)
                } else {
                    connect(this@buttonContainer.id, RIGHT, rightBarButtons.last().id, LEFT, dpToPxS(12))
                }
                applyTo(contentContainer)
            }

            rightBarButtons.add(this)
        }
    }

    fun setRightTextButton(textButton: TextView) {
        textButton.apply {
            // Width 0 lets constrainPercentWidth below set the width as a fraction of the
            // container.
            layoutParams = ConstraintLayout.LayoutParams(0, MATCH_PARENT)
            id = View.generateViewId()
            ViewHelpers.setPaddingWithNavRatio(this, 16, dpToPxS(16, navRatio), 0, 0)
            gravity = Gravity.CENTER_VERTICAL or Gravity.RIGHT

            // White at 60% alpha while pressed, plain white in every other state.
            setTextColor(colorStateListOf(
                intArrayOf(android.R.attr.state_pressed) to (Color.WHITE withAlpha 0.6f),
                StateSet.WILD_CARD to Color.WHITE
            ))

            setMainFont(textButton, 18f, navRatio, bold = true)
            maxLines = 1
            minimumWidth = dpToPxS(60, navRatio)
            setMinWidth(dpToPxS(60, navRatio))
        }

        // If no set is returned, the view stays without these constraints but is still recorded in
        // rightBarButtons.
        ViewHelpers.addViewWithEmptyConstraints(contentContainer, textButton)?.also { set ->
            set.clone(contentContainer)
            set.connect(ViewHelpers.connectTextView(textButton, set, TOP, PARENT_ID, TOP), BOTTOM, PARENT_ID, BOTTOM)
            // Pinned to the parent's right edge and limited to 40% of the container width,
            // whatever right buttons already exist.
            set.constrainPercentWidth(ViewHelpers.connectTextView(textButton, set, RIGHT, PARENT_ID, RIGHT), 0.4f)
            set.applyTo(contentContainer)
        }

        rightBarButtons.add(textButton)
    }

    /**
     * Worked cases: ultra-high portrait gives navBarH plus the top inset plus 40 dp. A phone in
     * landscape gets navBarH alone, 42 dp, with no inset. Every other case gets navBarH plus the
     * top inset.
     */
    fun updateBarHeight() {
        if (ultraHighWhenPortrait && ZLDevice.orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutParams = ConstraintLayout.LayoutParams(MATCH_PARENT, navBarH + ZLDevice.winInsets.top + dpToPxS(40, navRatio))
        } else if (ZLDevice.isPhoneInLandscapeMode) {
            layoutParams = ConstraintLayout.LayoutParams(MATCH_PARENT, navBarH)
        } else {
            layoutParams = ConstraintLayout.LayoutParams(MATCH_PARENT, navBarH + ZLDevice.winInsets.top)
        }
    }

}
