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
    // true while a reset runs on the server (password check, reset date, leg deletion)
    val inProgress by lazy { MutableLiveData<Boolean>() }
    // true while a reset-all is being finished
    val isLoading by lazy { MutableLiveData<Boolean>() }
    // the Practice99 zone whose stats a single-game reset clears
    var targetNumber = 20
    // the practice zone passed with a single-game reset; only Practice99 uses it
    val selectedIndex: Int
        get() = targetNumber
}
