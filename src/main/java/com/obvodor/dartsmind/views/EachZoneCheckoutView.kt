/*
 * Builds a fixed-size grid of checkout stats, with one white rounded tile per entry of
 * eachNumberCheckoutResults, filled row by row across columnAmount columns. All sizing and
 * placement happens once in init, using absolute x/y offsets. Each tile gets two labels beneath
 * it, one for darts thrown and one for the rate. Tiles whose number is 0 are dimmed.
 */
package com.obvodor.dartsmind.views

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.addTopLine
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.withAlpha
import com.obvodor.dartsmind.coins.ViewHelpers
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.percentageString
import com.obvodor.dartsmind.zlSupport.setMainFont

/**
 * Each inner list is read as [number, darts thrown, successful attempts, attempts], so every list
 * needs at least four entries.
 */
class EachZoneCheckoutView(
    context: Context,
    eachNumberCheckoutResults: List<List<Double>>,
    columnAmount: Int,
    private val playerAmount: Int
) : ConstraintLayout(context) {
    private val numberD = dpToPxS(36)
    val viewHeight: Int

    init {
        val allNumbers = eachNumberCheckoutResults.map { it[0].toInt() }
        // Ceiling division: 10 entries in 4 columns give 2 full rows plus 1 partial row, so 3
        // rows.
        var fullRows = (allNumbers.size / columnAmount)
        if (allNumbers.size % columnAmount != 0) fullRows++

        val spaceBetweenW = dpToPxS(28)
        val spaceBetweenH = dpToPxS(46)

        // Width of n tiles plus n-1 gaps: 4 columns give 3·28 + 4·36 = 228 in dpToPxS units.
        val viewWidth = spaceBetweenW * (columnAmount - 1) + (numberD * columnAmount)
        // Each row reserves a tile plus a 46 gap for the two labels, plus 8 of top margin: 3 rows
        // give 3·46 + 3·36 + 8 = 254.
        viewHeight = (fullRows * spaceBetweenH) + (fullRows * numberD) + dpToPxS(8)
        layoutParams = LayoutParams(viewWidth, viewHeight)

        addTopLine(this, Color.WHITE.withAlpha(0.5f), 1)

        for (row in 0..<fullRows) {
            for (col in 0..<columnAmount) {
                val index = row * columnAmount + col

                // Only the last row can run short; the break ends that row, and the outer loop
                // then ends too.
                if (index > allNumbers.size - 1) {
                    break
                }

                val number = allNumbers[index]

                val zoneLayout = ConstraintLayout(context)
                zoneLayout.layoutParams = LayoutParams(numberD, numberD)
                zoneLayout.x = ((spaceBetweenW + numberD) * col).toFloat()
                // Rows are offset by the same 8 that viewHeight reserves at the top, below the top
                // line.
                zoneLayout.y = ((spaceBetweenH + numberD) * row + dpToPxS(8)).toFloat()

                // mutate() gives this tile its own drawable state, so tinting it does not alter
                // other drawables loaded from the same resource.
                val drawable = ResourcesCompat.getDrawable(
                    zoneLayout.resources,
                    R.drawable.ic_smooth_round_rect,
                    context.theme
                )?.mutate()
                drawable!!.setTint(Color.WHITE)
                zoneLayout.background = drawable

                addView(zoneLayout)

                val numberTV = TextView(context).apply {
                    layoutParams = LayoutParams(numberD, numberD)
                    text = number.toString()
                    maxLines = 1
                    gravity = Gravity.CENTER
                    setTextColor(ZLColor.blackSoft)
                    setPadding(dpToPxS(2), dpToPxS(3), dpToPxS(2), dpToPxS(2))
                    setMainFont(22.0f, 0f, true)
                }
                zoneLayout.addView(numberTV)

                val numOfDartsThrown = TextView(context).apply {
                    // Labels are 26 wider than the tile and shifted left by 13, which keeps them
                    // centred under it.
                    layoutParams = LayoutParams(numberD + dpToPxS(26), LayoutParams.WRAP_CONTENT)
                    x = zoneLayout.x - dpToPxS(13)
                    y = zoneLayout.y + numberD + dpToPxS(2)
                    val det = eachNumberCheckoutResults[index][1].toInt()
                    text = "Darts: $det"
                    maxLines = 1
                    gravity = Gravity.CENTER
                    setMainFont(14.0f)
                    setTextColor(ZLColor.zoneD)
                }
                addView(numOfDartsThrown)

                // No attempts means no rate, and the label then shows "-" instead of a percentage.
                val hitRate = if (eachNumberCheckoutResults[index][3] == 0.0) {
                    null
                } else {
                    val successfulAttempts = eachNumberCheckoutResults[index][2]
                    ViewHelpers.divideByNumber(eachNumberCheckoutResults[index][3], successfulAttempts)
                }

                val hitRateTV = TextView(context).apply {
                    layoutParams = LayoutParams(numberD + dpToPxS(26), LayoutParams.WRAP_CONTENT)
                    x = zoneLayout.x - dpToPxS(13)
                    y = zoneLayout.y + numberD + dpToPxS(18)

                    // Shows the rate followed by successes/attempts; for example, 3 of 12 appears
                    // as (3/12).
                    text =
                        hitRate?.let { "${percentageString(it)} (${eachNumberCheckoutResults[index][2].toInt()}/${eachNumberCheckoutResults[index][3].toInt()})" }
                            ?: "-"
                    maxLines = 1
                    gravity = Gravity.CENTER

                    setMainFont(14.0f)
                    setTextColor(ZLColor.zoneD)
                }
                addView(hitRateTV)

                // A zone number of 0 dims the tile and both labels, whatever its stats are.
                if (eachNumberCheckoutResults[index][0] == 0.0) {
                    zoneLayout.alpha = 0.15f

                    numOfDartsThrown.alpha = 0.15f

                    hitRateTV.alpha = 0.15f
                } else {
                    zoneLayout.alpha = 1f

                    numOfDartsThrown.alpha = 1f

                    hitRateTV.alpha = 1f
                }
            }
        }
    }
}
