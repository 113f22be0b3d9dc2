/*
 * Renders one row of a game-history statistics table: a gray left label naming the statistic, then
 * one value column per player. The constructor builds the layout once for a fixed player count and
 * keeps the value labels in player order. For one leg record, setCell builds a value list per
 * player for the game, picks the entry at rowIndex and formats it with statsValueStringFromKey.
 * Games scored zone by zone also rewrite the left label with the zone or target.
 * getEachZoneHitRateArray turns a player's per-zone hit counts into hit rates, ordered the way the
 * leg played its zones.
 */
package com.obvodor.dartsmind.gameHistory

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import cn.leancloud.LCObject
import com.obvodor.dartsmind.appSupport.addBottomLine
import com.obvodor.dartsmind.appSupport.addLeftLine
import com.obvodor.dartsmind.appSupport.countLines
import com.obvodor.dartsmind.appSupport.darker
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.intToDartString
import com.obvodor.dartsmind.appSupport.intToDartStringWithAnyDT
import com.obvodor.dartsmind.appSupport.lighter
import com.obvodor.dartsmind.appSupport.navRatio
import com.obvodor.dartsmind.appSupport.statsValueStringFromKey
import com.obvodor.dartsmind.coins.ViewHelpers
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.GameType
import com.obvodor.dartsmind.gameLogic.logicHelper.Shoot
import com.obvodor.dartsmind.gameLogic.logicHelper.StatsKey
import com.obvodor.dartsmind.gameLogic.logicHelper.StatsType
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.percentageString
import com.obvodor.dartsmind.zlSupport.setMainFont
import java.util.Locale
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * playerAmount fixes the number of value columns for the life of the cell, so setCell reads
 * exactly that many entries from each per-player array of the record.
 */
