/*
 * Creates the invitation card ViewModel with the creator's version string, because the default
 * factory cannot pass constructor arguments.
 */
package com.obvodor.dartsmind.onlineGame

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ReceiveInvitationCardViewModelFactory(private val creatorVersionString: String) :
    ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts supertypes such as ViewModel itself, while any unrelated
        // class throws.
        if (modelClass.isAssignableFrom(ReceiveInvitationCardViewModel::class.java)) {
            return ReceiveInvitationCardViewModel(creatorVersionString) as T
        } else {
            throw IllegalArgumentException("Unknown ViewModel class")
        }
    }
}
