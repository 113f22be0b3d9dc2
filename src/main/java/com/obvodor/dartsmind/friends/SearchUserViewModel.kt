/*
 * Keeps the search screen's state across configuration changes. Query status, per-row action
 * statuses and the keyword are LiveData so the screen can observe them. Result lists and bitmaps
 * are plain fields replaced after a query, and layoutState and savedInputText hold the scroll
 * position and typed text for restoring.
 */
package com.obvodor.dartsmind.friends

import android.graphics.Bitmap
import android.os.Parcelable

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.obvodor.dartsmind.appSupport.QueryStatus
import com.obvodor.dartsmind.gameLogic.logicHelper.PlayerInfo

class SearchUserViewModel: ViewModel() {
    val queryStatus: MutableLiveData<QueryStatus> by lazy { MutableLiveData<QueryStatus>() }
    var resultPlayerInfoArray: List<PlayerInfo> = mutableListOf()
    var resultTrustInfoDict: Map<String, List<Double?>> = mutableMapOf()
    var avatarBitmapDict: Map<String, Bitmap> = mutableMapOf()

    val actionStatusArray: MutableLiveData<MutableList<SearchResultActionStatus>> by lazy { MutableLiveData<MutableList<SearchResultActionStatus>>() }
    val keyword: MutableLiveData<String> by lazy { MutableLiveData<String>() }

    var layoutState: Parcelable? = null
    var savedInputText: String = ""
}
