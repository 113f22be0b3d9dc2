/*
 * Builds a white, rounded card for one zone of the board. On the left, a fixed-width grey segment
 * shows the zone's name, with a small xLegs caption along its bottom. On the right are a large
 * main percentage, a trend arrow, and a smaller sub-percentage along the bottom edge, with a thin
 * line and a previous-period label just above it. Every child is created, added and constrained
 * once in init, and sizes are scaled through dpToPxS with maxRatio, or navRatio for the arrow and
 * label. The stats views start with fixed percentage text, and the public properties let other
 * code change text, tint or image afterwards.
 */
package com.obvodor.dartsmind.views

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.ConstraintSet.BOTTOM
import androidx.constraintlayout.widget.ConstraintSet.LEFT
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import androidx.constraintlayout.widget.ConstraintSet.RIGHT
import androidx.constraintlayout.widget.ConstraintSet.TOP
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.ZLFontSizeFlag
import com.obvodor.dartsmind.appSupport.ZLRadiusFlag
import com.obvodor.dartsmind.appSupport.darker
import com.obvodor.dartsmind.appSupport.dpToPx
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.intToDartString
import com.obvodor.dartsmind.appSupport.navRatio
import com.obvodor.dartsmind.appSupport.withAlpha
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.setMainFont

class OneZoneHitRateView(
    context: Context,
    private val zoneNumber: Int,
    private val maxRatio: Float
) : ConstraintLayout(context) {

    /**
     * Each of these is added to this layout exactly once, in init, so reassigning a property later
     * would not replace the child on screen.
     */
    val xLegs = TextView(context)
    val mainStatsView = TextView(context)
    val trendArrow = ImageView(context)
    val subStatsView = TextView(context)
    val dashedLine = View(context)
    var dashedLineTip = TextView(context)

    init {
        // The rounded GradientDrawable also supplies the outline that clipToOutline uses below.
        background = GradientDrawable().apply {
            setColor(Color.WHITE)
            cornerRadius = dpToPxS(ZLRadiusFlag.normal, maxRatio).toFloat()
            setStroke(1, ZLColor.graySoft)
        }
        // Clipping to the rounded outline keeps children, such as the segment's grey fill, inside
        // the card's corners.
        clipToOutline = true

        // The segment is local rather than a property, so its label is fixed at construction. It
        // is 40 dp wide scaled and fills the card's height.
        val segment = TextView(context).apply {
            layoutParams = LayoutParams(dpToPxS(40, maxRatio), LayoutParams.MATCH_PARENT)
            id = View.generateViewId()
            setBackgroundColor(ZLColor.grayLight.darker(0.05f))
            setPadding(dpToPxS(6, maxRatio), dpToPx(1), dpToPxS(6, maxRatio), 0)
            gravity = Gravity.CENTER
            setTextColor(ZLColor.blackSoft)
            setMainFont(ZLFontSizeFlag.large.toFloat(), maxRatio, true)
            text = intToDartString(zoneNumber).uppercase()
            maxLines = 1
        }
        addView(segment)

        xLegs.apply {
            // A width of 0 makes the caption span from the segment's left edge to its right edge,
            // each with a 3 dp scaled inset.
            layoutParams = LayoutParams(0, LayoutParams.WRAP_CONTENT)
            id = View.generateViewId()
            gravity = Gravity.CENTER
            setTextColor(ZLColor.grayDeep)
            setMainFont(10f, maxRatio, true)
            addView(this)
        }

        mainStatsView.apply {
            // A size of 0 by 0 lets the constraints decide it, so the main stats fill everything
            // right of the segment, less 1 dp scaled on each side.
            layoutParams = LayoutParams(0, 0)
            id = View.generateViewId()
            background = GradientDrawable().apply {
                setColor(Color.TRANSPARENT)
                cornerRadius = dpToPxS(ZLRadiusFlag.normal, maxRatio).toFloat()
            }
            setPadding(dpToPxS(3, maxRatio), dpToPxS(1, maxRatio), dpToPxS(3, maxRatio), 0)
            gravity = Gravity.CENTER
            setTextColor(ZLColor.blackSoft)
            setMainFont(23f, maxRatio, true)
            text = "35.64%"
            addView(this)
        }

        trendArrow.apply {
            // The arrow is scaled by navRatio while most other sizes use maxRatio.
            layoutParams = LayoutParams(dpToPxS(7, navRatio), dpToPxS(14, navRatio))
            id = View.generateViewId()
            setImageResource(R.drawable.ic_trends_up)
            scaleType = ImageView.ScaleType.FIT_CENTER
            imageTintList = ColorStateList.valueOf(ZLColor.greenLight)
            addView(this)
        }

        subStatsView.apply {
            // Only the height is fixed here; the width runs from the segment to the card's right
            // edge.
            layoutParams = LayoutParams(0, dpToPxS(17, maxRatio))
            id = View.generateViewId()
            setPadding(dpToPxS(3, maxRatio), dpToPx(1), dpToPxS(3, maxRatio), 0)
            gravity = Gravity.CENTER
            setTextColor(ZLColor.grayDeep)
            setMainFont(13f, maxRatio, true)
            text = "46.64%"
            addView(this)
        }

        dashedLine.apply {
            // The line is a solid 1-pixel view in half-transparent graySoft; its width comes from
            // its constraints.
            layoutParams = LayoutParams(0, dpToPx(1))
            setBackgroundColor(ZLColor.graySoft.withAlpha(0.5f))
            id = View.generateViewId()
            addView(this)
        }

        dashedLineTip.apply {
            layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
            // The white fill hides the line behind the label text.
            setBackgroundColor(Color.WHITE)
            id = View.generateViewId()
            setPadding(dpToPxS(1, maxRatio), 0, dpToPxS(1, maxRatio), 0)
            gravity = Gravity.CENTER
            setMainFont(6f, navRatio)
            setTextColor(ZLColor.graySoft)
            text = context.getString(R.string.previousPeriod).uppercase()
            addView(this)
        }

        // clone copies the children's current constraints, so this must run after every addView.
        // applyTo then writes the new connections back into the layout.
        ConstraintSet().apply {
            clone(this@OneZoneHitRateView)
            connect(xLegs.id, LEFT, segment.id, LEFT, dpToPxS(3, maxRatio))
            connect(xLegs.id, RIGHT, segment.id, RIGHT, dpToPxS(3, maxRatio))
            connect(xLegs.id, BOTTOM, segment.id, BOTTOM, 1)

            connect(mainStatsView.id, LEFT, segment.id, RIGHT, dpToPxS(1, maxRatio))
            connect(mainStatsView.id, TOP, PARENT_ID, TOP, dpToPxS(1, maxRatio))
            connect(mainStatsView.id, BOTTOM, PARENT_ID, BOTTOM, dpToPxS(1, maxRatio))
            connect(mainStatsView.id, RIGHT, PARENT_ID, RIGHT, dpToPxS(1, maxRatio))

            // With no bias set, the arrow is centred between 58 dp into mainStatsView and its
            // right edge. Vertically it is centred between the top and 16 dp above the bottom,
            // which puts it about 8 dp above the card's middle.
            connect(trendArrow.id, LEFT, mainStatsView.id, LEFT, dpToPxS(58, maxRatio))
            connect(trendArrow.id, RIGHT, mainStatsView.id, RIGHT)
            connect(trendArrow.id, TOP, PARENT_ID, TOP)
            connect(trendArrow.id, BOTTOM, PARENT_ID, BOTTOM, dpToPxS(16, maxRatio))

            connect(subStatsView.id, LEFT, segment.id, RIGHT)
            connect(subStatsView.id, RIGHT, PARENT_ID, RIGHT)
            connect(subStatsView.id, BOTTOM, PARENT_ID, BOTTOM)

            // The line is inset 6 dp scaled from the segment and from the right edge.
            connect(dashedLine.id, LEFT, segment.id, RIGHT, dpToPxS(6, maxRatio))
            connect(dashedLine.id, RIGHT, PARENT_ID, RIGHT, dpToPxS(6, maxRatio))
            // Tying the line's bottom to the sub stats' top keeps it directly above that row.
            connect(dashedLine.id, BOTTOM, subStatsView.id, TOP)

            // Left and right constraints to the line centre the label horizontally over it.
            connect(dashedLineTip.id, LEFT, dashedLine.id, LEFT)
            connect(dashedLineTip.id, RIGHT, dashedLine.id, RIGHT)
            // Negative margin pulls the tip up so it sits centred on the dashed line
            connect(dashedLineTip.id, TOP, dashedLine.id, TOP, -(dpToPxS(3, maxRatio) + 1))
            applyTo(this@OneZoneHitRateView)
        }
    }
}
