/*
 * Grid layout manager that drops any scroll state RecyclerView restores on its own and applies a
 * saved state only when onRestoreInstanceStateSafe is called.
 */
package com.obvodor.dartsmind.zlSupport

import android.content.Context
import android.os.Parcelable
import androidx.recyclerview.widget.GridLayoutManager

class ZLGridLayoutManager(context: Context, spanCount: Int) : GridLayoutManager(context, spanCount) {
    override fun onRestoreInstanceState(state: Parcelable?) {
        // Ignore automatically restored state; use onRestoreInstanceStateSafe to restore explicitly
        super.onRestoreInstanceState(null)
    }

    fun onRestoreInstanceStateSafe(state: Parcelable?) {
        super.onRestoreInstanceState(state)
    }
}
