/*
 * Draws the zoom dial: a deep-black disc at 75% opacity that fills the view's width, with one
 * radial tick for each angle in zoomPaceDegrees. Assigning a new list redraws the view. The disc
 * and ticks are skipped until the view has a width and at least one angle.
 */
package com.obvodor.dartsmind.dartsVision

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF

import androidx.constraintlayout.widget.ConstraintLayout

import com.obvodor.dartsmind.appSupport.dpToPx
import com.obvodor.dartsmind.appSupport.withAlpha
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.ZLPointF

class ZoomDialView(context: Context, private val isSmallSize: Boolean) : ConstraintLayout(context) {
    /**
     * The setter invalidates, so a new mark list is drawn on the next frame.
     */
    var zoomPaceDegrees: List<Float> = emptyList()
        set(newValue) {
            field = newValue
            invalidate()
        }

    private var path = Path()
    private val paint = Paint().apply {
        color = ZLColor.blackDeep.withAlpha(0.75f)
        isAntiAlias = true
        style = Paint.Style.FILL
    }
    private var r = 0f
    private var circleCenter = PointF()
    init {
        // A background, even a transparent one, clears the skip-draw state that would otherwise
        // keep this ViewGroup's onDraw from running.
        setBackgroundColor(android.graphics.Color.TRANSPARENT)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        circleCenter.x = width.toFloat() * 0.5f
        // Both center coordinates come from width, so the disc sits centered in a square of side
        // width at the view's top-left.
        circleCenter.y = width.toFloat() * 0.5f
        r = width * 0.5f
        if (r == 0f) return
        if (circleCenter.x == 0f) return
        if (circleCenter.y == 0f) return
        if (zoomPaceDegrees.isEmpty()) return;

        // Color and style are reset every frame because the tick loop leaves the paint white and
        // stroked.
        paint.color = ZLColor.blackDeep.withAlpha(0.75f)
        paint.style = Paint.Style.FILL
        canvas.drawCircle(circleCenter.x, circleCenter.y, r, paint)

        paint.style = Paint.Style.STROKE
        for (i in zoomPaceDegrees.indices) {
            path.reset()
            // Each tick runs along a radius from 2 or 4 dp inside the rim to 10 or 20 dp inside
            // it. The angle is offset by 225 degrees and converted to radians with pi/180, so a
            // mark at -30 is drawn at 195 degrees.
            val bottomPoint =
                ZLPointF.pointOnCircle(circleCenter, r - (if (isSmallSize) 2.dpToPx() else 4.dpToPx()), (225f + zoomPaceDegrees[i]) * 0.0174532925f)
            val topPoint =
                ZLPointF.pointOnCircle(circleCenter, r - (if (isSmallSize) 10.dpToPx() else 20.dpToPx()), (225f + zoomPaceDegrees[i]) * 0.0174532925f)
            // Every tenth tick and the last one are bold. With 21 marks, ticks 0, 10 and 20 are 2
            // dp solid white, and the rest are 1 dp half-transparent white.
            if (i % 10 == 0 || i == zoomPaceDegrees.count() - 1) {
                paint.strokeWidth = 2.dpToPx().toFloat();
                paint.color = Color.WHITE;
            } else {
                paint.strokeWidth = 1.dpToPx().toFloat();
                paint.color = Color.WHITE.withAlpha(0.5f);
            }

            path.moveTo(bottomPoint.x, bottomPoint.y)
            path.lineTo(topPoint.x, topPoint.y)
            canvas.drawPath(path, paint)
        }
    }
}
