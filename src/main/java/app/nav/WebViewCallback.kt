/*
 * Dispatches on kind for a WebViewFragment. Kind 0 opens the page menu only while the page is
 * active. Kind 1 builds the view-model factory from the fragment's navTitle, urlString and
 * useCache arguments. Any other kind shows a one-item menu whose selection goes to
 * FunctionDispatcher with kind 13. Only kind 1 returns something other than Unit.
 */
package app.nav

import android.view.View
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.WebViewFragment
import com.obvodor.dartsmind.friends.FunctionDispatcher
import com.obvodor.dartsmind.zlSupport.ZLPopMenu

class WebViewCallback(val fragment: WebViewFragment, val kind: Int): () -> Any{
    override operator fun invoke(): Any{
        when(kind){
            0 -> {
                fragment.doIfPageActive { WebViewCallback(fragment, 2)() }
            }
            1 -> {
                // If the arguments bundle or either string is missing, the !! throws.
                return WebViewViewModelFactory(
                    fragment.arguments?.getString("navTitle")!!,
                    fragment.arguments?.getString("urlString")!!,
                    fragment.arguments?.getBoolean("useCache")!!,
                )
            }
            else -> {
                val menuCategories = mutableListOf<String>()
                menuCategories.add(fragment.getString(R.string.contactUs))
                val menu = ZLPopMenu(fragment.requireContext(), menuCategories).apply {
                    id = View.generateViewId()
                    closeToRightNav()
                    setBlurBg(fragment.mainLayout)
                }
                fragment.mainLayout.addView(menu)

                menu.onSelectLambda = { index, title -> FunctionDispatcher(fragment, 13)(index, title) }
            }
        }
        return Unit
    }
}
