/*
 * Builds a white rounded card with three top bands and an empty player area below them. The bands
 * hold a title, an optional subtitle, and a game block whose texts come from a game-info string.
 * The init block creates every child, gives it a generated id and adds it before any ConstraintSet
 * is applied, because the connections refer to those ids. Subclasses fill playerSection and
 * override timerFunc, which a main-looper Handler calls repeatedly between startTimer and
 * stopTimer.
 */
package com.obvodor.dartsmind.onlineGame

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.ConstraintSet.BOTTOM
import androidx.constraintlayout.widget.ConstraintSet.LEFT
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import androidx.constraintlayout.widget.ConstraintSet.RIGHT
import androidx.constraintlayout.widget.ConstraintSet.TOP
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.addTopLine
import com.obvodor.dartsmind.appSupport.countLines
import com.obvodor.dartsmind.appSupport.dpToPx
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.withAlpha
import com.obvodor.dartsmind.gameLogic.logicHelper.GameSettings
import com.obvodor.dartsmind.gameLogic.logicHelper.GameType
import com.obvodor.dartsmind.gameLogic.logicHelper.MatchModeType
import com.obvodor.dartsmind.gameLogic.logicHelper.VsType
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.setMainFont
import java.util.Locale

/**
 * The lint warning is suppressed because the card has only this four-argument constructor and is
 * built in code rather than inflated from XML.
 */
