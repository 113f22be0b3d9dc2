/*
 * Builds the rules list in code as a full-screen RecyclerView inside contentLayout.
 * RulesListAdapter fills the rows and reports taps to onItemClick, which navigates to the rules
 * page of that game. The scroll state is written to the view model on every pause and read back
 * the next time the view is created. The window insets become side padding on contentLayout and
 * vertical padding on the list.
 */
package com.obvodor.dartsmind

import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.Insets
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import app.nav.DartsRuleNavDirections
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.ZLDevice
import com.obvodor.dartsmind.zlSupport.ZLEmptyNavFragment
import com.obvodor.dartsmind.zlSupport.ZLLinearLayoutManager
import com.obvodor.dartsmind.zlSupport.restoreStateSafe

/**
 * The list of games whose rules can be read; a tapped game opens its rules page.
 */
class RulesListFragment : ZLEmptyNavFragment(), RulesListAdapter.OnItemClickListener {

    val viewModel: RulesListViewModel by viewModels()
    /**
     * Assigned only in onViewCreated; windowInsetsUpdated and onPause both read it, so they depend
     * on the view having been created first.
     */
    private lateinit var recyclerView: RecyclerView

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        navBar.setTitle(getString(R.string.dartsRules))
        navBar.setBackgroundColor(ZLColor.navBarColor)

        recyclerView = RecyclerView(requireContext()).apply {
            layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT
            )
            id = View.generateViewId()
            // Together with the padding set in windowInsetsUpdated, rows scroll through the top
            // and bottom padding instead of being cut off at it.
            clipToPadding = false
            layoutManager = ZLLinearLayoutManager(requireContext())
            itemAnimator = null
            adapter = RulesListAdapter(requireContext(), this@RulesListFragment)
        }
        contentLayout.addView(recyclerView)

        // The scroll position kept in the view model survives the trip to a rules page and back.
        viewModel.layoutState?.let { recyclerView.restoreStateSafe(it) }
        // Runs after recyclerView is assigned, because the override below pads it.
        windowInsetsUpdated(ZLDevice.winInsets)
    }

    override fun onItemClick(gameName: GameName) {
        doIfPageActive {
            findNavController().navigate(DartsRuleNavDirections(gameName))
        }
    }

    override fun windowInsetsUpdated(insets: Insets) {
        super.windowInsetsUpdated(insets)
        contentLayout.setPadding(ZLDevice.uiInsetL, 0, ZLDevice.uiInsetR, 0)
        // The bottom padding adds the bottom inset to the 6 dp, so the last row can scroll clear
        // of the navigation bar.
        recyclerView.setPadding(0, dpToPxS(6), 0, dpToPxS(6) + insets.bottom)
    }

    override fun onPause() {
        super.onPause()
        // Saved on every pause, including when a rules page is opened over this list, so the state
        // read in onViewCreated is always the latest one.
        viewModel.layoutState = recyclerView.layoutManager?.onSaveInstanceState()
    }
}
