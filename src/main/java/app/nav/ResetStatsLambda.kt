/*
 * Supplies three deferred actions for ResetStatsFragment, chosen by the action code. Code 0 builds
 * a PlayerViewModelFactory from the "playerId" argument. Code 1 opens a popup menu with a single
 * reset-all-stats choice over the blurred main layout and hands the selection to
 * FunctionDispatcher with code 11. Any other code runs code 1, but only while the page is active.
 */
package app.nav

import android.view.View
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.ResetStatsFragment
import com.obvodor.dartsmind.friends.FunctionDispatcher
import com.obvodor.dartsmind.zlSupport.ZLPopMenu

class ResetStatsLambda(private val fragment: ResetStatsFragment, private val action: Int) : () -> Any? {
    override fun invoke(): Any? {
        return when (action) {
            0 -> {
                // The !! throws if the fragment has no "playerId" argument.
                PlayerViewModelFactory(
                    fragment.arguments?.getString("playerId")!!
                )
            }

            1 -> {
                val choices = mutableListOf(fragment.getString(R.string.resetAllStats))
                ZLPopMenu(fragment.requireContext(), choices).apply {
                    // A generated id gives the menu a unique id within mainLayout.
                    id = View.generateViewId()

                    closeToRightNav()
                    setBlurBg(fragment.mainLayout)
                    fragment.mainLayout.addView(this)
                    onSelectLambda = { index, title -> FunctionDispatcher(fragment, 11)(index, title) }
                }
                // Returns Unit so every when branch yields a value for the Any? result.
                Unit
            }

            else -> {
                fragment.doIfPageActive { ResetStatsLambda(fragment, 1)() }
                Unit
            }
        }
    }
}
