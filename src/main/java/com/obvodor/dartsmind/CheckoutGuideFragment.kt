/*
 * Shows a checkout guide as a scrolling list and switches it between three out modes with a
 * segmented control in the nav bar. The selected index and the layout manager's scroll state are
 * kept in a ScrollStateViewModel, so they outlive the view. onViewCreated builds the list, loads
 * the guide for the stored index and then restores the saved scroll state, while onPause writes
 * that state back. Choosing a segment updates the stored index and reloads the list. Inset changes
 * move the bottom padding so the last rows clear the system inset.
 */
package com.obvodor.dartsmind

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.graphics.Insets
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView

import app.nav.CheckoutGuideAdapter
import app.nav.ScrollStateViewModel

import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.appSupport.darker
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.navRatio
import com.obvodor.dartsmind.gameLogic.logicHelper.OutMode
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.ZLDevice
import com.obvodor.dartsmind.zlSupport.ZLEmptyNavFragment
import com.obvodor.dartsmind.zlSupport.ZLLinearLayoutManager
import com.obvodor.dartsmind.zlSupport.ZLSegmentedControl
import com.obvodor.dartsmind.zlSupport.restoreStateSafe

class CheckoutGuideFragment : ZLEmptyNavFragment() {

    lateinit var recyclerView: RecyclerView

    val viewModel: ScrollStateViewModel by viewModels()

    /**
     * Same height as the transparent divider built in onViewCreated; windowInsetsUpdated subtracts
     * it from the bottom padding so the divider after the last row adds no extra gap.
     */
    val dividerSize: Int = dpToPxS(4, navRatio)
    lateinit var segmentedControl: ZLSegmentedControl

    /**
     * Indexes 0 and 1 pick the so and do guides, and any other value, even one out of range, falls
     * through to mo; the order matches the S, D, M segment labels.
     */
    fun loadGuide(mode: Int) {
        when (mode) {
            0 -> (recyclerView.adapter as CheckoutGuideAdapter).loadGuide(R.raw.checkout_guide_so)
            1 -> (recyclerView.adapter as CheckoutGuideAdapter).loadGuide(R.raw.checkout_guide_do)
            else -> (recyclerView.adapter as CheckoutGuideAdapter).loadGuide(R.raw.checkout_guide_mo)
        }
        (recyclerView.adapter as CheckoutGuideAdapter?)?.notifyDataSetChanged()
    }

    override fun onPause() {
        super.onPause()
        // Taken in onPause so the scroll position is stored before the view can be torn down; the
        // safe call stores null if no layout manager is set.
        viewModel.savedState = recyclerView.layoutManager?.onSaveInstanceState()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        navBar.setBackgroundColor(ZLColor.navBarColor)

        recyclerView = RecyclerView(requireContext()).apply {
            layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT
            )
            id = View.generateViewId()
            this.verticalScrollbarThumbDrawable = GradientDrawable().apply {
                this.setColor(ZLColor.grayLight.darker(0.15F))
            }
            isVerticalScrollBarEnabled = true
            scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY
            isScrollbarFadingEnabled = true
            // Lets rows scroll into the padding, including the bottom inset padding added in
            // windowInsetsUpdated.
            clipToPadding = false
            layoutManager = ZLLinearLayoutManager(requireContext())
            itemAnimator = null
            val decoration = DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL)
            decoration.setDrawable(
                GradientDrawable().apply {
                    this.setColor(Color.TRANSPARENT)
                    // A transparent divider with only a height works as a fixed gap between rows.
                    this.setSize(0, dpToPxS(4, navRatio))
                }
            )
            addItemDecoration(decoration)
            adapter = CheckoutGuideAdapter(requireContext())
        }

        contentLayout.addView(recyclerView)
        // The guide for the stored index is loaded before the saved scroll state is applied, so
        // the restored position refers to the guide that was showing.
        loadGuide(viewModel.position)
        if (viewModel.savedState != null) recyclerView.restoreStateSafe(viewModel.savedState)

        segmentedControl = ZLSegmentedControl(
            context = requireContext(),
            itemTextArray = listOf(OutMode.S.fullName(), OutMode.D.fullName(), OutMode.M.fullName()),
            heightFlag = 28,
            maxRatio = navRatio,
        ).apply {
            layoutParams = ConstraintLayout.LayoutParams(
                dpToPxS(240, navRatio),
                this.recommendedH
            )
            id = View.generateViewId()
            // Starts the control on the same index whose guide was just loaded.
            currentIndex = viewModel.position
            // Only the new index is used; the second argument is ignored.
            onSelectLambda = { n, _ ->
                viewModel.position = n
                loadGuide(n)
            }
        }

        navBar.contentContainer.addView(segmentedControl)

        // Pins all four sides to the parent, which centres the fixed-width control in the nav bar
        // container.
        ConstraintSet().apply {
            clone(navBar.contentContainer)
            connect(segmentedControl.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
            connect(segmentedControl.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
            connect(segmentedControl.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
            connect(segmentedControl.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            applyTo(navBar.contentContainer)
        }
        // Called once with the current insets so the padding is right from the start, not only
        // after the next inset change.
        windowInsetsUpdated(ZLDevice.winInsets)
    }

    override fun windowInsetsUpdated(insets: Insets) {
        super.windowInsetsUpdated(insets)
        // Below AppVars.dotNavH the list pads itself for the inset so rows scroll beneath it;
        // otherwise the whole content layout is lifted. For example, if dpToPxS(12) gave 36,
        // dividerSize 12 and the inset 20, the list's bottom padding would be 36 - 12 + 20 = 44.
        if (insets.bottom < AppVars.dotNavH) {
            contentLayout.setPadding(ZLDevice.uiInsetL, 0, ZLDevice.uiInsetR, 0)
            recyclerView.setPadding(
                dpToPxS(12),
                dpToPxS(12),
                dpToPxS(12),
                dpToPxS(12) - dividerSize + insets.bottom
            )
        } else {
            contentLayout.setPadding(ZLDevice.uiInsetL, 0, ZLDevice.uiInsetR, insets.bottom)
            recyclerView.setPadding(
                dpToPxS(12),
                dpToPxS(12),
                dpToPxS(12),
                dpToPxS(12) - dividerSize
            )
        }
    }
}
