/*
 * Lists the app's languages in a RecyclerView whose adapter gets a LanguageFragmentHolder wrapping
 * this fragment. Both the nav bar's left button and popBackIfCan go through
 * popBackAndApplyLanguage. That method pops the screen and sets AppVars.languageUpdatingStatusFlag
 * to PendingUpdate only when LanguageStateViewModel.codeString differs from
 * LanguageManager.codeString. The list's scroll state is stored in the view model in onPause and
 * restored when the view is rebuilt. refreshLanguageList redraws every row after delay(180).
 */
package com.obvodor.dartsmind

import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import app.nav.LanguageAdapter
import app.nav.LanguageFragmentHolder
import app.nav.LanguageStateViewModel
import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.appSupport.delay
import com.obvodor.dartsmind.appSupport.dpToPx
import com.obvodor.dartsmind.appSupport.withAlpha
import com.obvodor.dartsmind.zlSupport.LanguageManager
import com.obvodor.dartsmind.zlSupport.LanguageUpdatingStatus
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.ZLEmptyNavFragment
import com.obvodor.dartsmind.zlSupport.ZLLinearLayoutManager
import com.obvodor.dartsmind.zlSupport.restoreStateSafe

class LanguageFragment : ZLEmptyNavFragment() {

    private val viewModel:LanguageStateViewModel by viewModels()

    private lateinit var recyclerView: RecyclerView
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        navBar.apply {
            setTitle(getString(R.string.language))
            leftBarButton.setOnClickListener{ popBackAndApplyLanguage() }
            setBackgroundColor(ZLColor.navBarColor)
        }

        recyclerView = RecyclerView(requireContext()).apply {
            layoutParams= ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT)
            id= View.generateViewId()
            clipToPadding=false
            layoutManager = ZLLinearLayoutManager(requireContext())
            // With no item animator, notifyDataSetChanged redraws the rows without change
            // animations.
            itemAnimator = null

            val divider = DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL).apply {
                val item = GradientDrawable().apply {
                    setColor(withAlpha(ZLColor.graySoft, 0.6f))
                    // DividerItemDecoration takes a vertical divider's thickness from the
                    // drawable's intrinsic height, so this gives a 1dp line that spans the row's
                    // width despite the zero width.
                    setSize(0, dpToPx(1))
                }
                setDrawable(item)
            }
            addItemDecoration(divider)

            adapter = LanguageAdapter(requireContext(), LanguageFragmentHolder(this@LanguageFragment))
        }
        contentLayout.addView(recyclerView)

        // On first open savedState is null and nothing is restored.
        viewModel.savedState?.also {
            recyclerView.restoreStateSafe(it)
        }

    }

    fun popBackAndApplyLanguage() {
        findNavController().popBackStack()
        // Leaving without the two codes differing, for example after choosing the language already
        // in use, raises no update flag.
        if (viewModel.codeString != LanguageManager.codeString)
            AppVars.languageUpdatingStatusFlag.value= LanguageUpdatingStatus.PendingUpdate
    }


    override fun popBackIfCan() {
        popBackAndApplyLanguage()
    }

    fun refreshLanguageList() {
        delay(180) {
            recyclerView.adapter?.notifyDataSetChanged()
        }
    }

    override fun onPause() {
        super.onPause()
        // The view model outlives the fragment's view, so the layout manager's state survives
        // until onViewCreated restores it.
        viewModel.savedState = recyclerView.layoutManager?.onSaveInstanceState()
    }


}
