/*
 * Builds a scrollable statistics page for one player: a top section with a legs summary, a
 * segmented control, and a trend chart overlaid by a heatmap, followed by a table section holding
 * a RecyclerView. All sizes and constraints are fixed once in init, from ZLDevice orientation,
 * ZLDevice.isPadSize, the game name and whether the player type is SelfLocal. In portrait the two
 * sections stack vertically, and in landscape they sit side by side. A long press on the trend
 * chart locks the outer scroll view until it ends. The heatmap detail button hands the heatmap
 * points to HeatmapFragment through a static field and then navigates. Bottom padding is
 * recomputed whenever window insets are applied.
 */
package com.obvodor.dartsmind.statsPage

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.WindowInsets
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.ConstraintSet.BOTTOM
import androidx.constraintlayout.widget.ConstraintSet.LEFT
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import androidx.constraintlayout.widget.ConstraintSet.RIGHT
import androidx.constraintlayout.widget.ConstraintSet.TOP
import androidx.fragment.app.findFragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import app.nav.HeatmapDestinationAction
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.getPlayerTypeById
import com.obvodor.dartsmind.appSupport.navRatio
import com.obvodor.dartsmind.coins.ViewHelpers
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.PlayerType
import com.obvodor.dartsmind.gameLogic.logicHelper.StatsKey
import com.obvodor.dartsmind.zlSupport.ButtonIconPosition
import com.obvodor.dartsmind.zlSupport.ZLButton
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.ZLDevice
import com.obvodor.dartsmind.zlSupport.ZLFragment
import com.obvodor.dartsmind.zlSupport.ZLLinearLayoutManager
import com.obvodor.dartsmind.zlSupport.ZLScrollView
import com.obvodor.dartsmind.zlSupport.ZLSegmentedControl

/**
 * Open so that subclasses can override leftStatsKeys. Most sizes go through dpToPxS with maxRatio,
 * but the outer margins and the landscape widths call dpToPxS without it.
 */
