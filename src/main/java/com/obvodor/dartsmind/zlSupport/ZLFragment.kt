package com.obvodor.dartsmind.zlSupport

import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.appcompat.app.AlertDialog
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.obvodor.dartsmind.appSupport.MyApp
import com.obvodor.dartsmind.appSupport.delay
import com.obvodor.dartsmind.lobby.FloatingCircleUIMode
import com.obvodor.dartsmind.lobby.lobbyManager

/*
*
*   custom extension for Fragment()
*
 */
open class ZLFragment: Fragment() {
    /**
     * When true, the status bar is set to the light appearance, which gives dark text. This is
     * applied on every onResume.
     */
    open var isDarkStatusText = false
    private var onViewCreatedDidCalled = false
    var onBackPressedCallback: OnBackPressedCallback? = null

    // page related
    open var isPageActive = true
    open var pageCDTime: Long = 360

    open fun windowInsetsUpdated(insets: Insets) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        // saved state is deliberately not restored
        super.onCreate(null)
        // Back goes through popBackIfCan, which pages override to close their overlays first; a
        // page may switch the callback off. Its lifetime is tied to this fragment.
        onBackPressedCallback = requireActivity().onBackPressedDispatcher.addCallback(
            this,
            true
        ) {
            handleOnBackPressedCallback()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, null)

        // set window insets listener
        ViewCompat.setOnApplyWindowInsetsListener(view) { _, windowInsets ->
            val insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())

            // execute custom logic when window insets updated
            windowInsetsUpdated(insets)

            // The insets are returned unconsumed, so child views still receive them.
            windowInsets
        }

        onViewCreatedDidCalled = true
    }

    // handle when page is ready
    override fun onResume() {
        super.onResume()

        // update the window insets when page is ready
        if (onViewCreatedDidCalled) windowInsetsUpdated(ZLDevice.winInsets)

        // update status bar style
        MyApp.mainActivity?.apply {
            WindowCompat.getInsetsController(window, mainBox).isAppearanceLightStatusBars = isDarkStatusText
        }
    }

    /**
     * The page is deactivated for pageCDTime (360 by default) before the lambda runs, so repeated
     * calls within that window do nothing.
     */
    fun doIfPageActive(lambda: () -> Unit) {
        if (isPageActive) {
            stopPageShortly()
            lambda()
        }
    }
    open fun dismissDialog() {
        MyApp.mainActivity?.dismissDialog()
    }

    open fun showDialog(dialog: AlertDialog, name: String = "-") {
        MyApp.mainActivity?.showDialog(dialog, name)
    }

    // popToPrevPage
    open fun popBackIfCan() {
        findNavController().popBackStack()

    }

    // handle when onBackPress
    private fun handleOnBackPressedCallback() {
        doIfPageActive {
            if (lobbyManager.floatingCircle != null) {
                // While the floating circle is in large mode, a back press shrinks it instead of
                // leaving the page.
                if (lobbyManager.floatingCircle?.uiMode == FloatingCircleUIMode.LargeMode) {
                    lobbyManager.floatingCircle?.changeToMiniMode(true)
                } else {
                    popBackIfCan()
                }
            } else {
                popBackIfCan()
            }
        }

    }

    fun stopPageShortly() {
        isPageActive = false
        delay(pageCDTime) {
            reactivatePage()
        }
    }

    private fun reactivatePage() {
        isPageActive = true
    }
}
