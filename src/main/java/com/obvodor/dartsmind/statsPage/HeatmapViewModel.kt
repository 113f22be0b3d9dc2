/*
 * Holds the heatmap screen's game name, leg count and navigation index, plus a lazily created
 * LiveData that carries UI flag info.
 */
package com.obvodor.dartsmind.statsPage

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo

class HeatmapViewModel(val gameName: GameName, val legAmount: Int) : ViewModel() {
    var mainNavIndex = 0
    val uiFlagInfo: MutableLiveData<UIFlagInfo> by lazy { MutableLiveData() }
}
