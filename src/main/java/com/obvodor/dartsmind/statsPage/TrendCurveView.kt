/*
 * Draws a closed polygon through the given points in view coordinates: first filled with
 * fillColor, then outlined in strokeColor. One Paint and one Path are reused on every draw. Fewer
 * than three points draws nothing.
 */
package com.obvodor.dartsmind.statsPage

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.view.View

class TrendCurveView(context: Context,
                     private val nodePositions: List<PointF>,
                     private val fillColor: Int,
                     private val strokeColor: Int,
                     private val lineThickness: Float) : View(context) {

    private val paint: Paint = Paint().apply {
        color = fillColor
        // Stroke width only affects the outline pass.
        strokeWidth = lineThickness
        isAntiAlias = true
        style = Paint.Style.FILL
    }
    private var path: Path = Path()

    init {
        setBackgroundColor(Color.TRANSPARENT)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Two points would only enclose a line, so at least three are required.
        if (nodePositions.size <= 2)
            return

        path.reset()
        // Restores fill mode, since the previous draw left the paint set to stroke mode and
        // strokeColor.
        paint.color = fillColor
        paint.style = Paint.Style.FILL

        for (i in nodePositions.indices) {
            val point = nodePositions[i]
            if (i == 0) {
                path.moveTo(point.x, point.y)
            } else {
                path.lineTo(point.x, point.y)
            }
            // Closing joins the last point back to the first, so (0,10), (5,0), (10,10) form a
            // triangle.
            if (i == nodePositions.size - 1) {
                path.close()
            }
        }

        canvas.drawPath(path, paint)


        paint.color = strokeColor
        paint.style = Paint.Style.STROKE
        canvas.drawPath(path, paint)
    }
}