open class X01CricketStatsTemplate(
    context: Context,
    val playerId: String,
    val gameName: GameName,
    val maxRatio: Float
) : ConstraintLayout(context) {

    private val scrollView = ZLScrollView(context)
    private val scrollLayout = ConstraintLayout(context)

    private val legsAndChartSection = ConstraintLayout(context)
    var trendChartView = TrendChartView(context, playerId)
    /**
     * Starts with 0 and an empty point list; onHeatmapDetailClick later reads its points and
     * legAmount.
     */
    val heatmapView = HeatmapView(context, gameName, 0, ArrayList(), navRatio)
    /**
     * Created disabled in init by setDisable(); nothing in this class enables it.
     */
    val heatmapDetailButton = ZLButton(context)

    val tableSection = ConstraintLayout(context)
    val tableContainer = ConstraintLayout(context)
    /**
     * Declared without an initializer, so init must assign it exactly once before it is used.
     */
    val legsPlayedView: LegsPlayedView
    val seg: ZLSegmentedControl
    var recyclerView = RecyclerView(context)
    /**
     * A getter, so it is evaluated on every access; the base class returns an empty list and init
     * never reads it.
     */
    open val leftStatsKeys: List<List<StatsKey>> get() {
        return emptyList()
    }

    init {
        // True only for a SelfLocal player. In that case the segmented control is hidden, the
        // chart sits directly below legsPlayedView, and portrait uses the shorter section height.
        var playerOrPlayerLand = getPlayerTypeById(playerId) == PlayerType.SelfLocal
        setBackgroundColor(Color.WHITE)

        scrollView.apply {
            layoutParams = LayoutParams(MATCH_PARENT, MATCH_PARENT)
            id = View.generateViewId()
            clipChildren = true
            clipToOutline = true
            isFillViewport = true
        }
        scrollLayout.apply {
            layoutParams = LayoutParams(MATCH_PARENT, MATCH_PARENT)
            id = View.generateViewId()
        }
        scrollView.addView(scrollLayout)
        addView(scrollView)

        // Portrait height example: phone, non-SelfLocal gives dpToPxS(320, maxRatio); SelfLocal
        // gives 260; on a pad the values are 380 and 280. Landscape instead fixes the width (365
        // for X01, else 335) and fills the height.
        legsAndChartSection.layoutParams = if (ZLDevice.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (ZLDevice.isPadSize) {
                if (playerOrPlayerLand.not()) LayoutParams(MATCH_PARENT, dpToPxS(380, maxRatio))
                else LayoutParams(MATCH_PARENT, dpToPxS(280, maxRatio))
            } else {
                if (playerOrPlayerLand.not()) LayoutParams(MATCH_PARENT, dpToPxS(320, maxRatio))
                else LayoutParams(MATCH_PARENT, dpToPxS(260, maxRatio))
            }
        } else {
            if (gameName == GameName.GameX01) {
                LayoutParams(dpToPxS(365), MATCH_PARENT)
            } else {
                LayoutParams(dpToPxS(335), MATCH_PARENT)
            }
        }
        legsAndChartSection.apply {
            id = View.generateViewId()
            clipChildren = false
            clipToOutline = false
        }
        scrollLayout.addView(legsAndChartSection)

        legsPlayedView = LegsPlayedView(
            context,
            listOf(
                context.getString(R.string.legsPlayed),
                context.getString(R.string.legsWin),
                context.getString(R.string.soloGames),
            ),
            getPlayerTypeById(playerId) != PlayerType.SelfLocal,
            maxRatio
        ).apply {
            layoutParams = if (ZLDevice.orientation == Configuration.ORIENTATION_PORTRAIT) {
                LayoutParams(0, dpToPxS(60, maxRatio))
            } else {
                // The landscape height comes from the ConstraintSet below (a percent or a fixed
                // height), so 0 here means match constraints.
                LayoutParams(0, 0)
            }
            id = View.generateViewId()
        }
        legsAndChartSection.addView(legsPlayedView)

        seg = ZLSegmentedControl(
            context = context,
            itemTextArray = listOf(
                context.getString(R.string.trend),
                context.getString(R.string.heatmap)
            ).map { "$it (${context.getString(R.string.recentXLegs, "100")})".uppercase() },
            28,
            maxRatio = maxRatio
        ).apply {
            // Width allows 132 scaled dp for each of the two segments.
            layoutParams = LayoutParams(2 * dpToPxS(132, maxRatio), this.recommendedH)
            id = View.generateViewId()
            strokeColor = ZLColor.graySoft
            visibility = if (playerOrPlayerLand) GONE else VISIBLE
        }
        legsAndChartSection.addView(seg)

        trendChartView.apply {
            layoutParams = LayoutParams(0, 0)
            id = View.generateViewId()
            // Turns off page scrolling during a long press, so dragging on the chart does not also
            // scroll the page.
            startLongPress = { disableScrolling() }
            endLongPress = { enableScrolling() }
        }
        legsAndChartSection.addView(trendChartView)

        heatmapView.apply {
            layoutParams = LayoutParams(0, 0)
            id = View.generateViewId()
            background = GradientDrawable().apply {
                cornerRadius = dpToPxS(6, maxRatio).toFloat()
                setColor(ZLColor.grayLight)
            }
            // INVISIBLE, not GONE, so the heatmap is still laid out over the chart's area while
            // hidden.
            visibility = View.INVISIBLE
        }
        legsAndChartSection.addView(heatmapView)

        heatmapDetailButton.apply {
            layoutParams = LayoutParams(dpToPxS(40, maxRatio), dpToPxS(36, maxRatio))
            id = View.generateViewId()
            addIcon(
                R.drawable.yellow_indicator,
                ButtonIconPosition.Center,
                dpToPxS(20, maxRatio)
            )
            iconView?.apply {
                // Clears the tint so the indicator drawable shows its own colors.
                imageTintList = null
            }
            bgColor = Color.TRANSPARENT
            rippleColor = ZLColor.grayRipple_soft
            setDisable()
            setOnClickListener { onHeatmapDetailClick() }
        }
        heatmapView.addView(heatmapDetailButton)
        // Clones only after addView so the button is part of the set; it is pinned to the
        // heatmap's top-right corner.
        ConstraintSet().apply {
            clone(heatmapView)
            connect(heatmapDetailButton.id, RIGHT, PARENT_ID, RIGHT)
            connect(heatmapDetailButton.id, TOP, PARENT_ID, TOP)
            applyTo(heatmapView)
        }

        ConstraintSet().apply {
            clone(legsAndChartSection)

            // The 12 dp margins here are not scaled by maxRatio.
            connect(legsPlayedView.id, TOP, legsAndChartSection.id, TOP, dpToPxS(12))
            connect(legsPlayedView.id, LEFT, legsAndChartSection.id, LEFT, dpToPxS(12))
            connect(legsPlayedView.id, RIGHT, legsAndChartSection.id, RIGHT, dpToPxS(12))
            if (ZLDevice.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // Landscape only: a pad or a SelfLocal player gets 25% of the section height, and
                // other phones get a fixed 60 scaled dp. In portrait the 60 scaled dp height comes
                // from layoutParams.
                if (ZLDevice.isPadSize || playerOrPlayerLand) constrainPercentHeight(
                    legsPlayedView.id,
                    .25f
                )
                else constrainHeight(legsPlayedView.id, dpToPxS(60, maxRatio))
            }

            connect(seg.id, TOP, legsPlayedView.id, BOTTOM, dpToPxS(12))
            connect(seg.id, LEFT, legsPlayedView.id, LEFT)

            connect(trendChartView.id, LEFT, legsPlayedView.id, LEFT)
            connect(trendChartView.id, RIGHT, legsPlayedView.id, RIGHT)
            if (playerOrPlayerLand) {
                connect(trendChartView.id, TOP, legsPlayedView.id, BOTTOM, dpToPxS(12))
            } else {
                connect(trendChartView.id, TOP, seg.id, BOTTOM, dpToPxS(5))
            }
            // With 0x0 layout params, the chart fills from its top anchor down to the section
            // bottom.
            connect(trendChartView.id, BOTTOM, legsAndChartSection.id, BOTTOM)

            // The heatmap covers exactly the same area as the trend chart
            connect(heatmapView.id, LEFT, trendChartView.id, LEFT)
            connect(heatmapView.id, RIGHT, trendChartView.id, RIGHT)
            connect(heatmapView.id, TOP, trendChartView.id, TOP)
            connect(heatmapView.id, BOTTOM, trendChartView.id, BOTTOM)
            applyTo(legsAndChartSection)
        }

        ViewHelpers.setupLayoutParams(
            tableSection,
            if (ZLDevice.orientation == Configuration.ORIENTATION_PORTRAIT) {
                // Portrait uses a fixed height; landscape takes the width left over by the
                // constraints set on scrollLayout below.
                LayoutParams(MATCH_PARENT, dpToPxS(466, maxRatio))
            } else {
                LayoutParams(0, MATCH_PARENT)
            }
        )
        scrollLayout.addView(tableSection)

        tableContainer.apply {
            layoutParams = LayoutParams(0, 0)
            id = View.generateViewId()
            background = GradientDrawable().apply {
                cornerRadius = dpToPxS(6, maxRatio).toFloat()
                setColor(ZLColor.blackSoft)
            }
        }
        tableSection.addView(tableContainer)
        ConstraintSet().apply {
            clone(tableSection)

            connect(
                tableContainer.id,
                TOP,
                tableSection.id,
                TOP,
                dpToPxS(17) + dpToPxS(28, maxRatio)
            )
            connect(tableContainer.id, BOTTOM, tableSection.id, BOTTOM, 0)
            if (ZLDevice.orientation == Configuration.ORIENTATION_PORTRAIT) {
                connect(tableContainer.id, LEFT, tableSection.id, LEFT, dpToPxS(12))
            } else {
                // No left margin in landscape, because the section already sits directly right of
                // legsAndChartSection.
                connect(tableContainer.id, LEFT, tableSection.id, LEFT)
            }
            connect(tableContainer.id, RIGHT, tableSection.id, RIGHT, dpToPxS(12))
            applyTo(tableSection)
        }

        recyclerView.apply {
            layoutParams = LayoutParams(0, 0)
            id = View.generateViewId()
            overScrollMode = OVER_SCROLL_NEVER
            layoutManager = ZLLinearLayoutManager(context)
            // A null item animator means rows are not animated when they change.
            itemAnimator = null
            // Nested scrolling is off because the list sits inside the outer scroll view.
            isNestedScrollingEnabled = false
        }
        tableContainer.addView(recyclerView)
        ConstraintSet().apply {
            clone(tableContainer)
            connect(recyclerView.id, LEFT, tableContainer.id, LEFT)
            connect(recyclerView.id, RIGHT, tableContainer.id, RIGHT)
            connect(recyclerView.id, TOP, tableContainer.id, TOP, dpToPxS(2, maxRatio))
            connect(recyclerView.id, BOTTOM, tableContainer.id, BOTTOM, dpToPxS(10, maxRatio))
            applyTo(tableContainer)
        }

        ConstraintSet().apply {
            clone(scrollLayout)

            // legsAndChartSection gets no constraints, so it stays at scrollLayout's top-left;
            // only tableSection is positioned relative to it.
            if (ZLDevice.orientation == Configuration.ORIENTATION_PORTRAIT) {
                connect(tableSection.id, TOP, legsAndChartSection.id, BOTTOM)
            } else {
                connect(tableSection.id, LEFT, legsAndChartSection.id, RIGHT)
                connect(tableSection.id, RIGHT, PARENT_ID, RIGHT)
            }
            applyTo(scrollLayout)
        }

        // Sets the initial bottom padding; onApplyWindowInsets repeats this later.
        updateViewInsets()
    }

    private fun enableScrolling() {
        scrollView.isScrollEnabled = true
    }

    private fun disableScrolling() {
        scrollView.isScrollEnabled = false
    }

    private fun onHeatmapDetailClick() {
        // findFragment throws if the button is not inside a fragment's view hierarchy.
        val fragment = heatmapDetailButton.findFragment<ZLFragment>()
        fragment.doIfPageActive {
            // The points go through a static field and must be set before navigate, so the
            // destination can read them.
            HeatmapFragment.points = heatmapView.points
            fragment.findNavController().navigate(HeatmapDestinationAction(gameName, heatmapView.legAmount))
        }
    }

    private fun updateViewInsets() {
        // A nonzero bottom inset smaller than AppVars.dotNavH uses ZLDevice.uiInsetB; an inset of
        // 0, or one at least dotNavH, falls back to 12 dp.
        if (ZLDevice.winInsets.bottom != 0 && ZLDevice.winInsets.bottom < AppVars.dotNavH) {
            scrollLayout.setPadding(0, 0, 0, ZLDevice.uiInsetB)
        } else {
            scrollLayout.setPadding(0, 0, 0, dpToPxS(12))
        }
    }

    /**
     * Recomputes the padding on every inset dispatch, then passes the insets on to the default
     * handling unchanged.
     */
    override fun onApplyWindowInsets(insets: WindowInsets): WindowInsets {
        updateViewInsets()
        return super.onApplyWindowInsets(insets)
    }
}
