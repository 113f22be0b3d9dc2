/*
 * Keeps game-screen state that must survive view recreation, such as video and auto-play flags, UI
 * flag LiveData, the detector and edit-page info. Construction first resets the shared dvMind
 * vision state, and onCleared clears the detector when the model is discarded.
 */
package com.obvodor.dartsmind.gamePage

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.obvodor.dartsmind.appSupport.zlPrint
import com.obvodor.dartsmind.dartsVision.Detector
import com.obvodor.dartsmind.dartsVision.EditDartResultPageInfo
import com.obvodor.dartsmind.dartsVision.dvMind
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo
import com.obvodor.dartsmind.onlineGame.imManager

/**
 * General View Model for game screen * */
class GamePageModel : ViewModel() {
  var onViewCreatedAmount = 0
  var isDataCleared = false

  var doNotActivateVideo = false
  var isVideoTemporarilyDisabled = false
  var isAutoPlayingPageVisible:Boolean =false
  @Volatile var cachedAutoPlayTakeCharge:Boolean =false
  val uiFlagInfo by lazy { MutableLiveData<UIFlagInfo>() }

  var onlineIdSet:Set<String> = setOf()

  init {
    zlPrint("GamePageModel init")
    dvMind.delegate?.get()?.disconnectPreviousLogic()
    dvMind.disconnectAndClear()
    // The client id enters onlineIdSet only under this condition, and imClient is dereferenced
    // with !! there.
    if(imManager.canTreatSelfAsOnline){
      onlineIdSet = setOf(imManager.imClient!!.clientId)
    }
  }//#init end

  var detector: Detector? = null
  var detectToggleCode = ""

  var editDartResultPageInfo: EditDartResultPageInfo? = null


  public override fun onCleared() {
    super.onCleared()
    detector?.clear()
  }
}
