/*
 * Builds the header row for a game-history detail view: a rounded dark strip with a centered
 * title, a subtitle, a right-aligned date/duration label, an optional locate arrow on the left and
 * a menu button on the right. The constructor creates and positions every view with fixed initial
 * text. setCell then fills the labels from a leg record and the stats type, and wires the arrow to
 * broadcast the leg id. getSheetDialogTitle reads the title back from the label, so it returns
 * whatever setCell last wrote.
 */
package com.obvodor.dartsmind.gameHistory

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import cn.leancloud.LCObject
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.IntentActionName
import com.obvodor.dartsmind.appSupport.darker
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.navRatio
import com.obvodor.dartsmind.appSupport.sendBroadcast
import com.obvodor.dartsmind.appSupport.zlPrint
import com.obvodor.dartsmind.gameLogic.logicHelper.MatchMode
import com.obvodor.dartsmind.gameLogic.logicHelper.StatsKey
import com.obvodor.dartsmind.gameLogic.logicHelper.StatsType
import com.obvodor.dartsmind.zlSupport.ButtonIconPosition
import com.obvodor.dartsmind.zlSupport.ZLButton
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.dateStringFromDate
import com.obvodor.dartsmind.zlSupport.secondsToTimeString
import com.obvodor.dartsmind.zlSupport.setMainFont
import java.util.Locale

/**
 * sourceLegInfo is read only by getSheetDialogTitle for its date. canLocateSourceLeg decides once,
 * at construction, whether the arrow is shown.
 */
