/*
 * Builds a white game-board panel from three stacked parts: a header slot, a player section below
 * it, and for cricket games a marks section that fills down to the bottom. The header slot holds a
 * scaled dart display and, for games that accept a whole-round score, an input view that shares
 * the same slot. A tinted broken line is drawn over the full height of the panel. All children are
 * added first and only then positioned with ConstraintSets, so their ids exist when the sets are
 * cloned. After that, update passes each game signal to the sections and chooses which header view
 * the current player sees.
 */
package com.obvodor.dartsmind.gamePage

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.NinePatchDrawable
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.gameLogic.logicHelper.GameContext
import com.obvodor.dartsmind.gameLogic.logicHelper.GameType
import com.obvodor.dartsmind.gameLogic.logicHelper.LogicSignal
import com.obvodor.dartsmind.views.AutoInputView
import com.obvodor.dartsmind.zlSupport.ZLColor

class AutoPlayBoardView(context: Context, gameContext: GameContext) : ConstraintLayout(context) {
    val playerSection: PlayerSection
    private val dartSection: DartSectionTemplate
    var marksSection: CricketMarksSection? = null
    private var scoreInputView: AutoInputView? = null

    init {
        // Cricket gets a 0×0 size, so both dimensions come from the parent's constraints. Other
        // games keep a constraint-driven width and wrap their height around the stacked sections.
        layoutParams = if(GameType.cricketTypes.contains(gameContext.gameName)){
            LayoutParams(0, 0)
        }
        else{
            LayoutParams(0, LayoutParams.WRAP_CONTENT)
        }
        setBackgroundColor(Color.WHITE)

        clipChildren = false
        clipToOutline = false

        // This is the base header height in px. Whole-round-input games add 16dp to it and the
        // others add 6dp, which gives 58dp and 48dp headers.
        val ORIGIN_MARK_SPACE = dpToPxS(42)

        val headerSection = ConstraintLayout(context).apply {
            val viewGroupLp = if (GameType.canInputWholeRoundTypes.contains(gameContext.gameName)) {
                LayoutParams(LayoutParams.MATCH_PARENT, ORIGIN_MARK_SPACE + dpToPxS(16))
            } else {
                LayoutParams(LayoutParams.MATCH_PARENT, ORIGIN_MARK_SPACE + dpToPxS(0 + 6))
            }
            layoutParams = viewGroupLp
            id = generateViewId()
            clipChildren = false
        }
        addView(headerSection)

        dartSection = DartSectionGeneral(context, gameContext.gameName).apply {
            id = generateViewId()
            // change scale
            this.noNeedToShowCheckoutGuide = true
            // The 1.16 scale is drawn around the view's laid-out bounds, so it can overflow the
            // header. Turning clipChildren off on the header and the board keeps that enlarged
            // drawing visible.
            scaleX = 1.16f
            scaleY = 1.16f
        }

        headerSection.addView(dartSection)

        if (GameType.canInputWholeRoundTypes.contains(gameContext.gameName)) {
            // This view exists only for canInputWholeRoundTypes, so every later use goes through a
            // null check. It starts invisible, and update decides when it shows.
            scoreInputView = AutoInputView(context).apply {
                id = generateViewId()
                visibility = View.INVISIBLE
            }
            headerSection.addView(scoreInputView)
        }

        // The dart section is pinned to all four header edges, which centres it. Its centerShift
        // is applied as a right margin that moves it off exact centre.
        val eConContraint = ConstraintSet().apply { clone(headerSection) }
        eConContraint.connect(dartSection.id, ConstraintSet.LEFT, 0, ConstraintSet.LEFT)
        eConContraint.connect(dartSection.id, ConstraintSet.RIGHT, 0, ConstraintSet.RIGHT, dartSection.centerShift)
        eConContraint.connect(dartSection.id, ConstraintSet.TOP, 0, ConstraintSet.TOP)
        eConContraint.connect(dartSection.id, ConstraintSet.BOTTOM, 0, ConstraintSet.BOTTOM)
        eConContraint.applyTo(headerSection)

        if (GameType.cricketTypes.contains(gameContext.gameName)) {
            marksSection = CricketMarksSection(context, gameContext).apply {
                layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, 0)
                id = generateViewId()

                showZoneCode()
            }
            addView(marksSection!!)
        }

