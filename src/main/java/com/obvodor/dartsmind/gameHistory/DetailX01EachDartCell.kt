/*
 * Builds one row of an X01 leg's history table, showing for each player the score before and after
 * one round, that round's total or bust, and its three darts. The constructor lays out a fixed
 * grid once: a round label on the left, then playerAmount result columns, each with a score box,
 * two remaining-score labels and a cover view. Every view a column needs later is stored in
 * parallel lists indexed by player. setCell then fills those views for one round from the leg's
 * LCObject fields. It rebuilds remaining scores from the per-round scores and shows covers over
 * columns that should read as empty.
 */
package com.obvodor.dartsmind.gameHistory

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.ConstraintSet.BOTTOM
import androidx.constraintlayout.widget.ConstraintSet.LEFT
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import androidx.constraintlayout.widget.ConstraintSet.RIGHT
import androidx.constraintlayout.widget.ConstraintSet.TOP

import cn.leancloud.LCObject

import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.addBottomLine
import com.obvodor.dartsmind.appSupport.addLeftLine
import com.obvodor.dartsmind.appSupport.dpToPx
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.lighter
import com.obvodor.dartsmind.appSupport.navRatio
import com.obvodor.dartsmind.gameLogic.logicHelper.Shoot
import com.obvodor.dartsmind.gameLogic.logicHelper.StatsKey
import com.obvodor.dartsmind.gameLogic.logicHelper.StatsType
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.setMainFont

import java.util.Locale

/**
 * playerAmount fixes the number of columns and must not exceed the number of players in the leg
 * data given to setCell; otherwise the list lookups there throw IndexOutOfBoundsException.
 */
