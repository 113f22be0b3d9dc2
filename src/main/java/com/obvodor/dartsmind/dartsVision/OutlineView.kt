/*
 * Draws a closed stroked outline on a transparent layout; setting new points triggers a redraw,
 * and drawing joins them in list order.
 */
package com.obvodor.dartsmind.dartsVision

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF

import androidx.constraintlayout.widget.ConstraintLayout

import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.zlSupport.ZLColor

class OutlineView(context: Context) : ConstraintLayout(context) {
    var outlinePoints: List<PointF> = emptyList()
        set(value) {
            field = value
            invalidate() // 每当外部更新点位时，触发重绘
        }

    private var path = Path()

    private val paint = Paint().apply {
        color = ZLColor.tiffany
        strokeWidth = dpToPxS(3).toFloat()
        isAntiAlias = true
        style = Paint.Style.STROKE
    }

    /**
     * Setting a background, even a transparent one, lets this ViewGroup's onDraw run.
     */
    init {
        setBackgroundColor(Color.TRANSPARENT)
    }

    public override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (outlinePoints.isEmpty()) return

        path.reset()
        path.moveTo(outlinePoints[0].x, outlinePoints[0].y)
        for (i in 1 until outlinePoints.size) {
            path.lineTo(outlinePoints[i].x, outlinePoints[i].y)
        }
        // Closing joins the last point back to the first, so three points draw a triangle.
        path.close()

        canvas.drawPath(path, paint)
    }
}
