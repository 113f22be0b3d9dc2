/*
 * Builds the in-game scoreboard as a ConstraintLayout. A white strip at the top holds the dart
 * section, and a board area below holds a player section plus, depending on game type, a score
 * section and cricket marks. Sub-leg games also get a row of dart-group images above a rounded
 * board, one image per round, and NineDartsDoubleOut gets a label along the bottom edge. All
 * children are created and constrained once in init. After that, update passes the GameContext and
 * LogicSignal to each section, highlights the current round's image and shows or hides the label
 * based on UI flags.
 */
package com.obvodor.dartsmind.gamePage

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.ConstraintSet.BOTTOM
import androidx.constraintlayout.widget.ConstraintSet.END
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import androidx.constraintlayout.widget.ConstraintSet.START
import androidx.constraintlayout.widget.ConstraintSet.TOP
import androidx.core.content.res.ResourcesCompat
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.coins.ViewHelpers
import com.obvodor.dartsmind.gameLogic.logicHelper.GameContext
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.GameType
import com.obvodor.dartsmind.gameLogic.logicHelper.LogicSignal
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlag
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.ZLDashedLine
import com.obvodor.dartsmind.zlSupport.setMainFont

/**
 * Cricket types use MATCH_CONSTRAINT for both dimensions, so the parent's constraints decide the
 * board's size; every other type wraps its content height.
 */
class GameDisplayBoard(context: Context, gameContext: GameContext) : ConstraintLayout(context) {

    private val upperContainer = ConstraintLayout(context)
    private val boardContainer = ConstraintLayout(context)
    /**
     * Filled only for sub-leg games other than Checkout41to60, with the image at index i standing
     * for round i+1, which update compares with gameContext.roundFlag.
     */
    private val dartGroupImages = mutableListOf<ImageView>()

    /**
     * Always created, but added to the layout only for NineDartsDoubleOut; update still sets its
     * text and visibility for every game.
     */
    private val extraInfoLabel = TextView(context)

    val dartSection: DartSectionTemplate
    /**
     * Stays null for game types in noDisplayBoardTypes, and that null decides how playerSection is
     * anchored at the end of init.
     */
    private var scoreSection: ScoreSection? = null
    private val playerSection: PlayerSection
    /**
     * Set only for cricket types; when it is null, the player section is the last view in the
     * board container.
     */
    private var marksSection: CricketMarksSection? = null

