/*
 * Shows the what's-new screen: a navigation bar with an upper-case title above a scrolling view.
 * The view's text comes from a raw resource whose name is held in the whatsNewTextFileName string.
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

class WhatsNewFragment : ZLEmptyNavFragment() {
  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    navBar.setTitle(getString(R.string.whatsNew).uppercase())
    navBar.setBackgroundColor(ZLColor.navBarColor)
    contentLayout.apply {
      val scrollView = ZLScrollView(requireContext()).apply {
        layoutParams = ConstraintLayout.LayoutParams(
          ConstraintLayout.LayoutParams.MATCH_PARENT,
          ConstraintLayout.LayoutParams.MATCH_PARENT
        )
        id = View.generateViewId()
        // Stretches the inner layout to the height of the viewport when the text is shorter than
        // the screen.
        isFillViewport = true
      }

      val layout = ConstraintLayout(requireContext()).apply {
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the layout spans the width and grows
        // with the text, which is what lets the scroll view scroll.
        layoutParams = ConstraintLayout.LayoutParams(-1, -2)
        id = View.generateViewId()
      }

      scrollView.addView(layout)
      addView(scrollView)

      val fileName = getString(R.string.whatsNewTextFileName)
      // The resource is found by name at run time, so renaming the raw file means changing the
      // string resource too; getIdentifier returns 0 when no resource matches.
      val resourceId = requireContext().resources.getIdentifier(fileName, "raw", MyApplication.appContext!!.packageName)
      val textView = TextView(requireContext()).apply {
        layoutParams = ViewGroup.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.MATCH_PARENT
        )
        id = View.generateViewId()
        setTextColor(ZLColor.blackSoft)
        text = readTextFile(resourceId)
        textSize = 15f.sFS()
        setPadding(18.dpToPxS(), 22.dpToPxS(), 18.dpToPxS(), 36.dpToPxS())
      }
      layout.addView(textView)
    }

  }
}