@SuppressLint("ViewConstructor")
open class GameCardTemplate(
    context: Context,
    title: String,
    subTitle: String?,
    gameInfoString: String
) : ConstraintLayout(context) {

    private val cardTitle: TextView
    private val cardSubTitle: TextView

    /**
     * Starts as just the local client's id when imManager says the client may count itself online,
     * and as an empty set otherwise; subclasses replace it later.
     */
    var onlineIdSet: Set<String> = if (imManager.canTreatSelfAsOnline) setOf(imManager.imClient!!.clientId) else setOf()
    /**
     * Constrained directly under the game block and left empty here for subclasses to populate.
     */
    val playerSection: ConstraintLayout
    /**
     * Non-null only while the loop from startTimer is running; stopTimer resets it to null, which
     * also stops a running Runnable from posting itself again.
     */
    private var timerHandler: Handler? = null

    init {

        background = GradientDrawable().apply {
            cornerRadius = dpToPxS(12).toFloat()
            setColor(Color.WHITE)
        }

        // Elevation together with clipToOutline makes the 12dp rounded background the outline, so
        // children are clipped to those corners and the shadow follows the same shape.
        elevation = dpToPxS(14).toFloat()
        outlineAmbientShadowColor = Color.BLACK.withAlpha(0.9f)
        outlineSpotShadowColor = Color.BLACK.withAlpha(0.9f)
        clipChildren = true
        clipToOutline = true

        // Title
        cardTitle = TextView(context).apply {
            layoutParams = LayoutParams(
                LayoutParams.MATCH_PARENT,
                dpToPxS(38) // Fixed height for title
            )
            id = View.generateViewId()
            setPadding(0, dpToPxS(1), 0, 0)
            setBackgroundColor(ZLColor.navBarColor)
            setTextColor(Color.WHITE)
            setMainFont(20f)
            gravity = Gravity.CENTER
            // Locale.ROOT keeps the uppercase result independent of the device language.
            text = title.uppercase(Locale.ROOT)
        }

        addView(cardTitle)

        cardSubTitle = TextView(context).apply {
            layoutParams = LayoutParams(
                LayoutParams.MATCH_PARENT,
                dpToPxS(26)
            )
            id = View.generateViewId()
            setBackgroundColor(ZLColor.navBarColor)
            setTextColor(ZLColor.graySoft)
            setMainFont(18f)
            gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
            text = subTitle
            // A null subtitle becomes GONE, so in the outer layout it takes no space and the game
            // block moves up under the title.
            visibility = if (subTitle == null) View.GONE else View.VISIBLE
        }

        addView(cardSubTitle)

        val gameInfoLayout = ConstraintLayout(context).apply {
            layoutParams = LayoutParams(
                LayoutParams.MATCH_PARENT,
                dpToPxS(80) // Fixed height for game info
            )
            id = View.generateViewId()
            setBackgroundColor(ZLColor.navBarColor)
            addTopLine(ZLColor.grayDeep, dpToPx(1))
        }
        addView(gameInfoLayout)

        // The parsed game name drives the name text, the settings text and whether the match-mode
        // badge is shown at all.
        val gameName = GameInfoParser.getGameName(gameInfoString)

        val gameNameText = TextView(context).apply {
            layoutParams = LayoutParams(
                LayoutParams.MATCH_PARENT,
                dpToPxS(38) // Fixed height for title
            )
            id = View.generateViewId()
            setMainFont(24f)
            setTextColor(Color.WHITE)
            gravity = Gravity.CENTER
            text = GameSettings.getGameNameString(gameName, gameInfoString, VsType.Internet).uppercase(Locale.ROOT)
        }
        gameInfoLayout.addView(gameNameText)

        val detailInfoText = TextView(context).apply {
            layoutParams = LayoutParams(
                LayoutParams.WRAP_CONTENT,
                dpToPxS(36)
            )
            id = View.generateViewId()
            background = GradientDrawable().apply {
                cornerRadius = dpToPxS(3).toFloat()
                setStroke(dpToPxS(1), ZLColor.grayDeep)
            }
            setPadding(dpToPxS(12), dpToPx(1), dpToPxS(12), 0)
            setTextColor(Color.WHITE)
            gravity = Gravity.CENTER
            minWidth = dpToPxS(96)
            minimumWidth = dpToPxS(96)
            text = GameSettings.getSettingString(context, gameName, gameInfoString, true, true)
            // The font follows the line count so the text fits the fixed 36dp height: a one-line
            // settings string stays at 20, while a string that countLines reports as two or more
            // lines drops to 14.
            if (countLines(text.toString()) == 1) {
                setMainFont(20f)
            } else {
                setMainFont(14f)
            }
        }
        gameInfoLayout.addView(detailInfoText)

        val matchModeText = TextView(context).apply {
            layoutParams = LayoutParams(
                LayoutParams.WRAP_CONTENT,
                dpToPxS(36)
            )
            id = View.generateViewId()
            background = GradientDrawable().apply {
                cornerRadius = dpToPxS(3).toFloat()
                setStroke(dpToPxS(1), ZLColor.grayDeep)
            }
            setPadding(dpToPxS(12), dpToPx(1), dpToPxS(12), 0)
            setTextColor(Color.WHITE)
            gravity = Gravity.CENTER
            // A NoMatch mode shows the localized match-mode-off string in uppercase; any other
            // mode shows its own text.
            text = (GameSettings.getMatchMode(gameName, 2, gameInfoString).let { matchMode ->
                if (matchMode.type == MatchModeType.NoMatch)
                    context.getString(R.string.matchModeIsOff).uppercase(Locale.ROOT)
                else
                    matchMode.text
            })
            if (countLines(text.toString()) == 1) {
                setMainFont(20f)
            } else {
                setMainFont(14f)
            }
            // The badge appears only for game names in GameType.matchTypes; when it is GONE, the
            // packed chain below centers detailInfoText on its own.
            visibility = if (GameType.matchTypes.contains(gameName)) View.VISIBLE else View.GONE
        }
        gameInfoLayout.addView(matchModeText)

        ConstraintSet().let {
            // clone runs after the three views are added, so each of them is included in the set
            // before it is connected.
            it.clone(gameInfoLayout)

            it.connect(gameNameText.id, TOP, PARENT_ID, TOP)

            it.connect(detailInfoText.id, TOP, gameNameText.id, BOTTOM, -dpToPxS(2))
            it.connect(detailInfoText.id, LEFT, PARENT_ID, LEFT)
            // The two badges link to each other and to the opposite parent sides, forming one
            // horizontal chain; CHAIN_PACKED keeps them side by side with the 8dp gap and centers
            // the pair.
            it.connect(detailInfoText.id, RIGHT, matchModeText.id, LEFT)

            it.connect(matchModeText.id, TOP, detailInfoText.id, TOP)
            it.connect(matchModeText.id, LEFT, detailInfoText.id, RIGHT, dpToPxS(8))
            it.connect(matchModeText.id, RIGHT, PARENT_ID, RIGHT)

            it.setHorizontalChainStyle(detailInfoText.id, ConstraintSet.CHAIN_PACKED)
            it.setHorizontalChainStyle(matchModeText.id, ConstraintSet.CHAIN_PACKED)

            it.applyTo(gameInfoLayout)
        }

        playerSection = ConstraintLayout(context).apply {
            layoutParams = LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
            )

            id = View.generateViewId()
            setBackgroundColor(Color.WHITE)
        }
        addView(playerSection)

        // Stacks the bands in order (title, subtitle, game block, playerSection), so a GONE
        // subtitle or a taller playerSection shifts only what lies below it.
        ConstraintSet().let { constraintSet ->
            constraintSet.clone(this)
            constraintSet.connect(cardTitle.id, TOP, PARENT_ID, TOP)
            constraintSet.connect(cardTitle.id, BOTTOM, cardSubTitle.id, TOP)
            constraintSet.connect(cardSubTitle.id, TOP, cardTitle.id, BOTTOM, -dpToPxS(11))
            constraintSet.connect(gameInfoLayout.id, TOP, cardSubTitle.id,  BOTTOM)
            constraintSet.connect(playerSection.id, TOP, gameInfoLayout.id,  BOTTOM)
            constraintSet.applyTo(this)
        }
    }

    fun startTimer() {
        // Stopping first keeps a single Runnable chain, so a second startTimer call does not
        // double the refresh rate.
        stopTimer()
        timerHandler = Handler(Looper.getMainLooper())
        // The first tick runs about 1ms after posting, then every 6000ms, so timerFunc fires near
        // 0s, 6s, 12s and so on, always on the main thread.
        timerHandler!!.postDelayed(object : Runnable {
            override fun run() {
                timerFunc()
                // The repost goes through timerHandler?. so that a stopTimer call made during
                // timerFunc ends the loop.
                timerHandler?.postDelayed(this, 6_000)
            }
        }, 1)
    }
    /**
     * Empty by default; each tick calls it.
     */
    open fun timerFunc() {}
    fun stopTimer() {
        // A null token clears every pending callback and message on this handler, including the
        // next scheduled tick.
        timerHandler?.removeCallbacksAndMessages(null)
        timerHandler = null
    }
}
