/*
 * Handles the result of a reset-stats prompt for one game. Action 0 expects an Int and resets only
 * when it is 1; any other action expects a String and passes it on as a password. Both paths clear
 * uiFlagInfo first.
 */
package app.nav

import com.obvodor.dartsmind.ResetStatsFragment
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName

class ResetStatsCallback(private val fragment: ResetStatsFragment, private val gameName: GameName, private val action: Int): (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        when(action) {
            0 -> {
                val result = p1 as Int
                fragment.viewModel.uiFlagInfo.value = null
                if(result == 1) {
                    fragment.resetStats(gameName, fragment.viewModel.selectedIndex)
                }
            }
            else -> {
                // Throws ClassCastException if the value is not a String.
                val result = p1 as String
                fragment.viewModel.uiFlagInfo.value = null
                fragment.resetStatsWithPassword(result, gameName, fragment.viewModel.selectedIndex)
            }
        }

    }
}
