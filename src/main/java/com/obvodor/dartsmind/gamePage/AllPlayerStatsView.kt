/*
 * Builds a statistics screen for all players. It has a header with the game name, match progress,
 * the build time and a segmented control, a stats area with one PlayerStatsView per player, an
 * AllPlayerHeatmapView stacked over that same area, and a footer. Each control entry maps to an
 * entry of statsTypes: picking a StatsType shows the stats area and asks every PlayerStatsView to
 * add that type's view, while picking the null entry hides it and shows the heatmap. All layout
 * happens in init: each child is added first, then a ConstraintSet is cloned from its parent, so a
 * child must exist before its constraints are set. On attach the selected stats type is shown
 * after a short delay, and updateSeg sets both controls' selections.
 */
package com.obvodor.dartsmind.gamePage

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.darker
import com.obvodor.dartsmind.appSupport.delay
import com.obvodor.dartsmind.appSupport.dpToPx
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.withAlpha
import com.obvodor.dartsmind.gameLogic.JudgeBook
import com.obvodor.dartsmind.gameLogic.PlayerBook
import com.obvodor.dartsmind.gameLogic.gameNameStringInGamePage
import com.obvodor.dartsmind.gameLogic.getProgressText
import com.obvodor.dartsmind.gameLogic.getProgressWithRoundText
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.GameType
import com.obvodor.dartsmind.gameLogic.logicHelper.MatchModeType
import com.obvodor.dartsmind.gameLogic.logicHelper.StatsType
import com.obvodor.dartsmind.gameLogic.logicHelper.dvPointsForHeatmap
import com.obvodor.dartsmind.views.TileView
import com.obvodor.dartsmind.zlSupport.LanguageCode
import com.obvodor.dartsmind.zlSupport.LanguageManager
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.ZLDevice
import com.obvodor.dartsmind.zlSupport.ZLSegmentedControl
import com.obvodor.dartsmind.zlSupport.setMainFont
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Takes the judge's game state for header text, heatmap rounds and the choice of segments, plus
 * the players in display order. players must hold at least one entry, because the layout reads the
 * first PlayerStatsView unconditionally.
 */
class AllPlayerStatsView(context: Context, private val judgeBook: JudgeBook, players: List<PlayerBook>) : ConstraintLayout(context) {
    /**
     * Public header container. It is one row tall, or two rows when orientation is 1 so the
     * segmented control gets its own row below the game name.
     */
    val infoSection = ConstraintLayout(context)
    private val gameNameView = TextView(context)
    // a null entry stands for the heatmap segment
    private val statsTypes = mutableListOf<StatsType?>(StatsType.LegStats, null)
    /**
     * Assigned in init and read later by onAttachedToWindow and updateSeg.
     */
    lateinit var seg: ZLSegmentedControl
    /**
     * One PlayerStatsView per entry of players, in the same order; the layout code indexes it by
     * player position.
     */
    private val playerStatsViewArray = mutableListOf<PlayerStatsView>()
    /**
     * Stats area between header and footer; it shares its bounds with allPlayerHeatmapView, and
     * the selection lambda shows one of the two at a time.
     */
    private val allPlayerStatsSection = ConstraintLayout(context)
    /**
     * Public footer pinned to the parent bottom; its visibility depends on whether the leg is
     * complete.
     */
    val bottomSection = TileView(context, R.drawable.tile_line_slash)
    /**
     * Assigned only near the end of init, after the stats layout is built; the seg selection
     * lambda reads it.
     */
    private val allPlayerHeatmapView: AllPlayerHeatmapView

