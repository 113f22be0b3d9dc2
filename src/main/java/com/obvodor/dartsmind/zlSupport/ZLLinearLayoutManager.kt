/*
 * Linear layout manager, vertical and not reversed by default, that ignores state from automatic
 * restoration and applies saved state only through onRestoreInstanceStateSafe.
 */
package com.obvodor.dartsmind.zlSupport

import android.content.Context
import android.os.Parcelable
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class ZLLinearLayoutManager(
    context: Context,
    orientation: Int = RecyclerView.VERTICAL,
    reverseLayout: Boolean = false
) : LinearLayoutManager(context, orientation, reverseLayout) {

    override fun onRestoreInstanceState(state: Parcelable?) {
        // Ignore automatically restored state; use onRestoreInstanceStateSafe to restore explicitly
        super.onRestoreInstanceState(null)
    }

    /**
     * Calls the base restore directly and skips the override that drops state;
     * RecyclerView.restoreStateSafe calls this.
     */
    fun onRestoreInstanceStateSafe(state: Parcelable?) {
        super.onRestoreInstanceState(state)
    }
}
