/*
 * Keeps friends-list state across view recreation: lazy LiveData for query status and request
 * count, online ids, a view counter and saved layout state.
 */
package com.obvodor.dartsmind.friends

import android.os.Parcelable
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.obvodor.dartsmind.appSupport.QueryStatus

class FriendsListViewModel : ViewModel() {
    val queryStatus by lazy { MutableLiveData<QueryStatus>() }
    var viewCreatedAmount : Int = 0
    var onlineIdSet = setOf<String>()
    var layoutState: Parcelable? = null
    val friendRequestAmount by lazy { MutableLiveData<Int>() }
}
