/*
 * Draws a filled polygon of per-number hit rates around a circle, with one vertex per board number
 * at that number's zone angle, placed farther out for higher rates. updatePerformance supplies the
 * rates, colour and dash mode and triggers a redraw, and onDraw rebuilds the path from those
 * fields each time.
 */
package com.obvodor.dartsmind.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import androidx.constraintlayout.widget.ConstraintLayout
import com.obvodor.dartsmind.appSupport.darker
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.navRatio
import com.obvodor.dartsmind.appSupport.withAlpha
import com.obvodor.dartsmind.dartBoard.perfectBoard
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.ZLPointF

class HitRatePerformanceView(context: Context,
                             radius: Float) : ConstraintLayout(context) {

    /**
     * Maps a board number to its hit rate, read as a fraction of the span from lowR to highR; null
     * or missing entries count as 0.
     */
    private var performanceDict: Map<Int, Float?> = mutableMapOf()
    private var drawDashedLine = false
    private var chartColor: Int = ZLColor.blueSoft
    private var path = Path()
    private val paint = Paint().also {
        it.color = withAlpha(ZLColor.blueSoft,0.9f)
        it.strokeWidth = dpToPxS(1) - 0.5f
        it.isAntiAlias = true
        it.style  = Paint.Style.FILL
    }

    private val centerPoint = PointF(radius,radius)
    /**
     * For example, radius 100 gives an inner radius of 26 and an outer one of 98.
     */
    private val lowR = radius * 0.26f
    private val highR = radius * 0.98f
    private val dotD = 0.8f + dpToPxS(1, navRatio)


    private fun randomPerformance() {
        performanceDict = perfectBoard.numberOrder.associate { it.toInt() to (1..99).random() * 0.01f }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Nothing is drawn until a non-empty map arrives.
        if (performanceDict.isEmpty()) return
        path.reset()

        val list = mutableListOf<PointF>()
        // Walks the numbers in board order. At the first 25 the outline is closed and the loop
        // ends, so the bull is never plotted.
        for (i in perfectBoard.numberOrder) {
            if (i == 25) {
                path.close()
                break
            }
            // With radius 100, a rate of 0.5 puts the point at 72·0.5 + 26 = 62 from the centre,
            // and a rate of 0 or a missing value puts it at 26.
            val ac = performanceDict[i] ?:0f

            // Hit rate maps linearly between the inner and outer chart radius
            val pt = ZLPointF.pointOnCircle(
                centerPoint,
                (highR - lowR) * ac + lowR,
                perfectBoard.zoneMidRadians.getValue(i)
            )
            list.add(pt)

            // The first number in board order starts the outline, and every later one extends it.
            if (i == perfectBoard.numberOrder[0]) path.moveTo(pt.x, pt.y)
            else {
                path.lineTo(pt.x, pt.y)
            }
        }

        paint.color = withAlpha(chartColor, 0.65f)
        paint.style = Paint.Style.FILL
        canvas.drawPath(path, paint)

        // The outline uses a darker shade of the chart colour and is dashed 8 px on and 8 px off
        // when requested.
        paint.color = darker(chartColor, if (drawDashedLine) 0.12f else 0.08f)
        paint.style = Paint.Style.STROKE
        if (drawDashedLine) {
            paint.pathEffect = DashPathEffect(floatArrayOf(8f, 8f),0f)
        }
        canvas.drawPath(path, paint)
        // Cleared so the vertex dots and the next draw are not dashed.
        paint.pathEffect = null

        paint.color = darker(chartColor,0.08f)
        paint.style = Paint.Style.FILL
        if (!drawDashedLine) {
            for (pt in list) {
                canvas.drawCircle(pt.x, pt.y, dotD, paint)
            }

        }

    }

    fun updatePerformance(
        hitRateDict: Map<Int, Float?>,
        chartColor: Int,
        drawDashedLine: Boolean = false
    ) {
        performanceDict = hitRateDict
        this.chartColor = chartColor
        this.drawDashedLine = drawDashedLine
        invalidate()
    }

    init {
        // The view is a square of side 2·radius, so centerPoint sits in the middle. Setting a
        // background, even a transparent one, lets this ViewGroup run onDraw, which it skips by
        // default.
        layoutParams = ConstraintLayout.LayoutParams((radius * 2).toInt(), (radius * 2).toInt())
        setBackgroundColor(Color.TRANSPARENT)
        clipChildren = false
    }
}
