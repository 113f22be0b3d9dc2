/*
 * A view that draws one dashed line, either down its left edge across the full height or along its
 * top edge across the full width. It uses the given stroke thickness, color and dash pattern.
 */
package com.obvodor.dartsmind.zlSupport

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import androidx.constraintlayout.widget.ConstraintLayout

class ZLDashedLine(
    context: Context,
    private val lineThickness: Float,
    private val lineColor: Int,
    private val isVertical: Boolean,
    private val dashPattern: FloatArray = floatArrayOf(9f, 9f)
) : ConstraintLayout(context) {

    private val paint: Paint = Paint().apply {
        color = lineColor
        strokeWidth = lineThickness
        isAntiAlias = true
        style = Paint.Style.STROKE
        // The pattern alternates on and off lengths in pixels (the default is 9 on, 9 off),
        // starting at phase 0.
        pathEffect = DashPathEffect(dashPattern, 0f)
    }

    private var path = Path()

    init {
        // A ViewGroup skips onDraw while it has no background. Setting even a transparent one
        // makes onDraw run.
        setBackgroundColor(Color.TRANSPARENT)
    }

    public override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // The same Path is reused on each draw, so it is cleared to drop the previous frame's
        // segment.
        path.reset()

        // Set line based on orientation
        if (isVertical) {
            // Vertical line: from top to bottom
            path.moveTo(lineThickness * 0.5f, 0f)
            // The stroke is centred on the path, so it is offset by half the thickness to keep it
            // inside the view. For a thickness of 4, x=2 and the stroke covers 0 to 4.
            path.lineTo(lineThickness * 0.5f, height.toFloat())
        } else {
            // Horizontal line: from left to right
            path.moveTo(0f, lineThickness * 0.5f)
            path.lineTo(width.toFloat(), lineThickness * 0.5f)
        }

        canvas.drawPath(path, paint)
    }
}