    init {
        val gameType = gameContext.gameName
        layoutParams = if (GameType.cricketTypes.contains(gameType)) {
            LayoutParams(LayoutParams.MATCH_CONSTRAINT, LayoutParams.MATCH_CONSTRAINT)
        } else {
            LayoutParams(LayoutParams.MATCH_CONSTRAINT, LayoutParams.WRAP_CONTENT)
        }
        id = generateViewId()
        // Children may draw past their own bounds here, which lets the dart-group images scaled to
        // 1.12x in update show in full.
        clipChildren = false
        clipToOutline = false

        // Checkout41to60 skips the round images even though it is a sub-leg type, but it still
        // gets the 40dp top and bottom margins further down.
        if (GameType.hasSubLegTypes.contains(gameType) && gameType != GameName.Checkout41to60) {
            val roundCount = gameContext.maxRound
            val dartGroupImageWidth = dpToPxS(120)
            // The height is a fixed fraction of the 120dp width; for example, if 120dp is 360px,
            // the height is about 34.3px, and toInt truncates it to 34.
            val dartGroupImageHeight = dpToPxS(120) * 0.0952381f

            val dartGroupContainer = ConstraintLayout(context)
            // The container is exactly roundCount images wide, so the images laid side by side
            // fill it; for example, 3 rounds of 360px give 1080px.
            dartGroupContainer.layoutParams = LayoutParams(dartGroupImageWidth * roundCount, dartGroupImageHeight.toInt())
            dartGroupContainer.id = generateViewId()
            addView(dartGroupContainer)

            // The drawable is loaded once and the same instance is set on every image view.
            val drawable: Drawable? =
                ResourcesCompat.getDrawable(resources, R.drawable.dart_group, context.theme)
            for (index in 0..<roundCount) {
                val dartGroupImage = ImageView(context)
                dartGroupImage.layoutParams =
                    LayoutParams(dartGroupImageWidth, dartGroupImageHeight.toInt())
                dartGroupImage.id = generateViewId()
                dartGroupImage.setImageDrawable(drawable)
                dartGroupImage.scaleType = ImageView.ScaleType.CENTER_INSIDE
                // Images are placed by x offset instead of constraints, so image i starts i widths
                // from the container's left edge.
                dartGroupImage.x = (dartGroupImageWidth * index).toFloat()
                dartGroupImages.add(dartGroupImage)
                dartGroupContainer.addView(dartGroupImage)
            }

            ConstraintSet().apply {
                clone(this@GameDisplayBoard)

                // The container's start and end are both tied to the parent, holding it centred
                // across the board, 16dp below the top.
                val axis =
                    ViewHelpers.connectLayout(dartGroupContainer, this, START, PARENT_ID, START)
                connect(axis, END, PARENT_ID, END)
                connect(dartGroupContainer.id, TOP, PARENT_ID, TOP, dpToPxS(16))

                applyTo(this@GameDisplayBoard)
            }
        }

        if (gameType == GameName.NineDartsDoubleOut) {
            ViewHelpers.setupTextView(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, extraInfoLabel)
            extraInfoLabel.apply {
                this.setMainFont(30f)
                this.setTextColor(Color.WHITE)
                this.gravity = Gravity.CENTER
                // The label shows 121 until the first update, which either replaces the number
                // from the SubLegWillComplete flag or hides the label.
                this.text = context.getString(R.string.nextForCombineRound).uppercase()+": 121"
            }
            addView(extraInfoLabel)
            ConstraintSet().apply {
                // Cloning the layout's current state keeps the constraints applied earlier,
                // because applyTo replaces the whole constraint set.
                clone(this@GameDisplayBoard)

                connect(extraInfoLabel.id, START, PARENT_ID, START)
                connect(extraInfoLabel.id, END, PARENT_ID, END)
                connect(extraInfoLabel.id, BOTTOM, PARENT_ID, BOTTOM)

                applyTo(this@GameDisplayBoard)
            }
        }


        // the root container for upperContainer and boardContainer
        val rootContainer = ConstraintLayout(context)
        rootContainer.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        rootContainer.id = generateViewId()
        // This sets a rounded blue background. With clipToOutline on, the drawable's outline clips
        // the white inner containers to the rounded corners.
        rootContainer.background = GradientDrawable().apply {
            setColor(ZLColor.blueSoft)
            cornerRadius = dpToPxS(6).toFloat()
        }
        rootContainer.clipChildren = true
        rootContainer.clipToOutline = true
        addView(rootContainer)

        ConstraintSet().apply {
            clone(this@GameDisplayBoard)
            // For sub-leg types, the 40dp margins leave room above for the round images and below
            // for the extra label; other types get no margins here.
            if (gameType in GameType.hasSubLegTypes) {
                connect(rootContainer.id, TOP, PARENT_ID, TOP, dpToPxS(40))
                connect(rootContainer.id, BOTTOM, PARENT_ID, BOTTOM, dpToPxS(40))
            }
            applyTo(this@GameDisplayBoard)
        }

        // The upperContainer holds the dart section.
        upperContainer.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, dpToPxS(64))
        upperContainer.id = generateViewId()
        upperContainer.setBackgroundColor(Color.WHITE)
        upperContainer.clipChildren = false
        rootContainer.addView(upperContainer)

        dartSection = DartSectionGeneral(context, gameContext.gameName, true, true)
        dartSection.id = generateViewId()
        upperContainer.addView(dartSection)
        ConstraintSet().apply {
            clone(upperContainer)
            connect(dartSection.id, START, PARENT_ID, START)
            // The end margin uses centerShift, which moves the dart section's centred position
            // sideways by that amount.
            connect(dartSection.id, END, PARENT_ID, END, dartSection.centerShift)
            connect(dartSection.id, TOP, PARENT_ID, TOP)
            connect(dartSection.id, BOTTOM, PARENT_ID, BOTTOM)
            applyTo(upperContainer)
        }

