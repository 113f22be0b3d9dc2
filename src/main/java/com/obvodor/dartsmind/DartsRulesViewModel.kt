/*
 * Keeps a read-only GameName, fixed once through its constructor.
 */
package com.obvodor.dartsmind

import androidx.lifecycle.ViewModel
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName

class DartsRulesViewModel(
    val gameName: GameName
) : ViewModel()
