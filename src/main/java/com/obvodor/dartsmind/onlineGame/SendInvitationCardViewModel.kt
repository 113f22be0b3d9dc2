/*
 * Keeps the invitation-card screen's countdown and UI flag, taking the countdown's starting value
 * from onlineGameManager.
 */
package com.obvodor.dartsmind.onlineGame

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo

class SendInvitationCardViewModel : ViewModel() {
  val remainingTime = MutableLiveData(onlineGameManager.invitationExpireTime)

  val uiFlagInfo: MutableLiveData<UIFlagInfo> by lazy {
    MutableLiveData<UIFlagInfo>()
  }
}
