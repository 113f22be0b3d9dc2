/*
 * Shows the rules text for the game held in a GameNameViewModel inside a scroll view under the nav
 * bar. The view model's gameName sets both the title and the name of a raw text resource. That
 * name is resolved at run time, with a suffix for German or Dutch, and its text fills a single
 * TextView.
 */
package com.obvodor.dartsmind

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider

import app.nav.GameNameViewModel

import com.obvodor.dartsmind.appSupport.MyApp
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.readTextFile
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.GameType
import com.obvodor.dartsmind.zlSupport.LanguageCode
import com.obvodor.dartsmind.zlSupport.LanguageManager
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.ZLEmptyNavFragment
import com.obvodor.dartsmind.zlSupport.ZLScrollView
import com.obvodor.dartsmind.zlSupport.ZlSupportLambda
import com.obvodor.dartsmind.zlSupport.setFixedFontSize

class DartsRulesFragment : ZLEmptyNavFragment() {

    val viewModel: GameNameViewModel by viewModels { ZlSupportLambda(this, 1)() as ViewModelProvider.Factory }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Every X01 variant shares one title, the value of GameX01; other games use their own
        // value.
        var gameTitle = if (GameType.x01Types.contains(viewModel.gameName)) GameName.GameX01.value
            else viewModel.gameName.value
        navBar.setTitle(gameTitle + " " + getString(R.string.rules))
        navBar.setBackgroundColor(ZLColor.navBarColor)

        val scrollView = ZLScrollView(requireContext()).apply {
            layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT
            )
            id = View.generateViewId()
            // Stretches the inner layout to at least the scroll view's height when the text is
            // short.
            isFillViewport = true
        }

        val layout = ConstraintLayout(requireContext()).apply {
            layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
            )
            id = View.generateViewId()
        }

        scrollView.addView(layout)
        contentLayout.addView(scrollView)

        // Two games have fixed resource names; the rest come from serverLegInfoGameNameField with
        // spaces turned into underscores, so a field value "A B" gives "rules_A_B".
        var rulesResourceName =
            if (viewModel.gameName == GameName.Bobs27) {
                "rules_bobs27"
            }
            else if (viewModel.gameName == GameName.Checkout41to60) {
                "rules_41to60"
            }
            else {
                "rules_${viewModel.gameName.serverLegInfoGameNameField().replace(" ", "_")}"
            }

        // Only DE and NL add a suffix; any other language uses the base resource name.
        if (LanguageManager.codeString == LanguageCode.DE.text) rulesResourceName += "_de"
        else if (LanguageManager.codeString == LanguageCode.NL.text) rulesResourceName += "_nl"

        // The name is looked up in the app package's raw resources at run time, so each name built
        // above has to exist as a raw file for text to be found.
        val resourceId = requireContext().resources.getIdentifier(rulesResourceName, "raw", MyApp.appContext.packageName)

        val textView = TextView(requireContext()).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            id = View.generateViewId()
            setTextColor(ZLColor.blackSoft)
            text = readTextFile(resourceId)
            // A fixed font size keeps the rules text at 15 regardless of other size scaling.
            setFixedFontSize(15.0F)
            setPadding(dpToPxS(14), dpToPxS(14), dpToPxS(14), dpToPxS(30))
        }
        layout.addView(textView)
    }
}
