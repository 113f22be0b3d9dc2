/*
 * Shows a titled page of scrollable plain text. The title and text sources come from
 * NavArgsViewModel, built through a factory returned by ZlSupportLambda. The text is read from a
 * raw resource named by viewModel.subtitle, or taken directly from viewModel.footnote.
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
import androidx.lifecycle.ViewModelProvider
import app.nav.NavArgsViewModel
import com.obvodor.dartsmind.appSupport.MyApp
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.readTextFile
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.ZLEmptyNavFragment
import com.obvodor.dartsmind.zlSupport.ZLScrollView
import com.obvodor.dartsmind.zlSupport.ZlSupportLambda
import com.obvodor.dartsmind.zlSupport.setFixedFontSize

class PureTextFragment : ZLEmptyNavFragment() {
   /**
    * viewModels is lazy, so the factory is first asked for when onViewCreated reads navTitle.
    */
   private val viewModel: NavArgsViewModel by viewModels(factoryProducer = { ZlSupportLambda(this, 5)() as ViewModelProvider.Factory })

   override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
      super.onViewCreated(view, savedInstanceState)
      navBar.setBackgroundColor(ZLColor.navBarColor)
      navBar.setTitle(viewModel.navTitle)

      val scrollV = ZLScrollView(requireContext()).apply {
         layoutParams = ConstraintLayout.LayoutParams(
            MATCH_PARENT, MATCH_PARENT
         )
         id = View.generateViewId()
         // Fill-viewport stretches the inner layout to at least the scroll view's height when the
         // text is short.
         isFillViewport = true
         contentLayout.addView(this)
      }

      // Wrap-content height lets the layout grow with the text, which is what makes it scroll.
      val layout = ConstraintLayout(requireContext()).apply {
         layoutParams = ConstraintLayout.LayoutParams(
            MATCH_PARENT, WRAP_CONTENT
         )
         id = View.generateViewId()
         scrollV.addView(this)
      }

      TextView(requireContext()).apply {
         layoutParams = ViewGroup.LayoutParams(
            MATCH_PARENT, MATCH_PARENT
         )
         id = View.generateViewId()
         setTextColor(ZLColor.blackSoft)
         // Text from a raw resource looked up by name
         viewModel.subtitle?.let {
            // The raw resource id is looked up by name in the app's package.
            text = readTextFile(
               requireContext().resources.getIdentifier(
                  it, "raw", MyApp.appContext.packageName
               )
            )
         }
         // Applied after the raw text, so footnote wins when both are set.
         viewModel.footnote?.let { text = it }
         setFixedFontSize(this, 15f)
         // The larger 30dp bottom padding leaves space after the last line when scrolled to the
         // end.
         setPadding(dpToPxS(14), dpToPxS(14), dpToPxS(14), dpToPxS(30))
         layout.addView(this)
      }

   }
}
