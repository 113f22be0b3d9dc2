package app.nav

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo

/**
 * playerId has no default, so this model must be created through PlayerViewModelFactory.
 */
class PlayerViewModel(val playerId: String) : ViewModel() {
    val uiFlagInfo by lazy { MutableLiveData<UIFlagInfo>() }
    val secondaryFlagInfo by lazy { MutableLiveData<UIFlagInfo>() }
    var maxCount = 20
}
