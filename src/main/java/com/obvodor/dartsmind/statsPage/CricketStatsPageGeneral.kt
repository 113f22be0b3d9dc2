/*
 * Builds the general statistics page for standard cricket: a segmented control for choosing how
 * many recent legs to summarize, a statistics table and a trend chart. calculateDataSourceValue
 * reduces per-leg stat rows (lists of doubles read at fixed positions) to averages, bests and mark
 * counts, and writes them into the table adapter as either current-period or previous-period
 * values. Each public method returns early while the delegate holds nothing, and `model`
 * dereferences the delegate with !!. Assigning a delegate stores a weak back-reference to this
 * page in the model, and the update methods reach the table, legs-played view and chart through
 * that reference.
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
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.PlayerType
import com.obvodor.dartsmind.gameLogic.logicHelper.StatsKey
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.ZLSegmentedControl
import java.lang.ref.WeakReference
import java.util.Date

open class CricketStatsPageGeneral(context: Context, playerId: String, maxRatio: Float) :
    X01CricketStatsTemplate(context, playerId, GameName.StandardCricket, maxRatio) {
    /**
     * Two table sections: four headline rows and five marks-count rows. The value arrays in
     * calculateDataSourceValue are built with these same shapes, so a change here needs matching
     * changes there.
     */
    override val leftStatsKeys: List<List<StatsKey>>
        get() {
            return listOf(
                listOf(StatsKey.MPR, StatsKey.F9MPR, StatsKey.Score, StatsKey.WinPct),
                listOf(StatsKey.Marks5, StatsKey.Marks6, StatsKey.Marks7, StatsKey.Marks8, StatsKey.Marks9)
            )
        }

    // 统计数据代理。
    var delegate: WeakReference<StatsModelDelegate?>? = null
        set(value) {
            field = value
            // 建立数据源对StatsPage双向引用。
            if (value != null)
                // This back-reference is written only when a non-null reference is assigned, and
                // it is the path every update method uses to reach this page's views.
                model.cricketStatsPage = WeakReference(this)
        }
    // 不同player每个segment对应的xLegs
    val recentXLegsArray = if (getPlayerTypeById(playerId) == PlayerType.SelfLocal)
        /**
         * Local self players get two choices (10 and 100 legs), while every other player type gets
         * four.
         */
        listOf(10, 100)
    else
        listOf(10, 100, 1000, 5000)
    // 最近x场单局的segmentedControl
    val seg1: ZLSegmentedControl = ZLSegmentedControl(context,
        itemTextArray = recentXLegsArray.map {context.getString(R.string.recentXLegs, it.toString())},
        28,
        maxRatio = maxRatio
    ).apply {
        // With four items the width is 0 (match constraints), so the control stretches between the
        // left and right constraints set in init. Otherwise it is 90dp per item, so two items give
        // 180dp before scaling.
        layoutParams = ConstraintLayout.LayoutParams(
            if (recentXLegsArray.size == 4) 0 else dpToPxS(90, maxRatio) * recentXLegsArray.size,
            this.recommendedH
        )
        id = View.generateViewId()
        strokeColor = ZLColor.graySoft
        // Tags every index after the first as pro-only: [1] for two items, [1, 2, 3] for four.
        showProOnlyTagAtIndex(recentXLegsArray.indices.toMutableList().slice(1 until recentXLegsArray.size))
    }

    init {

        tableSection.addView(seg1)
        ConstraintSet().apply {
            clone(tableSection)
            // The right constraint is added only for four items, which pairs it with the zero
            // width set in the layout params.
            connect(seg1.id,  ConstraintSet.TOP, tableSection.id, ConstraintSet.TOP, dpToPxS(12))
            connect(seg1.id,  ConstraintSet.LEFT, tableContainer.id, ConstraintSet.LEFT)
            if (recentXLegsArray.size == 4) {
                connect(seg1.id,  ConstraintSet.RIGHT, tableContainer.id, ConstraintSet.RIGHT)
            }
            applyTo(tableSection)
        }
        // 填写表格
        recyclerView.adapter = PlayerStatsTableAdapter(context, gameName, leftStatsKeys)
        // MPR and Score as main and sub series match row positions 0 and 6, which updateTrendChart
        // reads.
        trendChartView.mainStatsKey = StatsKey.MPR
        trendChartView.subStatsKey = StatsKey.Score
    }

    // 计算统计数据
    fun calculateDataSourceValue(statsArray: List<List<Double>>, legIds: List<String>?, forCurrentPeriod: Boolean) {
        // Row positions read below: 0 MPR, 1 marks, 2 rounds, 3 first-nine MPR, 4 first-nine
        // marks, 5 first-nine rounds, 6 score, 7 a value that must be at least 2 for the leg to
        // count as non-solo, 8 equal to 1.0 for a win, 9 to 13 the Marks5 to Marks9 counts.
        delegate?.get() ?: return
        // The leg count is stored before the empty check, so the table shows 0 when there are no
        // legs.
        if (forCurrentPeriod) {
            (model.cricketStatsPage?.get()?.recyclerView?.adapter as? PlayerStatsTableAdapter)?.fromXLegsAmount = statsArray.size
        }
        // 如果一场单局都没有进行过的话,就直接返回。
        if (statsArray.isEmpty()) {
            createEmptyDataSourceValue(forCurrentPeriod)
            return
        }
        // 最佳值以第一场单局为初值。
        var bestMPR = statsArray[0][0]
        // Bests start from the first row and are compared with >=, so on a tie the later leg wins;
        // for MPR rows 2.0, 3.0, 3.0 the third leg is recorded. bestScore starts at 0.0, so the
        // first row always sets it.
        var bestF9MPR = statsArray[0][3]
        var winAmount = 0.0
        var noSoloGameAmount = 0.0
        var sumRounds = 0.0
        var sumMarks = 0.0
        var sumF9Rounds = 0.0
        var sumF9Marks = 0.0
        var bestScore = 0.0
        var sumScore = 0.0
        var sumMarks5 = 0.0
        var sumMarks6 = 0.0
        var sumMarks7 = 0.0
        var sumMarks8 = 0.0
        var sumMarks9 = 0.0
        // 统计数据开始计算
        for (i in statsArray.indices) {
            // Average MPR is total marks over total rounds rather than the mean of per-leg MPR:
            // legs with 30/10 and 10/10 give 40/20 = 2.0.
            sumMarks += statsArray[i][1]
            sumRounds += statsArray[i][2]
            // Highest MPR
            if (statsArray[i][0] >= bestMPR) {
                bestMPR = statsArray[i][0]
                if (forCurrentPeriod) {
                    // This is called for every new best, so the slot ends up holding the last best
                    // leg. legIds is matched to rows by index, and getOrNull passes null when the
                    // list is null or too short.
                    model.cricketStatsPage?.get()?.updateBestLegIdFor(0, 0, legIds?.getOrNull(i))
                }
            }
            sumF9Marks += statsArray[i][4]
            sumF9Rounds += statsArray[i][5]
            // Highest F9MPR
            if (statsArray[i][3] >= bestF9MPR) {
                bestF9MPR = statsArray[i][3]
                if (forCurrentPeriod) {
                    model.cricketStatsPage?.get()?.updateBestLegIdFor(0, 1, legIds?.getOrNull(i))
                }
            }
            // Highest Score
            val score = statsArray[i][6]
            sumScore += score
            if (score >= bestScore) {
                if (forCurrentPeriod) {
                    model.cricketStatsPage?.get()?.updateBestLegIdFor(0, 2, legIds?.getOrNull(i))
                }
                bestScore = score
            }
            // games,wins
            if (statsArray[i][7] >= 2.0) {
                // Only non-solo legs form the win-percentage denominator: 4 legs of which 3 are
                // non-solo with 2 wins give 2/3.
                noSoloGameAmount += 1
                if (statsArray[i][8] == 1.0) {
                    winAmount += 1
                }
            }
            sumMarks5 += statsArray[i][9]
            sumMarks6 += statsArray[i][10]
            sumMarks7 += statsArray[i][11]
            sumMarks8 += statsArray[i][12]
            sumMarks9 += statsArray[i][13]
        }
        // This is never zero here, because an empty array returned earlier, so the per-leg mark
        // averages below have a non-zero divisor.
        val statsAmount = statsArray.size.toDouble()
        // avg mpr
        val avgMPR = if (sumRounds == 0.0) 0.0 else sumMarks / sumRounds
        // FirstNine MPR (F9MPR)
        val avgF9MPR = if (sumF9Rounds == 0.0) 0.0 else sumF9Marks / sumF9Rounds
        // Score (Marks)
        val avgScore = if (sumScore == 0.0) 0.0 else sumScore / statsAmount
        // Win Percent      // 总胜利场次/总的非单人游戏场次 = 胜率
        val winPercent = if (noSoloGameAmount == 0.0) 0.0 else winAmount / noSoloGameAmount
        // value array
        (model.cricketStatsPage?.get()?.recyclerView?.adapter as? PlayerStatsTableAdapter)?.let { array ->
            if (forCurrentPeriod) {
                // In the current period, A holds the averages and total mark counts, and B holds
                // the bests and the per-leg mark averages. The win-percentage row has no best, so
                // that cell is null.
                array.valueArrayA = mutableListOf(
                    mutableListOf(avgMPR, avgF9MPR, avgScore, winPercent),
                    mutableListOf(sumMarks5, sumMarks6, sumMarks7, sumMarks8, sumMarks9)
                )
                // best array
                array.valueArrayB = mutableListOf(
                    mutableListOf(bestMPR, bestF9MPR, bestScore, null),
                    mutableListOf(
                        sumMarks5 / statsAmount, sumMarks6 / statsAmount, sumMarks7 / statsAmount, sumMarks8 / statsAmount,
                        sumMarks9 / statsAmount
                    )
                )
                array.noSoloGameAmount = noSoloGameAmount.toInt()
                array.winAmount = winAmount.toInt()
            } else {
                // The previous period fills only the first three headline rows; the rest are null
                // lists sized from leftStatsKeys.
                array.previousValueArrayA = mutableListOf(
                    mutableListOf(avgMPR, avgF9MPR, avgScore, null),
                    MutableList(leftStatsKeys[1].size) { null }
                )
                array.previousValueArrayB = mutableListOf(
                    mutableListOf(bestMPR, bestF9MPR, bestScore, null),
                    MutableList(leftStatsKeys[1].size) { null }
                )
            }
        }
    }

    // 获取统计数据，数组为空的情况。
    private fun createEmptyDataSourceValue(isCurrentSection: Boolean) {
        // The current section clears all four value arrays and the best-leg info, then refreshes
        // the table. The previous section clears only the previous arrays and does not notify.
        delegate?.get() ?: return
        // 是不是当前segment。
        if (isCurrentSection) {
            (model.cricketStatsPage?.get()?.recyclerView?.adapter as? PlayerStatsTableAdapter)?.let { array ->
                array.fromXLegsAmount = 0
                // Each section becomes a list of nulls of its key count, here [4 nulls] and [5
                // nulls].
                array.valueArrayA = leftStatsKeys.map {List(it.size) { null }}.toMutableList()
                array.valueArrayB = leftStatsKeys.map {List(it.size) { null }}.toMutableList()
                array.previousValueArrayA = leftStatsKeys.map {List(it.size) { null }}.toMutableList()
                array.previousValueArrayB = leftStatsKeys.map {List(it.size) { null }}.toMutableList()
                // bestLegIdArray
                array.bestLegInfoArray = leftStatsKeys.map { MutableList<LCObject?>(it.size) { null } }.toMutableList()
                array.notifyDataSetChanged()
            } ?: return
        } else {
            (model.cricketStatsPage?.get()?.recyclerView?.adapter as? PlayerStatsTableAdapter)?.let { array ->
                array.previousValueArrayA = leftStatsKeys.map {List(it.size) { null }}.toMutableList()
                array.previousValueArrayB = leftStatsKeys.map {List(it.size) { null }}.toMutableList()
            } ?: return
        }
    }

    // 更新bestLegIdArray的某个值。
    private fun updateBestLegIdFor(section: Int, row: Int, legId: String?) {
        // Stores the LCObject from model.legInfoArray whose objectId equals legId, or null if none
        // matches. Nothing happens while bestLegInfoArray is null.
        delegate?.get() ?: return
        (model.cricketStatsPage?.get()?.recyclerView?.adapter as? PlayerStatsTableAdapter)?.let { array ->
            array.bestLegInfoArray?.let { bestLegInfoArray ->
                val sectionLegInfo = bestLegInfoArray[section]
                // 搜索对应的Leg主键。
                val legPk = model.legInfoArray?.firstOrNull {it.objectId == legId }
                sectionLegInfo[row] = legPk
            }
        } ?: return
    }

    // View上LegsWin／LegsPlayed／SoloGame的地方。
    fun updateLegsPlayedView() {
        // Label 0 shows legs played, 2 shows solo games and 1 shows wins. A missing model value
        // shows "-".
        delegate?.get() ?: return
        model.cricketStatsPage?.get()?.let { statsPage ->
            if (model.legsPlayedAmount != null) {
                (statsPage.legsPlayedView.valueLabels[0] as TextView).text =
                    model.legsPlayedAmount!!.toString()
            } else {
                (statsPage.legsPlayedView.valueLabels[0] as TextView).text = "-"
            }
            if (model.soloGameAmount != null) {
                (statsPage.legsPlayedView.valueLabels[2] as TextView).text =
                    model.soloGameAmount!!.toString()
            } else {
                (statsPage.legsPlayedView.valueLabels[2] as TextView).text = "-"
            }
            // Zero legs played shows "0" wins, whatever the win count holds.
            if (model.legsPlayedAmount != null && model.legsPlayedAmount == 0) {
                (statsPage.legsPlayedView.valueLabels[1] as TextView).text = "0"
            } else {
                if (model.legsWinAmount != null) {
                    // Wins are shown over non-solo legs: 7 wins, 20 played and 5 solo give "7 /
                    // 15". If either count is missing, only the win count is shown.
                    if (model.legsPlayedAmount != null && model.soloGameAmount != null)
                        (statsPage.legsPlayedView.valueLabels[1] as TextView).text =
                            "${model.legsWinAmount!!} / ${model.legsPlayedAmount!! - model.soloGameAmount!!}"
                    else
                        (statsPage.legsPlayedView.valueLabels[1] as TextView).text =
                            "${model.legsWinAmount!!}"
                } else {
                    (statsPage.legsPlayedView.valueLabels[1] as TextView).text = "-"
                }
            }
        }
    }

    // 绘画趋势图
    fun updateTrendChart(statsArray: List<List<Double>>?, timeStampArray: List<Date?>) {
        // A null array resets the chart: null main data and average, empty sub data and
        // timestamps, then a redraw.
        delegate?.get() ?: return
        model.cricketStatsPage?.get()?.let { statsPage ->
            // 数组为空的情况。
            if (statsArray == null) {
                // 创建图表
                statsPage.trendChartView.mainDataArray = null

                statsPage.trendChartView.subDataArray = ArrayList()

                statsPage.trendChartView.timeStampArray = ArrayList()

                statsPage.trendChartView.avgMainStats = null

                statsPage.trendChartView.createChart()
                return
            }

            // 统计数据开始计算
            val mainStatsArray = ArrayList<Double>()
            // 该主数据所对应的副数据。
            val subStatsArray = ArrayList<Double>()
            // The average line uses the same total-marks over total-rounds ratio as the table's
            // average MPR. It is null when there are no rounds, so no average value is passed to
            // the chart.
            var sumR = 0.0
            var sumCnt = 0.0
            for (i in statsArray.indices) {
                // Marks per Round
                mainStatsArray.add(statsArray[i][0])
                subStatsArray.add(statsArray[i][6])
                sumR += statsArray[i][1]
                sumCnt += statsArray[i][2]
            }
            // 平均值：总标记数／总轮数。
            val avgStatsAmount = if (sumCnt == 0.0) null else sumR / sumCnt
            // 创建图表
            statsPage.trendChartView.mainDataArray = mainStatsArray

            statsPage.trendChartView.subDataArray = subStatsArray

            // Timestamps are passed as given; they are meant to line up with the statsArray rows
            // by index.
            statsPage.trendChartView.timeStampArray = timeStampArray

            statsPage.trendChartView.avgMainStats = avgStatsAmount

            statsPage.trendChartView.createChart()
        }
    }

    // 取得相关数据模型属性值。
    val model: CricketStatsPageModel get() = delegate!!.get()!!.cricketStatsPageModel

    // 当前Segment所位于的index
    val segFlagString: String get() = seg1.currentIndex.toString()
}
