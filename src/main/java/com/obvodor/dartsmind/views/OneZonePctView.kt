/*
 * Builds a rounded, white, thin-bordered card for one dartboard zone. It has a fixed left column
 * with the zone label, a large main statistic filling the remaining area, a smaller secondary
 * statistic along the bottom, a trend arrow, and a faint divider carrying a "previous period"
 * caption. All children are created and added in the constructor, then positioned in a single
 * ConstraintSet pass. Callers fill in the exposed child views afterwards. Practice99 changes the
 * zone label format, the main font size and where the arrow sits.
 */
package com.obvodor.dartsmind.views

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.darker
import com.obvodor.dartsmind.appSupport.dpToPx
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.intToDartString
import com.obvodor.dartsmind.appSupport.navRatio
import com.obvodor.dartsmind.appSupport.withAlpha
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.setMainFont
import java.util.Locale

/**
 * maxRatio is passed to every dpToPxS and setMainFont call here, so it scales the card's spacing
 * and text together.
 */
class OneZonePctView(
    context: Context,
    private val zoneNumber: Int,
    gameName: GameName,
    private val maxRatio: Float,
): ConstraintLayout(context) {
    /**
     * Caption at the foot of the zone column; its width comes from the constraints at the end of
     * init.
     */
    val xLegs = TextView(context)
    val mainStatsView = TextView(context)
    val trendArrow = ImageView(context)
    val subStatsView = TextView(context)
    val dashedLine = View(context)
    /**
     * Caption drawn over the divider line; its white background lets it cover the part of the line
     * behind the text.
     */
    var dashedLineTip = TextView(context)

    init {
        val theBGD = GradientDrawable()
        theBGD.setColor(Color.WHITE)
        theBGD.cornerRadius = 6.dpToPxS(maxRatio).toFloat()
        theBGD.setStroke(1,ZLColor.graySoft)
        background = theBGD
        // Clipping to the outline keeps the children inside the rounded corners of the background.
        clipToOutline = true

        val zoneNumberView = TextView(context)
        // Width is a fixed 40 scaled dp and height fills the card, giving the left column that the
        // other views anchor to.
        zoneNumberView.layoutParams = LayoutParams(
            40.dpToPxS(maxRatio),
            LayoutParams.MATCH_PARENT,
        )
        zoneNumberView.id = View.generateViewId()
        zoneNumberView.setBackgroundColor(ZLColor.grayLight.darker(0.05f))
        zoneNumberView.setPadding(
            6.dpToPxS(maxRatio),
            1.dpToPx(),
            6.dpToPxS(maxRatio),
            0)
        zoneNumberView.gravity = Gravity.CENTER
        zoneNumberView.setTextColor(ZLColor.blackSoft)
        zoneNumberView.setMainFont(22f, maxRatio, true)
        // Practice99 shows the zone converted by intToDartString. Locale.ROOT keeps the
        // uppercasing the same on every device locale. Other games show the plain number, for
        // example "20".
        if (gameName == GameName.Practice99){
            val nameToPrint = zoneNumber.intToDartString().uppercase(Locale.ROOT)
            zoneNumberView.text = nameToPrint
        }
        else{
            zoneNumberView.text = "$zoneNumber"
        }
        zoneNumberView.maxLines = 1
        addView(zoneNumberView)


        // In a ConstraintLayout a width of 0 means match-constraint, so the left and right
        // connections to the zone column decide this width.
        xLegs.layoutParams = LayoutParams(
            0,
            LayoutParams.WRAP_CONTENT,)
        xLegs.id = View.generateViewId()
        xLegs.gravity = Gravity.CENTER
        xLegs.setTextColor(ZLColor.grayDeep)
        xLegs.setMainFont(10f, maxRatio)
        addView(xLegs)

        // Both sizes are match-constraint. With connections to the column and to the parent's top,
        // bottom and right, the view fills everything right of the column.
        mainStatsView.layoutParams = LayoutParams(
            0,
            LayoutParams.MATCH_CONSTRAINT
        )
        mainStatsView.id = View.generateViewId()
        val theBGD2 = GradientDrawable()
        theBGD2.setColor(Color.TRANSPARENT)
        theBGD2.cornerRadius = 6.dpToPxS(maxRatio).toFloat()
        mainStatsView.background = theBGD2
        mainStatsView.setPadding(
            3.dpToPxS(maxRatio),
            1.dpToPxS(maxRatio),
            3.dpToPxS(maxRatio),
            0)
        mainStatsView.gravity = Gravity.CENTER
        mainStatsView.setTextColor(ZLColor.blackSoft)
        if (gameName == GameName.Practice99){
            mainStatsView.setMainFont(23f, maxRatio, true)
        }
        else{
            mainStatsView.setMainFont(18f, maxRatio, true)
        }
        mainStatsView.text = "35.64%"
        addView(mainStatsView)

        // Sized with navRatio, not maxRatio, so the arrow does not follow this card's scale.
        trendArrow.layoutParams = LayoutParams(
            7.dpToPxS(navRatio),
            14.dpToPxS(navRatio)
        )
        trendArrow.id = View.generateViewId()
        trendArrow.scaleType = ImageView.ScaleType.FIT_CENTER
        addView(trendArrow)

        // Fixed height of 17 scaled dp. It is pinned to the card's bottom, so it forms a strip
        // under the main statistic.
        subStatsView.layoutParams = LayoutParams(
            0,
            17.dpToPxS( maxRatio)
        )
        subStatsView.id = View.generateViewId()

        subStatsView.setPadding(
            3.dpToPxS(maxRatio),
            1.dpToPx(),
            3.dpToPxS(maxRatio),
            0)
        subStatsView.gravity = Gravity.CENTER
        subStatsView.setTextColor(ZLColor.grayDeep)
        subStatsView.setMainFont(13f, maxRatio, true)
        subStatsView.text = "46.64%"
        addView(subStatsView)

        // One unscaled dp tall. Half alpha keeps it fainter than the border.
        dashedLine.layoutParams = LayoutParams(
            0,
            1.dpToPx()
        )
        dashedLine.setBackgroundColor(
            ZLColor.graySoft.withAlpha(0.5f)
        )
        dashedLine.id = View.generateViewId()
        addView(dashedLine)


        dashedLineTip.layoutParams = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        )
        dashedLineTip.setBackgroundColor(Color.WHITE)
        dashedLineTip.id = View.generateViewId()
        dashedLineTip.setPadding(
            1.dpToPxS(maxRatio),
            0,
            1.dpToPxS(maxRatio),
            0)
        dashedLineTip.gravity = Gravity.CENTER
        dashedLineTip.setMainFont(7f, navRatio)
        dashedLineTip.setTextColor(ZLColor.graySoft)
        dashedLineTip.text = context.getString(R.string.previousPeriod).uppercase(Locale.ROOT)
        addView(dashedLineTip)

        val set = ConstraintSet()
        // Cloning reads the layout params of the children already added. Every view therefore
        // needs its id and must be added before this point, or its constraints are lost.
        set.clone(this)

        set.connect(xLegs.id, ConstraintSet.LEFT,zoneNumberView.id,ConstraintSet.LEFT, 3.dpToPxS(maxRatio))
        set.connect(xLegs.id, ConstraintSet.RIGHT,zoneNumberView.id,ConstraintSet.RIGHT, 3.dpToPxS(maxRatio))
        set.connect(xLegs.id, ConstraintSet.BOTTOM ,zoneNumberView.id,ConstraintSet.BOTTOM, 1.dpToPxS(maxRatio))

        set.connect(mainStatsView.id, ConstraintSet.LEFT,zoneNumberView.id,ConstraintSet.RIGHT, 1.dpToPxS(maxRatio))
        set.connect(mainStatsView.id, ConstraintSet.TOP,ConstraintSet.PARENT_ID,ConstraintSet.TOP, 1.dpToPxS(maxRatio))
        set.connect(mainStatsView.id, ConstraintSet.BOTTOM,ConstraintSet.PARENT_ID,ConstraintSet.BOTTOM, 1.dpToPxS(maxRatio))
        set.connect(mainStatsView.id, ConstraintSet.RIGHT,ConstraintSet.PARENT_ID,ConstraintSet.RIGHT, 1.dpToPxS(maxRatio))

        // For Practice99 the arrow's left edge is 58 scaled dp from the main statistic's left
        // edge. Otherwise it is pinned 4 scaled dp from the card's right.
        if (gameName == GameName.Practice99){
            set.connect(trendArrow.id, ConstraintSet.LEFT,mainStatsView.id,ConstraintSet.LEFT, 58.dpToPxS(maxRatio))
        }
        else{
            set.connect(trendArrow.id, ConstraintSet.RIGHT,ConstraintSet.PARENT_ID,ConstraintSet.RIGHT, 4.dpToPxS(maxRatio))
        }
        set.connect(trendArrow.id, ConstraintSet.RIGHT,mainStatsView.id,ConstraintSet.RIGHT)
        // An id of 0 is ConstraintSet.PARENT_ID. The 16 scaled dp bottom margin centres the arrow
        // in the space above the bottom strip.
        set.connect(trendArrow.id, ConstraintSet.TOP,0,ConstraintSet.TOP)
        set.connect(trendArrow.id, ConstraintSet.BOTTOM,0,ConstraintSet.BOTTOM, 16.dpToPxS(maxRatio))

        set.connect(subStatsView.id, ConstraintSet.LEFT,zoneNumberView.id,ConstraintSet.RIGHT)
        set.connect(subStatsView.id, ConstraintSet.RIGHT,0,ConstraintSet.RIGHT)
        set.connect(subStatsView.id, ConstraintSet.BOTTOM,0,ConstraintSet.BOTTOM)

        // The divider is inset 6 scaled dp on each side and sits directly on top of subStatsView,
        // separating it from the main statistic.
        set.connect(dashedLine.id, ConstraintSet.LEFT,zoneNumberView.id,ConstraintSet.RIGHT, 6.dpToPxS(maxRatio))
        set.connect(dashedLine.id, ConstraintSet.RIGHT,0,ConstraintSet.RIGHT, 6.dpToPxS(maxRatio))
        set.connect(dashedLine.id, ConstraintSet.BOTTOM,subStatsView.id,ConstraintSet.TOP)

        set.connect(dashedLineTip.id, ConstraintSet.LEFT,dashedLine.id,ConstraintSet.LEFT)
        set.connect(dashedLineTip.id, ConstraintSet.RIGHT,dashedLine.id,ConstraintSet.RIGHT)
        // The negative margin lifts the tip's top one pixel plus 3 scaled dp above the divider's
        // top, so the caption straddles the line. Left and right connections centre it over the
        // line.
        set.connect(dashedLineTip.id, ConstraintSet.TOP,dashedLine.id,ConstraintSet.TOP, -(1 + 3.dpToPxS(maxRatio)))


        // Writes the collected constraints back onto the children. Without this step none of the
        // connections above take effect.
        set.applyTo(this)
    }
}
