/*
 * Draws a heatmap of dart hits over a dartboard image in a centred square box, with two caption
 * labels above it and a reminder shown while too few points are selected. update() filters each
 * set's points by segIndex and maps them into a 480-pixel image space. It then hands density and
 * bitmap work to a delayed block, which draws one bitmap per batch of at most 2700 points and
 * fades the bitmaps in. A task code stored before that block lets only the most recent update's
 * block place images. scaledPoints and normalizedIntensities are read together by index, so they
 * must be computed from the same selection.
 */
package com.obvodor.dartsmind.statsPage

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RadialGradient
import android.graphics.Shader
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.res.ResourcesCompat
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.delay
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.navRatio
import com.obvodor.dartsmind.appSupport.removeSpinner
import com.obvodor.dartsmind.appSupport.showSpinner
import com.obvodor.dartsmind.appSupport.withAlpha
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.zlSupport.LanguageManager
import com.obvodor.dartsmind.zlSupport.ShortUID
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.fadeInView
import com.obvodor.dartsmind.zlSupport.setMainFont
import java.util.Locale

class HeatmapView(context: Context, val gameName: GameName, var legAmount: Int, var points: List<List<PointF>>, private val maxRatio: Float) : ConstraintLayout(context) {
    private val gameNameLabel = TextView(context)
    private val dvDartsAmountLabel = TextView(context)
    private val fromXLegsLabel = TextView(context)
    private val heatmapBox = ConstraintLayout(context)
    private var dartboardImageView = ImageView(context)
    private val cachedImageBox = ConstraintLayout(context)
    private val reminderLabel = TextView(context)

    private var selectedPoints: List<PointF> = emptyList()
    private var scaledPoints: List<PointF> = emptyList()
    /**
     * Each bitmap holds at most this many circles; for example, 6000 points give three bitmaps of
     * 2700, 2700 and 600.
     */
    private val pointBatchSize = 2700
    /**
     * Side length in pixels of every generated bitmap and of the coordinate space used by
     * scaledPoints.
     */
    private val imgSize = 480F

    /**
     * Chooses which darts update() keeps from each set: 0 keeps all, 1 the first nine, 2 the last
     * three, 3 the last two and 4 the last one; any other value keeps none.
     */
    var segIndex = 0

    private val pointRadius = 10F
    /**
     * 480 / 60 gives 8-pixel cells, so the density grid is 60 by 60.
     */
    private val gridSize = imgSize / 60F

    /**
     * Set by calculateNormalizedIntensities to min(1, 1.5 × the highest density), and read by
     * generateHeatmapImage to pick its alpha floor.
     */
    private var currentMaxIntensity = 0.5f
    private var normalizedIntensities: List<Float> = emptyList()
    private val minRequirePoints = 9

    /**
     * Holds the bitmaps from the latest delayed run; taskCode below names the update whose images
     * may be shown.
     */
    private var cachedHeatmapImage: List<Bitmap> = ArrayList()
    private var taskCode = ""

