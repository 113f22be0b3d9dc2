package app.nav

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.obvodor.dartsmind.LocalPlayersFragment

/**
 * Spacing of the local players list: every item gets the fragment's itemSpacing on its left, right
 * and bottom (the recycler's padding is reduced by the same amount, so the outer margins stay
 * 12dp). In the two-column grid the rows are kept as far apart as the columns.
 */
class GridSpacingDecoration(private val isPortrait: Boolean, private val fragment: LocalPlayersFragment) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val spacing = fragment.itemSpacing
        outRect.set(spacing, 0, spacing, if (isPortrait) spacing else spacing * 2)
    }
}
