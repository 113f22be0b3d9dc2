/*
 * Creates GameNameViewModel instances bound to one game name for a ViewModelProvider; a requested
 * class not assignable from GameNameViewModel is rejected with IllegalArgumentException.
 */
package app.nav

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName

class GameNameViewModelFactory(private val gameName: GameName) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return if (modelClass.isAssignableFrom(GameNameViewModel::class.java)) {
            GameNameViewModel(gameName) as T
        } else {
            throw IllegalArgumentException("Unknown ViewModel class")
        }
    }
}