class DetailStatsCell(context: Context, playerAmount: Int):
    ConstraintLayout(context) , DetailHistoryCellProtocol{

    /**
     * White container filling the cell; it holds the left label and the right box of player
     * columns, and carries the bottom divider.
     */
    private val box = ConstraintLayout(context)
    /**
     * Shows the statistic name in upper case, or the name plus a zone or target for per-zone rows.
     * setCell may overwrite it more than once per call and sizes its maxLines at the end.
     */
    private val leftLabel = TextView(context)
    /**
     * One label per player, in the same order as the per-player arrays of the leg record, so label
     * i always shows player i.
     */
    private val statsValueLabels: MutableList<TextView> = mutableListOf()

    init {
        // Uses the same getCellHeight value that the protocol reports, so the reported height and
        // the real layout height stay equal.
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, getCellHeight())
        // ConstraintSet refers to views by id, so this view and every child constrained below gets
        // a generated one.
        id = View.generateViewId()

        box.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        box.id = View.generateViewId()
        box.setBackgroundColor(Color.WHITE)
        addView(box)

        // left label
        val leftLabelWidth = when (playerAmount) {
            // Five or six players get a narrower label to leave more room for value columns. Every
            // other count, including fewer players, uses 120 dp. All widths are scaled by
            // navRatio.
            5 -> dpToPxS(110, navRatio)
            6 -> dpToPxS(100, navRatio)
            else -> {dpToPxS(120, navRatio)}
        }
        ViewHelpers.setupTextView(leftLabelWidth, Color.WHITE, leftLabel)
        leftLabel.setBackgroundColor(ZLColor.grayLight)
        leftLabel.setMainFont(18f, navRatio, true)
        // Right-aligned so the statistic name sits against the first value column.
        leftLabel.gravity = Gravity.CENTER_VERTICAL or Gravity.RIGHT
        leftLabel.setTextColor(ZLColor.blackSoft)
        // Starts at one line; setCell recomputes maxLines from the final text once the row is
        // filled.
        leftLabel.maxLines = 1
        leftLabel.text = "Stats Key"
        ViewHelpers.setPaddingWithNavRatio(leftLabel, 8, dpToPxS(8, navRatio), dpToPxS(1, navRatio), 0)
        box.addView(leftLabel)

        // RIGHT BOX FOR PLAYER Values
        val rightBox = ConstraintLayout(context)
        // Width 0 means match constraints, so the constraints below stretch the box between the
        // left label and the right edge.
        rightBox.layoutParams = LayoutParams(0, LayoutParams.MATCH_PARENT)
        rightBox.id = View.generateViewId()
        box.addView(rightBox)

        // The left label is pinned to the left edge at its fixed width. The right box runs from
        // the label's right edge to the parent's right edge, taking all remaining width.
        var constraintSet = ConstraintSet()
        constraintSet.clone(box)
        constraintSet.connect(leftLabel.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
        constraintSet.connect(rightBox.id, ConstraintSet.LEFT, leftLabel.id, ConstraintSet.RIGHT)
        constraintSet.connect(rightBox.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
        constraintSet.applyTo(box)

        val pcBoxes = mutableListOf<ConstraintLayout>()
        // Builds one column and one value label per player. With playerAmount 0 no columns exist,
        // and setCell's player loop does nothing.
        for (i in 0..<playerAmount) {
            val pcBox = ConstraintLayout(context)
            pcBox.layoutParams = LayoutParams(0, LayoutParams.MATCH_PARENT)
            pcBox.id = View.generateViewId()
            pcBoxes.add(pcBox)
            rightBox.addView(pcBox)
            val statsValueLabel = TextView(context)
            ViewHelpers.setupTextView(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, statsValueLabel)
            // With up to two players every column is white. From three players on, columns
            // alternate, so four players give white, light gray, white, light gray.
            val backgroundColor = when {
                playerAmount <= 2 -> Color.WHITE
                else -> if (i % 2 == 0) Color.WHITE else ZLColor.grayLight.lighter(0.06f)
            }

            statsValueLabel.setBackgroundColor(backgroundColor)
            statsValueLabel.setTextColor(ZLColor.blackSoft)
            statsValueLabel.setMainFont(22f, navRatio, true)
            statsValueLabel.text = "33.3"
            statsValueLabel.gravity = Gravity.CENTER
            statsValueLabel.maxLines = 1
            ViewHelpers.setPaddingWithNavRatio(statsValueLabel, 5, dpToPxS(5, navRatio), dpToPxS(1, navRatio), 0)
            // Added in column order; this list index is what setCell pairs with player index i.
            statsValueLabels.add(statsValueLabel)
            pcBox.addView(statsValueLabel)
            pcBox.addLeftLine(
                lineColor = ZLColor.graySoft,
                lineThickness = 1
            )
        }

        constraintSet = ViewHelpers.cloneConstraints(rightBox)
        // Chains the columns left to right: the first starts at the parent's left edge and each
        // next one at its predecessor's right edge.
        for (i in pcBoxes.indices) {
            if (i == 0) {
                constraintSet.connect(pcBoxes[i].id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
            } else {
                constraintSet.connect(pcBoxes[i].id,ConstraintSet.LEFT, pcBoxes[i - 1].id, ConstraintSet.RIGHT)
            }
            // Only the last column is tied to the right edge, so it absorbs any rounding
            // remainder. The others take exactly 1/playerAmount of the width. With three players
            // the first two get one third each and the third fills what is left.
            if (i == playerAmount - 1) {
                constraintSet.connect(pcBoxes[i].id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
            } else {
                constraintSet.constrainPercentWidth(pcBoxes[i].id, 1f/playerAmount)
            }
        }
        constraintSet.applyTo(rightBox)
        box.addBottomLine(
            lineColor = ZLColor.graySoft,
            lineThickness = 1
        )
    }

    /**
     * Returns one (zone number, hit rate) pair per zone for the player at playerIndex, in the
     * leg's play order. eachNumberResults must hold, per player, entries of at least three numbers
     * read as zone, hits and darts. A zone with no entry, or with zero darts, gets a null rate.
     */
    private fun getEachZoneHitRateArray(legInfo: LCObject, playerIndex: Int): List<Pair<Int, Double?>> {
        val bullInt = 25
        // Convert eachNumberResults into [[[Double]]]
        val originalResults = legInfo.get("eachNumberResults") as MutableList<MutableList<MutableList<Number>>>

        val formattedResults = originalResults.map { playerResult ->
            playerResult.map {
                // Each value is truncated to a whole number before becoming a Double, so a stored
                // 2.7 counts as 2.
                it.map { value -> value.toInt().toDouble() } // Convert each Number to Double
            }
        }

        // Convert array to hit rate and zone number mapping
        val eachHitRateArray = mutableMapOf<Int, Double?>()
        // Example: entry [20, 3, 6] stores 20 → 0.5, entry [25, 0, 0] stores 25 → null, and entry
        // [5, 4, 3] is capped at 1.0 by the min. A later entry with the same zone number replaces
        // an earlier one.
        for (eachItem in formattedResults[playerIndex]) {
            val zoneNumber = eachItem[0].toInt()
            val hits = eachItem[1]
            val darts = eachItem[2]
            val hitRate = when {
                darts == 0.0 -> null
                else -> min(hits / darts, 1.0)
            }
            eachHitRateArray[zoneNumber] = hitRate
        }

        // Determine the correct zone order including Bull
        var numberArray = (1..20).toList() + listOf(bullInt) // Default: 1 to 20 + Bull
        // After reversing, the default order is Bull first, then 20 down to 1.
        numberArray = numberArray.reversed()

        // Each setting is optional; a missing key or a value of another type reads as null and is
        // ignored.
        val orderMode = legInfo.get("orderMode") as? Int
        val numberOrderMode = legInfo.get("numberOrderMode") as? Int
        val changeableCommonZones = legInfo.get("changeableCommonZones") as? List<Int>
        val numberOrders = legInfo.get("numberOrders") as? List<Int>

        // Priority is changeableCommonZones, then numberOrders, then the order modes. distinct
        // keeps the first occurrence of a repeated zone. Either mode key can select ascending or
        // descending, and a value of 1 in either key wins over 2. Mode 2 puts Bull last, while the
        // default puts it first.
        if (changeableCommonZones != null) {
            numberArray = changeableCommonZones.distinct()
        } else if (numberOrders != null) {
            numberArray = numberOrders.distinct()
        } else if (orderMode == 1 || numberOrderMode == 1) {
            numberArray = (1..20).toList() + listOf(bullInt) // Ascending order with Bull
        } else if (orderMode == 2 || numberOrderMode == 2) {
            numberArray = (20 downTo 1).toList() + listOf(bullInt) // Descending order with Bull
        }

        // Zones in the order list that are missing from the results map are paired with null
        // below. Results for zones outside the order list are dropped.
        val gameName = GameName.getGameName(legInfo.className)
        // Bobs27 ignores every stored ordering and always uses 1 to 20 followed by Bull.
        if (gameName == GameName.Bobs27) {
            numberArray = (1..20).toList() + listOf(bullInt) // Bobs27 always uses ascending order with Bull
        }

        // Map and return results
        return numberArray.map { number ->
            number to eachHitRateArray[number]
        }
    }

    // DetailHistoryCellProtocol
    override fun getCellHeight(): Int = dpToPxS(34, navRatio)

    /**
     * Fills the cell for one row. rowIndex selects both the key in leftStatsKeys and the position
     * in each player's value list. The key list must therefore follow the order of the lists built
     * below for this game and statsType. For x01 and cricket games, statsType picks leg, match or
     * set lists; every other game reads legStats only.
     */
    override fun setCell(
        legInfo: LCObject,
        statsType: StatsType,
        rowIndex: Int?,
        leftStatsKeys: List<StatsKey>?
    ) {

        // Without a row index or key list there is nothing to show, so the cell keeps whatever it
        // displayed before.
        if (rowIndex == null || leftStatsKeys == null) {
            return
        }

        // Process legStats (List<List<Number>> -> [[Double]])
        val legStatsRaw = legInfo.get("legStats") as MutableList<MutableList<Number>>
        // Numbers pass through Float before Double, so values keep only Float precision; a stored
        // 0.1 becomes about 0.10000000149.
        val legStats = legStatsRaw.map { stats -> stats.map { it.toFloat().toDouble() } }

        // Process matchStats (Optional List<List<Number>> -> Optional [[Double]])
        val matchStats = (legInfo.get("matchStats") as? MutableList<MutableList<Number>>)?.map { stats ->
            stats.map { it.toFloat().toDouble() }
        }

        // Process setStats (Optional List<List<Number>> -> Optional [[Double]])
        val setStats = (legInfo.get("setStats") as? MutableList<MutableList<Number>>)?.map { stats ->
            stats.map { it.toFloat().toDouble() }
        }

        // Retrieve game name
        val gameName = GameName.getGameName(legInfo.className)

        // Text formatting
        ViewHelpers.setUpperCaseText(leftStatsKeys[rowIndex].displayText(context), Locale.ROOT, "toUpperCase(...)",  leftLabel)

        // Update stats for each player

        for ((i, valueLabel) in statsValueLabels.withIndex()) {
            // The key is the same for every player; only the value list differs.
            val statsKey = leftStatsKeys[rowIndex]

            // Stats values for player i
            val legStat = legStats[i]
            // Each game branch replaces this list, and its order decides which rowIndex shows
            // which value.
            var statsValue: MutableList<Double?> = mutableListOf()
            // Only checkout-style branches fill this map. It supplies the amount and chances that
            // go with a CheckoutPct value when that value is formatted.
            var keyValueDict: MutableMap<StatsKey, Double?> = mutableMapOf()

            when {
                // The three x01 layouts read the same indices of their stat lists: the checkout
                // row is entry 7 over entry 8, null when there were no chances. Example: 2
                // checkouts from 5 chances give 0.4.
                GameType.x01Types.contains(gameName) -> {
                    when (statsType) {
                        StatsType.LegStats -> {
                            statsValue = mutableListOf(
                                legStat[0],
                                legStat[3],
                                legStat[2],
                                if (legStat[8] != 0.0) legStat[7] / legStat[8] else null, // %
                                legStat[9],
                                legStat[14],
                                legStat[15],
                                legStat[16],
                                legStat[17]
                            )
                            // Keeps the raw counts so the CheckoutPct row can show them next to
                            // the percentage.
                            keyValueDict = mutableMapOf(
                                StatsKey.CheckoutAmount to legStat[7],
                                StatsKey.CheckoutChances to legStat[8]
                            )
                        }

                        // Match rows begin with legs won, preceded by sets won when setsWinArray
                        // exists. With sets present, every later row shifts down by one, so the
                        // key list must include or omit the sets row to match.
                        StatsType.MatchStats -> {
                            val setsWinArray = (legInfo.get("setsWinArray") as? MutableList<Number>)?.map { it.toDouble() }
                            // legsWinArray is read without a null check, so it must exist whenever
                            // MatchStats is shown.
                            val legsWinArray = (legInfo.get("legsWinArray") as MutableList<Number>).map { it.toDouble() }
                            // The !! requires matchStats whenever MatchStats is requested.
                            val matchStat = matchStats!![i]

                            if (setsWinArray == null) {
                                statsValue = mutableListOf(
                                    legsWinArray[i],
                                    matchStat[0],
                                    matchStat[3],
                                    if (matchStat[8] != 0.0) matchStat[7] / matchStat[8] else null,
                                    matchStat[9],
                                    matchStat[14],
                                    matchStat[15],
                                    matchStat[16],
                                    matchStat[17]
                                )
                            } else {
                                statsValue = mutableListOf(
                                    setsWinArray[i],
                                    legsWinArray[i],
                                    matchStat[0],
                                    matchStat[3],
                                    if (matchStat[8] != 0.0) matchStat[7] / matchStat[8] else null,
                                    matchStat[9],
                                    matchStat[14],
                                    matchStat[15],
                                    matchStat[16],
                                    matchStat[17]
                                )
                            }
                            keyValueDict = mutableMapOf(
                                StatsKey.CheckoutAmount to matchStat[7],
                                StatsKey.CheckoutChances to matchStat[8]
                            )
                        }

                        // Set rows begin with entry 13 of the set list in place of a legs-won
                        // count, then follow the leg layout.
                        StatsType.SetStats -> {
                            val setStat = setStats!![i]
                            statsValue = mutableListOf(
                                setStat[13],
                                setStat[0],
                                setStat[3],
                                if (setStat[8] != 0.0) setStat[7] / setStat[8] else null,
                                setStat[9],
                                setStat[14],
                                setStat[15],
                                setStat[16],
                                setStat[17]
                            )
                            keyValueDict = mutableMapOf(
                                StatsKey.CheckoutAmount to setStat[7],
                                StatsKey.CheckoutChances to setStat[8]
                            )
                        }
                    }
                }

                // Cricket layouts never fill keyValueDict. Entry 2 is multiplied by three before
                // display.
                GameType.cricketTypes.contains(gameName) -> {
                    when (statsType) {
                        StatsType.LegStats -> {
                            // NoScoreCricket reads entry 8 where other cricket games read entry 6,
                            // and stops after entry 13, so it has one row fewer.
                            if (gameName == GameName.NoScoreCricket) {
                                statsValue = mutableListOf(
                                    legStat[0],
                                    legStat[3],
                                    legStat[2] * 3,
                                    legStat[8],
                                    legStat[9],
                                    legStat[10],
                                    legStat[11],
                                    legStat[12],
                                    legStat[13]
                                )
                            } else {
                                statsValue = mutableListOf(
                                    legStat[0],
                                    legStat[3],
                                    legStat[2] * 3,
                                    legStat[6],
                                    legStat[9],
                                    legStat[10],
                                    legStat[11],
                                    legStat[12],
                                    legStat[13],
                                    legStat[14]
                                )
                            }
                        }

                        // Same prefix rule as x01: legs won first, with sets won in front when
                        // setsWinArray exists.
                        StatsType.MatchStats -> {
                            val setsWinArray = (legInfo.get("setsWinArray") as? MutableList<Number>)?.map { it.toDouble() }
                            val legsWinArray = (legInfo.get("legsWinArray") as MutableList<Number>).map { it.toDouble() }
                            // The !! requires matchStats whenever MatchStats is requested.
                            val matchStat = matchStats!![i]

                            if (setsWinArray == null) {
                                statsValue = mutableListOf(
                                    legsWinArray[i],
                                    matchStat[0],
                                    matchStat[3],
                                    matchStat[6],
                                    matchStat[9],
                                    matchStat[10],
                                    matchStat[11],
                                    matchStat[12],
                                    matchStat[13],
                                    matchStat[14]
                                )
                            } else {
                                statsValue = mutableListOf(
                                    setsWinArray[i],
                                    legsWinArray[i],
                                    matchStat[0],
                                    matchStat[3],
                                    matchStat[6],
                                    matchStat[9],
                                    matchStat[10],
                                    matchStat[11],
                                    matchStat[12],
                                    matchStat[13],
                                    matchStat[14]
                                )
                            }
                        }

                        // Set rows begin with entry 8 of the set list, then follow the cricket leg
                        // layout.
                        StatsType.SetStats -> {
                            val setStat = setStats!![i]
                            statsValue = mutableListOf(
                                setStat[8],
                                setStat[0],
                                setStat[3],
                                setStat[6],
                                setStat[9],
                                setStat[10],
                                setStat[11],
                                setStat[12],
                                setStat[13],
                                setStat[14]
                            )
                        }
                    }
                }

                // Row 0 is entry 0 over entry 1, null when entry 1 is zero; rows 1 and 2 show
                // those entries. Per-zone hit rates follow from row 3.
                gameName == GameName.AroundTheClock -> {
                    statsValue = mutableListOf(
                        if (legStat[1] != 0.0) legStat[0] / legStat[1] else null,
                        legStat[0],
                        legStat[1]
                    )

                    val sectionMode = legInfo.get("sectionMode") as? Int

                    // Row 3 maps to the first zone in play order, row 4 to the second, and so on.
                    // The left label gets the section-mode abbreviation and the zone name appended
                    // in parentheses.
                    if (legInfo.get("eachNumberResults") is MutableList<*>) {
                        val eachHitRates = getEachZoneHitRateArray(legInfo, i)
                        val eachStatsValues = eachHitRates.map { it.second }
                        statsValue.addAll(eachStatsValues)

                        if (rowIndex >= 3) {
                            val eachNameValue = intToDartString(eachHitRates[rowIndex - 3].first)
                            leftLabel.text = leftStatsKeys[rowIndex].displayText(context)
                                .uppercase(Locale.ROOT) + " (${getSectionModeAbbrString(sectionMode)}$eachNameValue)"
                        }
                    }
                }

                // Reorders legStat entries into this game's row order; there are no per-zone rows.
                gameName == GameName.JDC -> {
                    statsValue = mutableListOf(
                        legStat[0],
                        legStat[8],
                        legStat[1],
                        legStat[9],
                        legStat[12],
                        legStat[2],
                        legStat[10],
                        legStat[3],
                        legStat[11],
                        legStat[13]
                    )
                }

                // sectionMode hides the counts a mode does not use: 1 keeps only the first count,
                // 2 only the second and 3 only the third. Any other or missing mode keeps all
                // three. The total row always sums entries 2 to 4.
                gameName == GameName.Practice99 -> {
                    val sectionMode = legInfo.get("sectionMode") as? Int

                    val oneBuleStatCount = if (sectionMode == 2 || sectionMode == 3) null else legStat[2]
                    val twoBulesStatCount = if (sectionMode == 1 || sectionMode == 3) null else legStat[3]
                    val threeBulesStatCount = if (sectionMode == 1 || sectionMode == 2) null else legStat[4]

                    statsValue = mutableListOf(
                        legStat[1],
                        legStat[0],
                        legStat[2] + legStat[3] + legStat[4],
                        oneBuleStatCount,
                        twoBulesStatCount,
                        threeBulesStatCount
                    )
                }

                gameName == GameName.NineDartsDoubleOut -> {
                    // Only an Int is accepted; a missing value or one of another type leaves this
                    // row null.
                    val initialScore = legInfo.get("initialScore") as? Int
                    val initialScoreValue = initialScore?.toFloat()?.toDouble()

                    statsValue = mutableListOf(
                        if (legStat[5] != 0.0) legStat[4]/legStat[5] else null,
                        legStat[1],
                        legStat[3],
                        legStat[6],
                        initialScoreValue,
                        legStat[0]
                    )
                    // When present, player i's entry 3 is appended as a seventh row, truncated to
                    // a whole number.
                    val numberProgress = legInfo.get("numberProgress") as? MutableList<List<Number>>
                    if (numberProgress != null) {
                        val legScore = numberProgress[i][3]
                        statsValue.add(legScore.toInt().toDouble())
                    }
                    // For this game the checkout amount and chances sit at entries 4 and 5.
                    keyValueDict = mutableMapOf(
                        StatsKey.CheckoutAmount to legStat[4],
                        StatsKey.CheckoutChances to legStat[5]
                    )
                }

                // Checkout41to60 writes its own value text. Rows 0 and 1 come from the two summary
                // values, and rows from 2 come from one window per target score. The common
                // formatting at the end skips this game.
                gameName == GameName.Checkout41to60 -> {
                    statsValue = mutableListOf(
                        legStat[2],
                        if (legStat[5] != 0.0) legStat[4]/legStat[5] else null,
                    )
                    if (rowIndex < 2) {
                        // For the CheckoutPct row, the percentage stored in entry 3 is used, with
                        // amount and chances from entries 4 and 5. Any other key is formatted from
                        // statsValue at this row.
                        val statsValueString = if (leftStatsKeys[rowIndex] == StatsKey.CheckoutPct) legStat[3] else null
                        val curStatsStatsKey = leftStatsKeys[rowIndex]
                        val formattedKeyValueDict = mutableMapOf(
                            StatsKey.CheckoutPct to statsValueString,
                            StatsKey.CheckoutAmount to (if (curStatsStatsKey == StatsKey.CheckoutPct) legStat[4] else null),
                            StatsKey.CheckoutChances to (if (curStatsStatsKey == StatsKey.CheckoutPct) legStat[5] else null)
                        )
                        val itemString = statsValueStringFromKey(
                            curStatsStatsKey,
                            if (curStatsStatsKey == StatsKey.CheckoutPct) formattedKeyValueDict else mutableMapOf(
                                curStatsStatsKey to statsValue[rowIndex]
                            )
                        )
                        // maxLines follows the formatted text so a multi-line value is not cut
                        // off.
                        valueLabel.maxLines = countLines(itemString)
                        valueLabel.text = itemString
                    }

                    // Check if checkout41to60ResultsOrigin exists
                    val checkout41to60ResultsOrigin = legInfo.get("eachNumberCheckoutResults") as? MutableList<List<List<Number>>>
                    if (checkout41to60ResultsOrigin != null) {
                        // Window rate is checkouts over chances, null when chances are zero.
                        val windowStats = checkout41to60ResultsOrigin[i].map { windowStatValue ->
                            if (windowStatValue[3].toDouble() != 0.0) {
                                windowStatValue[2].toDouble() / windowStatValue[3].toDouble()
                            } else {
                                null
                            }
                        }
                        statsValue.addAll(windowStats.toMutableList())

                        // Example: window [45, 12, 1, 2] sets the left label to 45 and the value
                        // to Darts: 12, followed by C%: with the 1 over 2 rate and (1/2). Zero
                        // chances show - in place of the rate.
                        if (rowIndex >= 2) {
                            val curTargetScore = checkout41to60ResultsOrigin[i][rowIndex - 2][0].toInt()
                            leftLabel.text = curTargetScore.toString()
                            valueLabel.maxLines = 1
                            // The Int literal only equals a stored integer zero; the rate
                            // otherwise divides checkouts by chances.
                            val checkoutRateToShow = if (checkout41to60ResultsOrigin[i][rowIndex - 2][3] == 0) "-" else
                                percentageString(checkout41to60ResultsOrigin[i][rowIndex - 2][2].toDouble()/checkout41to60ResultsOrigin[i][rowIndex - 2][3].toDouble())
                            val shootDartsStrToShow = "Darts: ${checkout41to60ResultsOrigin[i][rowIndex - 2][1].toInt()}, "
                            val checkoutStrToShow = "C%: ${checkoutRateToShow} (${checkout41to60ResultsOrigin[i][rowIndex - 2][2].toInt()}/" +
                                    "${checkout41to60ResultsOrigin[i][rowIndex - 2][3].toInt()})"
                            // Create a SpannableString
                            val spannableText = SpannableString("$shootDartsStrToShow $checkoutStrToShow")

                            // Apply ForegroundColorSpan
                            spannableText.setSpan(
                                ForegroundColorSpan(ZLColor.grayLight.darker()),
                                0, "Darts:".length,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                            )

                            // The two parts are joined with an extra space, so C%: starts one past
                            // the first part's length. With "Darts: 12, " (11 characters), the
                            // gray span covers indices 12 to 15.
                            spannableText.setSpan(
                                ForegroundColorSpan(ZLColor.grayLight.darker()),
                                shootDartsStrToShow.length + 1, shootDartsStrToShow.length + 4,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                            )

                            valueLabel.text = spannableText
                        }
                    }
                }

                // Rows 0 to 3 are summary values written here. From row 4 on, each entry of
                // eachNumberStats gives one target, with entries 5, 6 and 7 read as percentage,
                // amount and chances.
                gameName == GameName.Catch40 -> {
                    statsValue = mutableListOf(
                        legStat[0],
                        if (legStat[6] != 0.0) legStat[5]/legStat[6] else null,
                        legStat[1],
                        legStat[3],
                    )
                    if (rowIndex < 4) {
                        val curStatsStatsKey = leftStatsKeys[rowIndex]

                        // For CheckoutPct, the stored percentage in entry 4 is used with amount
                        // and chances from entries 5 and 6, not the ratio computed in statsValue.
                        val statsValueString = if (curStatsStatsKey == StatsKey.CheckoutPct) legStat[4] else null

                        val formattedKeyValueDict = mutableMapOf(
                            StatsKey.CheckoutPct to statsValueString,
                            StatsKey.CheckoutAmount to (if (curStatsStatsKey == StatsKey.CheckoutPct) legStat[5] else null),
                            StatsKey.CheckoutChances to (if (curStatsStatsKey == StatsKey.CheckoutPct) legStat[6] else null)
                        )

                        val itemString = statsValueStringFromKey(
                            curStatsStatsKey,
                            if (curStatsStatsKey == StatsKey.CheckoutPct) formattedKeyValueDict else mutableMapOf(
                                curStatsStatsKey to statsValue[rowIndex]
                            )
                        )
                        valueLabel.maxLines = countLines(itemString)
                        valueLabel.text = itemString
                    }

                    // Check if catch40ResultsOrigin exists
                    val catch40ResultsOrigin = legInfo.get("eachNumberStats") as? MutableList<List<List<Number>>>
                    if (catch40ResultsOrigin != null) {
                        // Only entry 5 of each target is appended; rows from 4 are formatted below
                        // from the full entry instead.
                        val windowStats = catch40ResultsOrigin[i].map { it[5].toDouble() }
                        statsValue.addAll(windowStats.toMutableList())

                        if (rowIndex >= 4) {
                            val curTargetScoreNum = catch40ResultsOrigin[i][rowIndex - 4][0].toInt()
                            // Row 4 shows the first target's number in the left label, row 5 the
                            // second, and so on.
                            leftLabel.text = leftStatsKeys[rowIndex].displayText(context).uppercase(Locale.ROOT) + " (${curTargetScoreNum})"

                            val curStatsStatsKey = leftStatsKeys[rowIndex]

                            val formattedKeyValueDict: MutableMap<StatsKey, Double?> = mutableMapOf(
                                StatsKey.CheckoutPct to catch40ResultsOrigin[i][rowIndex - 4][5].toDouble(),
                                StatsKey.CheckoutAmount to catch40ResultsOrigin[i][rowIndex - 4][6].toDouble(),
                                StatsKey.CheckoutChances to catch40ResultsOrigin[i][rowIndex - 4][7].toDouble()
                            )

                            val itemString = statsValueStringFromKey(
                                curStatsStatsKey,
                                formattedKeyValueDict
                            )
                            valueLabel.maxLines = countLines(itemString)
                            valueLabel.text = itemString
                        }
                    }
                }

                // Four summary rows, then per-zone hit rates from row 4 in play order.
                gameName == GameName.RoundTheWorld -> {
                    statsValue = mutableListOf(
                        legStat[0],
                        legStat[7],
                        legStat[10],
                        legStat[1]
                    )
                    if (legInfo.get("eachNumberResults") is MutableList<*>) {
                        val eachHitRates = getEachZoneHitRateArray(legInfo, i)
                        val eachStatsValues = eachHitRates.map { it.second }
                        statsValue.addAll(eachStatsValues.toMutableList())

                        if (rowIndex >= 4) {
                            val eachNameValue = intToDartString(eachHitRates[rowIndex - 4].first)
                            leftLabel.text = leftStatsKeys[rowIndex].displayText(context).uppercase(Locale.ROOT) + " ($eachNameValue)"
                        }
                    }
                }

                // Five summary rows, then per-zone rates from row 5, which always follow 1 to 20
                // then Bull, as forced in getEachZoneHitRateArray.
                gameName == GameName.Bobs27 -> {
                    statsValue = mutableListOf(
                        if (legStat[1] != 0.0) legStat[0]/legStat[1] else null,
                        legStat[0],
                        legStat[1],
                        legStat[2],
                        legStat[4]
                    )
                    if (legInfo.get("eachNumberResults") is MutableList<*>) {
                        val eachHitRates = getEachZoneHitRateArray(legInfo, i)
                        val eachStatsValues = eachHitRates.map { it.second }
                        statsValue.addAll(eachStatsValues.toMutableList())

                        if (rowIndex >= 5) {
                            val eachNameValue = intToDartString(eachHitRates[rowIndex - 5].first)
                            leftLabel.text = leftStatsKeys[rowIndex].displayText(context)
                                .uppercase(Locale.ROOT) + " ($eachNameValue)"
                        }
                    }
                }

                // Row 0 is entry 1 over entry 2, null when entry 2 is zero; the same two entries
                // feed keyValueDict for the CheckoutPct text.
                gameName == GameName.RandomCheckout -> {
                    statsValue = mutableListOf(
                        if (legStat[2] != 0.0) legStat[1]/legStat[2] else null,
                        legStat[3],
                        legStat[4]
                    )
                    keyValueDict = mutableMapOf(
                        StatsKey.CheckoutAmount to legStat[1],
                        StatsKey.CheckoutChances to legStat[2]
                    )
                }

                // Uses the first five rows of the x01 leg layout, including the entry 7 over entry
                // 8 checkout ratio.
                gameName == GameName.Practice170 -> {
                    statsValue = mutableListOf(
                        legStat[0],
                        legStat[3],
                        legStat[2],
                        if (legStat[8] != 0.0) legStat[7] / legStat[8] else null, // %
                        legStat[9]
                    )
                    keyValueDict = mutableMapOf(
                        StatsKey.CheckoutAmount to legStat[7],
                        StatsKey.CheckoutChances to legStat[8]
                    )
                }

                // Three summary rows, then per-zone rates from row 3.
                gameName == GameName.CricketCountUp -> {
                    statsValue = mutableListOf(
                        legStat[6],
                        legStat[0],
                        legStat[3]
                    )

                    // Checking if "eachNumberResults" exists
                    val eachNumResultsOrigin = legInfo.get("eachNumberResults") as? MutableList<List<List<Number>>>
                    // Rates are reordered to follow the zone numbers of player 0's entries in
                    // eachNumberResults rather than the play-order list. first requires each such
                    // number to appear in eachHitRates, which holds only zones from the order
                    // list.
                    if (eachNumResultsOrigin != null) {
                        val eachHitRates = getEachZoneHitRateArray(legInfo, i)
                        val numberArray = eachNumResultsOrigin[0].map { it[0].toInt() }  // Extracting numbers from the first element of each list in eachNumberResults

                        val lastArr = numberArray.map { number ->
                            eachHitRates.first { it.first == number }.second
                        }

                        statsValue.addAll(lastArr.toMutableList())

                        // Row 3 names the first of those zone numbers, row 4 the second, and so
                        // on.
                        if(rowIndex >= 3) {
                            val eachNameValue = intToDartString(numberArray[rowIndex - 3])
                            leftLabel.text = leftStatsKeys[rowIndex].displayText(context)
                                .uppercase(Locale.ROOT) + " (${eachNameValue})"
                        }
                    }
                }

                // Eight rows read straight from legStat; there are no per-zone rows.
                gameName == GameName.CountUp -> {
                    statsValue = mutableListOf(
                        legStat[0],
                        legStat[1],
                        legStat[4],
                        legStat[9],
                        legStat[10],
                        legStat[11],
                        legStat[12],
                        legStat[13]
                    )
                }

                // Row 3 is entry 6 over entry 5, null when entry 5 is zero; rows 4 and 5 show
                // those two entries.
                gameName == GameName.Killer -> {
                    statsValue = mutableListOf(
                        legStat[0],
                        legStat[1],
                        legStat[2],
                        if (legStat[5] != 0.0) legStat[6] / legStat[5] else null,
                        legStat[6],
                        legStat[5]
                    )
                }

                // Row 3 divides entry 1 by entry 2, null when entry 2 is zero. Per-zone rates
                // follow from row 4.
                gameName == GameName.Shanghai -> {
                    statsValue = mutableListOf(
                        legStat[0],
                        legStat[3],
                        legStat[2],
                        if (legStat[2] != 0.0) legStat[1] / legStat[2] else null
                    )

                    if (legInfo.get("eachNumberResults") is MutableList<*>) {
                        val eachHitRates = getEachZoneHitRateArray(legInfo, i)
                        val eachStatsValues = eachHitRates.map { it.second }
                        statsValue.addAll(eachStatsValues.toMutableList())

                        // The ShanghaiDetail row keeps its plain label, since its value comes from
                        // shanghaiDetails further down.
                        if (rowIndex >= 4 && leftStatsKeys[rowIndex] != StatsKey.ShanghaiDetail) {
                            val eachNameValue = intToDartString(eachHitRates[rowIndex - 4].first)
                            leftLabel.text = leftStatsKeys[rowIndex].displayText(context)
                                .uppercase(Locale.ROOT) + " ($eachNameValue)"
                        }
                    }
                }

                // Row 3 comes from ViewHelpers.divideByNumber applied to entries 3 and 2. Per-zone
                // rows start at 4, and their labels carry the section-mode abbreviation like
                // AroundTheClock.
                gameName == GameName.HammerCricket -> {
                    statsValue = mutableListOf(
                        legStat[0],
                        legStat[1],
                        legStat[4],
                        ViewHelpers.divideByNumber(legStat[3],legStat[2])
                    )

                    val eachNumResultsOrigin = legInfo.get("eachNumberResults") as? MutableList<List<List<Number>>>

                    // Extracting sectionMode
                    val sectionMode = legInfo.get("sectionMode") as? Int

                    if (eachNumResultsOrigin != null) {
                        val eachHitRates = getEachZoneHitRateArray(legInfo, i)
                        val lastArr = eachHitRates.map { it.second }

                        statsValue.addAll(lastArr.toMutableList())

                        if (rowIndex >= 4) {
                            val eachNameValue = intToDartString(eachHitRates[rowIndex - 4].first)

                            leftLabel.text = "${leftStatsKeys[rowIndex].displayText(context).uppercase(Locale.ROOT)} (${getSectionModeAbbrString(sectionMode)}${eachNameValue})"
                        }
                    }
                }

                // Same summary rows as HammerCricket, but zone labels use intToDartStringWithAnyDT
                // and carry no section-mode prefix.
                gameName == GameName.HalfIt -> {
                    statsValue = mutableListOf(
                        legStat[0],
                        legStat[1],
                        legStat[4],
                        ViewHelpers.divideByNumber(legStat[3], legStat[2])
                    )

                    val eachNumResultsOrigin = legInfo.get("eachNumberResults") as? MutableList<List<List<Number>>>

                    if (eachNumResultsOrigin != null) {
                        val eachHitRates = getEachZoneHitRateArray(legInfo, i)
                        val lastArr = eachHitRates.map { it.second }

                        statsValue.addAll(lastArr.toMutableList())

                        if (rowIndex >= 4) {
                            val eachNameValue = intToDartStringWithAnyDT(eachHitRates[rowIndex - 4].first)
                            leftLabel.text = leftStatsKeys[rowIndex].displayText(context).uppercase(Locale.ROOT) + " (${eachNameValue})"
                        }
                    }
                }

                gameName == GameName.Bermuda -> {
                    statsValue = mutableListOf(
                        legStat[0],
                        legStat[1],
                        legStat[4],
                        ViewHelpers.divideByNumber(legStat[3], legStat[2])
                    )

                    val eachNumResultsOrigin = legInfo.get("eachNumberResults") as? MutableList<List<List<Number>>>

                    val appVersion = legInfo.get("appVersion") as? Int

                    // Per-zone rows are filled only when the record's appVersion is an Int of at
                    // least 3110. A missing or smaller version leaves only the four summary rows.
                    if (eachNumResultsOrigin != null && appVersion != null && appVersion >= 3110) {
                        val eachHitRates = getEachZoneHitRateArray(legInfo, i)
                        val lastArr = eachHitRates.map { it.second }

                        statsValue.addAll(lastArr.toMutableList())

                        if (rowIndex >= 4) {
                            val eachNameValue = intToDartStringWithAnyDT(eachHitRates[rowIndex - 4].first)
                            leftLabel.text = leftStatsKeys[rowIndex].displayText(context).uppercase(Locale.ROOT) + " (${eachNameValue})"
                        }
                    }
                }

                // Seven rows read straight from legStat; there are no per-zone rows.
                gameName == GameName.Gotcha -> {
                    statsValue = mutableListOf(
                        legStat[0],
                        legStat[1],
                        legStat[9],
                        legStat[4],
                        legStat[5],
                        legStat[6],
                        legStat[7]
                    )
                }
            }

            // Reads six numbers as three pairs, each turned into a Shoot; the same detail list
            // serves every player. Text is written only for Shanghai, and it shows - unless the
            // player's entry 6 equals 1. For other games, or without shanghaiDetails, the value
            // label keeps its earlier text.
            if (statsKey == StatsKey.ShanghaiDetail) {
                val shanghaiDetails = legInfo.get("shanghaiDetails") as? List<Number>
                if (shanghaiDetails != null) {
                    val oneObj = Shoot(
                        shanghaiDetails[0].toInt(),
                        shanghaiDetails[1].toInt()
                    )
                    val twoObj = Shoot(
                        shanghaiDetails[2].toInt(),
                        shanghaiDetails[3].toInt()
                    )
                    val threeObj = Shoot(
                        shanghaiDetails[4].toInt(),
                        shanghaiDetails[5].toInt()
                    )
                    var shanghaiDetailStr = "${oneObj.resultText}, ${twoObj.resultText}, ${threeObj.resultText}"

                    if (gameName == GameName.Shanghai) {
                        val isShanghai = if (legStat[6] == 1.0) true else false

                        val displayText = if (!isShanghai)  "-" else shanghaiDetailStr
                        valueLabel.text = displayText
                    }
                }
            } else if (! listOf(GameName.Checkout41to60, GameName.Catch40).contains(gameName)) {

                // Common path for every game except Checkout41to60 and Catch40, whose branches
                // already wrote their value text.
                val finalKeyValueDict: MutableMap<StatsKey, Double?>
                // Cricket dart counts are rounded to a whole number, so 47.6 becomes 48.0 before
                // formatting. The !! requires a value at this row.
                if (statsKey == StatsKey.DartsThrown && GameType.cricketTypes.contains(gameName)) {
                    finalKeyValueDict = mutableMapOf(statsKey to statsValue[rowIndex]!!.roundToInt().toDouble())
                } else {
                    finalKeyValueDict = mutableMapOf(statsKey to statsValue[rowIndex])
                }

                val itemString: String
                // CheckoutPct is formatted together with the amount and chances in keyValueDict.
                // Spaces become line breaks so the parts stack, and maxLines below grows to fit.
                if (statsKey == StatsKey.CheckoutPct) {
                    keyValueDict[statsKey] = statsValue[rowIndex]
                    itemString = statsValueStringFromKey(statsKey, keyValueDict).replace(" ", "\n")
                } else {
                    itemString = statsValueStringFromKey(statsKey, finalKeyValueDict)
                }

                // maxLines follows the text's line count so multi-line values are not cut to one
                // line.
                valueLabel.maxLines = countLines(itemString)
                valueLabel.text = itemString
            }
        }

        // Runs after every branch, since the left label may have been rewritten with a zone or
        // target suffix.
        leftLabel.maxLines = if (leftLabel.text != null) countLines(leftLabel.text.toString()) else 1
    }
}
