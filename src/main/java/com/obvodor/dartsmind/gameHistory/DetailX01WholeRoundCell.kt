/*
 * Builds one row of an X01 leg's round-by-round history. On the left is a round label. For each of
 * playerAmount players there is a column with the score taken that round, the total remaining
 * before it and the total remaining after it. The init block creates every view once and keeps
 * each player's views in parallel lists indexed by player position. setCell then fills those same
 * indices from one leg record's arrays for one row. Cumulative scores are summed again from round
 * 0 on each call, so a row needs no state from earlier rows. Covers drawn over a column hide it
 * for a player past their frozen round, or for players after the winner in the winning round.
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

import cn.leancloud.LCObject

import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.addBottomLine
import com.obvodor.dartsmind.appSupport.addLeftLine
import com.obvodor.dartsmind.appSupport.dpToPx
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.lighter
import com.obvodor.dartsmind.appSupport.navRatio
import com.obvodor.dartsmind.coins.ViewHelpers
import com.obvodor.dartsmind.gameLogic.logicHelper.StatsKey
import com.obvodor.dartsmind.gameLogic.logicHelper.StatsType
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.setMainFont

/**
 * Each per-player list gets one entry per player in init, so its size equals playerAmount and
 * setCell indexes it with 0 until playerAmount.
 */
class DetailX01WholeRoundCell(context: Context, private val playerAmount: Int) : ConstraintLayout(context), DetailHistoryCellProtocol {
    private val box: ConstraintLayout = ConstraintLayout(context)
    private val leftLabel: TextView = TextView(context)
    private val resultBoxArray: ArrayList<ConstraintLayout> = ArrayList()
    /**
     * Each cover sits on top of its column and repaints it with the column's own background,
     * blanking the numbers while visible.
     */
    private val resultBoxCovers: ArrayList<View> = ArrayList()
    /**
     * Shows the remaining total before this row's score was taken.
     */
    private val lastRemainingLabels: ArrayList<TextView> = ArrayList()
    /**
     * Shows the remaining total after this row's score.
     */
    private val currentRemainingLabels: ArrayList<TextView> = ArrayList()
    private val scoreGetBoxArray: ArrayList<ConstraintLayout> = ArrayList()
    private val scoreGetLabels: ArrayList<TextView> = ArrayList()

