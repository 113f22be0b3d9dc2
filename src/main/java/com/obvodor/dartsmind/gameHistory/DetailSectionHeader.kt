/*
 * Builds a fixed-height header row for a stats table: a title column on the left and one column
 * per player, each holding a name label with a small dot under it. The constructor creates every
 * view once for a fixed player count and keeps the name labels and dots in two parallel lists in
 * column order. setCell later fills the title, the names and the winner dot from a leg record
 * without creating views. It reads names by column index, so the record's name list must have at
 * least as many entries as there are columns.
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
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.getPlayerNameById
import com.obvodor.dartsmind.appSupport.getPlayerTypeById
import com.obvodor.dartsmind.appSupport.navRatio
import com.obvodor.dartsmind.coins.ViewHelpers
import com.obvodor.dartsmind.gameLogic.logicHelper.PlayerType
import com.obvodor.dartsmind.gameLogic.logicHelper.StatsKey
import com.obvodor.dartsmind.gameLogic.logicHelper.StatsType
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.setMainFont

open class DetailSectionHeader : ConstraintLayout, DetailHistoryCellProtocol {

    /**
     * Public so DetailHistorySectionHeader can replace its text after super.setCell.
     */
    val leftLabel = TextView(context)
    /**
     * One label per player column, left to right, so index i matches both winnerDots[i] and
     * position i in the record's playerIds.
     */
    private val nameLabels: MutableList<TextView> = mutableListOf()
    /**
     * Parallel to nameLabels; setCell hides every dot and then shows at most one.
     */
    private val winnerDots = mutableListOf<View>()

    /**
     * playerAmount fixes the column count for the life of the view; setCell never adds or removes
     * columns.
     */
    constructor(context: Context, playerAmount: Int) : super(context) {
        // Uses getCellHeight so the laid-out height matches what the protocol reports.
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, getCellHeight())
        id = View.generateViewId()

        val cvBackContainer = ConstraintLayout(context).apply {
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
            id = View.generateViewId()
            setBackgroundColor(Color.WHITE)
        }
        addView(cvBackContainer)

        // labelLayer
        run {
            run {
                leftLabel.apply {
                    // The title column narrows as players are added (110dp for five, 100dp for
                    // six, 120dp for any other count), leaving more width for the name columns.
                    layoutParams = LayoutParams(if (playerAmount == 5) {
                        110.dpToPxS(navRatio)
                    } else if (playerAmount == 6) {
                        100.dpToPxS(navRatio)
                    } else {
                        120.dpToPxS(navRatio)
                    }, LayoutParams.MATCH_PARENT)
                    id = View.generateViewId()
                    setMainFont(this, 18f, navRatio, true)
                    gravity = Gravity.RIGHT or Gravity.CENTER_VERTICAL
                    setTextColor(ZLColor.graySoft)
                    maxLines = 1
                    // Placeholder only; setCell replaces it with the title for the chosen stats
                    // type.
                    text = "Leg stats".uppercase()
                    ViewHelpers.setPaddingWithNavRatio(this, 8, 8.dpToPxS(navRatio), 1.dpToPxS(navRatio), 0)
                }
                cvBackContainer.addView(leftLabel)
            }

            val cvRecordContainer = ConstraintLayout(context).apply {
                // A width of 0 combined with the left and right connections below makes this
                // container fill the space between the title and the right edge.
                layoutParams = LayoutParams(0, LayoutParams.MATCH_PARENT)
                id = View.generateViewId()
            }
            cvBackContainer.addView(cvRecordContainer)

            // Cloning reads the children already added, so this runs only after both leftLabel and
            // cvRecordContainer are in cvBackContainer.
            ConstraintSet().apply {
                clone(cvBackContainer)
                connect(leftLabel.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
                connect(cvRecordContainer.id, ConstraintSet.LEFT, leftLabel.id, ConstraintSet.RIGHT)
                connect(cvRecordContainer.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
                applyTo(cvBackContainer)
            }

            val playerNameContainers = mutableListOf<ConstraintLayout>()
            for (i in 0 until playerAmount) {
                cvRecordContainer.run {
                    // NameContainer
                    ConstraintLayout(context).apply {
                        layoutParams = LayoutParams(0, LayoutParams.MATCH_PARENT)
                        id = View.generateViewId()
                        playerNameContainers.add(this)
                        this@run.addView(this)
                    }.run container@{

                        // playerName label
                        TextView(context).apply {
                            ViewHelpers.setupTextView(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, this)
                            setTextColor(ZLColor.blackSoft)
                            setMainFont(this, 18f, navRatio, true)
                            // Placeholder only; setCell writes the real name into every label.
                            text = "nameLabel"
                            gravity = Gravity.CENTER
                            maxLines = 1
                            ViewHelpers.setPaddingWithNavRatio(this, 5, 5.dpToPxS(navRatio), 1.dpToPxS(navRatio), 0)
                            nameLabels.add(this)
                            addView(this)
                        }

                        // winner dots
                        View(context).apply {
                            layoutParams = LayoutParams(6.dpToPxS(navRatio), 6.dpToPxS(navRatio))
                            id = View.generateViewId()
                            background = GradientDrawable().apply {
                                setColor(ZLColor.yellowSoft)
                                // Half of the 6dp side as the radius turns the square dot into a
                                // circle.
                                cornerRadius = 6.dpToPxS(navRatio) * .5f
                            }
                            winnerDots.add(this)
                            addView(this)
                        }.run {

                            // ConstraintLayout
                            ConstraintSet().apply {
                                clone(this@container)
                                connect(id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
                                connect(id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
                                // Tying the dot to both side edges centres it horizontally, and
                                // the bottom margin places it 2dp above the column's bottom.
                                connect(id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 2.dpToPxS(navRatio))
                                applyTo(this@container)
                            }
                        }
                    }
                }
            }

            // ConstraintLayout
            ViewHelpers.cloneConstraints(cvRecordContainer).apply {
                // Chains the columns left to right: the first is tied to the parent, and each
                // later one is tied to the right edge of the one before it.
                for (i in 0 until playerNameContainers.size) {
                    if (i == 0) {
                        connect(playerNameContainers[i].id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
                    } else {
                        connect(playerNameContainers[i].id, ConstraintSet.LEFT, playerNameContainers[i - 1].id, ConstraintSet.RIGHT)
                    }
                    // Every column except the last gets 1/playerAmount of the width. The last
                    // stretches to the right edge and takes what is left, e.g. with four players
                    // the first three take 25% each. A single column is tied to both edges and
                    // fills the row.
                    if (i == playerAmount - 1) {
                        connect(playerNameContainers[i].id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
                    } else {
                        constrainPercentWidth(playerNameContainers[i].id, 1f / playerAmount)
                    }
                }
                applyTo(cvRecordContainer)
            }
        }
        
        addBottomLine(cvBackContainer, ZLColor.graySoft, 1)
    }

    /**
     * 34dp scaled by navRatio; the constructor also uses this value for the layout height.
     */
    override fun getCellHeight() = 34.dpToPxS(navRatio)

    override fun setCell(legInfo: LCObject, statsType: StatsType, rowIndex: Int?, leftStatsKeys: List<StatsKey>?) {

        // Any stats type other than match or set shows the leg title.
        var statsTitle = when(statsType) {
            StatsType.MatchStats -> context.getString(R.string.matchStats).uppercase()
            StatsType.SetStats -> context.getString(R.string.setStats).uppercase()
            else -> context.getString(R.string.legStats).uppercase()
        }
        leftLabel.text = statsTitle

        // The record must hold a playerIds list, because the cast is to a non-nullable type. The
        // order of these ids defines the column order.
        val matchPlayerIds = legInfo.get("playerIds") as List<String>

        // Without a stored displayNames list, names come from the ids: only the self user gets a
        // real name and everyone else shows "-". For example, ids [self, guest] give [selfName,
        // "-"].
        val displayNames = legInfo.get("displayNames") as? List<String> ?: let {
            matchPlayerIds.map {
                if (getPlayerTypeById(it) == PlayerType.SelfUser) {
                    getPlayerNameById(context, it)
                }else {
                    "-"
                }
            }
        }


        // Resetting each dot to invisible clears any winner shown for a record set earlier on the
        // same view.
        for (i in 0 until nameLabels.size) {
            nameLabels[i].text = displayNames[i].uppercase()
            winnerDots[i].visibility = View.INVISIBLE
        }

        (legInfo.get("winnerIds") as? List<String>)?.let { winnerIds ->
            winnerIds.firstOrNull()?.let {
                // Only the first winner id counts. Its position in playerIds picks the column, and
                // an id missing from the list gives -1, so no dot appears.
                val winnerIndex = matchPlayerIds.indexOf(it)
                if (winnerIndex >= 0) {
                    winnerDots[winnerIndex].visibility = View.VISIBLE
                    // The dot's tint marks the level: purple for match, blue for set and yellow
                    // for leg stats.
                    when(statsType) {
                        StatsType.MatchStats -> winnerDots[winnerIndex].background.setTint(ZLColor.purple)
                        StatsType.SetStats -> winnerDots[winnerIndex].background.setTint(ZLColor.blueSoft)
                        StatsType.LegStats -> winnerDots[winnerIndex].background.setTint(ZLColor.yellowSoft)
                    }
                }
            }
        }
    }
}
