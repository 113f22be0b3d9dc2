/*
 * Builds a white, full-size page that shows twelve practice-game stats views for one player inside
 * a vertically scrolling ConstraintLayout. Every view is created first with the same playerId,
 * then given a generated id and added to the content container. A constraint set is then taken
 * from the container through ViewHelpers.cloneConstraints, wired and applied. The device
 * orientation, read once at construction, picks the layout: a two-column grid in landscape or a
 * single stacked column otherwise. The list order decides where each view lands in either layout.
 */
package com.obvodor.dartsmind.statsPage

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color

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

class PracticeStatsPage(context: Context, playerId: String) : ConstraintLayout(context) {
    /**
     * Horizontal inset, in pixels, between the container edges and the outer views in both
     * layouts.
     */
    private val sideMargin = dpToPxS(12)
    /**
     * Public so other code can reach each game's view; all are assigned in init before any layout
     * work runs.
     */
    val atcStatsView: ATCStatsView
    val jdcStatsView: JDCStatsView
    val checkout41to60StatsView: Checkout41to60StatsView
    val catch40StatsView: Catch40StatsView
    val nineDartsDoubleOutStatsView: NineDartsDoubleOutStatsView
    val practice99StatsView: Practice99StatsView
    val rtwStatsView: RTWStatsView
    val bobs27StatsView: Bobs27StatsView
    val randomCheckoutStatsView: RandomCheckoutStatsView
    val practice170StatsView: Practice170StatsView
    val cricketCountUpStatsView: CricketCountUpStatsView
    val countUpStatsView: CountUpStatsView
    val scrollView: ZLScrollView

