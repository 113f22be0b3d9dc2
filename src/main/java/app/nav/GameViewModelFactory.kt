package app.nav

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName

/**
 * Builds a GamePlayersViewModel bound to the given GameName, and throws IllegalArgumentException
 * for any requested class that GamePlayersViewModel cannot be assigned to.
 */
class GameViewModelFactory(private val game: GameName) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(GamePlayersViewModel::class.java)) {
            return GamePlayersViewModel(game) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
