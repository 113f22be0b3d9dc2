/*
 * Shows a zone number as a centred label over a tinted board outline, and fills a pie sector
 * behind them for how many of the required hits that zone has. updateProgress sets the target in
 * finalProgress. Without animation it copies the target into progress at once. With animation it
 * posts MyRunnable on a main-looper Handler, and each frame moves progress a share of the
 * remaining gap until it snaps to the target. onLayout builds the clip path and oversized rect
 * that onDraw paints into. progress, finalProgress and timerHandler are shared by every step, and
 * detaching cancels any pending frame.
 */
package com.obvodor.dartsmind.views

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Matrix
import android.graphics.Path
import android.graphics.RectF
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.res.ResourcesCompat
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.intToDartString
import com.obvodor.dartsmind.gameLogic.logicHelper.ATCZoneProgress
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.setMainFont
import kotlin.math.max

class ATCProgressView(
    context: Context,
    private val allZoneNumbers: List<Int>,
    amountShouldHit: Int,
    sectionMode: Int,
    color: Int = Color.WHITE
) : ConstraintLayout(context) {

    private var timerHandler: Handler? = null

    /**
     * Dots are shown only for section modes 2 and 3, and the loop in init adds one dot per
     * section.
     */
    private val hasDot = sectionMode == 2 || sectionMode == 3
    /**
     * Held as a float so it can be compared with the animated hit count and divided in the sweep
     * angle.
     */
    private val amountShouldHit = amountShouldHit.toFloat()
    private val numberLabel = TextView(context)
    /**
     * Drawn state as zone number and hit count; the count is a float so animation can pass through
     * in-between values.
     */
    private var progress: Pair<Int, Float> = Pair(1, 0f)
    /**
     * Target the animation eases toward; every update path ends by copying it into progress.
     */
    private var finalProgress: Pair<Int, Float> = Pair(1, 0f)
    /**
     * Divisor for each animation step: with 4, each frame covers a quarter of the remaining gap,
     * so larger values settle more slowly.
     */
    private var easeLevel = 6f
    /**
     * Filled in onLayout to reach 20 dp past every edge, so the sector's oval spans the clipped
     * outline.
     */
    private val rect = RectF(0f, 0f, 0f, 0f)
    private val paint = Paint().apply {
        this.color = ZLColor.greenSoft
        this.strokeWidth = dpToPxS(50).toFloat()
        this.isAntiAlias = true
        this.style = Paint.Style.FILL
    }
    /**
     * Replaced on every layout with the rounded outline that onDraw clips to.
     */
    private var path = Path()
    /** Corner radius of the board outline (R.drawable.ic_smooth_round_rect) in its 512-unit box. */
    private val outlineCornerRadius = 112F
    val boardImage = ImageView(context)

    init {
        // Setting a background, even a transparent one, makes this layout run onDraw, which a
        // ViewGroup skips by default.
        setBackgroundColor(Color.TRANSPARENT)
        // top text label
        numberLabel.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        numberLabel.id = generateViewId()
        numberLabel.gravity = Gravity.CENTER
        numberLabel.maxLines = 1
        numberLabel.setMainFont(80F, 0F, true)
        numberLabel.setTextColor(color)
        numberLabel.text = "0"
        addView(numberLabel)

        // board image
        boardImage.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        boardImage.id = generateViewId()
        boardImage.setImageDrawable(ResourcesCompat.getDrawable(boardImage.resources, R.drawable.ic_smooth_round_rect_board, context.theme))
        boardImage.imageTintList = ColorStateList.valueOf(color)
        boardImage.scaleType = ImageView.ScaleType.FIT_CENTER
        addView(boardImage)

        if (hasDot) {
            for (i in 1..sectionMode) {
                val dotView = View(context)
                // Zero sizes mean match-constraints, so the percent width and the 1:1 ratio below
                // set the dot's size.
                dotView.layoutParams = LayoutParams(0, 0)
                val shape = GradientDrawable()
                shape.setColor(color)
                shape.cornerRadius = dpToPxS(6).toFloat()
                dotView.background = shape
                dotView.id = generateViewId()
                addView(dotView)
                // Cloned after addView so the set includes the new dot; it is applied once per dot
                // at the end of the loop.
                val constraintSet = ConstraintSet()
                constraintSet.clone(this)
                constraintSet.constrainPercentWidth(dotView.id, 0.068f)
                constraintSet.setDimensionRatio(dotView.id, "1:1")
                constraintSet.connect(dotView.id, ConstraintSet.LEFT,   ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
                constraintSet.connect(dotView.id, ConstraintSet.RIGHT,  ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
                constraintSet.connect(dotView.id, ConstraintSet.TOP,    ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                constraintSet.connect(dotView.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
                // Biases place the dots near the bottom, spread evenly about the centre: 0.39 and
                // 0.61 for two, 0.355, 0.5 and 0.645 for three.
                constraintSet.setVerticalBias(dotView.id, 0.88f)
                when (sectionMode) {
                    2 -> {
                        when (i) {
                            1 -> {
                                constraintSet.setHorizontalBias(dotView.id, 0.39f)
                            }
                            else -> {
                                constraintSet.setHorizontalBias(dotView.id, 0.61f)
                            }
                        }
                    }
                    else -> {
                        when (i) {
                            1 -> {
                                constraintSet.setHorizontalBias(dotView.id, 0.355f)
                            }
                            2 -> {
                                constraintSet.setHorizontalBias(dotView.id, 0.5f)
                            }
                            3 -> {
                                constraintSet.setHorizontalBias(dotView.id, 0.645f)
                            }
                        }
                    }
                }
                constraintSet.applyTo(this)
            }
        }
    }

    public override fun onDetachedFromWindow() {
        // Drops queued frames so MyRunnable stops changing state after the view leaves the window.
        timerHandler?.removeCallbacksAndMessages(null)
        timerHandler = null
        super.onDetachedFromWindow()
    }

    public override fun onDraw(canvas: Canvas) {
        canvas.clipPath(path)
        // Only the finished last zone takes this branch, and it fills the whole clipped outline,
        // corners that the inscribed oval cannot reach included. An empty allZoneNumbers makes
        // last() throw.
        if (progress.first == allZoneNumbers.last() && progress.second == amountShouldHit) {
            canvas.drawRect(rect, paint)
        } else {
            // Sweep starts at 12 o'clock and runs clockwise; with amountShouldHit 3 and 1.5 hits
            // it covers 180 degrees.
            canvas.drawArc(rect, -90f, 360f * progress.second / amountShouldHit, true, paint)
        }
        super.onDraw(canvas)
    }

    public override fun onLayout(
        changed: Boolean,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int
    ) {
        super.onLayout(changed, left, top, right, bottom)
        rect.left = -1 * dpToPxS(20).toFloat()
        rect.top = -1 * dpToPxS(20).toFloat()
        rect.right = width.toFloat() + dpToPxS(20)
        rect.bottom = height.toFloat() + dpToPxS(20)


        // The outline is built in a 512-unit box and then scaled, so the corners stay in
        // proportion: a 256-pixel-wide view gets a scale of 0.5 and a 56-pixel radius.
        val scaledPath = Path()
        scaledPath.addRoundRect(0F, 0F, 512F, 512F, outlineCornerRadius, outlineCornerRadius, Path.Direction.CW)
        scaledPath.transform(Matrix().apply { setScale(width / 512F, height / 512F) })
        path = scaledPath
    }

    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (hasDot) {
            // With dots, bottom padding lifts the number above them; a measured width of 450 gives
            // dpToPxS(10). max keeps the value at least 1 below width 45.
            numberLabel.setPadding(dpToPxS(3),0,dpToPxS(3),dpToPxS(max(measuredWidth / 45, 1)))
        } else {
            // Without dots, top padding pushes the number down instead, scaled by measuredWidth /
            // 66.
            numberLabel.setPadding(dpToPxS(3),dpToPxS(max(measuredWidth / 66, 1)),dpToPxS(3),0)
        }
    }

    fun updateProgress(newProgress: ATCZoneProgress, needAnimation: Boolean, forward: Boolean) {
        // A running animation is ended first by jumping to its old target, so the new one starts
        // from a settled state.
        if (timerHandler != null) {
            timerHandler?.removeCallbacksAndMessages(null)
            timerHandler = null
            progress = finalProgress
            numberLabel.text = intToDartString(progress.first)
            invalidate()
        }
        finalProgress = Pair(newProgress.zoneNumber, newProgress.hitAmount.toFloat())
        if (needAnimation) {
            // calculate the ease level for animation
            if (amountShouldHit == 1F) {
                easeLevel = if (forward) 5f else 6f
            } else {
                easeLevel = if (forward) 4f else 5f
            }
            // Stepping back from an empty zone into another zone first shows that zone as full, so
            // the sector shrinks from full. For example, progress (5, 0) to new (4, 2) with 3
            // required hits starts at (4, 3) and eases down to 2.
            if (!forward && progress.second == 0F && progress.first != allZoneNumbers.first() && progress.first != newProgress.zoneNumber && progress.second.toInt() != newProgress.hitAmount
            ) {
                progress = Pair(newProgress.zoneNumber, amountShouldHit)
                numberLabel.text = intToDartString(newProgress.zoneNumber)
            }
            // Frames run on the main thread; the first is posted at once and later ones every 16
            // ms.
            val handler = Handler(Looper.getMainLooper())
            timerHandler = handler
            handler.postDelayed(MyRunnable(), 0L)
        } else {
            this.progress = finalProgress
            // update UI
            numberLabel.text = intToDartString(progress.first)
            invalidate()
        }
    }

    /**
     * One animation frame. It reposts itself through timerHandler, so clearing that field ends the
     * chain.
     */
    inner class MyRunnable: Runnable {
        override fun run() {
            // Across a zone change the gap runs toward a full zone, so a forward move fills the
            // current zone before snapping to the new one.
            val d: Float = if (progress.first == finalProgress.first) {
                finalProgress.second - progress.second
            } else {
                amountShouldHit - progress.second
            }
            // Stops once the gap is about 0.0126 hits or less, then sets the exact target, zone
            // and label.
            if (d * d <= 0.00016f) {
                timerHandler?.removeCallbacksAndMessages(null)
                timerHandler = null
                progress = finalProgress
                val value = intToDartString(progress.first)
                if (numberLabel.text != value) {
                    numberLabel.text = intToDartString(progress.first)
                }
                invalidate()
                return
            }
            // Moves a share of the gap each frame: a gap of 1 with easeLevel 4 advances 0.25,
            // leaving 0.75.
            progress = Pair(progress.first, progress.second + d / easeLevel)
            invalidate()
            timerHandler?.postDelayed(MyRunnable(), 16L)
        }
    }
}