    init {
        clipChildren = false
        clipToOutline = false

        with(dvDartsAmountLabel) {
            layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
            id = generateViewId()
            x = dpToPxS(5, maxRatio).toFloat()
            y = dpToPxS(4, maxRatio).toFloat()
            maxLines = 1
            setMainFont(11f, maxRatio)
            setTextColor(ZLColor.grayDeep)

            this@HeatmapView.addView(this)
        }

        with(fromXLegsLabel) {
            layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
            id = generateViewId()
            x = dpToPxS(5, maxRatio).toFloat()
            y = dpToPxS(16, maxRatio).toFloat()
            maxLines = 1
            setMainFont(11f, maxRatio)
            setTextColor(ZLColor.grayDeep)

            this@HeatmapView.addView(this)
        }

        with(heatmapBox) {
            layoutParams = LayoutParams(0, 0)
            id = generateViewId()
            this@HeatmapView.addView(this)
        }

        with(dartboardImageView) {
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
            id = generateViewId()
            scaleType = ImageView.ScaleType.FIT_XY
            setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.dartboard_heatmap_bg, context.theme))
            // The same 1.56 scale is applied to cachedImageBox, so the overlay bitmaps stay
            // aligned with the board drawing.
            scaleX = 1.56f
            scaleY = 1.56f
            heatmapBox.addView(this)
        }

        with(cachedImageBox) {
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
            id = generateViewId()
            scaleX = 1.56f
            scaleY = 1.56f
            // Dims every heatmap layer together, since they are all children of this box.
            alpha = 0.82f
            heatmapBox.addView(this)
        }

        // Wrap-sized and constrained on all four sides to the parent, so it and the reminder
        // inside it sit centred over the board.
        val innerBox = ConstraintLayout(context).apply {
            layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
            id = generateViewId()
            setPadding(dpToPxS(12, navRatio),0, dpToPxS(12, navRatio), 0)
            this@HeatmapView.addView(this)
        }

        reminderLabel.layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        reminderLabel.id = generateViewId()
        reminderLabel.background = GradientDrawable().apply {
            cornerRadius = dpToPxS(6, maxRatio).toFloat()
            setColor(ZLColor.grayDeep.withAlpha(0.5f))
        }
        reminderLabel.gravity = Gravity.CENTER
        reminderLabel.setTextColor(Color.WHITE)
        reminderLabel.setMainFont(16f, maxRatio)
        reminderLabel.maxLines = 2
        reminderLabel.text = context.getString(R.string.heatmapReminder, minRequirePoints)
        if (LanguageManager.isSquareLanguage) {
            reminderLabel.setPadding(dpToPxS(10, maxRatio), 1 + dpToPxS(5, maxRatio), dpToPxS(10, maxRatio), dpToPxS(4, maxRatio))
        } else {
            reminderLabel.setPadding(dpToPxS(10, maxRatio), dpToPxS(4, maxRatio), dpToPxS(10, maxRatio), dpToPxS(4, maxRatio))
        }
        innerBox.addView(reminderLabel)

        // The clone is taken after every child is added so their ids exist. heatmapBox has a 0×0
        // size and a 1:1 ratio, so it becomes the largest square that fits between the 5dp
        // margins, centred horizontally.
        val constraintSet = ConstraintSet()
        constraintSet.clone(this)
        constraintSet.apply {
            connect(heatmapBox.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, dpToPxS(5, maxRatio))
            connect(heatmapBox.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, dpToPxS(5, maxRatio))
            connect(heatmapBox.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
            connect(heatmapBox.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
            setDimensionRatio(heatmapBox.id,"1:1")
            connect(innerBox.id, ConstraintSet.TOP,  ConstraintSet.PARENT_ID, ConstraintSet.TOP)
            connect(innerBox.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            connect(innerBox.id, ConstraintSet.LEFT,  ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
            connect(innerBox.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
            applyTo(this@HeatmapView)
        }

        // selectedPoints is still empty here, so the view starts by showing zero darts, a dimmed
        // board and the reminder; the constructor's points are not drawn until update() runs.
        updateLabelText(legAmount, selectedPoints.size)
    }

    val hasEnoughPoints: Boolean
        get() {
            return selectedPoints.size >= minRequirePoints
        }

    /**
     * Scales only the alpha channel. A factor of 0 gives the same colour fully transparent, which
     * serves as the gradient's outer stop.
     */
    private fun adjustAlpha(color: Int, factor: Float): Int {
        val alpha = (Color.alpha(color) * factor).toInt()
        val red = Color.red(color)
        val green = Color.green(color)
        val blue = Color.blue(color)
        return Color.argb(alpha, red, green, blue)
    }

    /**
     * Bins points into the 60×60 grid and gives each point the mean count of its cell and the
     * existing neighbouring cells, so edge cells average over 6 cells and corners over 4. For
     * example, an interior cell with 3 points and neighbours holding 6 more gives (3+6)/9 = 1.
     * Densities are then divided by the highest one, so the densest point maps to 1. They are
     * capped at 1.5 × that highest density: with a maximum of 0.222, values above 0.333 become
     * 0.333.
     */
    private fun calculateNormalizedIntensities(): List<Float> {
        if (scaledPoints.isEmpty()) return emptyList()

        val gridSizePx = gridSize
        val gridCellCountX = (imgSize / gridSizePx).toInt()
        val gridCellCountY = gridCellCountX

        val cellCounts = IntArray(gridCellCountX * gridCellCountY) { 0 }

        val pointCellIndices = IntArray(scaledPoints.size)

        scaledPoints.forEachIndexed { index, point ->
            val cellX = (point.x / gridSizePx).toInt().coerceAtMost(gridCellCountX - 1)
            val cellY = (point.y / gridSizePx).toInt().coerceAtMost(gridCellCountY - 1)
            val cellIndex = cellY * gridCellCountX + cellX
            cellCounts[cellIndex] += 1
            pointCellIndices[index] = cellIndex
        }

        val densities = MutableList(scaledPoints.size) { 0f }

        // Average the point count over each point's 3x3 neighbourhood of grid cells
        pointCellIndices.forEachIndexed { index, cellIndex ->
            val cellX = cellIndex % gridCellCountX
            val cellY = cellIndex / gridCellCountX
            var sum = 0
            var neighborCount = 0

            for (dy in -1..1) {
                for (dx in -1..1) {
                    val nx = cellX + dx
                    val ny = cellY + dy
                    if (nx in 0 until gridCellCountX && ny in 0 until gridCellCountY) {
                        val neighborIndex = ny * gridCellCountX + nx
                        sum += cellCounts[neighborIndex]
                        neighborCount++
                    }
                }
            }

            // At least four cells are always counted here; the clamp only guards the division.
            val avgDensity = sum.toFloat() / neighborCount.coerceAtLeast(1)
            densities[index] = avgDensity
        }

        // Not null, because the list is non-empty. Each point counts itself in its own cell, so
        // the maximum is at least 1/9.
        val maxIntensity = densities.maxOrNull() ?: 1f
        val threshold = maxIntensity * 1.5f
        currentMaxIntensity = 1.0f.coerceAtMost(threshold)

        return densities.map { (it / maxIntensity).coerceAtMost(threshold) }
    }

    /**
     * Piecewise-linear colour ramp with stops at 0, 0.4, 0.6, 0.8 and 1 (light blue, green,
     * yellow, orange, red). For example, 0.5 falls halfway between green and yellow, giving
     * rgb(127, 255, 0). The input is clamped first, so a segment matches for ordinary values.
     */
    private fun colorForDensity(density: Float): Int {
        val d = density.coerceIn(0f, 1f)
        val colors = listOf(
            0.0f to Color.rgb(0, 196, 255),
            0.4f to Color.GREEN,
            0.6f to Color.YELLOW,
            0.8f to Color.rgb(255, 128, 0),
            1.0f to Color.RED
        )

        for (i in 0 until colors.size - 1) {
            val (startPos, startColor) = colors[i]
            val (endPos, endColor) = colors[i + 1]
            if (d >= startPos && d <= endPos) {
                val factor = (d - startPos) / (endPos - startPos)
                return interpolateColor(startColor, endColor, factor)
            }
        }
        return Color.RED
    }

    /**
     * Blends each channel linearly and truncates toward zero; a factor of 0 returns the start
     * colour and 1 returns the end colour.
     */
    private fun interpolateColor(startColor: Int, endColor: Int, factor: Float): Int {
        val sr = Color.red(startColor)
        val sg = Color.green(startColor)
        val sb = Color.blue(startColor)
        val sa = Color.alpha(startColor)

        val er = Color.red(endColor)
        val eg = Color.green(endColor)
        val eb = Color.blue(endColor)
        val ea = Color.alpha(endColor)

        val r = (sr + (er - sr) * factor).toInt()
        val g = (sg + (eg - sg) * factor).toInt()
        val b = (sb + (eb - sb) * factor).toInt()
        val a = (sa + (ea - sa) * factor).toInt()

        return Color.argb(a, r, g, b)
    }

    /**
     * Setting alpha to 0 hides the legs label while keeping its layout space. With fewer than nine
     * darts the board is dimmed to 0.2 and the reminder is shown. The method also stores
     * legAmount.
     */
    private fun updateLabelText(legAmount: Int, dvDartsAmount: Int) {
        val dvDartsText = context.getString(R.string.autoScoringDarts, dvDartsAmount.toString())
        dvDartsAmountLabel.text = dvDartsText.uppercase(Locale.ROOT)
        if (legAmount == 0) {
            fromXLegsLabel.alpha = 0f
        } else {
            fromXLegsLabel.alpha = 1f
        }
        fromXLegsLabel.text = context.getString(R.string.fromXLegs, legAmount.toString()).uppercase(Locale.ROOT)

        dartboardImageView.alpha = if (dvDartsAmount < minRequirePoints) 0.2f else 1f
        reminderLabel.visibility = if (dvDartsAmount >= minRequirePoints) GONE else VISIBLE

        this.legAmount = legAmount
    }

    fun update(legAmount: Int, points: List<List<PointF>>) {
        val newSelectedPoints = mutableListOf<PointF>()

        points.forEach { setPoints ->
            when (segIndex) {
                0 -> newSelectedPoints += setPoints
                1 -> newSelectedPoints += setPoints.take(9).toTypedArray()
                2 -> newSelectedPoints += setPoints.takeLast(3).toTypedArray()
                3 -> newSelectedPoints += setPoints.takeLast(2).toTypedArray()
                4 -> newSelectedPoints += setPoints.takeLast(1).toTypedArray()
            }
        }

        // PointF compares by x and y, so when both the input and the selection are unchanged only
        // the labels are refreshed and no bitmaps are redrawn.
        if (this.points == points && this.selectedPoints == newSelectedPoints) {
            updateLabelText(legAmount, selectedPoints.size)
            return
        }

        this.points = points
        this.selectedPoints = newSelectedPoints

        // Both the scale and the offset equal 120, so x' = 120x + 120; for example, (0,0) maps to
        // (120,120) and (1,1) to (240,240).
        val scale = imgSize * 0.5f / 2f
        val offset = imgSize * 0.25f
        scaledPoints = selectedPoints.map { point ->
            PointF(point.x * scale + offset, point.y * scale + offset)
        }

        // The spinner is shown only for more than 2000 points, but removeSpinner runs in every
        // case.
        if (scaledPoints.size > 2000) {
            showSpinner(null, 0)
        }

        // Stored before the delayed block, so a block started by an earlier update fails the check
        // in displayCachedImages.
        val currentTaskCode = ShortUID.uidString()
        taskCode = currentTaskCode

        delay(20) {
            // Intensities must be computed first, because generateHeatmapImage reads both
            // normalizedIntensities and currentMaxIntensity.
            normalizedIntensities = calculateNormalizedIntensities()
            cachedHeatmapImage = generateHeatmapImage()
            removeSpinner(this@HeatmapView)
            displayCachedImages(currentTaskCode)
        }

        updateLabelText(legAmount, selectedPoints.size)
    }

    private fun generateHeatmapImage(): List<Bitmap> {
        // Returns an empty list below nine points, so displayCachedImages only clears the overlay.
        if (scaledPoints.size < minRequirePoints) return emptyList()
        val imgSizeInt = imgSize.toInt()

        val outputImages = mutableListOf<Bitmap>()

        // Sets a higher alpha floor when the peak intensity is lower; for example, a peak of 0.333
        // gives 0.6 and a peak of 1.0 gives 0.3.
        val alphaMin = when {
            currentMaxIntensity < 0.4f -> 0.6f
            currentMaxIntensity < 0.5f -> 0.5f
            currentMaxIntensity < 0.6f -> 0.4f
            else -> 0.3f
        }
        var idx = 0
        while (idx < scaledPoints.size) {
            val bitmap = Bitmap.createBitmap(imgSizeInt, imgSizeInt, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)

            val batchStart = idx
            // The end index is inclusive, so 6000 points form the batches 0–2699, 2700–5399 and
            // 5400–5999.
            val batchEnd = minOf(idx + pointBatchSize - 1, scaledPoints.lastIndex)

            for (i in batchStart..batchEnd) {
                val point = scaledPoints[i]
                val alpha = normalizedIntensities[i]
                val x = point.x
                val y = point.y
                val color = colorForDensity(alpha)
                // For example, an intensity of 1 gives a core alpha of 0.85, while an intensity of
                // 0.2 gives 0.17, which is raised to alphaMin.
                val coreAlpha = (alpha * 0.85f).coerceAtLeast(alphaMin)
                val gradientPaint = Paint().apply {
                    isAntiAlias = true
                    // Each point is a 10-pixel disc that fades from coreAlpha at its centre to
                    // fully transparent at its edge.
                    shader = RadialGradient(
                        x, y, pointRadius,
                        adjustAlpha(color, coreAlpha),
                        adjustAlpha(color, 0f),
                        Shader.TileMode.CLAMP
                    )
                }
                canvas.drawCircle(x, y, pointRadius, gradientPaint)
            }

            outputImages.add(bitmap)
            idx = batchEnd + 1
        }
        println("outputImages amount: ${outputImages.size}")
        return outputImages
    }


    /**
     * Replaces the overlay with one full-size ImageView per bitmap. The views are stacked in batch
     * order and each fades in from transparent.
     */
    private fun displayCachedImages(taskCode: String) {
        if (this.taskCode == taskCode) {
            cachedImageBox.removeAllViews()

            for (bitmap in cachedHeatmapImage) {
                val imageView = ImageView(context).apply {
                    layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
                    id = generateViewId()
                    setImageBitmap(bitmap)
                    scaleType = ImageView.ScaleType.FIT_XY
                    alpha = 0f
                }
                cachedImageBox.addView(imageView)
                fadeInView(imageView)
            }
        }
    }

    /**
     * The reminder label and the board are left unchanged; INVISIBLE keeps the labels' layout
     * space.
     */
    fun hideText() {
        gameNameLabel.visibility = INVISIBLE
        dvDartsAmountLabel.visibility = INVISIBLE
        fromXLegsLabel.visibility = INVISIBLE
    }
}
