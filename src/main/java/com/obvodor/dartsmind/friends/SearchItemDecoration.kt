/*
 * Gives every item in the list the same bottom offset of 6 dp scaled by navRatio, including the
 * last one; it adds space only and draws nothing.
 */
package com.obvodor.dartsmind.friends

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.navRatio

/**
 * Spacing between the rows of the user search results.
 */
class SearchItemDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.bottom = dpToPxS(6, navRatio)
    }
}
