/*
 * Holds the state of one watched game, parsed from a JSON context string, for the life of the
 * watch screen.
 */
package com.obvodor.dartsmind.lobby

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.obvodor.dartsmind.appSupport.zlPrint
import com.obvodor.dartsmind.gameLogic.logicHelper.GameContext

class WatchGameViewModel(gameContextString:String, val lobbyGameKey:String):ViewModel() {

    /**
     * The !! throws on a string that GameContext cannot parse, so creation fails fast.
     */
    var gameContext:GameContext = GameContext.fromJsonString(gameContextString)!!
    var onViewCreatedAmount:Int = 0
    val isGameTerminated = MutableLiveData(false)
    var needDelayTime:Long = 0
    val watchAmount = MutableLiveData(0)

    override fun onCleared() {
        super.onCleared()
        // Resets the shared manager, which leaves the watch room, when this screen's model goes
        // away.
        watchRoomManager.reset()
        zlPrint("WatchGameViewModel onCleared")
    }

}
