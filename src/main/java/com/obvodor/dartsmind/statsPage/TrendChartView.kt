/*
 * Draws a player's trend chart in a rounded card: a yellow main-statistic curve, an optional dark
 * secondary curve, an optional dashed average line and a legend, plus a long-press overlay that
 * shows the values and date at the nearest data point. The caller sets the stats keys, data
 * arrays, average and callbacks, then calls createChart. createChart clears chartContainer and
 * runs createCurve once per series, which maps values to pixel nodes and stores them in
 * mainCurveNodePositions and subCurveNodePositions. The touch listener on briefInfoLayer later
 * reads those stored nodes to pick an index, and showBriefInfo rebuilds the overlay for it.
 * Because createCurve reads the view's current width and height, createChart gives usable geometry
 * only once the view has been laid out.
 */
package com.obvodor.dartsmind.statsPage

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.PointF
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.darker
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.getPlayerTypeById
import com.obvodor.dartsmind.appSupport.navRatio
import com.obvodor.dartsmind.appSupport.statsValueStringFromKey
import com.obvodor.dartsmind.appSupport.withAlpha
import com.obvodor.dartsmind.gameLogic.logicHelper.PlayerType
import com.obvodor.dartsmind.gameLogic.logicHelper.StatsKey
import com.obvodor.dartsmind.zlSupport.LanguageManager
import com.obvodor.dartsmind.zlSupport.ShortUID
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.ZLDashedLine
import com.obvodor.dartsmind.zlSupport.dateStringFromDate
import com.obvodor.dartsmind.zlSupport.setMainFont
import java.util.Date
import kotlin.math.min

/**
 * playerId is read only in createChart, to add a second line to the not-enough-data message when
 * getPlayerTypeById reports PlayerType.SelfUser.
 */
class TrendChartView(context: Context, private val playerId: String) : ConstraintLayout(context) {

    /**
     * The main key picks the y-range rule for the yellow curve: MPR and PPD get scaled ranges and
     * other keys a fixed 0 to 60. The sub key does the same for the dark curve. Both keys also
     * pick the value formatting and legend text, so set them before createChart.
     */
    var mainStatsKey: StatsKey = StatsKey.PPD
    var subStatsKey: StatsKey = StatsKey.CheckoutPct

    /**
     * Hooks that fire when a long press begins (from MyRunnable) and on every ACTION_UP or
     * ACTION_CANCEL, even when no long press had started.
     */
    var startLongPress: () -> Unit = {}
    var endLongPress: () -> Unit = {}

    /**
     * Entries are matched by index: node i of each curve, subDataArray[i] and timeStampArray[i]
     * all describe the same point. A null mainDataArray makes createChart show the load-failure
     * message, and fewer than two entries shows the need-more-legs message. The other two arrays
     * may be shorter; showBriefInfo then leaves out the dark value box or the date box for indexes
     * they lack.
     */
    var mainDataArray: List<Double>? = mutableListOf()
    var subDataArray: List<Double> = mutableListOf()
    var timeStampArray: List<Date?> = mutableListOf()

    /**
     * init adds these in the order chartContainer, titleLabel, briefInfoLayer, so the overlay sits
     * on top of the title, which sits on top of the curves.
     */
    private val titleLabel = TextView(context)
    private val chartContainer = ConstraintLayout(context)
    private val briefInfoLayer = ConstraintLayout(context)

    /**
     * Drawn as a dashed line with a value label, on the main curve only, and only when it lies
     * strictly inside that curve's computed y-range; null draws nothing.
     */
    var avgMainStats: Double? = null
    /**
     * Pixel positions of each data point, in coordinates shared by chartContainer and
     * briefInfoLayer, which both fill this view. createCurve writes them, the touch listener and
     * showBriefInfo read them, and createChart empties both lists before each redraw.
     */
    private var mainCurveNodePositions: MutableList<PointF> = mutableListOf()
    private var subCurveNodePositions: MutableList<PointF> = mutableListOf()

    init {
        background = GradientDrawable().apply {
            cornerRadius = dpToPxS(6, navRatio).toFloat()
        }
        clipChildren = false
        clipToOutline = false
        chartContainer.layoutParams = LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT,
            ConstraintLayout.LayoutParams.MATCH_PARENT
        )
        chartContainer.id = View.generateViewId()
        chartContainer.background = GradientDrawable().apply {
            cornerRadius = dpToPxS(6, navRatio).toFloat()
            setColor(ZLColor.grayLight)
        }
        // Clipping to the rounded outline also hides the outline points that createCurve places 6
        // px beyond the view's edges.
        chartContainer.clipChildren = true
        chartContainer.clipToOutline = true
        addView(chartContainer)

