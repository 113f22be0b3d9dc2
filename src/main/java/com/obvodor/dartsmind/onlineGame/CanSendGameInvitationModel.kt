/*
 * Holds invitation-related screen state in a ViewModel, so it outlives configuration changes.
 * Plain fields describe the invited player and the page. uiFlagInfo and showSpinner are LiveData
 * that observers watch; uiFlagInfo's holder is created lazily on first access, and showSpinner
 * starts at false.
 */
package com.obvodor.dartsmind.onlineGame

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo

public class CanSendGameInvitationModel : ViewModel() {
    public var hasInviteToPlayPage: Boolean = false

    public var invitePlayerName: String? = null

    public var invitePlayerUiSignal: Int = 0

    public var invitePlayerId: String? = null

    public var invitePlayerIsPro: Boolean = false

    private val uiFlagInfoDelegate: Lazy<MutableLiveData<UIFlagInfo>> = lazy { MutableLiveData<UIFlagInfo>() }

    public val uiFlagInfo: MutableLiveData<UIFlagInfo>
        get() = uiFlagInfoDelegate.value

    public val showSpinner: MutableLiveData<Boolean> = MutableLiveData<Boolean>(false)
}
