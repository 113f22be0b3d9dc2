/*
 * Shows the local players in a RecyclerView that is one column in portrait on devices that are not
 * pad-sized and a two-column grid otherwise. A help button in the nav bar opens an alert with
 * instructions. The adapter gets a LocalPlayersHolder wrapping this fragment, and every emission
 * of the LiveData held in StateHolderViewModel.lazyState redraws all rows. Scroll state is stored
 * in the view model in onPause and restored when the view is created. windowInsetsUpdated pads the
 * content for the side insets and either the layout or the list for the bottom inset.
 */
package com.obvodor.dartsmind

import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.Insets
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.RecyclerView
import app.nav.GridSpacingDecoration
import nav.LocalPlayersAdapter
import app.nav.LocalPlayersHolder
import app.nav.StateHolderViewModel
import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.navRatio
import com.obvodor.dartsmind.views.AppDialogCreator
import com.obvodor.dartsmind.zlSupport.ZLBarButton
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.ZLDevice
import com.obvodor.dartsmind.zlSupport.ZLEmptyNavFragment
import com.obvodor.dartsmind.zlSupport.ZLGridLayoutManager
import com.obvodor.dartsmind.zlSupport.ZLLinearLayoutManager
import com.obvodor.dartsmind.zlSupport.restoreStateSafe

class LocalPlayersFragment : ZLEmptyNavFragment() {

    val viewModel: StateHolderViewModel by viewModels()

    private lateinit var recyclerView: RecyclerView
    /**
     * Subtracted from the 12dp side and bottom padding of the list in windowInsetsUpdated.
     */
    val itemSpacing= dpToPxS(2, navRatio)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        navBar.apply {
            setTitle(getString(R.string.localPlayers))
            setBackgroundColor(ZLColor.navBarColor)

            val btn = ZLBarButton(requireContext(), R.drawable.wen_hao).apply {
                this.id = View.generateViewId()
            }
            setRightButton(btn) {

                showDialog(AppDialogCreator.simpleAlertDialog(requireContext(), getString(R.string.localPlayersInstructions), getString(R.string.LocalPlayers)))

            }
        }

        recyclerView = RecyclerView(requireContext()).apply {
            this.layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT
            )
            this.id = View.generateViewId()
            this.clipToPadding = false

            // A pad-sized device is never treated as portrait, so it gets the two-column grid in
            // either orientation.
            val isPortrait = ZLDevice.orientation == Configuration.ORIENTATION_PORTRAIT && !ZLDevice.isPadSize
            val lm =
                if (isPortrait)
                    ZLLinearLayoutManager(this.context)
                else
                    ZLGridLayoutManager(this.context, 2)

            // The decoration gets the same flag as the layout manager choice, so spacing follows
            // the one-column or grid arrangement.
            val dec: RecyclerView.ItemDecoration = GridSpacingDecoration(isPortrait, this@LocalPlayersFragment)

            this.layoutManager = lm
            this.addItemDecoration(dec)
            this.itemAnimator = null
            this.adapter = LocalPlayersAdapter(requireContext(), LocalPlayersHolder(this@LocalPlayersFragment))
        }
        contentLayout.addView(recyclerView)

        // On first open savedState is null and the list starts at the top.
        if (viewModel.savedState != null) {
            recyclerView.restoreStateSafe(viewModel.savedState)
        }

        viewModel.lazyState.value.observe(viewLifecycleOwner) {
            recyclerView.adapter?.notifyDataSetChanged()
        }
        // Applies the current insets at once, so the paddings are set before any later inset
        // change arrives.
        windowInsetsUpdated(ZLDevice.winInsets)
    }

    override fun windowInsetsUpdated(insets: Insets) {
        super.windowInsetsUpdated(insets)
        // A bottom inset of at least AppVars.dotNavH lifts the whole content above it; a smaller
        // one is added to the list's bottom padding instead, and because clipToPadding is false
        // the rows can scroll behind that area.
        if (insets.bottom >= AppVars.dotNavH) {
            contentLayout.setPadding(ZLDevice.uiInsetL, 0, ZLDevice.uiInsetR, insets.bottom)
            recyclerView.setPadding(dpToPxS(12) - itemSpacing, dpToPxS(12), dpToPxS(12) - itemSpacing, dpToPxS(12) - itemSpacing)
        } else {
            contentLayout.setPadding(ZLDevice.uiInsetL, 0, ZLDevice.uiInsetR, 0)
            // With a bottom inset of 0 the list's bottom padding is 12dp minus itemSpacing, the
            // same as its sides.
            recyclerView.setPadding(dpToPxS(12) - itemSpacing, dpToPxS(12), dpToPxS(12) - itemSpacing, dpToPxS(12) - itemSpacing + insets.bottom)
        }
    }

    override fun onPause() {
        super.onPause()
        viewModel.savedState = recyclerView.layoutManager?.onSaveInstanceState()
    }

}
