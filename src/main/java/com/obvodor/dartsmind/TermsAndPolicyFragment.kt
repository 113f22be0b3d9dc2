/*
 * Shows either the terms of use or the privacy policy as scrolling text, chosen by the boolean the
 * view model holds. On view creation it titles the inherited navBar and adds a ZLScrollView
 * wrapping a ConstraintLayout to the inherited contentLayout. It then loads the matching raw text
 * resource into a padded TextView inside that container. The view model is built lazily from the
 * "isTermsOfUse" fragment argument, so the choice lasts as long as that view model.
 */
package com.obvodor.dartsmind

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.viewModels
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.readTextFile
import com.obvodor.dartsmind.appSupport.sFS
import com.obvodor.dartsmind.zlSupport.MyApplication
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.ZLEmptyNavFragment
import com.obvodor.dartsmind.zlSupport.ZLScrollView

class TermsAndPolicyFragment: ZLEmptyNavFragment() {
    private val viewModel: TermsAndPolicyViewModel by viewModels {
        // The `!!` throws only when the fragment has no arguments bundle at all; a bundle without
        // the key makes getBoolean return false, which shows the privacy policy.
        TermsAndPolicyViewModelFactory(arguments?.getBoolean("isTermsOfUse")!!)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val pageTitle = if(viewModel.isTermsOfUse) getString(R.string.termsOfUse) else getString(R.string.privacyPolicy)
        navBar.apply {
            setBackgroundColor(ZLColor.navBarColor)
            setTitle(pageTitle)
        }

        val scrollView = ZLScrollView(requireContext()).apply {
            layoutParams = ConstraintLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)
            id = View.generateViewId()
            // Stretches the container to the viewport height when the text is shorter than the
            // screen.
            isFillViewport = true
        }

        val containerLayout = ConstraintLayout(requireContext()).apply {
            layoutParams = ConstraintLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
            id = View.generateViewId()
        }
        scrollView.addView(containerLayout)

        contentLayout.addView(scrollView)

        val contentFileName = if(viewModel.isTermsOfUse) "terms_of_use" else "privacy_policy"
        // The lookup is by name, so the raw files must be named exactly terms_of_use and
        // privacy_policy; getIdentifier returns 0 when no resource matches.
        val contentFileId = requireContext().resources.getIdentifier(contentFileName, "raw", MyApplication.appContext!!.packageName)

        val content = TextView(requireContext()).apply {
            layoutParams = ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT)
            id = View.generateViewId()
            setTextColor(ZLColor.blackSoft)
            text = readTextFile(contentFileId)
            textSize = sFS(14f)

            val horizontalPadding = dpToPxS(18)
            val topPadding = dpToPxS(22)
            val bottomPadding = dpToPxS(36)
            setPadding(horizontalPadding, topPadding, horizontalPadding, bottomPadding)
        }
        containerLayout.addView(content)
    }
}
