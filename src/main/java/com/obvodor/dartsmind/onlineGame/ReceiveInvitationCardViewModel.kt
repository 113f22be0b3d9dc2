/*
 * Holds the invitation card's UI state: the creator's version, an action status that starts at
 * Normal, and a countdown seeded from the manager's expiry time.
 */
package com.obvodor.dartsmind.onlineGame

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.obvodor.dartsmind.appSupport.ActionStatus

class ReceiveInvitationCardViewModel(public val creatorVersionString: String) : ViewModel() {
    public val actionStatus: MutableLiveData<ActionStatus> = MutableLiveData(ActionStatus.Normal)
    /**
     * The expiry time is read once at construction, so later changes to invitationExpireTime do
     * not reach this value.
     */
    public val remainingTime: MutableLiveData<Int> = MutableLiveData(onlineGameManager.invitationExpireTime)
}
