/*
 * Keeps the loaded leg records and a weak handle to the stats view, and turns the download flag
 * into showing or removing a spinner on that view's stats box.
 */
package com.obvodor.dartsmind.friends

import androidx.lifecycle.ViewModel

import cn.leancloud.LCObject

import com.obvodor.dartsmind.appSupport.removeSpinner
import com.obvodor.dartsmind.appSupport.showSpinner

import java.lang.ref.WeakReference

class UserMiniStatsViewModel(): ViewModel() {

    var legInfoArray: List<LCObject>? = null

    var userMiniStatsView: WeakReference<UserMiniStatsView>? = null

    var downloadingInProgress: Boolean = false
        set(value) {
            field = value
            // If the weak reference is unset or already cleared, the spinner change is skipped
            // without error.
            if (field) {
                userMiniStatsView?.get()?.allStatsBox?.showSpinner()
            } else {
                userMiniStatsView?.get()?.allStatsBox?.removeSpinner()
            }
        }
}
