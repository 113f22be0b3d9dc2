/*
 * Holds the friend request screen's query status, the loaded players and the saved list scroll
 * state, so they survive configuration changes.
 */
package com.obvodor.dartsmind.friends

import android.os.Parcelable
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.obvodor.dartsmind.appSupport.QueryStatus
import com.obvodor.dartsmind.gameLogic.logicHelper.PlayerInfo

class FriendRequestListViewModel : ViewModel() {
    val queryStatus: MutableLiveData<QueryStatus> by lazy { MutableLiveData<QueryStatus>() }
    var resultPlayerInfoArray: List<PlayerInfo> = ArrayList()
    var layoutState: Parcelable? = null
    /**
     * Created on first access. Positions must line up with resultPlayerInfoArray.
     */
    val actionStatusArray: MutableLiveData<MutableList<RequestActionStatus>> by lazy { MutableLiveData<MutableList<RequestActionStatus>>() }
}
