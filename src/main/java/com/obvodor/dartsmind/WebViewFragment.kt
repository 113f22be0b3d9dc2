/*
 * Shows the page at the view model's URL in a WebView, under a nav bar titled from the same view
 * model. onViewCreated nests the WebView in a ConstraintLayout inside a fill-viewport scroll view,
 * picks a cache mode, attaches WebViewFragmentClient, shows a spinner and then starts the load. A
 * title of FAQ in any letter case adds a nav button and a 12-hour refetch rule; other pages use
 * the cache only when vm.useCache is set.
 */
package com.obvodor.dartsmind

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import app.nav.WebViewCallback
import app.nav.WebViewFragmentClient
import app.nav.WebViewViewModel
import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.appSupport.showSpinner
import com.obvodor.dartsmind.onlineGame.imManager
import com.obvodor.dartsmind.zlSupport.ZLBarButton
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.ZLEmptyNavFragment
import com.obvodor.dartsmind.zlSupport.ZLScrollView
import java.util.Date

class WebViewFragment : ZLEmptyNavFragment() {

    /**
     * The factory is the result of invoking a WebViewCallback; the cast throws ClassCastException
     * if that result is not a ViewModelProvider.Factory.
     */
    private val vm : WebViewViewModel by viewModels { WebViewCallback(this, 1)() as ViewModelProvider.Factory }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // nav bar
        navBar.setBackgroundColor(ZLColor.navBarColor)
        navBar.setTitle(vm.navTitle)
        // Upper-casing the title makes "faq" and "Faq" match too, and the cache rule below uses
        // the same test.
        if (vm.navTitle.uppercase() == "FAQ") {
            navBar.setRightButton(
                ZLBarButton(requireContext(), R.drawable.popup_menu_h).apply { id = View.generateViewId() }
            ) {
                WebViewCallback(this@WebViewFragment, 0)()
            }
        }

        // content layout
        contentLayout.setBackgroundColor(Color.WHITE)

        val scroll = ZLScrollView(requireContext()).apply {
            layoutParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            id = View.generateViewId()
            isFillViewport = true
        }
        val layout = ConstraintLayout(requireContext()).apply {
            layoutParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            id = View.generateViewId()
        }
        scroll.addView(layout)
        contentLayout.addView(scroll)
        val webView = WebView(requireContext()).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            id = View.generateViewId()
        }

        // textZoom is a percentage, so 100 keeps the page text from scaling with the system font
        // size.
        webView.settings.textZoom = 100
        if (vm.navTitle.uppercase() == "FAQ") {
            // refetch the FAQ from the network at most every 12 hours while online
            val now = System.currentTimeMillis()
            // Whole seconds since the last recorded FAQ fetch: a fetch 13 hours ago gives 46800,
            // which is at least 43200 (12 hours), so the page is reloaded.
            val since = (now - AppVars.latestFetchFAQTime.time) / 1000
            // Recording the time here leaves the default cache mode, so the page comes from the
            // network; offline, or within 12 hours, cached copies are preferred.
            if (imManager.canTreatSelfAsOnline && since >= 43200) AppVars.latestFetchFAQTime = Date()
            else webView.settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        } else if (vm.useCache) {
            webView.settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        }

        layout.addView(webView)
        // The client is set before loadUrl below, so it receives this load's page events.
        webView.webViewClient = WebViewFragmentClient(this@WebViewFragment, webView)

        // show spinner
        contentLayout.showSpinner(maskBgColor = 0, spinnerColor = ZLColor.grayLight)
        webView.loadUrl(vm.urlString)
    }
}
