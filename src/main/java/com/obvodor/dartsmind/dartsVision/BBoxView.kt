/*
 * Draws detection boxes over other content. drawBBox stores the list and invalidates the view.
 * draw then scales each box's edges by the view size, strokes a cyan outline, and puts the class
 * name on a cyan tab above the box's top-left corner.
 */
package com.obvodor.dartsmind.dartsVision

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.view.View

class BBoxView(context: Context?) : View(context) {
    private var results : List<BBox> = listOf()
    private val boxPaint = Paint()
    private val textBackgroundPaint = Paint()
    private val textPaint = Paint()
    private var textBounds = Rect()
    /**
     * Set only while draw runs, so drawBBox ignores new boxes until the frame in progress is done.
     */
    private var isDrawing = false

    init {
        textBackgroundPaint.color = Color.CYAN
        textBackgroundPaint.style = Paint.Style.FILL
        textBackgroundPaint.textSize = 40f

        textPaint.color = Color.BLACK
        textPaint.style = Paint.Style.FILL
        textPaint.textSize = 40f

        boxPaint.color = Color.CYAN
        boxPaint.strokeWidth = 2f
        boxPaint.style = Paint.Style.STROKE
    }

    override fun draw(canvas: Canvas) {
        isDrawing = true
        super.draw(canvas)
        results.forEach { box ->
            val left = box.minX * width
            val top = box.minY * height
            val right = box.maxX * width
            val bottom = box.maxY * height

            canvas.drawRect(left, top, right, bottom, boxPaint)

            val drawableText = box.clsName

            textBackgroundPaint.getTextBounds(drawableText, 0, drawableText.length, textBounds)
            val textWidth = textBounds.width()
            val textHeight = textBounds.height()

            // The tab is 1.2 times the text's measured width and height and sits just above the
            // box top, starting one pixel to the left.
            canvas.drawRect(
                left - 1,
                top - (textHeight * 1.2f),
                left + (textWidth * 1.2f),
                top,
                textBackgroundPaint
            )
            // The text baseline sits 12 pixels above the box top, inside the tab.
            canvas.drawText(drawableText, left, top - 12, textPaint)
        }
        isDrawing = false
    }

    fun drawBBox(boxes: List<BBox>?) {
        if (isDrawing) return
        // A null or empty list clears the boxes on the next draw.
        results = if (boxes.isNullOrEmpty()) listOf() else boxes
        invalidate()
    }

}
