/*
 * Holds invite-screen state as LiveData and plain fields, and decides once, at creation, whether
 * the current user may still enter an invite code.
 */
package com.obvodor.dartsmind.zoomVideo

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import cn.leancloud.LCUser
import com.obvodor.dartsmind.appSupport.AppVars

class InviteViewModel : ViewModel() {
    val inviteCode = MutableLiveData("-")
    var invitedNames = listOf<String>()
    val rightButtonDisabled = MutableLiveData(false)
    var onCreateAmount = 0
    var isInputtingCode = false
    private val canBeInvitedDate = AppVars.simpleDateFormat.parse("2023.5.21, 08:20:00")!!
    var canBeInvited = false

    init {
        // canBeInvited is true only for accounts created after the fixed cutoff that have no
        // invitedBy value. Without a current user, AppVars.anchorDate is compared instead.
        if ((LCUser.currentUser()?.createdAt ?: AppVars.anchorDate) > canBeInvitedDate) {
            val invitedBy = LCUser.currentUser()?.get("invitedBy")
            if (invitedBy == null) {
                canBeInvited = true
            }
        }
    }

}