        titleLabel.layoutParams = LayoutParams(
            ConstraintLayout.LayoutParams.WRAP_CONTENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT
        )
        titleLabel.id = View.generateViewId()
        titleLabel.x = dpToPxS(6, navRatio).toFloat()
        titleLabel.y = dpToPxS(4, navRatio).toFloat()
        titleLabel.maxLines = 1
        titleLabel.setMainFont(11f, navRatio)
        titleLabel.setTextColor(ZLColor.grayDeep)
        // Placeholder leg count of "0" until createChart fills in the real count.
        titleLabel.text = context.getString(R.string.fromXLegs, "0").uppercase()
        addView(titleLabel)

        briefInfoLayer.layoutParams = LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT,
            ConstraintLayout.LayoutParams.MATCH_PARENT
        )
        briefInfoLayer.id = View.generateViewId()
        // Being the topmost child, it receives the touch stream; createChart attaches or removes
        // touchListener on it depending on whether there is enough data.
        briefInfoLayer.isClickable = true
        briefInfoLayer.isFocusable = true
        addView(briefInfoLayer)
    }

    /**
     * Maps one series to pixel nodes, stores them for the touch code and adds a TrendCurveView the
     * size of this view to chartContainer; for the main series it may also add the average line
     * and its label. It reads this.width and this.height, so a call before layout produces
     * zero-sized geometry.
     */
    private fun createCurve(curveDataArray: List<Double>, isMainCurve: Boolean) {
        // With fewer than two values there is no spacing to divide by size - 1, and this series'
        // node list stays empty as createChart left it.
        if (curveDataArray.size <= 1) return
        val w = this.width.toFloat()
        val h = this.height.toFloat()
        // The descending sort is used only to read the largest value first and the smallest last.
        val sortedArray = curveDataArray.sortedByDescending { it }
        val maxValue = sortedArray.first()
        val minValue = sortedArray.last()
        // The pair is (lower, upper) in data units. For MPR and PPD the lower bound is a third of
        // the minimum. The upper bound is the maximum stretched by the first of 1.8, 1.6, 1.4, 1.0
        // that keeps it within the cap (9 for MPR, 60 for PPD). PPD example: a max of 40 gives 72
        // and 64, both over 60, then 1.4 gives 56; with a minimum of 21 the lower bound is 7, so
        // the range is 7 to 56.
        val range: Pair<Double, Double> = if (isMainCurve) {
            when (mainStatsKey) {
                StatsKey.MPR -> {
                    val step = minValue/3
                    // MPR example: a max of 4.0 gives 1.8 * 4.0 = 7.2, which fits under 9, so the
                    // upper bound is 7.2.
                    val flower = listOf(1.8, 1.6, 1.4, 1.0).first { it * maxValue <= 9.0 }
                    // An all-zero series would give an upper bound of 0 and a zero-width range, so
                    // the cap itself is used instead.
                    val flower2 = if (maxValue == 0.0) 9.0 else min(maxValue * flower, 9.0)
                    step to flower2
                }
                StatsKey.PPD -> {
                    val step = minValue/3
                    val flower = listOf(1.8, 1.6, 1.4, 1.0).first { it * maxValue <= 60.0 }
                    val flower2 = if (maxValue == 0.0) 60.0 else min(maxValue * flower, 60.0)
                    step to flower2
                }
                else -> 0.0 to 60.0
            }
        } else {
            when (subStatsKey) {
                StatsKey.CheckoutPct -> {
                    // Checkout percentage is plotted on a fixed 0 to 1 scale, so its values are
                    // taken as fractions.
                    0.0 to 1.0
                }
                StatsKey.Score -> {
                    // A non-positive maximum falls back to 10 so the range never has zero width;
                    // otherwise the highest score reaches the top of the band.
                    val maxBase = if (maxValue > 0) maxValue else 10.0
                    0.0 to maxBase
                }
                else -> 0.0 to 60.0
            }
        }
        // Horizontal spacing: with width 300 and 4 values the nodes sit at x = 0, 100, 200 and
        // 300, so the first and last nodes touch the view's edges.
        val wPadding = w / (curveDataArray.size - 1)
        // wRatio sets the top of the band and yPaddingRatio its bottom, both as fractions of
        // height measured from the bottom. For the main curve hPadding is 0.35h and availableH
        // 0.5h, so the range maps from y = 0.65h (lower bound) up to y = 0.15h (upper bound). For
        // the sub curve it maps from 0.75h up to 0.55h, a flatter band in the lower part of the
        // chart.
        val wRatio = if (isMainCurve) 0.85f else 0.45f
        val yPaddingRatio = if (isMainCurve) 0.35f else 0.25f
        val hPadding = h * yPaddingRatio
        val availableH = h * wRatio - hPadding

        var curveNodeArray: MutableList<PointF> = mutableListOf()
        for (i in curveDataArray.indices) {
            // Normalizes the value within the range, then flips it because screen y grows
            // downward. Example with h = 200 and range 7 to 56: a value of 31.5 gives (31.5 - 7) /
            // 49 = 0.5 and y = 200 - (0.5 * 100 + 70) = 80. Values outside the range land outside
            // the band.
            val valueNow = curveDataArray[i] - range.first
            val fullValue = range.second - range.first
            val value = (valueNow / fullValue).toFloat()

            val x = 0 + i * wPadding
            val y = h - (value * availableH + hPadding)

            curveNodeArray.add(PointF(x.toFloat(), y.toFloat()))
        }

        // The list is stored before the outline points are added, so the touch code sees only real
        // data nodes.
        if (isMainCurve) {
            mainCurveNodePositions = curveNodeArray
        } else {
            subCurveNodePositions = curveNodeArray
        }

        // The copy gets extra points so the outline runs from below the bottom-left corner, to 6
        // px left of and below the first node, through the data nodes, to 6 px right of and below
        // the last node, and then below the bottom-right corner. Those closing points lie outside
        // the view, where chartContainer clips them.
        val linePointArray: MutableList<PointF> = mutableListOf(*curveNodeArray.toTypedArray())
        val linePaddingOutsideScreen = 6f

        // Both inserts go to index 0, so the later one, below the bottom-left corner, ends up
        // first.
        linePointArray.add(0, PointF(0f - linePaddingOutsideScreen, curveNodeArray.first().y + linePaddingOutsideScreen))
        linePointArray.add(0, PointF(0f - linePaddingOutsideScreen, h + linePaddingOutsideScreen))
        linePointArray.add(PointF(w + linePaddingOutsideScreen, curveNodeArray.last().y + linePaddingOutsideScreen))
        linePointArray.add(PointF(w + linePaddingOutsideScreen, h + linePaddingOutsideScreen))

        if (isMainCurve) {
            val curveView = TrendCurveView(
                context = context,
                nodePositions = linePointArray,
                fillColor = ZLColor.yellowDeep.withAlpha(0.7f),
                strokeColor = ZLColor.yellowDeep.withAlpha(0.9f),
                lineThickness = dpToPxS(1, navRatio).toFloat()
            )
            curveView.layoutParams = LayoutParams(w.toInt(), h.toInt())
            curveView.id = View.generateViewId()
            chartContainer.addView(curveView)
        } else {
            val curveView = TrendCurveView(
                context = context,
                nodePositions = linePointArray,
                fillColor = ZLColor.blackSoft.withAlpha(0.4f),
                strokeColor = ZLColor.blackSoft.withAlpha(0.5f),
                lineThickness = dpToPxS(1, navRatio).toFloat()
            )
            curveView.layoutParams = LayoutParams(w.toInt(), h.toInt())
            curveView.id = View.generateViewId()
            // Index 1 places the dark curve just after the main curve at index 0. It therefore
            // draws above the yellow fill but below the average line and label that the main pass
            // appended.
            chartContainer.addView(curveView, 1)
        }

        // 平均线
        avgMainStats?.let {
            // Skipped for the secondary series, and for an average on or outside the range bounds.
            if (!(it > range.first && it < range.second) || !isMainCurve) return@let
            val dash: Float = dpToPxS(1).toFloat() + 0.8f
            val yellowline = ZLDashedLine(context, dash, ZLColor.yellowDeep, false, floatArrayOf(4f,5f))
            yellowline.layoutParams = LayoutParams(w.toInt(), dpToPxS(1) + 1)
            yellowline.id = View.generateViewId()
            yellowline.x = 0f
            val nowVal: Double = it - range.first
            val fullVal: Double = range.second - range.first
            // Uses the same value-to-y mapping as the curve nodes, so the line matches the curve's
            // scale; subtracting half of its 1 dp height centers it on that y.
            val yral: Float = (h - (nowVal / fullVal * availableH + hPadding)).toFloat()
            yellowline.y = yral - dpToPxS(1) * 0.5f
            chartContainer.addView(yellowline)

            val display = TextView(context)
            display.layoutParams = LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
            )
            display.id = View.generateViewId()
            display.setPadding(
                dpToPxS(3, navRatio), 1,
                dpToPxS(3, navRatio), 0
            )
            display.background = GradientDrawable().apply {
                cornerRadius = dpToPxS(3, navRatio).toFloat()
                setColor(ZLColor.grayLight.withAlpha(0.75f))
                setStroke(1, ZLColor.yellowDeep.darker())
            }
            display.gravity = Gravity.CENTER
            display.maxLines = 1
            display.setMainFont(12f, navRatio)
            display.setTextColor(ZLColor.yellowDeep.darker())
            // statsValueStringFromKey takes a key-to-value map, so the single value is wrapped in
            // a one-entry map for formatting.
            val dict: MutableMap<StatsKey, Double> = mutableMapOf(mainStatsKey to it)
            display.text = statsValueStringFromKey(mainStatsKey, dict)
            display.x = dpToPxS(3, navRatio).toFloat()
            // The label's top sits 7 dp above the line, near the left edge.
            display.y = yral - dpToPxS(7, navRatio)
            chartContainer.addView(display)
        }
    }

    // 长按悬浮层图要手动移到正确的位置
    @SuppressLint("ClickableViewAccessibility")
    val touchListener = View.OnTouchListener { _, event ->
        when(event.action) {
            MotionEvent.ACTION_DOWN -> {
                // A second ACTION_DOWN while a press is tracked is ignored, so one gesture owns
                // the state until ACTION_UP or ACTION_CANCEL clears touchFlag.
                if (touchFlag != null) return@OnTouchListener true
                // A fresh id per press lets a delayed MyRunnable tell whether it still belongs to
                // the current press.
                val flagString = ShortUID.uidString()
                touchFlag = flagString

                // Raw screen coordinates are used because touch x is later compared with node x
                // shifted by briefInfoLayer's screen x.
                val x = event.rawX
                val y = event.rawY
                touchPointBegin = PointF(x, y)
                touchPointNow = PointF(x, y)

                // Drops any runnable still queued from an earlier press before posting the new
                // one.
                removeHandler()
                dragHandler = Handler(Looper.getMainLooper())
                dragHandler!!.postDelayed(MyRunnable(flagString), 80L)
            }
            MotionEvent.ACTION_MOVE -> {
                val x = event.rawX
                val y = event.rawY
                touchPointNow = PointF(x, y)

                // The position is updated even before the long press starts, because MyRunnable
                // measures how far the finger has moved.
                if (!longPressFlag || mainCurveNodePositions.count() < 2) return@OnTouchListener true
                val w = width.toFloat()
                // Recomputes the spacing from the current width; it matches createCurve's spacing
                // only while the view keeps the width it had when the chart was drawn.
                val wPadding = w / (mainCurveNodePositions.count() - 1)
                var index = 0
                // Touches past either end clamp to the first or last node.
                if (touchPointNow.x >= mainCurveNodePositions.last().x + briefInfoLayerToScreenX) {
                    index = mainCurveNodePositions.size - 1
                } else if (touchPointNow.x <= mainCurveNodePositions.first().x + briefInfoLayerToScreenX) {
                    index = 0
                } else {
                    // Each node owns a window of half a spacing on each side. Example: spacing
                    // 100, nodes at 0, 100, 200 and 300, and the layer at screen x 20. A raw x of
                    // 175 is layer x 155, which falls inside [150, 250), so the index is 2.
                    for (i in 0 until mainCurveNodePositions.size) {
                        if (touchPointNow.x >= mainCurveNodePositions[i].x - wPadding / 2 + briefInfoLayerToScreenX &&
                            touchPointNow.x < mainCurveNodePositions[i].x + wPadding / 2 + briefInfoLayerToScreenX) {
                            index = i
                            break
                        }
                    }
                }
                // showBriefInfo rebuilds every overlay view, so it runs only when the selected
                // node changes; the reset value of -1 makes sure the first move draws.
                if (currentPressedNodeIndex != index) {
                    currentPressedNodeIndex = index
                    showBriefInfo(index)
                }
            }
            MotionEvent.ACTION_UP -> {
                removeHandler()
                longPressCanceled()
                // Runs on every release, whether or not startLongPress was ever called.
                endLongPress()
            }
            MotionEvent.ACTION_CANCEL -> {
                removeHandler()
                longPressCanceled()
                endLongPress()
            }
            else -> return@OnTouchListener true
        }
        true
    }

    /**
     * Gesture state shared by the touch listener, MyRunnable and the reset helpers; MyRunnable is
     * posted to the main looper, the same thread that delivers the touch events.
     */
    private var touchFlag: String? = null
    private var touchPointBegin: PointF = PointF(0f, 0f)
    private var touchPointNow: PointF = PointF(0f, 0f)
    private var longPressFlag: Boolean = false
    private var dragHandler: Handler? = null
    /**
     * -1 means no node is selected.
     */
    private var currentPressedNodeIndex: Int = -1
    /**
     * Screen x of briefInfoLayer's left edge, captured when the long press starts and used to turn
     * raw touch x into layer x.
     */
    private var briefInfoLayerToScreenX: Float = 0f

    /**
     * Posted 80 ms after ACTION_DOWN. It starts the long press only if the finger moved less than
     * 20 dp and the press that posted it is still current; ACTION_UP clears touchFlag, and a new
     * press replaces it.
     */
    inner class MyRunnable(private var flagString: String) : Runnable {
        override fun run() {
            val distance = Math.hypot(
                (touchPointBegin.x - touchPointNow.x).toDouble(),
                (touchPointBegin.y - touchPointNow.y).toDouble()
            ).toFloat()
            if (distance < dpToPxS(20).toFloat() && flagString == touchFlag) {
                // No overlay is drawn yet; the first ACTION_MOVE after this picks a node and draws
                // it.
                longPressFlag = true
                startLongPress()
                val location = IntArray(2)
                briefInfoLayer.getLocationOnScreen(location)
                briefInfoLayerToScreenX = location[0].toFloat()
            }
        }
    }

    /**
     * Returns all gesture state to idle and clears the overlay; called on both release and cancel.
     */
    private fun longPressCanceled() {
        touchFlag = null
        longPressFlag = false
        briefInfoLayer.removeAllViews()
        currentPressedNodeIndex = -1
    }

    /**
     * removeCallbacksAndMessages(null) drops every pending runnable on this handler, so a release
     * before 80 ms means the long press never starts.
     */
    private fun removeHandler() {
        dragHandler?.removeCallbacksAndMessages(null)
        dragHandler = null
    }

    /**
     * Rebuilds briefInfoLayer for one node: dots on both curves, a dashed vertical guide, stacked
     * value boxes and an optional date box, all centered on the node's x. nodeIndex always comes
     * from the touch listener's search over the main nodes. That listener is attached only after
     * createChart has seen a non-null mainDataArray.
     */
    private fun showBriefInfo(nodeIndex: Int) {
        briefInfoLayer.removeAllViews()
        val circleSize = dpToPxS(3, navRatio) + 1
        // The dark dot and the secondary value box appear only when the secondary curve has a node
        // at this index. It has none when subDataArray held fewer than two values or is shorter
        // than the main series.
        val showCustomLine = subCurveNodePositions.count() - 1 >= nodeIndex

        // 锚点圆圈 & 黄色点
        val circlePadding = circleSize * 0.5f
        val yellowCircle = View(context)
        yellowCircle.layoutParams = LayoutParams(circleSize, circleSize)
        yellowCircle.background = GradientDrawable().apply {
            cornerRadius = circlePadding
            setColor(ZLColor.yellowDeep.darker())
        }
        // Subtracting half the size centers each dot on its node.
        yellowCircle.x = mainCurveNodePositions[nodeIndex].x - circlePadding
        yellowCircle.y = mainCurveNodePositions[nodeIndex].y - circlePadding
        briefInfoLayer.addView(yellowCircle)

        if (showCustomLine) {
            val blackCircle = View(context)
            blackCircle.layoutParams = LayoutParams(circleSize, circleSize)
            blackCircle.background = GradientDrawable().apply {
                cornerRadius = circlePadding
                setColor(ZLColor.blackSoft)
            }
            blackCircle.x = subCurveNodePositions[nodeIndex].x - circlePadding
            blackCircle.y = subCurveNodePositions[nodeIndex].y - circlePadding
            briefInfoLayer.addView(blackCircle)
        }

        // 竖直虚线
        val lineWidth = dpToPxS(1, navRatio).toFloat() + 1f
        val verticalLine = ZLDashedLine(context, lineWidth, Color.WHITE.withAlpha(0.7f), true, floatArrayOf(4f, 6f))
        // The guide starts 9 px below the node, leaving a gap under the dot. Its height is the
        // distance from the node to the bottom of the view, so it ends 9 px past the bottom edge.
        val lineHeight = height - mainCurveNodePositions[nodeIndex].y.toInt()
        verticalLine.layoutParams = LayoutParams(lineWidth.toInt(), lineHeight)
        verticalLine.x = mainCurveNodePositions[nodeIndex].x - lineWidth * 0.5f
        verticalLine.y = mainCurveNodePositions[nodeIndex].y + 9f // 间距
        // Index 0 keeps the guide behind the dots and boxes.
        briefInfoLayer.addView(verticalLine, 0)

        // 数值显示框
        val yValueWrapper = TextView(context)
        val viewWidth = dpToPxS(36, navRatio)
        val viewHeight = dpToPxS(18, navRatio)
        val viewHeightFloat = viewHeight.toFloat()
        // The boxes' center x is kept at least 10 dp from either edge, and safeX moves it left by
        // half the 36 dp box width. Example: with width 300 and a 20 px margin, a node at x 300
        // gets its boxes centered at x 280.
        val realX = mainCurveNodePositions[nodeIndex].x.coerceAtLeast(dpToPxS(10, navRatio).toFloat())
        val realX2 = realX.coerceAtMost(this.width.toFloat() - dpToPxS(10, navRatio))
        val safeX = realX2 - viewWidth * 0.5f

        if (showCustomLine) {
            val xValueWrapper = TextView(context)
            xValueWrapper.layoutParams = LayoutParams(viewWidth, viewHeight)
            xValueWrapper.background = GradientDrawable().apply {
                cornerRadius = dpToPxS(3, navRatio).toFloat()
                setColor(ZLColor.blackSoft.withAlpha(0.8f))
            }
            xValueWrapper.gravity = Gravity.CENTER
            xValueWrapper.maxLines = 1
            xValueWrapper.setMainFont(15f, navRatio, true)
            xValueWrapper.setTextColor(Color.WHITE)
            // The dark box shows the secondary value and sits 7 dp above the node; the yellow
            // main-value box stacks on top of it with a 1 dp gap.
            val dict: MutableMap<StatsKey, Double> = mutableMapOf(subStatsKey to subDataArray[nodeIndex])
            xValueWrapper.text = statsValueStringFromKey(subStatsKey, dict)
            xValueWrapper.setPadding(
                dpToPxS(3, navRatio), 1, dpToPxS(3, navRatio), 0
            )
            xValueWrapper.x = safeX
            xValueWrapper.y = mainCurveNodePositions[nodeIndex].y - viewHeightFloat - dpToPxS(7, navRatio)
            briefInfoLayer.addView(xValueWrapper)

            yValueWrapper.layoutParams = LayoutParams(viewWidth, viewHeight)
            yValueWrapper.background = GradientDrawable().apply {
                cornerRadius = dpToPxS(3, navRatio).toFloat()
                setColor(ZLColor.yellowDeep.withAlpha(0.9f))
            }
            yValueWrapper.gravity = Gravity.CENTER
            yValueWrapper.maxLines = 1
            yValueWrapper.setMainFont(15f, navRatio, true)
            yValueWrapper.setTextColor(Color.WHITE)
            val mainDict: MutableMap<StatsKey, Double> = mutableMapOf(mainStatsKey to mainDataArray!![nodeIndex])
            yValueWrapper.text = statsValueStringFromKey(mainStatsKey, mainDict)
            yValueWrapper.setPadding(
                dpToPxS(3, navRatio), 1, dpToPxS(3, navRatio), 0
            )
            yValueWrapper.x = safeX
            yValueWrapper.y = xValueWrapper.y - viewHeightFloat - dpToPxS(1, navRatio)
            briefInfoLayer.addView(yValueWrapper)
        } else {
            yValueWrapper.layoutParams = LayoutParams(viewWidth, viewHeight)
            yValueWrapper.background = GradientDrawable().apply {
                cornerRadius = dpToPxS(3, navRatio).toFloat()
                setColor(ZLColor.yellowDeep.withAlpha(0.9f))
            }
            yValueWrapper.gravity = Gravity.CENTER
            yValueWrapper.maxLines = 1
            yValueWrapper.setMainFont(15f, navRatio, true)
            yValueWrapper.setTextColor(Color.WHITE)
            val mainDict: MutableMap<StatsKey, Double> = mutableMapOf(mainStatsKey to mainDataArray!![nodeIndex])
            yValueWrapper.text = statsValueStringFromKey(mainStatsKey, mainDict)
            yValueWrapper.setPadding(
                dpToPxS(3, navRatio), 1, dpToPxS(3, navRatio), 0
            )
            yValueWrapper.x = safeX
            // Without a secondary value, the yellow box takes the slot 7 dp above the node.
            yValueWrapper.y = mainCurveNodePositions[nodeIndex].y - viewHeightFloat - dpToPxS(7, navRatio)
            briefInfoLayer.addView(yValueWrapper)
        }

        // 时间显示框
        val currentDate = if (timeStampArray.size - 1 >= nodeIndex) timeStampArray[nodeIndex] else null
        if (currentDate != null) {
            val timeWrapper = TextView(context)
            val viewWidth = dpToPxS(40, navRatio)
            val viewHeight = dpToPxS(28, navRatio)

            // 设置 LayoutParams
            timeWrapper.layoutParams = LayoutParams(viewWidth, viewHeight)

            // 创建背景样式
            timeWrapper.background = GradientDrawable().apply {
                cornerRadius = dpToPxS(3, navRatio).toFloat()
                setColor(ZLColor.grayLight.withAlpha(0.85f))
            }

            // 设置文本样式
            timeWrapper.gravity = Gravity.CENTER
            timeWrapper.maxLines = 2
            timeWrapper.setMainFont(13f, navRatio, true)
            timeWrapper.setTextColor(ZLColor.grayDeep)
            timeWrapper.setPadding(
                dpToPxS(1, navRatio), 0, dpToPxS(1, navRatio), 0
            )

            // 设置位置
            timeWrapper.x = realX2 - dpToPxS(40, navRatio) * 0.5f
            // Uses the same clamped center as the value boxes and stacks 1 dp above the yellow
            // box, which is the topmost value box in both branches.
            timeWrapper.y = yValueWrapper.y - dpToPxS(28, navRatio) -
                    dpToPxS(1, navRatio)

            // 设置行间距
            timeWrapper.setLineSpacing(0f, 0.93f)

            // 设置文本内容
            val components = dateStringFromDate(currentDate).split(",")
            val date = components[0] // 日期
            val time = components[1] // 时间
            timeWrapper.text = "$date\n$time" // 格式化为两行
            briefInfoLayer.addView(timeWrapper) // 添加到视图
        }
    }

    /**
     * Redraws from the current data and keys. It clears the container and resets the shared node
     * state. It then either shows a centered message with the title hidden and touch disabled, or
     * draws both curves, the average line and the legend. Call it after layout and again whenever
     * the data or keys change.
     */
    fun createChart() {
        chartContainer.removeAllViews()
        mainCurveNodePositions = mutableListOf()
        subCurveNodePositions = mutableListOf()
        // Makes the next move during a long press redraw the overlay against the new nodes.
        currentPressedNodeIndex = -1

        // A null array counts as zero, so it also takes the message branch.
        val count = mainDataArray?.size ?: 0

        if (count < 2) {
            val labelContainer = ConstraintLayout(context)
            labelContainer.layoutParams = LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
            )
            labelContainer.id = View.generateViewId()
            labelContainer.setPadding(
                dpToPxS(12, navRatio), 0,
                dpToPxS(12, navRatio), 0
            )
            chartContainer.addView(labelContainer)

            val errInfoLabel = TextView(context)
            errInfoLabel.layoutParams = LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
            )
            errInfoLabel.id = View.generateViewId()
            errInfoLabel.background = GradientDrawable().apply {
                cornerRadius = dpToPxS(6, navRatio).toFloat()
                setColor(ZLColor.grayDeep.withAlpha(0.5f))
            }
            errInfoLabel.gravity = Gravity.CENTER
            errInfoLabel.setTextColor(Color.WHITE)
            errInfoLabel.setMainFont(16f, navRatio)
            errInfoLabel.maxLines = 3
            // Null data means loading failed. Otherwise the message asks for at least two legs,
            // and for PlayerType.SelfUser it adds a second line from ensureToSelectYourAccount.
            errInfoLabel.text = if (mainDataArray == null) {
                errInfoLabel.context.getString(R.string.failedToLoadTrendChart)
            } else if (getPlayerTypeById(playerId) == PlayerType.SelfUser) {
                "${errInfoLabel.context.getString(R.string.playAtLeast2LegsToShowTrendChart)}\n${errInfoLabel.context.getString(R.string.ensureToSelectYourAccount)}"
            } else {
                errInfoLabel.context.getString(R.string.playAtLeast2LegsToShowTrendChart)
            }
            // When isSquareLanguage is set, the message gets more horizontal padding and a little
            // more at the top.
            if (LanguageManager.isSquareLanguage) {
                errInfoLabel.setPadding(
                    dpToPxS(12, navRatio),
                    dpToPxS(5, navRatio) + 1,
                    dpToPxS(12, navRatio),
                    dpToPxS(4, navRatio)
                )
            } else {
                errInfoLabel.setPadding(
                    dpToPxS(9, navRatio),
                    dpToPxS(4, navRatio),
                    dpToPxS(9, navRatio),
                    dpToPxS(4, navRatio)
                )
            }

            labelContainer.addView(errInfoLabel)
            // In ConstraintSet, sides 1 to 4 are LEFT, RIGHT, TOP and BOTTOM, and 0 is the parent
            // id, so these four connections center the message in chartContainer.
            val constraint = ConstraintSet()
            constraint.clone(chartContainer)
            constraint.connect(labelContainer.id, 1, 0, 1)
            constraint.connect(labelContainer.id, 2, 0, 2)
            constraint.connect(labelContainer.id, 3, 0, 3)
            constraint.connect(labelContainer.id, 4, 0, 4)
            constraint.applyTo(chartContainer)

            // With the listener removed, no long press can read the empty node lists.
            titleLabel.setVisibility(View.GONE)
            briefInfoLayer.setOnTouchListener(null)
            return
        }

        titleLabel.setVisibility(View.VISIBLE)
        titleLabel.text = context.getString(R.string.fromXLegs, count.toString()).uppercase()
        briefInfoLayer.setOnTouchListener(touchListener)
        // The main curve must be drawn first, because the sub curve is inserted at child index 1,
        // right after it. The !! holds here because count >= 2.
        createCurve(mainDataArray!!, true)
        // Returns early when subDataArray has fewer than two values, leaving no dark curve and no
        // sub nodes.
        createCurve(subDataArray, false)

        // The two-entry legend appears only when the dark curve was drawn.
        if (subDataArray.size >= 2) {
            val customStatTitle = TextView(context)
            customStatTitle.layoutParams = LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
            )
            customStatTitle.id = View.generateViewId()
            customStatTitle.gravity = Gravity.CENTER_VERTICAL or Gravity.RIGHT
            customStatTitle.setMainFont(12f, navRatio)
            customStatTitle.setTextColor(ZLColor.blackSoft)
            customStatTitle.text = "• ${subStatsKey.displayText(customStatTitle.context).uppercase()}"
            chartContainer.addView(customStatTitle)

            val primaryStatTitle = TextView(context)
            primaryStatTitle.layoutParams = LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
            )
            primaryStatTitle.id = View.generateViewId()
            primaryStatTitle.gravity = Gravity.CENTER_VERTICAL or Gravity.RIGHT
            primaryStatTitle.setMainFont(12f, navRatio)
            primaryStatTitle.setTextColor(ZLColor.yellowDeep)
            primaryStatTitle.text = "• ${mainStatsKey.displayText(primaryStatTitle.context).uppercase()}"
            chartContainer.addView(primaryStatTitle)
            val cs = ConstraintSet()
            cs.clone(chartContainer)
            // The secondary label is pinned 6 dp from the right and 4 dp from the top. The main
            // label sits 12 dp to its left with tops aligned, so the main entry reads first.
            cs.connect(customStatTitle.id, 2, 0, 2, dpToPxS(6, navRatio))
            cs.connect(customStatTitle.id, 3, 0, 3, dpToPxS(4, navRatio))
            cs.connect(primaryStatTitle.id, 3, customStatTitle.id, 3)
            cs.connect(primaryStatTitle.id, 2, customStatTitle.id, 1, dpToPxS(12, navRatio))
            cs.applyTo(chartContainer)
        } else {
            val primaryStatTitle = TextView(context)
            primaryStatTitle.layoutParams = LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
            )
            primaryStatTitle.id = View.generateViewId()
            primaryStatTitle.gravity = Gravity.CENTER_VERTICAL or Gravity.RIGHT
            primaryStatTitle.setMainFont(12f, navRatio)
            primaryStatTitle.setTextColor(ZLColor.yellowDeep)
            primaryStatTitle.text = "• ${mainStatsKey.displayText(primaryStatTitle.context).uppercase()}"
            chartContainer.addView(primaryStatTitle)
            val cs = ConstraintSet()
            cs.clone(chartContainer)
            // With no secondary curve, the main label takes the top-right spot alone.
            cs.connect(primaryStatTitle.id, 2, 0, 2, dpToPxS(6, navRatio))
            cs.connect(primaryStatTitle.id, 3, 0, 3, dpToPxS(4, navRatio))
            cs.applyTo(chartContainer)
        }
    }


}
