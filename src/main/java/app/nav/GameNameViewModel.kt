/*
 * Keeps one GameName in a ViewModel, which survives configuration changes.
 */
package app.nav

import androidx.lifecycle.ViewModel
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName

class GameNameViewModel(val gameName: GameName) : ViewModel()