    /**
     * Does nothing unless both rowIndex and leftStatsKeys are given; leftStatsKeys is not read
     * otherwise. rowIndex is zero-based and is shown as rowIndex + 1, so row 0 reads as round 1.
     */
    override fun setCell(legInfo: LCObject, statsType: StatsType, rowIndex: Int?, leftStatsKeys: List<StatsKey>?) {
        if (rowIndex != null && leftStatsKeys != null) {
            leftLabel!!.text = context.getString(R.string.roundX, (rowIndex + 1)).uppercase()

            // Each inner list holds one player's per-round scores in player order, and a negative
            // entry marks a bust. winAtRound is treated as one-based further down.
            val totalScoreForEachRound = legInfo!!.get("totalScoreForEachRound") as (List<List<Int>>)
            val winAtRound = legInfo.get("winAtRound") as Int
            val legStats = legInfo.get("legStats") as (List<List<Double>>)
            // Optional: when it is absent no column is greyed for freezing, and the winner
            // covering below may apply.
            val frozenAtRounds = legInfo.get("frozenAtRounds") as? List<Int>

            for (i in 0 until playerAmount!!) {
                //current remaining
                var sumScore: Int
                if (rowIndex >= 0) {
                    sumScore = 0
                    // Sums rounds 0 through rowIndex inclusive, clamping busts to 0 so a bust
                    // removes nothing. Example: scores 60, -1, 45 at rowIndex 2 give 60 + 0 + 45 =
                    // 105.
                    for (k in 0..rowIndex) {
                        sumScore += totalScoreForEachRound!![i][k].coerceAtLeast(0)
                    }
                } else {
                    sumScore = 0
                }
                // Remaining after this row is the player's stat at index 11 minus the cumulative
                // score. With 501 there and the sum above, 501 - 105 = 396.
                var currentRemaining = (legStats!![i][11].toInt() - sumScore)
                currentRemainingLabels!![i].text = currentRemaining.toString()

                //last remaining
                var thisRoundScore = totalScoreForEachRound!![i][rowIndex].coerceAtLeast(0)
                // Adding back this row's clamped score gives the total before the row: 396 + 45 =
                // 441. After a bust both labels show the same number.
                var lastRemaining = currentRemaining + thisRoundScore
                lastRemainingLabels!![i].text = lastRemaining.toString()

                //get score
                scoreGetLabels!![i].text = if (totalScoreForEachRound[i][rowIndex] < 0) context.getString(R.string.bust).uppercase() else totalScoreForEachRound[i][rowIndex].toString()

                //highlight scores of 100 or more
                var border: GradientDrawable
                // A new drawable is built on each call, and the two branches differ only in fill:
                // green for 100 or more, transparent otherwise. Transparent lets the column's
                // stripe show through, unlike the white fill set in init.
                if (totalScoreForEachRound[i][rowIndex] >= 100) {
                    border = GradientDrawable()
                    border!!.setColor(ZLColor.greenLight)
                    border!!.cornerRadius = dpToPxS(3, navRatio).toFloat()
                    border!!.setStroke(1, ZLColor.blackSoft)
                    scoreGetBoxArray!![i].background = border
                } else {
                    border = GradientDrawable()
                    border!!.setColor(Color.TRANSPARENT)
                    border!!.cornerRadius = dpToPxS(3, navRatio).toFloat()
                    border!!.setStroke(1, ZLColor.blackSoft)
                    scoreGetBoxArray!![i].background = border
                }

                //make remaining grey out if already frozen
                resultBoxCovers!![i].visibility = View.INVISIBLE
                // The cover was hidden just above on every call that passes the guard, so an
                // earlier binding's cover never carries over. A frozen value of 0 leaves the
                // column alone. A value f of 1 or more covers rows with rowIndex >= f; for
                // example, f = 3 leaves rows 0 to 2 visible and covers row 3 onward.
                frozenAtRounds?.apply {
                    if (frozenAtRounds[i] >= 1) {
                        if (rowIndex?:0 > frozenAtRounds[i]-1)
                            resultBoxCovers!![i].visibility = View.VISIBLE
                    }
                }

            }

            //won case
            val winnerIds = legInfo!!.get("winnerIds") as? List<String>
            // Only the first winner id is used, and its position in playerIds picks the winner's
            // stats row.
            if (winnerIds != null) {
                val myId = winnerIds?.firstOrNull()
                if (myId != null) {
                    val playerIds = legInfo.get("playerIds") as List<String>
                    var playerIndex = -1
                    for ((i, playerId) in playerIds!!.withIndex()) {
                        if (playerId == myId) {
                            playerIndex = i
                            break
                        }
                    }
                    if (playerIndex >= 0) {
                        // Compares the winner's stat at index 7 with exactly 1.0.
                        val isFirstHit = legStats!![playerIndex][7] == 1.0
                        // Applies only on the winning round's row and only for legs without
                        // frozenAtRounds. winAtRound is one-based, so winAtRound 7 matches
                        // rowIndex 6.
                        if (rowIndex == winAtRound - 1 && isFirstHit && frozenAtRounds == null) {
                            // Covers the columns after the winner. For example, with 4 players and
                            // the winner at index 1, columns 2 and 3 are hidden; a winner in the
                            // last column covers nothing.
                            if (playerIndex < playerAmount - 1) {
                                //cover all other players
                                for (i in (playerIndex + 1) until playerAmount) {
                                    resultBoxCovers!![i].visibility = View.VISIBLE
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    //MARK: override
    override fun getCellHeight(): Int {
        // Used both as the row's fixed layout height in init and as the height reported through
        // the cell protocol, so the two always agree.
        return dpToPxS(78, navRatio)
    }

    /**
     * The lists and views above must be declared before this block, because Kotlin runs property
     * initializers and init blocks in source order.
     */
    init {
        this.layoutParams = LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, this.getCellHeight())
        this.setId(View.generateViewId())
        box.layoutParams = LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT)
        box.id = View.generateViewId()
        box!!.setBackgroundColor(Color.WHITE)
        this.addView(box)

        // Five or six players get a narrower label (110 or 100 instead of 120), which leaves more
        // width for the columns.
        val leftLabelWidth = when (playerAmount!!) {
            5 -> dpToPxS(110, navRatio)
            6 -> dpToPxS(100, navRatio)
            else -> dpToPxS(120, navRatio)
        }

        ViewHelpers.setupTextView(leftLabelWidth, ConstraintLayout.LayoutParams.MATCH_PARENT, leftLabel!!)
        leftLabel!!.setBackgroundColor(ZLColor.grayLight)
        leftLabel!!.setMainFont(18f, navRatio, true)
        leftLabel!!.gravity = Gravity.CENTER_VERTICAL or Gravity.RIGHT
        leftLabel!!.setTextColor(ZLColor.blackSoft)
        leftLabel!!.maxLines = 1
        // Placeholder until setCell writes the real round.
        leftLabel!!.text = "Round 1".uppercase()
        ViewHelpers.setPaddingWithNavRatio(leftLabel!!, 8, dpToPxS(8, navRatio), dpToPxS(1, navRatio), 0)
        box.addView(leftLabel)

        val rightBox = ConstraintLayout(context)
        // Zero width with both left and right constrained lets rightBox take all the width to the
        // right of the label.
        rightBox.layoutParams = LayoutParams(0, LayoutParams.MATCH_PARENT)
        rightBox.id = View.generateViewId()
        box.addView(rightBox)

        //constraint
        val boxConstraint = ConstraintSet()
        boxConstraint.clone(box)
        boxConstraint.connect(leftLabel.id, ConstraintSet.LEFT, 0, ConstraintSet.LEFT)
        boxConstraint.connect(rightBox.id, ConstraintSet.LEFT, leftLabel.id, ConstraintSet.RIGHT)
        boxConstraint.connect(rightBox.id, ConstraintSet.RIGHT, 0, ConstraintSet.RIGHT)
        boxConstraint.applyTo(box)

        //right section box
        for (i in 0 until playerAmount) {
            val resultBox = ConstraintLayout(context)
            ViewHelpers.setupLayoutSize(resultBox, 0, ConstraintLayout.LayoutParams.MATCH_PARENT)
            // With more than two players the columns alternate, white at even indices and a
            // lightened grey at odd ones.
            if (playerAmount <= 2) {
                resultBox!!.setBackgroundColor(Color.WHITE)
            } else {
                resultBox!!.setBackgroundColor(if (i % 2 == 0) Color.WHITE else ZLColor.grayLight.lighter(0.06f))
            }
            resultBoxArray.add(resultBox)
            rightBox.addView(resultBox)

            val scoreGetBox = ConstraintLayout(context)
            // The zero width is resolved by the percent and max-width constraints set below.
            scoreGetBox.layoutParams = LayoutParams(0, dpToPxS(26, navRatio))
            scoreGetBox.id = View.generateViewId()
            var border = GradientDrawable()
            border!!.setColor(Color.WHITE)
            border!!.cornerRadius = dpToPxS(3, navRatio).toFloat()
            border!!.setStroke(1, ZLColor.blackSoft)
            scoreGetBox.background = border
            scoreGetBox.clipToOutline = true
            scoreGetBoxArray!!.add(scoreGetBox)
            resultBox.addView(scoreGetBox)

            val getScoreLabel = TextView(context)
            getScoreLabel.layoutParams = LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT)
            getScoreLabel.id = View.generateViewId()
            getScoreLabel.setMainFont(22f, navRatio, true)
            getScoreLabel.gravity = Gravity.CENTER
            getScoreLabel.setTextColor(ZLColor.blackSoft)
            getScoreLabel.maxLines = 1
            // The sample texts here and in the labels below are replaced by setCell.
            getScoreLabel.text = "45"
            ViewHelpers.setPaddingWithNavRatio(getScoreLabel!!, 2, dpToPxS(2, navRatio), dpToPxS(1, navRatio), 0)
            scoreGetLabels!!.add(getScoreLabel)
            scoreGetBox.addView(getScoreLabel)

            val estimateRemainingLabel = TextView(context)
            estimateRemainingLabel.layoutParams = LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT)
            estimateRemainingLabel.id = View.generateViewId()
            estimateRemainingLabel.setMainFont(18f, navRatio)
            estimateRemainingLabel.gravity = Gravity.CENTER
            estimateRemainingLabel.setTextColor(ZLColor.graySoft)
            estimateRemainingLabel.maxLines = 1
            estimateRemainingLabel.text = "501"
            ViewHelpers.setPaddingWithNavRatio(estimateRemainingLabel, 4, dpToPxS(4, navRatio), dpToPx(1), 0)
            lastRemainingLabels!!.add(estimateRemainingLabel)
            resultBox.addView(estimateRemainingLabel)

            val splitter = View(context)
            // One scaled unit tall; its horizontal extent comes from constraints to the
            // earlier-total label.
            splitter.layoutParams = LayoutParams(0, dpToPxS(1))
            splitter.id = View.generateViewId()
            splitter.setBackgroundColor(ZLColor.graySoft)
            resultBox.addView(splitter)

            val currentRemainingLabel = TextView(context)
            currentRemainingLabel.layoutParams = LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT)
            currentRemainingLabel.id = View.generateViewId()
            currentRemainingLabel.setMainFont(22f, navRatio)
            currentRemainingLabel.gravity = Gravity.CENTER
            currentRemainingLabel.setTextColor(ZLColor.blackSoft)
            currentRemainingLabel.maxLines = 1
            currentRemainingLabel.text = "456"
            ViewHelpers.setPaddingWithNavRatio(currentRemainingLabel, 4, dpToPxS(4, navRatio), dpToPx(1), 0)
            currentRemainingLabels.add(currentRemainingLabel)
            resultBox.addView(currentRemainingLabel)


            //cover on right section box
            var coverView = View(context)
            // Added last, so it draws above the column's other children. It starts visible, so the
            // column stays blank until setCell hides it.
            coverView.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
            coverView.id = View.generateViewId()
            coverView.background = resultBox.background
            resultBoxCovers!!.add(coverView)
            resultBox!!.addView(coverView)

            val boxConstraint = ConstraintSet()
            boxConstraint.clone(resultBox)
            // Both left and right are pinned to the column edges, which centres the box. Its width
            // is 90% of the column, capped at 50 scaled units, and it sits 6 below the top.
            boxConstraint.connect(ViewHelpers.connectLayout(scoreGetBox!!, boxConstraint, ConstraintSet.LEFT, 0, ConstraintSet.LEFT), ConstraintSet.RIGHT, 0, ConstraintSet.RIGHT)
            boxConstraint.constrainPercentWidth(scoreGetBox!!.id, 0.9f)
            boxConstraint.constrainMaxWidth(scoreGetBox!!.id, dpToPxS(50, navRatio))
            boxConstraint.connect(scoreGetBox!!.id, ConstraintSet.TOP, 0, ConstraintSet.TOP, dpToPxS(6, navRatio))

            boxConstraint.connect(ViewHelpers.connectTextView(estimateRemainingLabel!!, boxConstraint, ConstraintSet.LEFT, 0, ConstraintSet.LEFT), ConstraintSet.RIGHT, 0, ConstraintSet.RIGHT)
            // The earlier total sits 2 below the score box.
            boxConstraint.connect(estimateRemainingLabel!!.id, ConstraintSet.TOP, scoreGetBox!!.id, ConstraintSet.BOTTOM, dpToPxS(2, navRatio))

            boxConstraint.connect(splitter!!.id, ConstraintSet.LEFT, estimateRemainingLabel!!.id, ConstraintSet.LEFT, dpToPxS(2, navRatio))
            boxConstraint.connect(splitter!!.id, ConstraintSet.RIGHT, estimateRemainingLabel!!.id, ConstraintSet.RIGHT, dpToPxS(2, navRatio))
            // The line's top is tied to the label's top plus 10, not to its bottom, so it lies
            // across the label, inset 2 from each side.
            boxConstraint.connect(splitter!!.id, ConstraintSet.TOP, estimateRemainingLabel!!.id, ConstraintSet.TOP, dpToPxS(10, navRatio))

            boxConstraint.connect(ViewHelpers.connectTextView(currentRemainingLabel!!, boxConstraint, ConstraintSet.LEFT, 0, ConstraintSet.LEFT), ConstraintSet.RIGHT, 0, ConstraintSet.RIGHT)
            // The current total is anchored to the column's bottom rather than to the label above
            // it.
            boxConstraint.connect(currentRemainingLabel.id, ConstraintSet.BOTTOM, 0, ConstraintSet.BOTTOM, dpToPxS(1, navRatio))
            boxConstraint.applyTo(resultBox)

            resultBox!!.addLeftLine(ZLColor.graySoft, 1)
        }

        //apply constraint
        val cloneConstraint = ViewHelpers.cloneConstraints(rightBox)
        // Chains the columns left to right: the first starts at the parent's left, and each later
        // one at the previous column's right edge. Every column but the last gets 1/playerAmount
        // of the width. The last is pinned to the parent's right edge and takes what is left; for
        // example, 4 players give three 25% columns and a last one filling the remaining 25%. A
        // single player's column spans both edges.
        for (i in 0 until resultBoxArray.size) {
            //horizontally chain
            if (i == 0) {
                cloneConstraint.connect(resultBoxArray!![i].id, ConstraintSet.LEFT, 0, ConstraintSet.LEFT)
            } else {
                cloneConstraint.connect(resultBoxArray!![i].id, ConstraintSet.LEFT, resultBoxArray!![i - 1].id, ConstraintSet.RIGHT)
            }

            if (i == playerAmount - 1) {
                cloneConstraint.connect(resultBoxArray!![i].id, ConstraintSet.RIGHT, 0, ConstraintSet.RIGHT)
            } else {
                cloneConstraint.constrainPercentWidth(resultBoxArray!![i].id, 1.0f / playerAmount)
            }
        }
        cloneConstraint.applyTo(rightBox)

        // Adds a separator along the bottom of the whole row.
        box!!.addBottomLine(ZLColor.graySoft, 1)
    }
}