        // --- Setup Board Container (Bottom Row) ---
        boardContainer.layoutParams = if (gameType in GameType.cricketTypes) {
            LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_CONSTRAINT)
        } else {
            LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        }
        boardContainer.id = generateViewId()
        boardContainer.setBackgroundColor(Color.WHITE)
        rootContainer.addView(boardContainer)

        ConstraintSet().apply {
            clone(rootContainer)
            connect(boardContainer.id, TOP, upperContainer.id, BOTTOM)
            if (gameType in GameType.cricketTypes) {
                connect(boardContainer.id, BOTTOM, PARENT_ID, BOTTOM)
            }
            applyTo(rootContainer)
        }

        // The score section is only added for game types that show a display board
        if (gameType !in GameType.noDisplayBoardTypes) {
            val _scoreSection = ScoreSection(context, gameContext)
            _scoreSection.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, ScoreSection.sectionH)
            _scoreSection.id = generateViewId()
            _scoreSection.setBackgroundColor(Color.WHITE)
            scoreSection = _scoreSection
            boardContainer.addView(_scoreSection)

            // The dashed line is drawn inside the score section, inset 8dp on each side. It has no
            // vertical constraint, so ConstraintLayout places it at the section's top.
            val dashedLine: View = ZLDashedLine(
                context,
                dpToPxS(1).toFloat(),
                ZLColor.grayDeep,
                isVertical = false,
                dashPattern = floatArrayOf(12f, 9f)
            )
            dashedLine.layoutParams = ConstraintLayout.LayoutParams(0, dpToPxS(1))
            dashedLine.id = generateViewId()
            _scoreSection.addView(dashedLine)

            ConstraintSet().apply {
                clone(_scoreSection)
                connect(dashedLine.id, START, PARENT_ID, START, dpToPxS(8))
                connect(dashedLine.id, END, PARENT_ID, END, dpToPxS(8))
                applyTo(_scoreSection)
            }
        }

        // The height is computed before construction because PlayerSection takes it as a
        // constructor argument; the non-cricket call also reports whether a score section exists.
        val sectionHeight: Int = if (gameType in GameType.cricketTypes) {
            PlayerSection.getSectionH(gameContext.gameName, 2)
        } else {
            PlayerSection.getSectionH(gameContext.gameName, 1, scoreSection != null)
        }
        playerSection = PlayerSection(
            context,
            sectionHeight,
            gameContext,
            simplified = false
        )
        playerSection.id = generateViewId()
        playerSection.setCurrentPlayerIndicatorColor(Color.WHITE)
        // Inserted at index 0 so it is drawn beneath the score section, which matters in the
        // single-player case where the two views overlap.
        boardContainer.addView(playerSection, 0)

        if (gameType in GameType.cricketTypes) {
            val _marksSection = CricketMarksSection(context, gameContext)
            _marksSection.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_CONSTRAINT)
            _marksSection.id = generateViewId()
            _marksSection.showZoneCode()
            boardContainer.addView(_marksSection)
            marksSection = _marksSection
        }

        ConstraintSet().apply {
            clone(boardContainer)
            // This picks one of three anchors. Without a score section, the player section sits at
            // the top. With one player, its bottom lines up with the score section's bottom, so
            // the two overlap. With two or more players, it sits below the score section.
            if (scoreSection == null) {
                connect(playerSection.id, TOP, PARENT_ID, TOP)
            } else if (gameContext.playerIds.size == 1) {
                connect(playerSection.id, BOTTOM, scoreSection!!.id, BOTTOM)
            } else {
                connect(playerSection.id, TOP, scoreSection!!.id, BOTTOM)
            }
            if (marksSection != null) {
                // The marks section fills the space from under the player section to the board
                // container's bottom, which works because the container is constrained to the
                // root's bottom for cricket.
                connect(marksSection!!.id, TOP, playerSection.id, BOTTOM)
                connect(marksSection!!.id, BOTTOM, PARENT_ID, BOTTOM)
            }
            applyTo(boardContainer)
        }
    }

    /**
     * Sections are refreshed first, then the round images are restyled, then the extra label is
     * set; all of it is driven by the passed gameContext and flags rather than by stored state.
     */
    fun update(
        gameContext: GameContext,
        uiFlagInfoSet: Set<UIFlagInfo>,
        signal: LogicSignal
    ) {
        dartSection.update(gameContext, signal = signal)
        if (scoreSection != null) {
            scoreSection!!.update(gameContext, signal)
        }
        playerSection.update(gameContext, signal)

        if (marksSection != null) {
            marksSection!!.update(gameContext)
        }

        // roundFlag counts from 1. For example, with three images and roundFlag 2, the second
        // image gets full opacity at 1.12x scale, and the other two fade to 0.2 opacity at normal
        // size.
        if (gameContext.gameName in GameType.hasSubLegTypes && gameContext.gameName != GameName.Checkout41to60) {
            var roundIndex: Int = 0
            for (dartGroupImage in dartGroupImages) {
                if (roundIndex+1 == gameContext.roundFlag) {
                    dartGroupImage.alpha = 1f
                    dartGroupImage.scaleX = 1.12f
                    dartGroupImage.scaleY = 1.12f
                } else {
                    dartGroupImage.alpha = 0.2f
                    dartGroupImage.scaleX = 1f
                    dartGroupImage.scaleY = 1f
                }
                roundIndex += 1
            }
        }

        // The flag's info is split on "|", and the second field is shown as the required remaining
        // score; for example, info "x|81" makes the label end in ": 81". When the flag is absent,
        // the label is removed from the layout with GONE.
        val willComplete = uiFlagInfoSet.find { it.flag == UIFlag.SubLegWillComplete }?.info
        if (willComplete != null) {
            val requiredRemainedScore = willComplete.split("|")[1]
            extraInfoLabel.text = context.getString(R.string.nextForCombineRound).uppercase()+": "+requiredRemainedScore
            extraInfoLabel.visibility = VISIBLE
        } else {
            extraInfoLabel.visibility = GONE
        }
    }

}