class DetailTopInfoBar(
    context: Context,
    private val sourceLegInfo: LCObject,
    private val canLocateSourceLeg: Boolean,
    val isForMatchDetail: Boolean
) : ConstraintLayout(context), DetailHistoryCellProtocol {
    /**
     * Public and given no click listener here, so any menu behaviour must be attached from
     * outside.
     */
    val popupMenuButton = ZLButton(context)

    private val gameNameLabel = TextView(context)
    private val subTitleLabel = TextView(context)
    private val timeLabel = TextView(context)
    private val leftArrowButton = ZLButton(context)

    init {
        // The row is 44dp tall (scaled by navRatio), while the inner background strip is given
        // 56dp.
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, getCellHeight())
        id = generateViewId()

        val backgroundView = ConstraintLayout(context).apply {
            layoutParams = LayoutParams(
                LayoutParams.MATCH_PARENT,
                dpToPxS(56, navRatio)
            )
            background = GradientDrawable().apply {
                setColor(ZLColor.grayDeep)
                cornerRadius = dpToPxS(6, navRatio).toFloat()
            }
        }
        addView(backgroundView)

        gameNameLabel.apply {
            // Zero width with both sides tied to the parent and constrainPercentWidth(0.60f) gives
            // a centered label 60% as wide as the strip.
            layoutParams = LayoutParams(0, getCellHeight())
            id = generateViewId()
            setMainFont(20f, navRatio, true)
            gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
            setTextColor(Color.WHITE)
            maxLines = 1
            text = "Game name".uppercase(Locale.ROOT)
        }
        backgroundView.addView(gameNameLabel)

        subTitleLabel.apply {
            layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, dpToPxS(16, navRatio))
            id = generateViewId()
            setMainFont(12f, navRatio, true)
            gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
            setTextColor(ZLColor.graySoft)
            maxLines = 1
            text = "subTitleLabel".uppercase(Locale.ROOT)
        }
        backgroundView.addView(subTitleLabel)

        timeLabel.apply {
            layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
            id = generateViewId()
            setMainFont(12f, navRatio)
            gravity = Gravity.RIGHT or Gravity.CENTER_VERTICAL
            setTextColor(ZLColor.graySoft)
            // Two lines because setCell may append a duration line below the date.
            maxLines = 2
            text = "timeLabel".uppercase(Locale.ROOT)
        }
        backgroundView.addView(timeLabel)

        leftArrowButton.apply {
            layoutParams = LayoutParams(dpToPxS(44, navRatio), dpToPxS(44, navRatio))
            id = generateViewId()
            bgColor = Color.TRANSPARENT
            addIcon(
                R.drawable.ic_locate_arrow,
                ButtonIconPosition.Left,
                dpToPxS(24, navRatio),
                dpToPxS(8, navRatio)
            )

            // The arrow is tinted as grayDeep darkened by 0.12, so it is only slightly darker than
            // the strip behind it.
            iconView?.imageTintList = ColorStateList.valueOf(darker(ZLColor.grayDeep, 0.12f))

        }
        // GONE rather than INVISIBLE, so the hidden arrow takes no layout space.
        if (canLocateSourceLeg == false) {
            leftArrowButton.visibility = View.GONE
        }
        backgroundView.addView(leftArrowButton)

        popupMenuButton.apply {
            layoutParams = LayoutParams(dpToPxS(50, navRatio), dpToPxS(44, navRatio))
            id = generateViewId()
            bgColor = Color.TRANSPARENT
            rippleColor = ZLColor.grayRipple_soft
            addIcon(R.drawable.ic_popup_menu, ButtonIconPosition.Right, dpToPxS(26, navRatio))
            setPadding(0,0,dpToPxS(2, navRatio),0)
        }
        backgroundView.addView(popupMenuButton)


        // The set is cloned only after every child has been added and given a generated id, since
        // connect works on those ids; applyTo then writes the constraints back.
        ConstraintSet().apply {
            clone(backgroundView)

            connect(gameNameLabel.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID,
                ConstraintSet.LEFT)
            connect(gameNameLabel.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID,
                ConstraintSet.RIGHT)
            constrainPercentWidth(gameNameLabel.id, 0.60f)

            connect(subTitleLabel.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID,
                ConstraintSet.LEFT)
            connect(subTitleLabel.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID,
                ConstraintSet.RIGHT)
            // The subtitle has no top constraint, so its bottom sits 15dp above the strip's bottom
            // edge.
            connect(subTitleLabel.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID,
                ConstraintSet.BOTTOM, dpToPxS(15, navRatio))

            // With top and bottom both tied and a 12dp bottom margin, the time label is centered
            // vertically in the strip minus that margin, 30dp from the right edge.
            connect(timeLabel.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID,
                ConstraintSet.TOP)
            connect(timeLabel.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID,
                ConstraintSet.BOTTOM, dpToPxS(12, navRatio))
            connect(timeLabel.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID,
                ConstraintSet.RIGHT, dpToPxS(30, navRatio))

            // The arrow and the menu button are pinned to the top corners and are 44dp tall, so
            // they cover the top 44dp of the 56dp strip.
            connect(leftArrowButton.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID,
                ConstraintSet.LEFT)
            connect(leftArrowButton.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID,
                ConstraintSet.TOP)

            connect(popupMenuButton.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID,
                ConstraintSet.RIGHT)
            connect(popupMenuButton.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID,
                ConstraintSet.TOP)

            applyTo(backgroundView)
        }
    }

    /**
     * For example, title "CRICKET" and a non-empty date string give "CRICKET: <date>"; an empty
     * date string leaves just "CRICKET". The date comes from sourceLegInfo, not from the leg last
     * passed to setCell.
     */
    fun getSheetDialogTitle(): String {
        val gameNameString = gameNameLabel.text.toString()
        val timeString = dateStringFromDate(sourceLegInfo.getDate("legEndDate"))
        var title = gameNameString
        if (timeString.isNotEmpty()) {
            title += ": $timeString"
        }
        return title
    }

    /**
     * Used both for this row's height and for the title label's height.
     */
    override fun getCellHeight(): Int = dpToPxS(44, navRatio)

    override fun setCell(
        legInfo: LCObject,
        statsType: StatsType,
        rowIndex: Int?,
        leftStatsKeys: List<StatsKey>?
    ) {
        var timeString = dateStringFromDate(legInfo.getDate("legEndDate"))
        zlPrint("timeString: $timeString")
        // Duration is added only for LegStats and only when the field is a Number. toInt drops
        // fractions, so 95.7 seconds is formatted as 95. A null result from secondsToTimeString
        // adds nothing.
        val timeUsedForThisLeg = (legInfo.get("timeUsedForThisLeg") as? Number)?.toDouble()
        if (timeUsedForThisLeg != null && statsType == StatsType.LegStats) {
            secondsToTimeString(timeUsedForThisLeg.toInt())?.let {
                val duration = context.getString(R.string.duration).uppercase(Locale.ROOT)
                timeString += "\n${duration}: $it"
            }
        }
        // Broadcast the leg id so the source leg can be located
        leftArrowButton.setOnClickListener {
            // Each setCell call replaces this listener, so the broadcast always carries the
            // objectId of the latest leg.
            val data = Bundle()
            data.putString("legId", legInfo.objectId)
            sendBroadcast(IntentActionName.NeedLocateSourceLegBroadcast, data)
        }
        timeLabel.text = timeString

        // This starts as the game name. It is replaced for MatchStats and SetStats, and any other
        // non-leg type keeps the game name.
        var settingString = getGameNameStringFromLegInfo(legInfo)


        val rightStatsString: String

        if (statsType == StatsType.LegStats) {
            rightStatsString = getSettingStringFromLegInfo(context, legInfo).uppercase(Locale.ROOT)
        } else {
            if (statsType == StatsType.MatchStats) {
                settingString = context.getString(R.string.matchStats).uppercase(Locale.ROOT)
            } else if (statsType == StatsType.SetStats) {
                settingString = context.getString(R.string.setStats).uppercase(Locale.ROOT)
            }
            // as? Int yields 0 when the field is missing or stored as another numeric type such as
            // Long or Double.
            val firstToXLegs = legInfo.get("firstToX") as? Int ?: 0
            val firstToXSets = legInfo.get("firstToXSets") as? Int ?: 0

            // MatchMode text may span lines; joining them with ", " keeps it on the one-line
            // subtitle.
            rightStatsString = MatchMode(firstToXSets, firstToXLegs).text.replace("\n", ", ")
        }
        subTitleLabel.text = rightStatsString
        // With a subtitle, 8dp of bottom padding lifts the title above it. Without one, 2dp of top
        // padding shifts it slightly down instead.
        if (rightStatsString.isNotEmpty()) {
            gameNameLabel.setPadding(0,0, 0, dpToPxS(8, navRatio))
        } else {
            gameNameLabel.setPadding(0, dpToPxS(2, navRatio), 0, 0)
        }

        gameNameLabel.text = settingString.uppercase(Locale.ROOT)
    }
}
