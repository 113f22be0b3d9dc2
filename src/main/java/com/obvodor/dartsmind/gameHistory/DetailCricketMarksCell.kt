/*
 * Builds and fills one row of a cricket game-history table: a left label naming the round, then
 * one equal-width column per player. The constructor lays out every view once and sizes the row by
 * game variant: NoScoreCricket drops both the total and the round score, and CutThroat drops only
 * the round score. It keeps per-player references in index-aligned lists. setCell then reads the
 * leg's stored arrays from an LCObject for one round and writes totals, the round's three dart
 * results with mark icons, a highlight for six or more marks, and covers over some players'
 * columns. CutThroat totals are computed separately by summing the trailing per-player entries of
 * every category indicator.
 */
package com.obvodor.dartsmind.gameHistory

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.res.ResourcesCompat

import cn.leancloud.LCObject

import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.addBottomLine
import com.obvodor.dartsmind.appSupport.addLeftLine
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.lighter
import com.obvodor.dartsmind.appSupport.navRatio
import com.obvodor.dartsmind.appSupport.withAlpha
import com.obvodor.dartsmind.coins.ViewHelpers
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.Shoot
import com.obvodor.dartsmind.gameLogic.logicHelper.StatsKey
import com.obvodor.dartsmind.gameLogic.logicHelper.StatsType
import com.obvodor.dartsmind.zlSupport.ZLColor.Companion.blackSoft
import com.obvodor.dartsmind.zlSupport.ZLColor.Companion.grayLight
import com.obvodor.dartsmind.zlSupport.ZLColor.Companion.graySoft
import com.obvodor.dartsmind.zlSupport.ZLColor.Companion.greenLight
import com.obvodor.dartsmind.zlSupport.setMainFont

import java.util.Locale

/**
 * playerAmount fixes the number of columns for the life of the view. setCell expects every
 * per-player array in legInfo to hold at least that many players, with three categories and three
 * darts per round.
 */
