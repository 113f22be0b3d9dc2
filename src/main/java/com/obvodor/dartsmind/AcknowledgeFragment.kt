/*
 * Builds a scrolling page that shows the acknowledgements text. After the base class sets up the
 * view, it titles and colors the inherited navBar. It then nests a ConstraintLayout inside a
 * ZLScrollView, adds that to the inherited contentLayout, and fills it with one TextView whose
 * text is read from a raw resource.
 */
package com.obvodor.dartsmind

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.readTextFile
import com.obvodor.dartsmind.appSupport.sFS
import com.obvodor.dartsmind.zlSupport.MyApplication
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.ZLEmptyNavFragment
import com.obvodor.dartsmind.zlSupport.ZLScrollView

class AcknowledgeFragment : ZLEmptyNavFragment() {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        navBar.setTitle(getString(R.string.acknowledgements))
        navBar.setBackgroundColor(ZLColor.navBarColor)

        val scrollView = ZLScrollView(requireContext()).apply {
            layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT
            )
            id = View.generateViewId()
            // isFillViewport stretches the content to at least the visible height when the text is
            // short.
            isFillViewport = true
        }

        val contentAnchor = ConstraintLayout(requireContext()).apply {
            layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
            )
            id = View.generateViewId()
        }

        scrollView.addView(contentAnchor)
        contentLayout.addView(scrollView)

        // raw resource
        val resId = resources.getIdentifier("acknowledgements", "raw", MyApplication.appContext!!.packageName)
        // resId is looked up by name at run time, so getIdentifier gives 0 if no raw resource
        // named acknowledgements exists. That id is what readTextFile receives below, and the !!
        // on appContext throws if it is null.
        contentAnchor.addView(
            TextView(requireContext()).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                id = View.generateViewId()
                setTextColor(ZLColor.blackSoft)
                text = resId.readTextFile()
                textSize = sFS(14f)
                // Bottom padding (36) is larger than top padding (22), leaving more room below the
                // last line of text than above the first.
                setPadding(dpToPxS(18), dpToPxS(22), dpToPxS(18), dpToPxS(36))
            }
        )
    }
}
