/*
 * Shows a scrollable page of text about online games, read from a raw resource chosen by the
 * current language. It sets the inherited nav bar's color, title and cross icon, then nests a
 * TextView inside a ConstraintLayout inside a ZLScrollView, which is added to contentLayout.
 */
package com.obvodor.dartsmind.onlineGame

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat

import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.readTextFile
import com.obvodor.dartsmind.appSupport.sFS
import com.obvodor.dartsmind.zlSupport.LanguageCode
import com.obvodor.dartsmind.zlSupport.LanguageManager
import com.obvodor.dartsmind.zlSupport.MyApplication
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.ZLEmptyNavFragment
import com.obvodor.dartsmind.zlSupport.ZLScrollView

class AboutOnlineGamesFragment: ZLEmptyNavFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        navBar.setBackgroundColor(ZLColor.navBarColor)
        navBar.setTitle(getString(R.string.aboutOnlineGames))

        navBar.leftBarButton.iconImage.setImageDrawable(
             ResourcesCompat.getDrawable(navBar.resources, R.drawable.ic_cross, requireActivity().theme)
        )

        val scrContainer = ZLScrollView(requireContext()).apply {
            layoutParams = ConstraintLayout.LayoutParams(-1, -1)
            id = View.generateViewId()
            // With fill viewport on, the wrap-content child is stretched to at least the scroll
            // view's height, so short text still fills the screen.
            isFillViewport = true
        }
        val linearContainer = ConstraintLayout(requireContext()).apply {
            // Width is MATCH_PARENT (-1) and height WRAP_CONTENT (-2), so the container grows with
            // the text and the scroll view scrolls once it is taller than the screen.
            layoutParams = ConstraintLayout.LayoutParams(-1, -2)
            id = View.generateViewId()
        }
        scrContainer.addView(linearContainer)
        contentLayout.addView(scrContainer)

        // Non-English languages use a raw resource with the language code as suffix
        val resId = run {
            val htmlResString = if (LanguageManager.codeString != LanguageCode.EN.text)
                "about_online_games_${LanguageManager.codeString}"
            else
                "about_online_games"
            // For codeString "de" this looks up about_online_games_de. getIdentifier returns 0
            // when no raw resource has that name, and the !! throws if appContext is null.
            return@run resources.getIdentifier(htmlResString, "raw", MyApplication.appContext!!.packageName)
        }

        val txtView = TextView(requireContext()).apply {
            layoutParams = ViewGroup.LayoutParams(-1, -1)
            id = View.generateViewId()
            setTextColor(ZLColor.blackSoft)
            text = readTextFile(resId)
            textSize = sFS(16f)
            setPadding(dpToPxS(18), dpToPxS(22), dpToPxS(18), dpToPxS(36))
        }
        linearContainer.addView(txtView)
    }
}