        // Cricket passes 2 to getSectionH and every other game passes 1.
        val playerSelectionH = if (GameType.cricketTypes.contains(gameContext.gameName)) {
            PlayerSection.getSectionH(gameContext.gameName, 2)
        } else {
            PlayerSection.getSectionH(gameContext.gameName, 1)
        }
        playerSection = PlayerSection(
            context, playerSelectionH,
            gameContext = gameContext, simplified = false
        ).apply {
            id = generateViewId()
            setCurrentPlayerIndicatorColor(Color.WHITE)

            clipChildren = false
            clipToOutline = false

            needBlinkCurrent = true
        }
        addView(playerSection)

        val brokenLine = View(context).apply {
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, 0)
            id = generateViewId()
            // decodeResource can return null, and in that case the line simply gets no background.
            // Otherwise the bitmap is wrapped with its own nine-patch chunk so it stretches to the
            // view's height, then tinted gray.
            val drawable = BitmapFactory.decodeResource(this.resources, R.drawable.broken_line_yellow)?.let{
                NinePatchDrawable(this.resources, it, it.ninePatchChunk, Rect(), "")
            }
            drawable?.let {
                it.setTint(ZLColor.grayDeep)
                this.background = it
            }
        }
        addView(brokenLine)

        val con = ConstraintSet().apply {
            clone(this@AutoPlayBoardView)

            val firstLineId = headerSection

            connect(firstLineId.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
            connect(firstLineId.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
            connect(firstLineId.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)

            connect(
                playerSection.id,
                ConstraintSet.TOP,
                firstLineId.id,
                ConstraintSet.BOTTOM
            )
            // With a height of 0 and constraints to the player section above and the parent bottom
            // below, the marks section takes all the remaining vertical space.
            if (marksSection != null) {
                connect(
                    marksSection!!.id,
                    ConstraintSet.TOP,
                    playerSection.id,
                    ConstraintSet.BOTTOM
                )
                connect(
                    marksSection!!.id,
                    ConstraintSet.BOTTOM,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.BOTTOM
                )
            }

            // Top and bottom are tied to the parent, so with a height of 0 the line spans the
            // whole board.
            connect(brokenLine.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
            connect(brokenLine.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
        }
        con.applyTo(this)
    }

    /**
     * The dart and player sections are refreshed first. The header-slot choice below then uses the
     * same gameContext.
     */
    fun update(gameContext: GameContext, signal: LogicSignal) {
        dartSection.update(gameContext, signal)
        playerSection.update(gameContext, signal)

        // update marks
        marksSection?.update(gameContext)

        // playerFlag is 1-based, so 1 is subtracted to index the per-player arrays.
        val shoots = gameContext.shootsThisRoundArray[gameContext.playerFlag - 1]
        // The dart section stays visible if any shoot has a nonzero multiple or zone, or if no
        // dart has been thrown. For example, shootAmount 3 with every entry at 0/0 shows the
        // input. An empty shoots array counts as all-zero.
        val shootAmount = gameContext.shootAmount
        // the score input replaces the dart section when darts were thrown but none was recorded individually
        if (!shoots.all { it.multiple == 0 && it.zoneNumber == 0 } || shootAmount == 0){
            // input area
            dartSection.visibility = View.VISIBLE
            scoreInputView?.visibility = View.INVISIBLE
        }
        else{
            dartSection.visibility = View.INVISIBLE
            scoreInputView?.visibility = View.VISIBLE
        }

        if(scoreInputView != null){
            // A null text is passed while shootAmount is 0. In x01 games a negative round score is
            // shown as the uppercased bust string, so -1 becomes that text and 60 becomes "60".
            val score = gameContext.scoreGetThisRoundArray[gameContext.playerFlag - 1]
            val roundInString = if (gameContext.shootAmount == 0) {
                null
            } else {
                if (GameType.x01Types.contains(gameContext.gameName))
                    "${if (score < 0){context.getString(R.string.bust).uppercase()} else score.toString()}"
                else "${score.toString()}"
            }
            val curPlayerName = gameContext.playerNames[gameContext.playerFlag - 1]
            // update
            scoreInputView?.update(roundInString, curPlayerName)
        }
    }

}
