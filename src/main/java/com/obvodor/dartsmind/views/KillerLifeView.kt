/*
 * Draws a ring of arc segments with one segment per life, up to maxLifeAmount, and a number label
 * in the middle. The first currentLifeAmount segments are filled green over a faint white track.
 * The constructor builds the label and, when sectionMode is 2 or 3, that many small white dots
 * below it. onLayout computes the drawing rect and stroke width that onDraw reads, so correct
 * drawing depends on a layout pass first. updateCurrentLifeAmount changes the filled count and the
 * label dimming and requests a redraw, while callers set the label text through numberLabel, which
 * starts as "-".
 */
package com.obvodor.dartsmind.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.lighter
import com.obvodor.dartsmind.appSupport.withAlpha
import com.obvodor.dartsmind.coins.ViewHelpers
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.setMainFont

class KillerLifeView(
    context: Context,
    private var maxLifeAmount: Int,
    private var currentLifeAmount: Int,
    sectionMode: Int
) : ConstraintLayout(context) {

    /**
     * True only for sectionMode 2 or 3; any other value shows no dots and places the label
     * slightly lower.
     */
    private val hasDot = sectionMode == 2 || sectionMode == 3

    /**
     * Gap in degrees between neighbouring segments; half of it is left before the first segment so
     * the gaps sit symmetrically around the top.
     */
    private val spaceAngle = 4f
    /**
     * Recomputed in onLayout; the fixed 8 dp only applies until the first layout.
     */
    private var arcWidth = dpToPxS(8).toFloat()
    val numberLabel = TextView(context)

    private val rect = RectF(0f, 0f, 0f, 0f)
    private val paint = Paint().apply {
        color = ZLColor.greenSoft.lighter()
        strokeWidth = arcWidth
        isAntiAlias = true
        style = Paint.Style.STROKE
    }

    init {
        setBackgroundColor(Color.TRANSPARENT)

        numberLabel.apply {
            layoutParams = LayoutParams(0, 0)
            id = generateViewId()
            gravity = Gravity.CENTER
            maxLines = 1
            setMainFont(50f, 0f, true)
            // With no lives left the label is drawn at half alpha.
            if (currentLifeAmount > 0) setTextColor(Color.WHITE) else setTextColor(withAlpha(Color.WHITE, 0.5f))
            text = "-"
        }
        this.addView(numberLabel)

        val set = ConstraintSet().apply {
            clone(this@KillerLifeView)
            constrainPercentWidth(numberLabel.id, 0.54f)
            constrainPercentHeight(numberLabel.id, 0.54f)
            connect(numberLabel.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
            connect(numberLabel.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            // With dots shown, the label is raised to bias 0.44 to leave room for them underneath.
            if (hasDot) {
                setVerticalBias(numberLabel.id, 0.44f)
            } else {
                setVerticalBias(numberLabel.id, 0.52f)
            }
            // The id returned by ViewHelpers.connectTextView is the view whose RIGHT side gets
            // tied to the parent's right edge.
            connect(
                ViewHelpers.connectTextView(numberLabel, this, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT),
                ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT
            )
        }
        set.applyTo(this)


        if (hasDot) {
            // sectionMode 2 places dots at horizontal bias 0.43 and 0.57, and 3 places them at
            // 0.39, 0.5 and 0.61, so the dots stay centred under the label.
            for (dotIndex in 1..sectionMode) {
                val corneredView = View(context)
                corneredView.apply {
                    layoutParams = LayoutParams(0, 0)
                    background = GradientDrawable().apply {
                        setColor(Color.WHITE)
                        cornerRadius = dpToPxS(6).toFloat()
                    }
                    id = generateViewId()
                }
                this.addView(corneredView)

                // Each dot gets its own clone-and-apply pass, which keeps the constraints of views
                // already placed.
                val dotSet = ConstraintSet().apply {
                    clone(this@KillerLifeView)
                    // Width is 4.6% of the parent, and the height follows from the 1:1 ratio.
                    constrainPercentWidth(corneredView.id, 0.046f)
                    setDimensionRatio(corneredView.id, "1:1")
                    connect(corneredView.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
                    connect(corneredView.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
                    connect(corneredView.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                    connect(corneredView.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
                    setVerticalBias(corneredView.id, 0.76f)
                    if (sectionMode == 2) {
                        when (dotIndex) {
                            1 -> setHorizontalBias(corneredView.id, 0.43f)
                            else -> setHorizontalBias(corneredView.id, 0.57f)
                        }
                    } else {
                        when (dotIndex) {
                            1 -> setHorizontalBias(corneredView.id, 0.39f)
                            2 -> setHorizontalBias(corneredView.id, 0.5f)
                            else -> setHorizontalBias(corneredView.id, 0.61f)
                        }
                    }
                }
                dotSet.applyTo(this)
            }
        }
    }

    public override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Canvas angles start at 3 o'clock and run clockwise, so -90 is 12 o'clock. For example,
        // with maxLifeAmount 3 the segments start at -88, 32 and 152 degrees.
        var startAngle = -90f + spaceAngle * 0.5f // Start from top
        // For example, with maxLifeAmount 3 the sweep is 360/3 - 4 = 116 degrees, and adding the 4
        // degree gap makes each step 120 degrees.
        val sweepAngle = 360f / maxLifeAmount - spaceAngle

        paint.color = withAlpha(Color.WHITE, 0.2f)
        paint.strokeWidth = arcWidth
        // First pass: the full faint track with one segment per possible life.
        for (i in 0..maxLifeAmount - 1) {
            canvas.drawArc(rect, startAngle, sweepAngle, false, paint)
            startAngle += sweepAngle + spaceAngle
        }

        startAngle = -90f + spaceAngle * 0.5f // Start from top
        paint.color = ZLColor.greenSoft.lighter()
        // The filled stroke is 1 dp narrower than the track, so a thin rim of the track stays
        // visible around it.
        paint.strokeWidth = arcWidth - dpToPxS(1)
        // Filled segments reuse the track's start angles, so life N exactly covers track segment
        // N.
        for (i in 0..currentLifeAmount - 1) {
            canvas.drawArc(rect, startAngle, sweepAngle, false, paint)
            startAngle += sweepAngle + spaceAngle
        }
    }

    public override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        // The rect is inset 10% on each side; the stroke is centred on the rect edge, so this
        // inset keeps the arcs inside the view.
        rect.left = width * 0.1f
        rect.top = height * 0.1f
        rect.right = width - width * 0.1f
        rect.bottom = height - height * 0.1f

        // Stroke width scales with view height relative to 96 dp and is capped at 8 dp; for
        // example, a height of 48 dp gives 4 dp.
        arcWidth = dpToPxS(8) * (height.toFloat() / dpToPxS(96)).coerceAtMost(1f)
    }

    /**
     * Only the arc fill and label colour change here; the label text stays as set by the caller.
     */
    fun updateCurrentLifeAmount(lifeAmount: Int) {
        currentLifeAmount = lifeAmount

        if (currentLifeAmount > 0) {
            numberLabel.setTextColor(Color.WHITE)
        } else {
            numberLabel.setTextColor(withAlpha(Color.WHITE, 0.5f))
        }

        invalidate()
    }
}