class DetailCricketMarksCell(
    context: Context,
    private val gameName: GameName,
    private val playerAmount: Int
) : ConstraintLayout(context), DetailHistoryCellProtocol {

    /**
     * White root container that holds the round label on the left and rowBox, which takes the
     * remaining width.
     */
    private val box: ConstraintLayout = ConstraintLayout(context)
    private val leftLabel: TextView = TextView(context)
    /**
     * The per-player lists below are filled in player order during init, so index i in each list
     * refers to the same column; setCell relies on this alignment.
     */
    private val resultBoxArray = mutableListOf<ConstraintLayout>()
    /**
     * One overlay per column, added last so it draws over that column's other views; setCell
     * toggles it and sets its text.
     */
    private val resultBoxCovers = mutableListOf<TextView>()
    private val scoreLabels = mutableListOf<TextView>()
    /**
     * Bordered boxes whose background setCell replaces to highlight a round with six or more
     * marks.
     */
    private val marksGetBoxArray = mutableListOf<ConstraintLayout>()
    private val scoreGetLabels = mutableListOf<TextView>()
    /**
     * One list of three entries per player, in dart order, for both the mark images and the
     * dart-result labels.
     */
    private val markImageArray = mutableListOf<List<ImageView>>()
    private val shootResultArray = mutableListOf<List<TextView>>()
    /**
     * The four mark icons are loaded once and shared by all image views; setCell picks one per
     * dart from its hit count.
     */
    private val m0 = ResourcesCompat.getDrawable(context.resources, R.drawable.ic_mark0, context.theme)
    private val m1 = ResourcesCompat.getDrawable(context.resources, R.drawable.ic_mark1, context.theme)
    private val m2 = ResourcesCompat.getDrawable(context.resources, R.drawable.ic_mark2, context.theme)
    private val m3 = ResourcesCompat.getDrawable(context.resources, R.drawable.ic_mark3, context.theme)

    init {
        // getCellHeight reads withoutScoreGet and withoutScore, which depend only on the
        // constructor's gameName, so they already give their final values here even though they
        // are declared below init.
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, getCellHeight())
        id = View.generateViewId()

        box.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        box.id = View.generateViewId()
        box.setBackgroundColor(Color.WHITE)
        addView(box)

        // Narrower labels leave more room for columns at higher player counts: 5 players get
        // 110dp, 6 get 100dp, and any other count gets 120dp.
        val leftLabelWidth = run {
            when (playerAmount) {
                5 -> dpToPxS(110, navRatio)
                6 -> dpToPxS(100, navRatio)
                else -> dpToPxS(120, navRatio)
            }
        }
        ViewHelpers.setupTextView(leftLabelWidth, LayoutParams.MATCH_PARENT, leftLabel)
        leftLabel.apply {
            setBackgroundColor(grayLight)
            setMainFont(18f, navRatio, true)
            gravity = Gravity.CENTER_VERTICAL or Gravity.RIGHT
            setTextColor(blackSoft)
            maxLines = 1
            text = "Round 1".uppercase()
            ViewHelpers.setPaddingWithNavRatio(this, 8, dpToPxS(8, navRatio), dpToPxS(1, navRatio), 0)
        }
        box.addView(leftLabel)

        val rowBox = ConstraintLayout(context)
        // Width 0 together with the left and right connections below makes rowBox fill the space
        // between the label and the parent's right edge.
        rowBox.layoutParams = ConstraintLayout.LayoutParams(0, ConstraintLayout.LayoutParams.MATCH_PARENT)
        rowBox.id = View.generateViewId()
        box.addView(rowBox)

        var constraints = ConstraintSet()
        constraints.clone(box)
        constraints.connect(leftLabel.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
        constraints.connect(rowBox.id, ConstraintSet.LEFT, leftLabel.id, ConstraintSet.RIGHT)
        constraints.connect(rowBox.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
        constraints.applyTo(box)

        for (i in 0 until playerAmount) {
            val resultBox = ConstraintLayout(context)
            ViewHelpers.setupLayoutSize(resultBox, 0, LayoutParams.MATCH_PARENT)
            // With three or more players, odd-indexed columns get a lighter gray so adjacent
            // columns can be told apart; one or two players stay plain white.
            if (playerAmount <= 2) {
                resultBox.setBackgroundColor(Color.WHITE)
            } else {
                resultBox.setBackgroundColor(if (i % 2 == 0) Color.WHITE else grayLight.lighter(.06f) )
            }
            resultBoxArray.add(resultBox)
            rowBox.addView(resultBox)

            val scoreLabel = TextView(context)
            scoreLabel.layoutParams = ConstraintLayout.LayoutParams(0, dpToPxS(25, navRatio))
            scoreLabel.id = View.generateViewId()
            scoreLabel.setMainFont(22f, navRatio, true)
            scoreLabel.gravity = Gravity.CENTER
            scoreLabel.setTextColor(blackSoft)
            scoreLabel.maxLines = 1
            scoreLabel.text = "456"
            ViewHelpers.setPaddingWithNavRatio(scoreLabel, 2, dpToPxS(2, navRatio), 1, 0)
            // GONE rather than INVISIBLE, so in NoScoreCricket the marks box can be centered in
            // the shorter row without a gap.
            scoreLabel.visibility = if (withoutScore) View.GONE else View.VISIBLE
            scoreLabels.add(scoreLabel)
            resultBox.addView(scoreLabel)

            val scoreGetLabelBox = ConstraintLayout(context)
            // 40dp when the round-score label is hidden, which leaves room only for the mark
            // images and their labels; 64dp otherwise.
            scoreGetLabelBox.layoutParams = ConstraintLayout.LayoutParams(0, dpToPxS(if (withoutScoreGet) 40 else 64, navRatio))
            scoreGetLabelBox.id = View.generateViewId()
            scoreGetLabelBox.background = GradientDrawable().apply {
                setColor(Color.WHITE)
                cornerRadius = dpToPxS(3, navRatio).toFloat()
                setStroke(1, blackSoft)
            }
            // Clipping to the outline keeps children inside the rounded corners of the
            // GradientDrawable background.
            scoreGetLabelBox.clipToOutline = true
            scoreGetLabelBox.clipChildren = true
            marksGetBoxArray.add(scoreGetLabelBox)
            resultBox.addView(scoreGetLabelBox)

            constraints = ConstraintSet()
            constraints.clone(resultBox)
            constraints.connect(ViewHelpers.connectTextView(scoreLabel, constraints, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
            constraints.connect(scoreLabel.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, dpToPxS(4, navRatio))
            constraints.connect(ViewHelpers.connectLayout(scoreGetLabelBox, constraints, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
            // The box spans 90% of the column but never more than 80dp, so it stays compact when
            // few players leave wide columns.
            constraints.constrainPercentWidth(scoreGetLabelBox.id,  .90f )
            constraints.constrainMaxWidth(scoreGetLabelBox.id, dpToPxS(80, navRatio))
            // Without a total score, the box is tied to both top and bottom and therefore centered
            // vertically; otherwise it sits 2dp below the score label.
            if (withoutScore) {
                constraints.connect(ViewHelpers.connectLayout(scoreGetLabelBox, constraints, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            } else {
                constraints.connect(scoreGetLabelBox.id, ConstraintSet.TOP, scoreLabel.id, ConstraintSet.BOTTOM, dpToPxS(2, navRatio))
            }
            constraints.applyTo(resultBox)

            val scoreGetLabel = TextView(context)
            scoreGetLabel.layoutParams = ConstraintLayout.LayoutParams(LayoutParams.MATCH_PARENT, dpToPxS(26, navRatio))
            scoreGetLabel.id = View.generateViewId()
            scoreGetLabel.setMainFont(22f, navRatio, true)
            scoreGetLabel.gravity = Gravity.CENTER
            scoreGetLabel.setTextColor(blackSoft)
            scoreGetLabel.maxLines = 1
            scoreGetLabel.text = "45"
            ViewHelpers.setPaddingWithNavRatio(scoreGetLabel, 2, dpToPxS(2, navRatio), 0, 0)
            // A GONE child in ConstraintLayout collapses to zero size, so the mark images, which
            // are tied to this label's bottom, move up to the top of the box.
            if (withoutScoreGet) scoreGetLabel.visibility = View.GONE

            scoreGetLabels.add(scoreGetLabel)
            scoreGetLabelBox.addView(scoreGetLabel)

            val separator = View(context)
            separator.layoutParams = ConstraintLayout.LayoutParams(0, 1)
            separator.id = View.generateViewId()
            separator.setBackgroundColor(blackSoft)
            separator.alpha = .8f
            scoreGetLabelBox.addView(separator)

            val markImages = mutableListOf<ImageView>()
            val markLabels = mutableListOf<TextView>()
            for (j in 0 until 3) {
                val markImage = ImageView(context)
                markImage.layoutParams = ConstraintLayout.LayoutParams(0, dpToPxS(23, navRatio))
                markImage.id = View.generateViewId()
                // Every image starts as the three-mark icon; setCell sets the icon and its tint
                // for each dart.
                markImage.setImageDrawable(m3)
                markImage.scaleType = ImageView.ScaleType.CENTER_INSIDE
                markImage.imageTintList = ColorStateList.valueOf(blackSoft)
                markImages.add(markImage)
                scoreGetLabelBox.addView(markImage)

                val shootResult = TextView(context)
                shootResult.layoutParams = ConstraintLayout.LayoutParams(0, dpToPxS(18, navRatio))
                shootResult.id = View.generateViewId()
                shootResult.setMainFont(15f, navRatio, true)
                shootResult.gravity = Gravity.CENTER
                shootResult.setTextColor(blackSoft)
                shootResult.maxLines = 1
                shootResult.text = "T20"
                ViewHelpers.setPaddingWithNavRatio(shootResult, 1, dpToPxS(1, navRatio), 0, 0)
                markLabels.add(shootResult)
                scoreGetLabelBox.addView(shootResult)
            }
            markImageArray.add(markImages)
            shootResultArray.add(markLabels)

            var boxConstraints = ConstraintSet()
            boxConstraints.clone(scoreGetLabelBox)
            boxConstraints.connect(scoreGetLabel.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
            // The separator line sits 24dp from the top, inset 4dp on both sides, under the
            // round-score label.
            boxConstraints.connect(separator.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, dpToPxS(24, navRatio))
            boxConstraints.connect(separator.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, dpToPxS(4, navRatio))
            boxConstraints.connect(separator.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, dpToPxS(4, navRatio))

            // This loop's i is the dart index and shadows the player index of the enclosing loop;
            // markImages and markLabels here are the current player's lists.
            for (i in 0 until 3) {
                boxConstraints.connect(markImages[i].id, ConstraintSet.TOP, scoreGetLabel.id, ConstraintSet.BOTTOM)
                if (i == 0) boxConstraints.connect(markImages[i].id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
                else boxConstraints.connect(markImages[i].id, ConstraintSet.LEFT, markImages[i - 1].id, ConstraintSet.RIGHT)
                // The first two images each take a third of the width; the last stretches to the
                // right edge and absorbs any rounding remainder.
                if (i == 2) boxConstraints.connect(markImages[i].id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
                else boxConstraints.constrainPercentWidth(markImages[i].id, 0.33333334f)

                boxConstraints.connect(markLabels[i].id, ConstraintSet.LEFT, markImages[i].id, ConstraintSet.LEFT)
                boxConstraints.connect(markLabels[i].id, ConstraintSet.RIGHT, markImages[i].id, ConstraintSet.RIGHT)
                // The negative margin pulls each dart label 2dp up into its image. When the round
                // score is hidden, the stack is 23 + 18 - 2 = 39dp, which fits the 40dp box.
                boxConstraints.connect(markLabels[i].id, ConstraintSet.TOP, markImages[i].id, ConstraintSet.BOTTOM, -dpToPxS(2, navRatio))
            }
            boxConstraints.applyTo(scoreGetLabelBox)

            val resultCover = TextView(context)
            resultCover.layoutParams = ConstraintLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
            resultCover.id = View.generateViewId()
            // The cover takes the column's background drawable, so a covered column keeps its
            // striping color while hiding its contents.
            resultCover.background = resultBox.background

            // Four or more columns are narrow, so the cover's text gets less side padding than
            // with fewer players.
            if (playerAmount >= 4) {
                ViewHelpers.setPaddingWithNavRatio(resultCover, 4, dpToPxS(4, navRatio), dpToPxS(2, navRatio), 0)
            } else {
                ViewHelpers.setPaddingWithNavRatio(resultCover, 12, dpToPxS(12, navRatio), dpToPxS(2, navRatio), 0)
            }
            resultCover.setMainFont(14f, navRatio, true)
            resultCover.setTextColor(graySoft)
            resultCover.gravity = Gravity.CENTER
            resultCover.visibility = View.INVISIBLE
            resultBoxCovers.add(resultCover)
            resultBox.addView(resultCover)

            resultBox.addLeftLine(graySoft, 1)
        }

        // Columns form a left-to-right chain. Each column but the last gets 1/playerAmount of the
        // width, and the last fills to the right edge; with 4 players that is 25%, 25% and 25%,
        // then the remainder.
        constraints = ViewHelpers.cloneConstraints(rowBox)
        for (i in resultBoxArray.indices) {
            if (i == 0) constraints.connect(resultBoxArray[i].id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
            else constraints.connect(resultBoxArray[i].id, ConstraintSet.LEFT, resultBoxArray[i - 1].id, ConstraintSet.RIGHT)

            if (i == playerAmount - 1) constraints.connect(resultBoxArray[i].id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
            else constraints.constrainPercentWidth(resultBoxArray[i].id, 1 / playerAmount.toFloat())
        }
        constraints.applyTo(rowBox)

        box.addBottomLine(graySoft, 1)
    }

    /**
     * Both flags are computed from gameName on every read and are never cached.
     */
    private val withoutScore: Boolean get() = (
            when (gameName) {
                GameName.NoScoreCricket -> true
                else -> false
            }
            )

    private val withoutScoreGet: Boolean get() = (
            when (gameName) {
                GameName.CutThroat, GameName.NoScoreCricket -> true
                else -> false
            }
    )

    /**
     * NoScoreCricket gives 60dp, CutThroat gives 80dp, and every other game gives 104dp; init uses
     * this value for the row's own height.
     */
    override fun getCellHeight(): Int {
        return if (withoutScoreGet) {
            if (withoutScore) dpToPxS(60, navRatio) else dpToPxS(80, navRatio)
        } else {
            dpToPxS(104, navRatio)
        }
    }

    /**
     * rowIndex is the zero-based round this row shows. The method does nothing unless both
     * rowIndex and leftStatsKeys are given, and leftStatsKeys is otherwise unused.
     */
    override fun setCell(legInfo: LCObject, statsType: StatsType, rowIndex: Int?, leftStatsKeys: List<StatsKey>?) {
        if(rowIndex == null || leftStatsKeys == null) return
        ViewHelpers.setUpperCaseText(context.getString(R.string.roundX, rowIndex + 1), Locale.ROOT, "toUpperCase(...)", leftLabel)
        // Casts assume these shapes: shootResultsForEachRound[player][round][dart] holds two ints,
        // and scoreIndicatorsForEachRound[player][round][category] holds at least three ints. A
        // missing or mistyped entry throws, except frozenAtRounds, which may be absent.
        val winAtRound = legInfo.get("winAtRound") as Int
        val stats = legInfo.get("legStats") as List<List<Double>>
        val shootResultsForEachRound = legInfo.get("shootResultsForEachRound") as List<List<List<List<Int>>>>
        val scoreIndicatorsForEachRound = legInfo.get("scoreIndicatorsForEachRound") as List<List<List<List<Int>>>>
        val frozenAtRounds = legInfo.get("frozenAtRounds") as? List<Int>

        // CutThroat shows a total built from the last playerAmount entries of each category
        // indicator, over every player and every round up to this row.
        if (gameName == GameName.CutThroat) {
            val cutThroatCellDifferentiateArray = mutableListOf<List<Int>>()
            for (i in 0 until playerAmount) {
                if (rowIndex >= 0) {
                    for (j in 0..rowIndex) {
                        for (categoryIndex in 0 until 3) {
                            val cutThroatCellDifferentiate = scoreIndicatorsForEachRound[i][j][categoryIndex]
                            // Only the tail is kept. With 3 players, an indicator [a, b, c, x0,
                            // x1, x2] contributes [x0, x1, x2], and x1 is added to player 1's
                            // total.
                            cutThroatCellDifferentiateArray.add(
                                cutThroatCellDifferentiate
                                    .slice((cutThroatCellDifferentiate.size - playerAmount) until cutThroatCellDifferentiate.size)
                                    .toMutableList()
                            )
                        }
                    }
                }
            }
            var cutThroatResultArray = MutableList(playerAmount) { 0 }
            for (cutThroatResultCell in cutThroatCellDifferentiateArray) {
                for (index in 0 until playerAmount) {
                    // Sums the collected tails element by element, so entry index ends up as that
                    // position's sum across all players, rounds and categories.
                    cutThroatResultArray[index] = cutThroatResultArray[index] + cutThroatResultCell[index]
                }
            }
            for (index in 0 until playerAmount) {
                scoreLabels[index].text = cutThroatResultArray[index].toString()
                // Keeps the score label above the cover, so a covered CutThroat column still shows
                // its total.
                resultBoxArray[index].bringChildToFront(scoreLabels[index])
            }
        }
        for (i in 0 until playerAmount) {
            var totalScore = 0
            var roundScore = 0
            if (rowIndex >= 0) {
                for (j in 0..rowIndex) {
                    val shotIndicator = scoreIndicatorsForEachRound[i][j]
                    // Each category adds its first entry times its third. For example, [20,2,1],
                    // [20,0,0] and [19,1,0] give 20 + 0 + 0 = 20; totalScore sums this over rounds
                    // 0..rowIndex, and roundScore keeps only this row's value.
                    val s20: Int = shotIndicator[0][0] * shotIndicator[0][2] +
                            shotIndicator[1][0] * shotIndicator[1][2] +
                            shotIndicator[2][0] * shotIndicator[2][2]
                    totalScore += s20
                    if (j == rowIndex) roundScore = s20
                }
            }
            // CutThroat totals were already written above and must not be overwritten here.
            if (gameName != GameName.CutThroat) {
                scoreLabels[i].text = totalScore.toString()
            }
            // Written in every game, even where the label is GONE.
            scoreGetLabels[i].text = roundScore.toString()

            var marksAfterOpening = 0
            for (j in 0 until 3) {
                // A category's hit count is its second entry plus its third. The sum over the
                // three categories drives the green highlight below, for example 3 + 2 + 1 = 6.
                val hitCount = scoreIndicatorsForEachRound[i][rowIndex][j][1] + scoreIndicatorsForEachRound[i][rowIndex][j][2]
                marksAfterOpening += hitCount
                // Counts above 3 still show the three-mark icon.
                val markDrawable = when (hitCount) {
                    0 -> m0
                    1 -> m1
                    2 -> m2
                    3 -> m3
                    else -> m3
                }
                markImageArray[i][j].setImageDrawable(markDrawable)
                // A dart with no marks keeps its icon but is faded to 20% alpha.
                if (hitCount == 0){
                    markImageArray[i][j].imageTintList = ColorStateList.valueOf(blackSoft.withAlpha(.2f))
                }else{
                    markImageArray[i][j].imageTintList = ColorStateList.valueOf(blackSoft)
                }
                val shoots = shootResultsForEachRound[i][rowIndex]
                // An empty dart list for this round shows Shoot(0,0) for all three darts; a
                // non-empty list must hold three darts.
                val shootObj = if (shoots.isEmpty()) Shoot(0,0) else Shoot(shoots[j][0], shoots[j][1])
                shootResultArray[i][j].text = shootObj.shortResultText
            }
            // Six or more marks in the round fill the box green; otherwise the box is transparent.
            // Both branches keep the same radius and stroke as init.
            if (marksAfterOpening >= 6) {
                (marksGetBoxArray[i]).background = GradientDrawable().apply {
                    setColor(greenLight)
                    cornerRadius = dpToPxS(3, navRatio).toFloat()
                    setStroke(1, blackSoft)
                }
            } else {
                (marksGetBoxArray[i]).background = GradientDrawable().apply {
                    setColor(Color.TRANSPARENT)
                    cornerRadius = dpToPxS(3, navRatio).toFloat()
                    setStroke(1, blackSoft)
                }
            }
            // Reset first, so a cover or text shown by an earlier setCell call on this view does
            // not persist.
            resultBoxCovers[i].visibility =  View.INVISIBLE
            resultBoxCovers[i].text = ""
            if (frozenAtRounds != null) {
                // A frozen round of 0 never covers. With a frozen round of 3, rows with index 3
                // and above (round 4 onward) are covered.
                val shouldHidePlayer = frozenAtRounds[i] >= 1 && rowIndex > frozenAtRounds[i] - 1
                if (shouldHidePlayer) resultBoxCovers[i].visibility =  View.VISIBLE
                // stats[i][2] times 3 is compared with the dart count at the start of this row's
                // last visit. For example, at rowIndex 2 the threshold is 7: a value of 3.0 gives
                // 9, which counts as finished before, while 2.0 gives 6, which does not.
                val thrownRounds = (stats[i][2] * 3).toInt()
                val didFinishBeforeLastRound = thrownRounds >= (rowIndex + 1) * 3 - 2
                // The auto-finish text appears only in the row of the frozen round itself, and
                // only for a player who did not finish before it.
                val shouldShowAutoFinishText = frozenAtRounds[i] == rowIndex + 1 && !didFinishBeforeLastRound
                if (shouldShowAutoFinishText) {
                    resultBoxCovers[i].visibility = (View.VISIBLE)
                    resultBoxCovers[i].text = (context.getString(R.string.finishAutomaticallyWithoutAnyDart))
                }
            }
        }
        // In the winning round, cover the players after the winner who threw no darts
        val cutThroatLastRoundShootResultArray = (legInfo.get("winnerIds") as? List<*>)?.firstOrNull() as String? ?: return
        val cutThroatWinIndex = (legInfo.get("playerIds") as List<String>).indexOfFirst { it == cutThroatLastRoundShootResultArray }
        // This pass runs only when the winner is found among playerIds, this row is the winning
        // round (winAtRound is one-based), and no frozenAtRounds exist.
        if (cutThroatWinIndex < 0 || rowIndex != winAtRound - 1 || frozenAtRounds != null) return
        if(cutThroatWinIndex < playerAmount - 1){
            for (i in cutThroatWinIndex + 1 until playerAmount) {
                val cutThroatResultBox = shootResultsForEachRound[i][rowIndex]
                if(cutThroatResultBox.isEmpty()){
                    resultBoxCovers[i].visibility = View.VISIBLE
                    continue
                }
                // All three darts reading (0,0) count as not thrown, so the column is covered; any
                // non-zero dart value hides the cover again.
                val isHiddenShoot = cutThroatResultBox[0][0] == 0 && cutThroatResultBox[0][1] == 0 && cutThroatResultBox[1][0] == 0 && cutThroatResultBox[1][1] == 0 && cutThroatResultBox[2][0] == 0 && cutThroatResultBox[2][1] == 0
                if(isHiddenShoot){
                    resultBoxCovers[i].visibility = View.VISIBLE
                }else{
                    resultBoxCovers[i].visibility = View.INVISIBLE
                }
            }
        }
    }
}
