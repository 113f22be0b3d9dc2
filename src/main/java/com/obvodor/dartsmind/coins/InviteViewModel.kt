/*
 * Holds invite-screen state as LiveData and plain flags, and decides when it is created whether
 * the current user may still be invited.
 */
package com.obvodor.dartsmind.coins

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import cn.leancloud.LCUser

import com.obvodor.dartsmind.appSupport.AppVars

class InviteViewModel : ViewModel() {
    val inviteCode = MutableLiveData("-")
    var invitedNames = listOf<String>()
    val rightButtonDisabled = MutableLiveData(false)
    var isInputtingCode = false
    var canBeInvited = false
    var onCreateAmount = 0
    private val canBeInvitedDate =
        AppVars.simpleDateFormat.parse("2023.5.21, 08:20:00")!!

    /**
     * canBeInvited becomes true only if the account was created after the fixed cutoff and has no
     * invitedBy field; with no user, AppVars.anchorDate is compared instead.
     */
    init {
        val creationDate = LCUser.currentUser()?.createdAt ?:
          AppVars.anchorDate
        if (creationDate > canBeInvitedDate){
            if (LCUser.currentUser()?.get("invitedBy") == null){
                canBeInvited = true
            }
        }
    }
}