    init {
        // Orientation 1 stacks the control under the name row, so the header is 2 × 42 scaled dp;
        // any other value keeps name, progress, date and control in one 42 dp row.
        if (ZLDevice.orientation == 1) {
            infoSection.layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, gameNameViewH * 2)
        } else {
            infoSection.layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, gameNameViewH)
        }
        infoSection.id = View.generateViewId()
        infoSection.setBackgroundColor(ZLColor.grayLight)
        addView(infoSection)

        // White backdrop for the first row only; in the two-row case the lower row keeps the
        // grayLight header colour behind the control.
        val upperBg = View(context)
        upperBg.layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, gameNameViewH)
        upperBg.id = View.generateViewId()
        upperBg.setBackgroundColor(Color.WHITE)
        infoSection.addView(upperBg)

        // The name text is 90% of the row height and is shifted down by 5% of it, which centres it
        // vertically in the row.
        gameNameView.layoutParams = ConstraintLayout.LayoutParams(LayoutParams.MATCH_PARENT, (gameNameViewH * 0.9).toInt())
        gameNameView.id = View.generateViewId()
        val textView = gameNameView
        // X01 games and Practice170 get a 32 font plus dpToPx(1) of extra top padding; every other
        // game uses 26.
        if (GameType.x01Types.contains(judgeBook.gameName) || judgeBook.gameName == GameName.Practice170) {
            textView.setMainFont(32f)
            textView.setPadding(dpToPxS(46), dpToPxS(1) + dpToPx(1), 0, 0)
        } else {
            textView.setMainFont(26f)
            textView.setPadding(dpToPxS(46), dpToPxS(1), 0, 0)
        }
        textView.gravity = Gravity.CENTER_VERTICAL
        textView.setTextColor(ZLColor.blackSoft)
        textView.text = gameNameStringInGamePage(judgeBook.gameName, judgeBook.gameInfoString, judgeBook.vsType, false)
        textView.y = gameNameViewH * 0.05f

        infoSection.addView(textView)

        // Progress fills the upper half of the row, right-aligned with 10 scaled dp end padding;
        // the date view fills the lower half.
        val progressTextView = TextView(context)
        progressTextView.layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, (gameNameViewH * 0.5).toInt())
        progressTextView.id = View.generateViewId()
        progressTextView.y = dpToPxS(1).toFloat()
        progressTextView.setMainFont(14f)
        progressTextView.gravity = Gravity.END or Gravity.CENTER_VERTICAL
        progressTextView.setTextColor(ZLColor.blackSoft)
        // A completed leg shows only set and leg progress; during a leg the current roundFlag is
        // passed as well.
        progressTextView.text = if (judgeBook.isLegComplete) {
            getProgressText(judgeBook.matchMode, judgeBook.setFlag, judgeBook.legFlag)
        } else {
            getProgressWithRoundText(judgeBook.matchMode, judgeBook.setFlag, judgeBook.legFlag, judgeBook.roundFlag)
        }
        progressTextView.setPadding(0, dpToPxS(3), dpToPxS(10), 0)

        infoSection.addView(progressTextView)

        // Shows the moment this view is constructed, in the default locale; nothing here refreshes
        // it.
        val sdf = SimpleDateFormat("yyyy.MM.dd, HH:mm:ss", Locale.getDefault())
        val dateView = TextView(context)
        dateView.layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, (gameNameViewH * 0.5).toInt())
        dateView.id = View.generateViewId()
        // Starts 1 scaled dp above mid-row while the progress view is pushed 1 dp down, so the two
        // halves sit slightly toward each other.
        dateView.y = (gameNameViewH * 0.5 - dpToPxS(1)).toFloat()
        dateView.setMainFont(14f)
        dateView.gravity = Gravity.END or Gravity.CENTER_VERTICAL
        dateView.setTextColor(ZLColor.blackSoft.withAlpha(0.6f))
        dateView.setPadding(0, 0, dpToPxS(10), dpToPxS(3))
        dateView.text = sdf.format(Date())

        infoSection.addView(dateView)

        // Adds match-level segments after the two leg segments. NoMatch keeps [LegStats, heatmap],
        // LegsFormat gives three entries ending in MatchStats, and any other match type gives
        // four: LegStats, heatmap, SetStats, MatchStats.
        if (judgeBook.matchMode.type != MatchModeType.NoMatch) {

            if (judgeBook.matchMode.type == MatchModeType.LegsFormat) {
                statsTypes += listOf(StatsType.MatchStats)
            } else {
                statsTypes += listOf(StatsType.SetStats, StatsType.MatchStats)
            }

        }

        // Labels match statsTypes index for index. A null entry, or a StatsType whose displayText
        // returns null, becomes the uppercased "LEG " plus the heatmap string.
        val segItems = statsTypes.map {
            if (it != null) {
                (it.displayText(context)?: (("LEG ") + context.getString(R.string.heatmap)
                        ))
                    .uppercase()
            } else {
                (("LEG ") + context.getString(R.string.heatmap))
                    .uppercase()
            }
        }
        seg = ZLSegmentedControl(context, segItems, heightFlag = 28).apply {
            // Width is a fixed amount per segment: German with at most three segments gets 108
            // scaled dp each (3 → 324), anything else 93 each (2 → 186, 4 → 372).
            layoutParams = if(LanguageManager.codeString == LanguageCode.DE.text && (statsTypes.size <= 3)) {
                ConstraintLayout.LayoutParams(dpToPxS(statsTypes.size * 108), recommendedH)
            } else {
                ConstraintLayout.LayoutParams(dpToPxS(statsTypes.size * 93), recommendedH)
            }
            id = View.generateViewId()
            // The selected index maps straight into statsTypes. A non-null type shows the stats
            // area, hides the heatmap and adds that type's view to every player; null swaps to the
            // heatmap without touching the player views.
            onSelectLambda = { selectedIndex, _ ->
                WeakReference(this@AllPlayerStatsView).get()?.let { statsView ->
                    if (statsView.statsTypes[selectedIndex] != null) {
                        statsView.allPlayerStatsSection.visibility = View.VISIBLE
                        statsView.allPlayerHeatmapView.visibility = View.INVISIBLE
                        statsView.showStats(statsView.statsTypes[selectedIndex]!!)
                    } else {
                        statsView.allPlayerStatsSection.visibility = View.INVISIBLE
                        statsView.allPlayerHeatmapView.visibility = View.VISIBLE
                    }
                }
            }
            strokeColor = ZLColor.graySoft
            // White fill only in orientation 1, where the control sits on the grayLight lower row;
            // otherwise it stays on the white single row with its default fill.
            if (ZLDevice.orientation == 1) {
                bgColor = Color.WHITE
            }


        }


        infoSection.addView(seg)
        // Left and right links centre the control horizontally. In orientation 1 a top margin of
        // one row height plus the bottom link centre it in the lower row; otherwise it is centred
        // in the single row.
        ConstraintSet().apply {
            clone(infoSection)
            connect(seg.id, ConstraintSet.LEFT, infoSection.id, ConstraintSet.LEFT)
            connect(seg.id, ConstraintSet.RIGHT, infoSection.id, ConstraintSet.RIGHT)
            connect(seg.id, ConstraintSet.BOTTOM, infoSection.id, ConstraintSet.BOTTOM)
            if (ZLDevice.orientation == 1) {
                connect(seg.id, ConstraintSet.TOP, infoSection.id, ConstraintSet.TOP, gameNameViewH)
            } else {
                connect(seg.id, ConstraintSet.TOP, infoSection.id, ConstraintSet.TOP)
            }
            applyTo(infoSection)
        }

        bottomSection.layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, 0)
        bottomSection.id = View.generateViewId()
        bottomSection.setBackgroundColor(ZLColor.blackSoftWarm.darker())
        // Visible only once the leg is complete; while a leg is in progress it is GONE, and the
        // links that point at it collapse onto the parent bottom.
        bottomSection.visibility = if (!judgeBook.isLegComplete) View.GONE else View.VISIBLE
        addView(bottomSection)

        // White strip 46 scaled dp tall placed in the footer.
        val nextLegButton = ConstraintLayout(context)
        nextLegButton.layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, dpToPxS(46))
        nextLegButton.id = View.generateViewId()
        nextLegButton.setBackgroundColor(Color.WHITE)


        bottomSection.addView(nextLegButton)



        // 0 × 0 so the constraints below size it to the gap between header and footer at full
        // width.
        allPlayerStatsSection.layoutParams = ConstraintLayout.LayoutParams(0, 0)
        allPlayerStatsSection.id = View.generateViewId()
        allPlayerStatsSection.setBackgroundColor(ZLColor.graySoft)


        addView(allPlayerStatsSection)

        // Cloned after all three children are added so the clone includes them; the footer's
        // bottom is pinned to the parent here as well.
        ConstraintSet().apply {
            clone(this@AllPlayerStatsView)

            connect(allPlayerStatsSection.id, ConstraintSet.TOP, infoSection.id, ConstraintSet.BOTTOM)
            connect(allPlayerStatsSection.id, ConstraintSet.BOTTOM, bottomSection.id, ConstraintSet.TOP)
            connect(allPlayerStatsSection.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
            connect(allPlayerStatsSection.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
            connect(bottomSection.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)

            applyTo(this@AllPlayerStatsView)
        }

        // Each PlayerStatsView starts at 0 × 0 and takes its size from the constraints below.
        players.forEach {
            val vi = PlayerStatsView(context, judgeBook, it).apply {
                layoutParams = ConstraintLayout.LayoutParams(0, 0)
            }
            allPlayerStatsSection.addView(vi)

            playerStatsViewArray += vi
        }

        ConstraintSet().apply {
            clone(allPlayerStatsSection)

            // With a single player, that player's view fills the whole stats area.
            if (players.size < 2) {
                connect(playerStatsViewArray[0].id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                connect(playerStatsViewArray[0].id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
                connect(playerStatsViewArray[0].id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
                connect(playerStatsViewArray[0].id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
            } else if (ZLDevice.orientation == 2 || (ZLDevice.orientation == 1 && players.size <= 3)) {
                players.forEachIndexed { index, _ ->
                    playerStatsViewArray[index].let { vi ->
                        connect(vi.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                        connect(vi.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)

                        if (index == 0) {
                            connect(vi.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
                            connect(vi.id, ConstraintSet.RIGHT, playerStatsViewArray[index + 1].id, ConstraintSet.LEFT)
                        } else if (index == players.size - 1) {
                            connect(vi.id, ConstraintSet.LEFT, playerStatsViewArray[index - 1].id, ConstraintSet.RIGHT, 1)
                            connect(vi.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
                        } else {
                            connect(vi.id, ConstraintSet.LEFT, playerStatsViewArray[index - 1].id, ConstraintSet.RIGHT, 1)
                            connect(vi.id, ConstraintSet.RIGHT, playerStatsViewArray[index + 1].id, ConstraintSet.LEFT)
                        }
                    }
                }
            } else {
                // Otherwise the players go in two rows, and the upper row takes the larger half: 5
                // players gives upperSide 3 on top and 2 below, 4 gives 2 and 2. This branch is
                // reached only with four or more players, so each row has at least two views for
                // the neighbour links.
                val upperSide = (players.size / 2) + (players.size % 2)
                for (index in 0..< upperSide) {

                    playerStatsViewArray[index].let { vi ->
                        connect(vi.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)

                        if (index == 0) {
                            connect(vi.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
                            connect(vi.id, ConstraintSet.RIGHT, playerStatsViewArray[index + 1].id, ConstraintSet.LEFT)
                            // The first upper view's bottom links to the first lower view's top
                            // with a 2 scaled dp gap. With the reverse link below, this pair
                            // splits the height between the rows; the other upper views copy its
                            // bottom edge.
                            connect(vi.id, ConstraintSet.BOTTOM, playerStatsViewArray[index + upperSide].id, ConstraintSet.TOP, dpToPxS(2))
                        } else if (index == upperSide - 1) {
                            connect(vi.id, ConstraintSet.LEFT, playerStatsViewArray[index - 1].id, ConstraintSet.RIGHT, 1)
                            connect(vi.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
                            connect(vi.id, ConstraintSet.BOTTOM, playerStatsViewArray[0].id, ConstraintSet.BOTTOM)
                        } else {
                            connect(vi.id, ConstraintSet.LEFT, playerStatsViewArray[index - 1].id, ConstraintSet.RIGHT, 1)
                            connect(vi.id, ConstraintSet.RIGHT, playerStatsViewArray[index + 1].id, ConstraintSet.LEFT)
                            connect(vi.id, ConstraintSet.BOTTOM, playerStatsViewArray[0].id, ConstraintSet.BOTTOM)
                        }

                    }
                }

                for (index in upperSide..<players.size) {

                    playerStatsViewArray[index].let { vi ->
                        connect(vi.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)

                        if (index == upperSide) {
                            connect(vi.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
                            connect(vi.id, ConstraintSet.RIGHT, playerStatsViewArray[index + 1].id, ConstraintSet.LEFT)
                            // Links back to the first upper view's bottom to close the vertical
                            // pair that sizes both rows; the rest of the lower row aligns its tops
                            // to this view.
                            connect(vi.id, ConstraintSet.TOP, playerStatsViewArray[0].id, ConstraintSet.BOTTOM)
                        } else if (index == players.size - 1) {
                            connect(vi.id, ConstraintSet.LEFT, playerStatsViewArray[index - 1].id, ConstraintSet.RIGHT, 1)
                            connect(vi.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
                            connect(vi.id, ConstraintSet.TOP, playerStatsViewArray[upperSide].id, ConstraintSet.TOP)
                        } else {
                            connect(vi.id, ConstraintSet.LEFT, playerStatsViewArray[index - 1].id, ConstraintSet.RIGHT, 1)
                            connect(vi.id, ConstraintSet.RIGHT, playerStatsViewArray[index + 1].id, ConstraintSet.LEFT)
                            connect(vi.id, ConstraintSet.TOP, playerStatsViewArray[upperSide].id, ConstraintSet.TOP)
                        }

                    }
                }


            }

            applyTo(allPlayerStatsSection)
        }


        /*
                    Heatmap View
         */

        val dvPointList = dvPointsForHeatmap(players, judgeBook.roundFlag)
        allPlayerHeatmapView = AllPlayerHeatmapView(context, judgeBook.gameName, players.map { it.playerName }, dvPointList)
        allPlayerHeatmapView.layoutParams = ConstraintLayout.LayoutParams(0, 0)
        allPlayerHeatmapView.id = View.generateViewId()
        // Starts hidden over exactly the stats area's bounds; in this class only the seg selection
        // lambda switches it.
        allPlayerHeatmapView.visibility = View.INVISIBLE
        addView(allPlayerHeatmapView)

        ConstraintSet().apply {
            clone(this@AllPlayerStatsView)

            connect(allPlayerHeatmapView.id, ConstraintSet.TOP, infoSection.id, ConstraintSet.BOTTOM)
            connect(allPlayerHeatmapView.id, ConstraintSet.BOTTOM, bottomSection.id, ConstraintSet.TOP)
            connect(allPlayerHeatmapView.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
            connect(allPlayerHeatmapView.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)

            applyTo(this@AllPlayerStatsView)
        }

    }

    /**
     * A getter with no backing field, so init can read it even though it is declared after init;
     * it recomputes 42 scaled dp on every read.
     */
    private val gameNameViewH get() = dpToPxS(42)

    /**
     * Forwards the type to every player's view. It runs on every stats selection, so picking the
     * same segment again calls addStatsInfoView again with that type.
     */
    private fun showStats(statsType: StatsType) {
        playerStatsViewArray.forEach {
            it.addStatsInfoView(statsType)
        }
    }

    /**
     * When the current segment holds a StatsType, its stats are added 10 ms later, after attach
     * has returned. A heatmap selection (null) adds nothing and leaves visibility as it is.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        statsTypes[seg.currentIndex]?.let { st ->
            delay(10L) {
                showStats(st)
            }
        }
    }

    /**
     * Sets the selected index of this view's control and of the heatmap's own control; the heatmap
     * part is skipped when its seg is null. statsSegIndex indexes statsTypes.
     */
    fun updateSeg(statsSegIndex: Int, heatmapSegIndex: Int) {
        seg.currentIndex = statsSegIndex
        allPlayerHeatmapView.seg?.currentIndex = heatmapSegIndex
    }


}
