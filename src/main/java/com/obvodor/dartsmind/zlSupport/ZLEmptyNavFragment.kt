/*
 * Builds a page view in code: a white root ConstraintLayout holding a content layout and a
 * ZLNavBar pinned to the top, with the content stretched from the nav bar's bottom to the root's
 * bottom. The nav bar's left button pops the navigation back stack, but only while the page is
 * active. System bar insets arrive through windowInsetsUpdated and become padding on both views.
 * extendContentToTop and useUltraHighNavWhenPortrait rewire the constraints afterwards, so they
 * must run only after onCreateView has assigned the lateinit views.
 */
package com.obvodor.dartsmind.zlSupport

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.graphics.Insets
import androidx.navigation.fragment.findNavController
import com.obvodor.dartsmind.appSupport.removeSpinner
import com.obvodor.dartsmind.appSupport.showSpinner
import com.obvodor.dartsmind.appSupport.withAlpha

open class ZLEmptyNavFragment: ZLFragment {
    /**
     * Passed to every ZLNavBar this class creates; useUltraHighNavWhenPortrait switches it on
     * later.
     */
    private var ultraHighNavWhenPortrait = false

    constructor(): super()
    constructor(ultraHighNavWhenPortrait: Boolean) {
        this.ultraHighNavWhenPortrait = ultraHighNavWhenPortrait
    }

    /**
     * Assigned only in onCreateView; reading these earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mainLayout: ConstraintLayout
    lateinit var navBar: ZLNavBar
    lateinit var contentLayout: ConstraintLayout

    /**
     * Clears all constraints, then ties the tops of both the nav bar and the content to the root's
     * top. Because the content's height is 0 (match constraint), it now spans the root's full
     * height, and the nav bar overlaps it.
     */
    open fun extendContentToTop() {
        ConstraintSet().apply {
            clone(mainLayout)
            clear(navBar.id, ConstraintSet.TOP)
            clear(navBar.id, ConstraintSet.BOTTOM)
            clear(navBar.id, ConstraintSet.LEFT)
            clear(navBar.id, ConstraintSet.RIGHT)

            clear(contentLayout.id, ConstraintSet.TOP)
            clear(contentLayout.id, ConstraintSet.BOTTOM)
            clear(contentLayout.id, ConstraintSet.LEFT)
            clear(contentLayout.id, ConstraintSet.RIGHT)

            connect(navBar.id, ConstraintSet.TOP, mainLayout.id, ConstraintSet.TOP)
            connect(contentLayout.id, ConstraintSet.TOP, mainLayout.id, ConstraintSet.TOP)
            connect(contentLayout.id, ConstraintSet.BOTTOM, mainLayout.id, ConstraintSet.BOTTOM)
            applyTo(mainLayout)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: android.os.Bundle?
    ): View? {
        // build the main layout
        mainLayout = ConstraintLayout(requireContext()).apply {
            layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT
            )
            id = View.generateViewId()
            setBackgroundColor(Color.WHITE)
            // The ids come from generateViewId and change with each build, so view state is kept
            // out of saving.
            isSaveEnabled = false
            isSaveFromParentEnabled = false
        }

        // build the main content layout
        contentLayout = ConstraintLayout(requireContext()).apply {
            layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                0
            )
            id = View.generateViewId()
        }
        // The content is added before the nav bar, so the nav bar draws above it wherever they
        // overlap.
        mainLayout.addView(contentLayout)

        // Add nav bar
        navBar = ZLNavBar(requireContext(), ultraHighNavWhenPortrait).apply {
            id = View.generateViewId()
            leftBarButton.setOnClickListener {
                // doIfPageActive locks the page for pageCDTime, so repeated taps within that
                // window do not pop several pages.
                doIfPageActive {
                    findNavController().popBackStack()
                }
            }
        }
        mainLayout.addView(navBar)

        // This is cloned after both children are added, so their ids exist in the set before they
        // are connected.
        ConstraintSet().also {
            it.clone(mainLayout)
            it.connect(navBar.id, ConstraintSet.TOP, mainLayout.id, ConstraintSet.TOP)
            it.connect(contentLayout.id, ConstraintSet.TOP, navBar.id, ConstraintSet.BOTTOM)
            it.connect(contentLayout.id, ConstraintSet.BOTTOM, mainLayout.id, ConstraintSet.BOTTOM)
            it.applyTo(mainLayout)
        }

        return mainLayout
    }

    open fun removeSpinner() {
        mainLayout.removeSpinner()
    }

    open fun showSpinner(string: String? = null, maskBgColor: Int = ZLColor.blackDeep.withAlpha(0.6f), spinnerColor: Int = ZLColor.grayLight) {
        mainLayout.showSpinner(string, maskBgColor, spinnerColor)
    }

    /**
     * Rebuilds the nav bar with the flag on. It gets a new id and a new listener, and the content
     * is reattached below it.
     */
    open fun useUltraHighNavWhenPortrait() {
        ultraHighNavWhenPortrait = true
        ConstraintSet().also {
            it.clone(mainLayout)
            it.clear(navBar.id, ConstraintSet.TOP)
            it.clear(navBar.id, ConstraintSet.BOTTOM)
            it.clear(navBar.id, ConstraintSet.LEFT)
            it.clear(navBar.id, ConstraintSet.RIGHT)

            it.clear(contentLayout.id, ConstraintSet.TOP)
            it.clear(contentLayout.id, ConstraintSet.BOTTOM)
            it.clear(contentLayout.id, ConstraintSet.LEFT)
            it.clear(contentLayout.id, ConstraintSet.RIGHT)
            // Applying this before removeView drops the old bar's connections, so the content is
            // no longer tied to a view that is about to leave the layout.
            it.applyTo(mainLayout)
        }

        mainLayout.removeView(navBar)

        // Add nav bar
        navBar = ZLNavBar(requireContext(), ultraHighNavWhenPortrait).apply {
            id = View.generateViewId()
            leftBarButton.setOnClickListener {
                doIfPageActive {
                    findNavController().popBackStack()
                }
            }
        }
        mainLayout.addView(navBar)

        ConstraintSet().also {
            it.clone(mainLayout)
            it.connect(navBar.id, ConstraintSet.TOP, mainLayout.id, ConstraintSet.TOP)
            it.connect(contentLayout.id, ConstraintSet.TOP, navBar.id, ConstraintSet.BOTTOM)
            it.connect(contentLayout.id, ConstraintSet.BOTTOM, mainLayout.id, ConstraintSet.BOTTOM)
            it.applyTo(mainLayout)
        }
    }

    /**
     * Runs from ZLFragment's insets listener and again from onResume. On phones in landscape, the
     * nav bar gets no top inset. The content's bottom padding comes from ZLDevice.uiInsetB, not
     * from insets.bottom.
     */
    override fun windowInsetsUpdated(insets: Insets) {
        // update nav bar
        navBar.updateBarHeight()
        navBar.setPadding(
            ZLDevice.uiInsetL,
            if (ZLDevice.isPhoneInLandscapeMode) 0 else insets.top,
            ZLDevice.uiInsetR,
            0
        )

        // update content layout
        contentLayout.setPadding(
            ZLDevice.uiInsetL,
            0,
            ZLDevice.uiInsetR,
            ZLDevice.uiInsetB
        )
    }
}
