/*
 * Sends an explicit state restore to whichever of the two custom layout managers the RecyclerView
 * uses; with any other manager, or none, nothing happens.
 */
package com.obvodor.dartsmind.zlSupport

import android.os.Parcelable
import androidx.recyclerview.widget.RecyclerView

fun RecyclerView.restoreStateSafe(state: Parcelable?) {
    if(this.layoutManager is ZLLinearLayoutManager) {
        (this.layoutManager as? ZLLinearLayoutManager)?.onRestoreInstanceStateSafe(state)
    } else {
        (this.layoutManager as? ZLGridLayoutManager)?.onRestoreInstanceStateSafe(state)
    }
}
