/*
 * Builds the X01 part of a player stats page: a segmented control for choosing how many recent
 * legs to include, a stats table driven by PlayerStatsTableAdapter, and a trend chart. Per-leg
 * stat rows, which are lists of doubles with fixed column positions, are folded into totals,
 * pooled ratios, best values and per-leg averages. These results are written into the adapter as
 * either the current period or the previous period. Setting the delegate registers this page on
 * the shared model through a weak reference, and the update methods then reach the table and chart
 * through model.x01StatsPage. Each update method returns early while the delegate is unset or its
 * referent has been collected.
 */
package com.obvodor.dartsmind.statsPage

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import cn.leancloud.LCObject
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.getPlayerTypeById
import com.obvodor.dartsmind.coins.ViewHelpers
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.PlayerType
import com.obvodor.dartsmind.gameLogic.logicHelper.StatsKey
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.ZLSegmentedControl
import java.lang.ref.WeakReference
import java.util.Date

open class X01StatsPageGeneral(context: Context, playerId: String, maxRatio: Float):
    X01CricketStatsTemplate(context, playerId, GameName.GameX01, maxRatio) {
    /**
     * Assigning a non-null reference points model.x01StatsPage at this page, while assigning null
     * leaves the old registration in place. The field must be stored before model is read, because
     * model dereferences delegate with !! and would throw on the first assignment otherwise.
     */
    var delegate: WeakReference<StatsModelDelegate>? = null
        set(value) {
            field = value
            value?.let {
                model.x01StatsPage = WeakReference(this)
            }
        }

    val seg1 : ZLSegmentedControl
    /**
     * When set, its index is appended to segFlagString after seg1's index.
     */
    var seg2 : ZLSegmentedControl? = null
    // in x01 stats page, sub-stats means Avg at Leg, Avg at Dart won't be calculated
    override val leftStatsKeys: List<List<StatsKey>>
        get() {
            return listOf(
                listOf(StatsKey.PPD, StatsKey.F9PPD, StatsKey.CheckoutPct, StatsKey.CheckoutPoints, StatsKey.WinPct),
                listOf(StatsKey.Over60, StatsKey.Over100, StatsKey.Over140, StatsKey.Ton80)
            )
        }

    val recentXLegsArray : List<Int>
    init {
        // SelfLocal players get two recent-leg options and every other player type gets four.
        recentXLegsArray = if (getPlayerTypeById(playerId) == PlayerType.SelfLocal) {
            listOf(10, 100)
        } else {
            listOf(10, 100, 1000, 5000)
        }

        seg1 = ZLSegmentedControl(
            context,
            recentXLegsArray.map { context.getString(R.string.recentXLegs, it.toString()) },
            28,
            maxRatio = maxRatio
        )
        seg1.layoutParams = if (recentXLegsArray.size == 4) {
            ConstraintLayout.LayoutParams(0, seg1.recommendedH)
        } else {
            ConstraintLayout.LayoutParams(dpToPxS(90, maxRatio) * recentXLegsArray.size, seg1.recommendedH)
        }

        seg1.id = View.generateViewId()
        seg1.strokeColor = ZLColor.graySoft

        // every option except the first one is pro only
        seg1.showProOnlyTagAtIndex(recentXLegsArray.indices.toMutableList().slice(1 until recentXLegsArray.size))


        // The view is added before clone() so that the ConstraintSet contains it and applyTo can
        // position it.
        tableSection.addView(seg1)
        val cs = ConstraintSet()
        cs.clone(tableSection)
        cs.connect(seg1.id, ConstraintSet.TOP, tableSection.id, ConstraintSet.TOP, dpToPxS(12))
        cs.connect(seg1.id, ConstraintSet.LEFT, tableContainer.id, ConstraintSet.LEFT)
        if (recentXLegsArray.size == 4) {
            cs.constrainPercentWidth(seg1.id, 0.67f)
        }
        cs.applyTo(tableSection)

        recyclerView.adapter = PlayerStatsTableAdapter(context, gameName, leftStatsKeys)
        trendChartView.mainStatsKey = StatsKey.PPD
        trendChartView.subStatsKey = StatsKey.CheckoutPct
    }

    /**
     * statsArray holds one row per leg, and legIds is matched to it by index; a missing id becomes
     * null through getOrNull. With forCurrentPeriod true, this writes the current value arrays and
     * best-leg entries. Otherwise it writes only the previous-period arrays.
     */
    fun calculateDataSourceValue(statsArray: List<List<Double>>, legIds: List<String?>?, forCurrentPeriod: Boolean) {
        if (delegate?.get() == null) {
            return
        }
        // 0: PPD, 1: TotalScores, 2: TotalDarts, 3: F9PPD, 4: TotalF9DScores, 5: TotalF9DDarts
        // 6: CheckoutPct, 7: TotalC0s, 8: TotalOpportunities, 9: CheckoutPoints, 10: MatchAvg, 11: BestMatch
        // 12: NumberOfLegs, 13: NumberOfWin
        // 14: Over60, 15: Over100, 16: Over140, 17: Ton80

        if (forCurrentPeriod) {
            (model.x01StatsPage?.get()?.recyclerView?.adapter as? PlayerStatsTableAdapter)?.let {
                // This is set before the empty check, so an empty list also reports 0 legs.
                it.fromXLegsAmount = statsArray.size
            }
        }

        if (statsArray.isEmpty()) {
            createEmptyDataSourceValue(forCurrentPeriod)
            return
        }

        var totalScores = 0.0
        var totalDarts = 0.0
        var f9ppdSumScore = 0.0
        var f9ppdSumDarts = 0.0
        var totalC0s = 0.0
        var totalOpportunities = 0.0
        var totalCheckoutPoints = 0.0
        var numberOfLegs = 0.0
        var numberOfWin = 0.0

        var totalOver60 = 0.0
        var totalOver100 = 0.0
        var totalOver140 = 0.0
        var totalTon80 = 0.0

        // The PPD and F9PPD maxima start from the first leg, while the checkout maxima start at
        // 0.0. Every comparison uses >=, so ties go to the later leg. For example, PPD values of
        // [20, 25, 25] make index 2 the best PPD leg.
        var maxPPD = statsArray[0][0]
        var maxF9PPD = statsArray[0][3]
        var maxCO = 0.0
        var maxCheckOut = 0.0

        statsArray.indices.forEach {
            totalScores += statsArray[it][1]
            totalDarts += statsArray[it][2]
            if (statsArray[it][0] >= maxPPD) {
                maxPPD = statsArray[it][0]
                // update Best PPD Leg
                if (forCurrentPeriod) {
                    updateBestLegIdFor(0, 0, legIds?.getOrNull(it))
                }
            }
            f9ppdSumScore += statsArray[it][4]
            f9ppdSumDarts += statsArray[it][5]
            if (statsArray[it][3] >= maxF9PPD) {
                maxF9PPD = statsArray[it][3]
                // update Best F9PPD Leg
                if (forCurrentPeriod) {
                    updateBestLegIdFor(0, 1, legIds?.getOrNull(it))
                }
            }
            val legCheckoutPct = statsArray[it][6]
            // Because the start value is 0 and the test is >=, a leg with a 0 checkout percentage
            // still becomes the best leg when no earlier leg did better. If every leg is 0, the
            // last leg wins.
            if (legCheckoutPct >= maxCO) {
                if (forCurrentPeriod) {
                    updateBestLegIdFor(0, 2, legIds?.getOrNull(it))
                }
                maxCO = legCheckoutPct
            }
            totalC0s += statsArray[it][7]
            totalOpportunities += statsArray[it][8]
            val legCheckoutPoints = statsArray[it][9]
            totalCheckoutPoints += legCheckoutPoints
            if (legCheckoutPoints >= maxCheckOut) {
                if (forCurrentPeriod) {
                    updateBestLegIdFor(0, 3, legIds?.getOrNull(it))
                }
                maxCheckOut = legCheckoutPoints
            }
            // Only rows whose column 12 is at least 2 count toward the win percentage, and a row
            // counts as a win when column 13 equals 1.0. For example, column 12 values [1, 2, 3]
            // with column 13 values [1, 1, 0] give 2 counted legs, 1 win and a win percentage of
            // 0.5.
            if (statsArray[it][12] >= 2.0) {
                numberOfLegs += 1
                if (statsArray[it][13] == 1.0) {
                    numberOfWin += 1
                }
            }

            totalOver60 += statsArray[it][14]
            totalOver100 += statsArray[it][15]
            totalOver140 += statsArray[it][16]
            totalTon80 += statsArray[it][17]
        }

        val legsAmount = statsArray.size.toDouble()
        // Each ratio is pooled over all legs rather than averaged per leg, and a zero denominator
        // gives 0.0. Legs scoring 60 in 3 darts and 100 in 9 darts give 160/12 ≈ 13.33, not the
        // mean of 20 and 11.1.
        val ppd = if (totalDarts == 0.0) 0.0 else totalScores / totalDarts
        val f9ppd = if (f9ppdSumDarts == 0.0) 0.0 else f9ppdSumScore / f9ppdSumDarts
        val checkoutPct = if (totalOpportunities == 0.0) 0.0 else totalC0s / totalOpportunities
        // Checkout points are averaged over successful checkouts (column 7), not over legs.
        val avgCheckoutPoints = if (totalC0s == 0.0) 0.0 else totalCheckoutPoints / totalC0s
        val legPct = if (numberOfLegs == 0.0) 0.0 else numberOfWin / numberOfLegs

        (model.x01StatsPage?.get()?.recyclerView?.adapter as? PlayerStatsTableAdapter)?.let { rva ->
            if (forCurrentPeriod) {
                rva.valueArrayA = mutableListOf(
                    mutableListOf(ppd, f9ppd, checkoutPct, avgCheckoutPoints, legPct),
                    mutableListOf(totalOver60, totalOver100, totalOver140, totalTon80)
                )

                // The second section holds per-leg averages of the count stats. legsAmount is at
                // least 1 here because the empty list returned earlier. The win percentage row has
                // no best value, so it is null.
                rva.valueArrayB = mutableListOf(
                    mutableListOf(maxPPD, maxF9PPD, maxCO, maxCheckOut, null),
                    mutableListOf(totalOver60 / legsAmount, totalOver100 / legsAmount, totalOver140 / legsAmount, totalTon80 / legsAmount)
                )

                rva.noSoloGameAmount = (numberOfLegs).toInt()
                rva.winAmount = (numberOfWin).toInt()
            } else {
                // The previous period keeps only the four ratio rows of the first section. The win
                // percentage and all count rows stay null.
                rva.previousValueArrayA = mutableListOf(
                    mutableListOf(ppd, f9ppd, checkoutPct, avgCheckoutPoints, null),
                    MutableList(leftStatsKeys[1].size) { null }
                )

                rva.previousValueArrayB = mutableListOf(
                    mutableListOf(maxPPD, maxF9PPD, maxCO, maxCheckOut, null),
                    MutableList(leftStatsKeys[1].size) { null }
                )
            }
        }
    }

    /**
     * Stores into bestLegInfoArray[section][row] the LCObject from model.legInfoArray whose
     * objectId equals legId. Nothing is stored if bestLegInfoArray is null.
     */
    private fun updateBestLegIdFor(section: Int, row: Int, legId: String?) {
        if (delegate?.get() == null) {
            return
        }
        (model.x01StatsPage?.get()?.recyclerView?.adapter as? PlayerStatsTableAdapter)?.let {
            // When legId matches no objectId in model.legInfoArray, or legInfoArray is null, the
            // slot is set to null.
            it.bestLegInfoArray?.get(section)?.set(row, model.legInfoArray?.firstOrNull { legInfo -> legInfo.objectId == legId })
        }
    }

    /**
     * Value label 0 shows legs played, label 1 shows wins and label 2 shows solo games. An unknown
     * count is shown as "-".
     */
    fun updateLegsPlayedView() {
        if (delegate?.get() == null) {
            return
        }
        model.x01StatsPage?.get()?.let { parent ->
            if (model.legsPlayedAmount != null) {
                (parent.legsPlayedView.valueLabels[0] as TextView).text = model.legsPlayedAmount.toString()
            } else {
                (parent.legsPlayedView.valueLabels[0] as TextView).text = "-"
            }

            if (model.soloGameAmount != null) {
                (parent.legsPlayedView.valueLabels[2] as TextView).text = model.soloGameAmount.toString()
            } else {
                (parent.legsPlayedView.valueLabels[2] as TextView).text = "-"
            }

            // When zero legs have been played, the wins label shows "0" and the win and non-solo
            // computation is skipped.
            if (model.legsPlayedAmount != null && model.legsPlayedAmount == 0) {
                (parent.legsPlayedView.valueLabels[1] as TextView).text = "0"
                return@let
            }

            if (model.legsWinAmount != null) {
                // Wins are shown over non-solo legs. For example, 12 legs played, 2 solo games and
                // 4 wins display as "4 / 10".
                if (model.legsPlayedAmount != null && model.soloGameAmount != null) {
                    (parent.legsPlayedView.valueLabels[1] as TextView).text = "${model.legsWinAmount!!} / ${(model.legsPlayedAmount!!) - (model.soloGameAmount!!)}"
                } else {
                    (parent.legsPlayedView.valueLabels[1] as TextView).text = "${model.legsWinAmount!!}"
                }
            } else {
                (parent.legsPlayedView.valueLabels[1] as TextView).text = "-"
            }
        }
    }

    /**
     * The main series comes from column 0 (PPD) and the sub series from column 6 (checkout
     * percentage). timeStampArray is passed through unchanged. A null statsArray clears the chart
     * before redrawing.
     */
    fun updateTrendChart(statsArray: List<List<Double>>?, timeStampArray: List<Date?>) {
        if (delegate?.get() == null) {
            return
        }
        model.x01StatsPage?.get()?.let { parent ->
            if (statsArray == null) {
                parent.trendChartView.mainDataArray = null
                parent.trendChartView.subDataArray = arrayListOf()
                parent.trendChartView.timeStampArray = arrayListOf()
                parent.trendChartView.avgMainStats = null
                parent.trendChartView.createChart()
                // This return leaves updateTrendChart itself, not only the let block, because let
                // is inline.
                return
            }
            val mDataArray = arrayListOf<Double>()
            val sDataArray = arrayListOf<Double>()
            var avgMainStats: Double? = null
            // avgMainStats is pooled as the sum of column 1 divided by the sum of column 2. It
            // stays null when the total darts are zero.
            var numerator = .0
            var demonitor = .0
            statsArray.forEach { s ->
                mDataArray.add(s[0])
                sDataArray.add(s[6])
                numerator += s[1]
                demonitor += s[2]
            }
            if (demonitor != .0) {
                avgMainStats = numerator / demonitor
            }

            parent.trendChartView.mainDataArray = mDataArray
            parent.trendChartView.subDataArray = sDataArray
            parent.trendChartView.timeStampArray = timeStampArray
            parent.trendChartView.avgMainStats = avgMainStats
            parent.trendChartView.createChart()
        }
    }

    /**
     * For the current period, this resets every value array and the best-leg slots, then calls
     * notifyDataSetChanged. For the previous period, it only resets the previous-period arrays.
     */
    private fun createEmptyDataSourceValue(forCurrentPeriod: Boolean) {
        if (delegate?.get() == null) {
            return
        }
        if (forCurrentPeriod) {
            (model.x01StatsPage?.get()?.recyclerView?.adapter as? PlayerStatsTableAdapter)?.let { rva ->
                rva.fromXLegsAmount = 0
                rva.valueArrayA = this.leftStatsKeys.map { arr -> arr.map { null } }.toMutableList()
                rva.valueArrayB = this.leftStatsKeys.map { arr -> arr.map { null } }.toMutableList()
                rva.previousValueArrayA = this.leftStatsKeys.map { arr -> arr.map { null } }.toMutableList()
                rva.previousValueArrayB = this.leftStatsKeys.map { arr -> arr.map { null } }.toMutableList()
                // Rebuilding these slots with the table's shape gives updateBestLegIdFor a row to
                // write into for each key.
                rva.bestLegInfoArray = this.leftStatsKeys.map { arr -> MutableList<LCObject?>(arr.size) { null } }.toMutableList()
                rva.notifyDataSetChanged()
            }
        } else {
            (model.x01StatsPage?.get()?.recyclerView?.adapter as? PlayerStatsTableAdapter)?.let { rva ->
                rva.previousValueArrayA = this.leftStatsKeys.map { arr -> arr.map { null } }.toMutableList()
                rva.previousValueArrayB = this.leftStatsKeys.map { arr -> arr.map { null } }.toMutableList()
            }
        }
    }

    /**
     * Concatenates the selected indices, so seg1 at index 1 and seg2 at index 0 give "10".
     */
    val segFlagString: String
        get() {
            if (seg2 == null) {
                return seg1.currentIndex.toString()
            }
            return seg1.currentIndex.toString() + seg2!!.currentIndex.toString()
        }

    /**
     * Throws if the delegate is unset or its referent has been collected. The early delegate
     * checks in the update methods avoid reaching this throw.
     */
    val model: X01StatsPageModel
        get() = delegate!!.get()!!.x01StatsPageModel
}
