/*
 * Builds a grid of per-zone hit-rate tiles for the numbers in allNumbers. Each is a white rounded
 * tile labelled by intToDartString, with a percentage underneath. Gaps and tile size depend on
 * whether ZLDevice reports a pad and on playerAmount, and they shrink for 5 or 6 players. Stats
 * are matched to tiles by number from eachNumberResults, and tiles without a usable rate are
 * dimmed. Everything is placed once in init with absolute x/y offsets.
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
import com.obvodor.dartsmind.appSupport.intToDartString
import com.obvodor.dartsmind.appSupport.withAlpha
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.ZLDevice
import com.obvodor.dartsmind.zlSupport.percentageString
import com.obvodor.dartsmind.zlSupport.setMainFont
import kotlin.math.min

/**
 * Each eachNumberResults entry is read as [number, hits, attempts]; allNumbers alone decides which
 * tiles appear and in what order.
 */
class EachZoneHitRateView(
    context: Context,
    allNumbers: List<Int>,
    eachNumberResults: List<List<Int>>,
    columnAmount: Int,
    private val playerAmount: Int
) : ConstraintLayout(context) {
    val viewHeight: Int

    init {
        // Horizontal gap between tiles, chosen by device size and player count.
        val spaceBetweenW: Int
        if (ZLDevice.isPadSize) {
            spaceBetweenW = when (playerAmount) {
                5, 6 -> dpToPxS(6)
                else -> dpToPxS(4)
            }
        } else {
            spaceBetweenW = when (playerAmount) {
                5 -> dpToPxS(6)
                6 -> dpToPxS(4)
                else -> dpToPxS(4)
            }
        }

        // The vertical gap leaves room for the percentage label placed right below each tile.
        val spaceBetweenH: Int
        if (ZLDevice.isPadSize) {
            spaceBetweenH = when (playerAmount) {
                5, 6 -> dpToPxS(18)
                else -> dpToPxS(20)
            }
        } else {
            spaceBetweenH = when (playerAmount) {
                4 -> dpToPxS(18)
                5 -> dpToPxS(17)
                6 -> dpToPxS(18)
                else -> dpToPxS(20)
            }
        }

        val viewWidth = spaceBetweenW * (columnAmount - 1) + (numberD * columnAmount)

        // Ceiling division: 21 numbers in 7 columns give exactly 3 rows, and 22 give 4.
        var fullRows = (allNumbers.size / columnAmount)
        if (allNumbers.size % columnAmount != 0) fullRows++

        val viewHeight = (fullRows * spaceBetweenH) + (fullRows * numberD)
        // The extra 8 matches the top offset added to every tile's y.
        this.viewHeight = viewHeight + dpToPxS(8)
        layoutParams = LayoutParams(viewWidth, this.viewHeight)

        addTopLine(this, Color.WHITE.withAlpha(0.5f), 1)

        for (row in 0..<fullRows) {
            for (col in 0..<columnAmount) {
                val index = row * columnAmount + col

                // Only the last row can be partial; the break ends it, and no rows follow.
                if (index > allNumbers.size - 1) {
                    break
                }

                val number = allNumbers[index]

                val zoneLayout = ConstraintLayout(context)
                zoneLayout.layoutParams = LayoutParams(numberD, numberD)
                zoneLayout.x = ((spaceBetweenW + numberD) * col).toFloat()
                zoneLayout.y = ((spaceBetweenH + numberD) * row + dpToPxS(8)).toFloat()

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
                    text = intToDartString(number)
                    maxLines = 1
                    gravity = Gravity.CENTER
                    setTextColor(ZLColor.blackSoft)
                    setPadding(dpToPxS(2), dpToPxS(1) + 1, dpToPxS(2), dpToPxS(1))
                    setMainFont(22.0f, 0f, true)
                }
                zoneLayout.addView(numberTV)

                // Takes the first entry whose number matches, so any later duplicates are ignored.
                val matchedResult = eachNumberResults.find { it[0] == number }

                // No entry, a short entry or zero attempts yields no rate; otherwise hits/attempts
                // is capped at 1.0, so [20, 3, 12] gives 0.25 and [20, 5, 4] gives 1.0.
                val hitRate =
                    if (matchedResult == null || matchedResult.size < 3 || matchedResult[2] <= 0) {
                        null
                    } else {
                        min(
                            (matchedResult[1].toDouble() / matchedResult[2]),
                            1.0
                        )
                    }

                val hitRateTV = TextView(context).apply {
                    // The label is 4 wider than the tile and shifted left by 2 to stay centred
                    // beneath it.
                    layoutParams = LayoutParams(numberD + dpToPxS(4), LayoutParams.WRAP_CONTENT)
                    x = zoneLayout.x - dpToPxS(2)
                    y = zoneLayout.y + numberD

                    text = hitRate?.let { percentageString(it) } ?: "-"
                    maxLines = 1
                    gravity = Gravity.CENTER

                    setMainFont(13.0f)
                    setTextColor(ZLColor.zoneD)
                }
                addView(hitRateTV)

                // Tiles without a rate are drawn at 15% opacity together with their label.
                if (hitRate == null) {
                    zoneLayout.alpha = 0.15f
                    hitRateTV.alpha = 0.15f
                } else {
                    zoneLayout.alpha = 1f
                    hitRateTV.alpha = 1f
                }
            }
        }
    }

    /**
     * Computed on every read with no backing field, so init can use it even though it is declared
     * below. Pads use 24 for 5 or 6 players, phones use 21 or 20, and every other case uses 26.
     */
    private val numberD: Int
        get() {
            return if (ZLDevice.isPadSize) {
                when (playerAmount) {
                    5, 6 -> dpToPxS(24)
                    else -> dpToPxS(26)
                }
            } else {
                when (playerAmount) {
                    5 -> dpToPxS(21)
                    6 -> dpToPxS(20)
                    else -> dpToPxS(26)
                }
            }
        }
}
