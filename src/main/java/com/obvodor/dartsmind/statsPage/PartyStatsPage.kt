/*
 * Builds a scrollable page that stacks six per-game stats views, all for the same player. The
 * views sit in a ConstraintLayout inside a ZLScrollView. Their constraints are set once in init
 * from ZLDevice.orientation: two side-by-side columns in landscape and a single column otherwise.
 * Every view gets a generated id before it is added, because ConstraintSet connections address
 * views by id. The orientation is read only at construction.
 */
package com.obvodor.dartsmind.statsPage

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet.BOTTOM
import androidx.constraintlayout.widget.ConstraintSet.LEFT
import androidx.constraintlayout.widget.ConstraintSet.RIGHT
import androidx.constraintlayout.widget.ConstraintSet.TOP
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.navRatio
import com.obvodor.dartsmind.coins.ViewHelpers
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.zlSupport.ZLDevice
import com.obvodor.dartsmind.zlSupport.ZLScrollView

class PartyStatsPage(context: Context, playerId: String): ConstraintLayout(context) {

    /**
     * navRatio is passed to each view as its maxRatio and also scales the gaps between views
     * below.
     */
    val hammerCricketStatsView = HammerCricketStatsView(context, playerId, GameName.HammerCricket, navRatio)
    val halfItStatsView = HalfItStatsView(context, playerId, GameName.HalfIt, navRatio)
    val killerStatsView = KillerStatsView(context, playerId, GameName.Killer, navRatio)
    val shanghaiStatsView = ShanghaiStatsView(context, playerId, GameName.Shanghai, navRatio)
    val bermudaStatsView = BermudaStatsView(context, playerId, GameName.Bermuda, navRatio)
    val gotchaStatsView = GotchaStatsView(context, playerId, GameName.Gotcha, navRatio)

    val scrollView: ZLScrollView
    /**
     * Horizontal margin between the views and the content edges, shared by both layouts.
     */
    private val sideMargin = dpToPxS(12)

    init {
        layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT
        )
        setBackgroundColor(Color.WHITE)

        scrollView = ZLScrollView(context).apply {
            layoutParams = LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT
            )
            id = View.generateViewId()
            // isFillViewport stretches the content layout to at least the scroll view's height
            // when the views are shorter than the screen.
            isFillViewport = true
        }
        val contentConstraintLayout = ConstraintLayout(context).apply {
            layoutParams = LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT
            )
            // Turning off clipping lets the stats views draw outside their own bounds.
            clipChildren = false
            clipToOutline = false
            id = View.generateViewId()
        }
        // The stats views are added to the content layout next, and all of them must be its
        // children before the constraint set is applied.
        scrollView.addView(contentConstraintLayout)

        addView(scrollView)

        hammerCricketStatsView.id = View.generateViewId()
        contentConstraintLayout.addView(hammerCricketStatsView)

        halfItStatsView.id = View.generateViewId()
        contentConstraintLayout.addView(halfItStatsView)

        killerStatsView.id = View.generateViewId()
        contentConstraintLayout.addView(killerStatsView)

        shanghaiStatsView.id = View.generateViewId()
        contentConstraintLayout.addView(shanghaiStatsView)

        bermudaStatsView.id = View.generateViewId()
        contentConstraintLayout.addView(bermudaStatsView)

        gotchaStatsView.id = View.generateViewId()
        contentConstraintLayout.addView(gotchaStatsView)

        // The list order fixes the layout order: top to bottom in portrait, and in landscape left
        // to right, then row by row.
        val articles = listOf(hammerCricketStatsView, halfItStatsView, killerStatsView, shanghaiStatsView,
            bermudaStatsView, gotchaStatsView)

        if (ZLDevice.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Two columns: each view sits below the one two places before it
            val set2 = ViewHelpers.cloneConstraints(contentConstraintLayout)
            articles.forEachIndexed { index, article ->
                when (index) {
                    0 -> {
                        // Views 0 and 1 are tied to each other's facing sides, so they share the
                        // first row, split by a navRatio-scaled gap.
                        set2.connect(articles[0].id, LEFT, contentConstraintLayout.id, LEFT, sideMargin)
                        set2.connect(articles[0].id, RIGHT, articles[1].id, LEFT, dpToPxS(28, navRatio))
                        set2.connect(articles[0].id, TOP, contentConstraintLayout.id, TOP, dpToPxS(10))
                    }
                    1 -> {
                        set2.connect(articles[1].id, LEFT, articles[0].id, RIGHT)
                        set2.connect(articles[1].id, RIGHT, contentConstraintLayout.id, RIGHT, sideMargin)
                        // View 1 takes its top from view 0, so both columns start level.
                        set2.connect(articles[1].id, TOP, articles[0].id, TOP)
                    }

                    else -> {
                        // Copying the left and right edges of the view two places earlier keeps
                        // even indexes in the left column and odd indexes in the right one, so
                        // view 4 sits under view 2, which sits under view 0.
                        set2.connect(articles[index].id, LEFT, articles[index - 2].id, LEFT)
                        set2.connect(articles[index].id, RIGHT, articles[index - 2].id, RIGHT)
                        set2.connect(articles[index].id, TOP, articles[index - 2].id, BOTTOM, dpToPxS(24, navRatio))
                    }
                }

                // With six views, indexes 5 and 4 are the last views of the right and left
                // columns, so both are pinned to the content bottom with a 28 dp margin.
                if(index == articles.size-1) {
                    set2.connect(articles[index].id, BOTTOM, contentConstraintLayout.id, BOTTOM, dpToPxS(28))
                    set2.connect(articles[index-1].id, BOTTOM, contentConstraintLayout.id, BOTTOM, dpToPxS(28))
                }
            }
            set2.applyTo(contentConstraintLayout)
        } else {
            // Portrait uses the same cloned set and applyTo sequence as landscape.
            val set2 = ViewHelpers.cloneConstraints(contentConstraintLayout)
            articles.forEachIndexed { index, article ->
                set2.connect(articles[index].id, LEFT, contentConstraintLayout.id, LEFT, sideMargin)
                set2.connect(articles[index].id, RIGHT, contentConstraintLayout.id, RIGHT, sideMargin)
                if(index == 0) {
                    set2.connect(articles[index].id, TOP, contentConstraintLayout.id, TOP, dpToPxS(10))
                } else {
                    // Each later view hangs below the previous one, with a navRatio-scaled gap.
                    set2.connect(articles[index].id, TOP, articles[index - 1].id, BOTTOM, dpToPxS(24, navRatio))
                }
                if(index == articles.size-1) {
                    // Only the last view is pinned to the content bottom, which closes the
                    // vertical chain.
                    set2.connect(articles[index].id, BOTTOM, contentConstraintLayout.id, BOTTOM, dpToPxS(28))
                }
            }
            set2.applyTo(contentConstraintLayout)
        }
    }
}