class DetailX01EachDartCell(
    context: Context,
    private val playerAmount: Int
) : ConstraintLayout(context), DetailHistoryCellProtocol {

    private val box: ConstraintLayout = ConstraintLayout(context)
    private val leftLabel = TextView(context)

    /**
     * Each of these lists gets exactly one entry per player, appended in column order by the
     * constructor loop, so index i always refers to player i's column.
     */
    private val resultBoxArray = mutableListOf<ConstraintLayout>()
    /**
     * A visible cover hides its whole column; setCell resets every cover to INVISIBLE before
     * deciding again, because a cell may be refilled for another row.
     */
    private val resultBoxCovers = mutableListOf<View>()
    private val lastRemainingLabels = mutableListOf<TextView>()
    private val currentRemainingLabels = mutableListOf<TextView>()
    private val scoreGetBoxArray = mutableListOf<ConstraintLayout>()
    private val scoreGetLabels = mutableListOf<TextView>()
    private val shootResultLabels = mutableListOf<TextView>()


    init {
        // Uses getCellHeight so the height the protocol reports and the real layout height stay
        // equal.
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, getCellHeight())
        id = generateViewId()

        box.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        box.id = generateViewId()
        box.setBackgroundColor(Color.WHITE)
        this.addView(box)

        // The left label narrows for 5 and 6 players to leave room for more columns; any other
        // count, for example 4, gets 120 dp scaled by navRatio.
        val leftLabelWidth = when (playerAmount) {
            5 -> dpToPxS(110, navRatio)
            6 -> dpToPxS(100, navRatio)
            else -> dpToPxS(120, navRatio)
        }

        leftLabel.layoutParams = LayoutParams(leftLabelWidth, LayoutParams.MATCH_PARENT)
        leftLabel.id = generateViewId()
        leftLabel.setBackgroundColor(ZLColor.grayLight)
        leftLabel.setMainFont(18f, navRatio, true)
        leftLabel.gravity = Gravity.RIGHT or Gravity.CENTER_VERTICAL
        leftLabel.setTextColor(ZLColor.blackSoft)
        leftLabel.maxLines = 1
        // Placeholder text; setCell overwrites it with the localized round number.
        leftLabel.text = "Round 1".uppercase(Locale.ROOT)
        leftLabel.setPadding(dpToPxS(8, navRatio), dpToPxS(1, navRatio), dpToPxS(8, navRatio), 0)
        box.addView(leftLabel)

        val flexBox = ConstraintLayout(context).apply {
            // Width 0 with both left and right constraints makes flexBox fill the space between
            // leftLabel and the row's right edge.
            layoutParams = LayoutParams(0, LayoutParams.MATCH_PARENT)
            id = generateViewId()
        }
        box.addView(flexBox)
        ConstraintSet().apply {
            clone(box)
            connect(leftLabel.id, LEFT, 0, LEFT)

            connect(flexBox.id, LEFT, leftLabel.id, RIGHT)
            connect(flexBox.id, RIGHT, 0, RIGHT)
            applyTo(box)
        }


        repeat(playerAmount) { i ->
            val resultBox = ConstraintLayout(context).apply {
                layoutParams = LayoutParams(0, LayoutParams.MATCH_PARENT)
                id = generateViewId()
                // With 3 or more players, columns alternate white and a lightened gray, so 4
                // players give white, gray, white, gray; with 1 or 2 players every column is
                // white.
                setBackgroundColor(if (playerAmount <= 2) { Color.WHITE } else { if (i % 2 == 0) Color.WHITE else ZLColor.grayLight.lighter(0.06f) })
            }
            resultBoxArray.add(resultBox)
            flexBox.addView(resultBox)

            val scoreGetBox = ConstraintLayout(context).apply {
                layoutParams = LayoutParams(0, dpToPxS(44, navRatio))
                id = generateViewId()

                val drawable = GradientDrawable().apply {
                    setColor(Color.WHITE)
                    cornerRadius = dpToPxS(3, navRatio).toFloat()
                    setStroke(1, ZLColor.graySoft)
                }
                background = drawable
                // Clipping keeps the label backgrounds inside the rounded, stroked outline.
                clipToOutline = true
                clipChildren = true
            }
            scoreGetBoxArray.add(scoreGetBox)
            resultBox.addView(scoreGetBox)

            val scoreGetLabel = TextView(context).apply {
                layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, dpToPxS(26, navRatio))
                id = generateViewId()
                setMainFont(22f, navRatio, true)
                gravity = Gravity.CENTER
                setTextColor(ZLColor.blackSoft)
                maxLines = 1
                // Sample values such as this one, 501 and 456 are only shown until setCell runs.
                text = "45"
                setPadding(dpToPxS(2, navRatio), 0, dpToPxS(2, navRatio), 0)
            }
            scoreGetLabels.add(scoreGetLabel)
            scoreGetBox.addView(scoreGetLabel)

            val scoreLine = View(context).apply {
                layoutParams = LayoutParams(0, 1)
                id = generateViewId()
                setBackgroundColor(ZLColor.blackSoft)
                alpha = 0.8f
            }
            scoreGetBox.addView(scoreLine)

            val shootResultLabel = TextView(context).apply {
                layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, 0)
                id = generateViewId()
                setMainFont(15f, navRatio, true)
                gravity = Gravity.CENTER
                setTextColor(ZLColor.blackSoft)
                maxLines = 1
                text = "T20, T20, T20"
                setPadding(dpToPxS(2, navRatio), 0, dpToPxS(2, navRatio), 0)
            }
            shootResultLabels.add(shootResultLabel)
            scoreGetBox.addView(shootResultLabel)

            ConstraintSet().apply {
                clone(scoreGetBox)
                connect(scoreGetLabel.id, TOP, 0, TOP)

                connect(scoreLine.id, TOP, 0, TOP, dpToPxS(24, navRatio))
                connect(scoreLine.id, LEFT, 0, LEFT, dpToPxS(4, navRatio))
                connect(scoreLine.id, RIGHT, 0, RIGHT, dpToPxS(4, navRatio))

                // Height 0 between the divider and the bottom makes the dart text fill the rest of
                // the 44 dp box below the line.
                connect(shootResultLabel.id, TOP, scoreLine.id, BOTTOM, dpToPxS(1, navRatio))
                connect(shootResultLabel.id, BOTTOM, 0, BOTTOM)
                applyTo(scoreGetBox)
            }



            val lastRemainingLabel = TextView(context).apply {
                layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
                id = generateViewId()
                setMainFont(18f, navRatio)
                gravity = Gravity.CENTER
                setTextColor(ZLColor.graySoft)
                maxLines = 1
                text = "501"
                setPadding(dpToPxS(4, navRatio), dpToPx(1), dpToPxS(4, navRatio), 0)
            }
            lastRemainingLabels.add(lastRemainingLabel)
            resultBox.addView(lastRemainingLabel)

            val remainingLine = View(context).apply {
                layoutParams = LayoutParams(0, dpToPxS(1))
                id = generateViewId()
                setBackgroundColor(ZLColor.graySoft)
            }
            resultBox.addView(remainingLine)

            val currentRemainingLabel = TextView(context).apply {
                layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
                id = generateViewId()
                setMainFont(22f, navRatio)
                gravity = Gravity.CENTER
                setTextColor(ZLColor.blackSoft)
                maxLines = 1
                text = "456"
                setPadding(dpToPxS(4, navRatio), dpToPx(1), dpToPxS(4, navRatio), 0)
            }
            currentRemainingLabels.add(currentRemainingLabel)
            resultBox.addView(currentRemainingLabel)

            // Covers the whole result box with its own background to hide it
            val cover = View(context).apply {
                layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
                id = generateViewId()
                // The cover reuses the column's own background and is added last, so it draws
                // above the other children and a visible cover makes the column look blank.
                background = resultBox.background
            }
            resultBoxCovers.add(cover)
            resultBox.addView(cover)

            ConstraintSet().apply {
                clone(resultBox)
                connect(scoreGetBox.id, LEFT, 0, LEFT)
                connect(scoreGetBox.id, RIGHT, 0, RIGHT)
                // The score box is centered, takes 90% of the column width and is capped at 80 dp.
                constrainPercentWidth(scoreGetBox.id, 0.9f)
                constrainMaxWidth(scoreGetBox.id, dpToPxS(80, navRatio))
                connect(scoreGetBox.id, TOP, 0, TOP, dpToPxS(6, navRatio))


                connect(lastRemainingLabel.id, LEFT, 0, LEFT)
                connect(lastRemainingLabel.id, RIGHT, 0, RIGHT)
                connect(lastRemainingLabel.id, TOP, scoreGetBox.id, BOTTOM, dpToPxS(2, navRatio))
                // The line spans the previous-remaining label, inset 2 dp on each side, and sits
                // 10 dp below its top, so it is drawn across that label's text.
                connect(remainingLine.id, LEFT, lastRemainingLabel.id, LEFT, dpToPxS(2, navRatio))
                connect(remainingLine.id, RIGHT, lastRemainingLabel.id, RIGHT, dpToPxS(2, navRatio))
                connect(remainingLine.id, TOP, lastRemainingLabel.id, TOP, dpToPxS(10, navRatio))
                connect(currentRemainingLabel.id, LEFT, 0, LEFT)
                connect(currentRemainingLabel.id, RIGHT, 0, RIGHT)
                connect(currentRemainingLabel.id, BOTTOM, 0, BOTTOM, dpToPxS(1, navRatio))
                applyTo(resultBox)
            }

            resultBox.addLeftLine(ZLColor.graySoft, 1)
        }


        ConstraintSet().apply {
            clone(flexBox)
            // Chains the columns left to right: the first attaches to the parent, each later one
            // to its neighbour's right edge.
            for ((i, resultBox) in resultBoxArray.withIndex()) {
                if (i == 0) {
                    connect(resultBox.id, LEFT, PARENT_ID, LEFT)
                } else {
                    connect(resultBox.id, LEFT, resultBoxArray[i-1].id, RIGHT)
                }

                // Every column but the last gets 1/playerAmount of the width; the last stretches
                // to the right edge and takes what is left. With 3 players the first two get about
                // 33.3% each and the third fills the remainder.
                if (i == playerAmount - 1) {
                    connect(resultBox.id, RIGHT, PARENT_ID, RIGHT)
                } else {
                    constrainPercentWidth(resultBox.id, 1f / playerAmount)
                }
            }
            applyTo(flexBox)
        }

        box.addBottomLine(ZLColor.graySoft, 1)
    }

    /**
     * Fixed at 97 dp scaled by navRatio; the constructor also uses it for the row height.
     */
    override fun getCellHeight(): Int {
        return dpToPxS(97, navRatio)
    }

    override fun setCell(
        legInfo: LCObject,
        statsType: StatsType,
        rowIndex: Int?,
        leftStatsKeys: List<StatsKey>?
    ) {
        // Without a row index or stats keys the method returns at once and the views keep whatever
        // they showed before.
        if (rowIndex == null || leftStatsKeys == null) { return }

        // rowIndex is zero-based while the label is one-based, so rowIndex 2 shows ROUND 3.
        leftLabel.text = context.getString(R.string.roundX, rowIndex + 1).uppercase(Locale.ROOT)

        val legStats = legInfo["legStats"] as List<List<Double>>
        // Unchecked casts: each round holds three ints per player, and each dart in
        // shootResultsForEachRound is a two-int pair. Data of another shape throws
        // ClassCastException here or an index error further down.
        val scoresForEachRound = legInfo["scoresForEachRound"] as List<List<List<Int>>>
        val shootResultsForEachRound = legInfo["shootResultsForEachRound"] as List<List<List<List<Int>>>>
        // winAtRound is stored one-based and converted to zero-based here so it can be compared
        // with rowIndex.
        val winAtRound = (legInfo["winAtRound"] as Int) - 1
        // frozenAtRounds is optional; a missing or mistyped value becomes null and turns off both
        // the frozen covers and the winner-round logic below.
        val frozenAtRounds = legInfo["frozenAtRounds"] as? List<Number>

        for (i in 0 until playerAmount) {

            // Remaining score after this round: start score minus all non-bust rounds so far
            val currentRemainingValue = legStats[i][11].toInt()
            var currentRemaining = currentRemainingValue
            if (rowIndex >= 0) {
                var totalPointsToNow = 0
                // Adds the totals of rounds 0 to rowIndex inclusive, with negative totals clamped
                // to 0. With a start of 501 and totals 60, -1 and 45, rowIndex 2 subtracts 105 and
                // shows 396.
                for (roundIndex in 0..rowIndex) {
                    val dart = scoresForEachRound[i][roundIndex][0] + scoresForEachRound[i][roundIndex][1]
                    val pointsToReduce = dart + scoresForEachRound[i][roundIndex][2]
                    totalPointsToNow += pointsToReduce.coerceAtLeast(0)
                }
                currentRemaining -= totalPointsToNow
            }
            currentRemainingLabels[i].text = currentRemaining.toString()

            val dartsSumThisRound = scoresForEachRound[i][rowIndex][0] + scoresForEachRound[i][rowIndex][1]
            // The previous remaining value adds this round's clamped total back: 396 after a 45
            // gives 441, while a bust adds 0 and both labels show the same value.
            val lastRemaining = currentRemaining + (dartsSumThisRound + scoresForEachRound[i][rowIndex][2]).coerceAtLeast(0)
            lastRemainingLabels[i].text = lastRemaining.toString()

            val sum = dartsSumThisRound + scoresForEachRound[i][rowIndex][2]


            // A negative total shows the localized bust text in upper case; any other total is
            // shown as a number.
            scoreGetLabels[i].text = if (sum < 0) context.getString(R.string.bust).uppercase(Locale.ROOT) else sum.toString()

            // A total of 100 or more gets a green fill and anything lower a transparent one. Both
            // replace the white drawable from the constructor and use a black stroke, so 140 turns
            // green and 99 does not.
            if (sum >= 100) {
                val drawable = GradientDrawable().apply {
                    setColor(ZLColor.greenLight)
                    cornerRadius = dpToPxS(3, navRatio).toFloat()
                    setStroke(1, ZLColor.blackSoft)
                }
                scoreGetBoxArray[i].background = drawable
            } else {
                val drawable = GradientDrawable().apply {
                    setColor(Color.TRANSPARENT)
                    cornerRadius = dpToPxS(3, navRatio).toFloat()
                    setStroke(1, ZLColor.blackSoft)
                }
                scoreGetBoxArray[i].background = drawable
            }

            var shootResult = ""
            // Joins the three darts with two spaces. An empty dart list shows Shoot(0, 0) three
            // times; a non-empty one must hold all three darts.
            for (j in 0..2) {
                val shoot = if(shootResultsForEachRound[i][rowIndex].isEmpty()) Shoot(0, 0) else Shoot(shootResultsForEachRound[i][rowIndex][j][0], shootResultsForEachRound[i][rowIndex][j][1])
                if (shootResult.isEmpty()) {
                    shootResult = shoot.shortResultText
                } else {
                    shootResult += "  " + shoot.shortResultText
                }
            }
            shootResultLabels[i].text = shootResult

            resultBoxCovers[i].visibility = View.INVISIBLE
            if (frozenAtRounds != null) {
                // A frozen value of 0 or less never covers anything. For a value of 4, rows with
                // index 4 and up (round 5 onward) are covered, while round 4 stays visible.
                if (frozenAtRounds[i].toInt() >= 1 && rowIndex > frozenAtRounds[i].toInt()-1) {
                    resultBoxCovers[i].visibility = View.VISIBLE
                }
            }
        }

        // With no winners list or an empty one, only the frozen-round covers set above apply.
        val winners = legInfo["winnerIds"] as? List<String> ?: return
        val winnerId = winners.firstOrNull() ?: return

        var winnerIndex = -1
        // The winner's position in playerIds is used as the column index, so playerIds must list
        // players in column order.
        for ((index, playerId) in (legInfo["playerIds"] as List<String>).withIndex()) {
            if (playerId == winnerId) {
                winnerIndex = index
                break
            }
        }
        if (winnerIndex < 0) { return }

        // Only the winning round of a leg without frozen data gets the extra covers.
        if (rowIndex != winAtRound || frozenAtRounds != null) { return }

        // In the winning round, hide players after the winner who did not throw
        if (winnerIndex >= playerAmount - 1) { return }
        // Checks each column after the winner; if the winner is at index 1 of 4, columns 2 and 3
        // are checked.
        for (index in winnerIndex+1..<playerAmount) {
            val shootResult = shootResultsForEachRound[index][rowIndex]
            if (shootResult.isEmpty()) {
                resultBoxCovers[index].visibility = View.VISIBLE
            } else {
                // All six values being zero means none of the three darts was recorded, so the
                // column is covered; any recorded dart leaves it visible.
                if (shootResult[0][0] == 0 && shootResult[0][1] == 0
                    && shootResult[1][0] == 0 && shootResult[1][1] == 0
                    && shootResult[2][0] == 0 && shootResult[2][1] == 0) {
                    resultBoxCovers[index].visibility = View.VISIBLE
                } else {
                    resultBoxCovers[index].visibility = View.INVISIBLE
                }
            }
        }
    }


}