    init {
        this.atcStatsView = ATCStatsView(context, playerId)
        this.jdcStatsView = JDCStatsView(context, playerId, GameName.JDC, navRatio)
        this.checkout41to60StatsView = Checkout41to60StatsView(context, playerId)
        this.catch40StatsView = Catch40StatsView(context, playerId, GameName.Catch40, navRatio)
        this.nineDartsDoubleOutStatsView =
            NineDartsDoubleOutStatsView(context, playerId, GameName.NineDartsDoubleOut, navRatio)
        this.practice99StatsView = Practice99StatsView(context, playerId, navRatio)
        this.rtwStatsView = RTWStatsView(context, playerId, GameName.RoundTheWorld, navRatio)
        this.bobs27StatsView = Bobs27StatsView(context, playerId, GameName.Bobs27, navRatio)
        this.randomCheckoutStatsView =
            RandomCheckoutStatsView(context, playerId, GameName.RandomCheckout, navRatio)
        this.practice170StatsView =
            Practice170StatsView(context, playerId, GameName.Practice170, navRatio)
        this.cricketCountUpStatsView =
            CricketCountUpStatsView(context, playerId, GameName.CricketCountUp, navRatio)
        this.countUpStatsView = CountUpStatsView(context, playerId, GameName.CountUp, navRatio)

        // The page fills its parent, and the scroll view and content container below fill the page
        // in turn.
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        setBackgroundColor(Color.WHITE)
        this.scrollView = ZLScrollView(context).apply {
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
            id = generateViewId()
            // Lets the content container be stretched to the scroll view's height when the stats
            // are shorter than the screen.
            isFillViewport = true
        }
        val contentContainer = ConstraintLayout(context).apply {
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
            // Children of the container may draw outside its bounds instead of being cut off at
            // its edges.
            clipChildren = false
            clipToOutline = false
            // This id is used as the parent anchor in every constraint connection below.
            id = generateViewId()
        }
        scrollView.addView(contentContainer);
        addView(scrollView);
        // Position in this list is the layout position: grid cell in landscape, row in portrait.
        val allList = listOf(
            atcStatsView,
            jdcStatsView,
            checkout41to60StatsView,
            catch40StatsView,
            nineDartsDoubleOutStatsView,
            practice99StatsView,
            rtwStatsView,
            bobs27StatsView,
            randomCheckoutStatsView,
            practice170StatsView,
            cricketCountUpStatsView,
            countUpStatsView
        )

        // The layout is chosen only here, so the arrangement stays fixed after the page is built.
        if (ZLDevice.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Ids must be set before the constraint set is built, because ConstraintSet links
            // views only by id.
            atcStatsView.id = generateViewId()
            contentContainer.addView(atcStatsView)

            jdcStatsView.id = generateViewId()
            contentContainer.addView(jdcStatsView)

            checkout41to60StatsView.id = generateViewId()
            contentContainer.addView(checkout41to60StatsView)

            catch40StatsView.id = generateViewId()
            contentContainer.addView(catch40StatsView)

            nineDartsDoubleOutStatsView.id = generateViewId()
            contentContainer.addView(nineDartsDoubleOutStatsView)

            practice99StatsView.id = generateViewId()
            contentContainer.addView(practice99StatsView)

            rtwStatsView.id = generateViewId()
            contentContainer.addView(rtwStatsView)

            bobs27StatsView.id = generateViewId()
            contentContainer.addView(bobs27StatsView)

            randomCheckoutStatsView.id = generateViewId()
            contentContainer.addView(randomCheckoutStatsView)

            practice170StatsView.id = generateViewId()
            contentContainer.addView(practice170StatsView)

            cricketCountUpStatsView.id = generateViewId()
            contentContainer.addView(cricketCountUpStatsView)

            countUpStatsView.id = generateViewId()
            contentContainer.addView(countUpStatsView)

            // Two columns: each view sits below the one two places before it
            val cs = ViewHelpers.cloneConstraints(contentContainer)
            // Even indices form the left column and odd indices the right; for example, index 5
            // (practice99StatsView) sits under index 3 (catch40StatsView).
            for (i in 0..<allList.size) {
                if (i == 0) {
                    // Left view of the first row is linked to the right view of that row in both
                    // directions (see index 1), so the two are tied together horizontally between
                    // the side margins.
                    cs.connect(
                        allList[0].id,
                        LEFT,
                        contentContainer.id,
                        LEFT,
                        sideMargin
                    )
                    // The navRatio-scaled gap here is the only space between the two columns;
                    // later rows inherit it by aligning with these two views.
                    cs.connect(
                        allList[0].id,
                        RIGHT,
                        allList[1].id,
                        LEFT,
                        dpToPxS(28, navRatio)
                    )
                    cs.connect(
                        allList[0].id,
                        TOP,
                        contentContainer.id,
                        TOP,
                        dpToPxS(10)
                    )
                } else if (i == 1) {
                    // Pairs with the RIGHT-to-LEFT link from index 0; removing either side breaks
                    // the two-way horizontal link.
                    cs.connect(
                        allList[1].id,
                        LEFT,
                        allList[0].id,
                        RIGHT
                    )
                    cs.connect(
                        allList[1].id,
                        RIGHT,
                        contentContainer.id,
                        RIGHT,
                        sideMargin
                    )
                    // Top-aligned with view 0, so the first row shares one top edge.
                    cs.connect(
                        allList[1].id,
                        TOP,
                        allList[0].id,
                        TOP
                    )
                } else {
                    // Each later view copies the horizontal edges of the view two places earlier,
                    // so it keeps that column's width and position.
                    cs.connect(allList[i].id, LEFT, allList[i - 2].id, LEFT)
                    cs.connect(allList[i].id, RIGHT, allList[i - 2].id, RIGHT)
                    cs.connect(allList[i].id, TOP, allList[i - 2].id, BOTTOM, dpToPxS(24, navRatio))
                }

                // Both views of the final row are pinned to the container bottom, giving the
                // content a bottom edge 28dp below them.
                if (i == allList.size - 1) {
                    cs.connect(
                        allList[i].id,
                        BOTTOM,
                        contentContainer.id,
                        BOTTOM,
                        dpToPxS(28)
                    )
                    // Uses i - 1 as the other view in the last row, which matches only while the
                    // list size is even; with 12 views this pins index 10 next to index 11.
                    cs.connect(
                        allList[i - 1].id,
                        BOTTOM,
                        contentContainer.id,
                        BOTTOM,
                        dpToPxS(28)
                    )
                }
            }
            // Nothing above changes the layout until the set is applied to the container.
            cs.applyTo(contentContainer)
        } else {
            atcStatsView.id = generateViewId()
            contentContainer.addView(atcStatsView)

            jdcStatsView.id = generateViewId()
            contentContainer.addView(jdcStatsView)

            checkout41to60StatsView.id = generateViewId()
            contentContainer.addView(checkout41to60StatsView)

            catch40StatsView.id = generateViewId()
            contentContainer.addView(catch40StatsView)

            nineDartsDoubleOutStatsView.id = generateViewId()
            contentContainer.addView(nineDartsDoubleOutStatsView)

            practice99StatsView.id = generateViewId()
            contentContainer.addView(practice99StatsView)

            rtwStatsView.id = generateViewId()
            contentContainer.addView(rtwStatsView)

            bobs27StatsView.id = generateViewId()
            contentContainer.addView(bobs27StatsView)

            randomCheckoutStatsView.id = generateViewId()
            contentContainer.addView(randomCheckoutStatsView)

            practice170StatsView.id = generateViewId()
            contentContainer.addView(practice170StatsView)

            cricketCountUpStatsView.id = generateViewId()
            contentContainer.addView(cricketCountUpStatsView)

            countUpStatsView.id = generateViewId()
            contentContainer.addView(countUpStatsView)

            val cs = ViewHelpers.cloneConstraints(contentContainer)
            // Portrait: every view spans the full width between the side margins, one per row in
            // list order.
            for (i in 0..<allList.size) {
                cs.connect(
                    allList[i].id,
                    LEFT,
                    contentContainer.id,
                    LEFT,
                    sideMargin
                )
                cs.connect(
                    allList[i].id,
                    RIGHT,
                    contentContainer.id,
                    RIGHT,
                    sideMargin
                )

                // The first view is anchored 10dp below the container top, and each later one
                // hangs below the previous with the navRatio-scaled gap.
                if (i == 0) {
                    cs.connect(
                        allList[i].id,
                        TOP,
                        contentContainer.id,
                        TOP,
                        dpToPxS(10)
                    )
                } else {
                    cs.connect(
                        allList[i].id,
                        TOP,
                        allList[i - 1].id,
                        BOTTOM,
                        dpToPxS(24, navRatio)
                    )
                }
                // The bottom constraint on the last view gives the container its content height,
                // which is what the scroll view scrolls.
                if (i == allList.size - 1) {
                    cs.connect(
                        allList[i].id,
                        BOTTOM,
                        contentContainer.id,
                        BOTTOM,
                        dpToPxS(28)
                    )
                }
            }
            cs.applyTo(contentContainer)
        }
    }
}
