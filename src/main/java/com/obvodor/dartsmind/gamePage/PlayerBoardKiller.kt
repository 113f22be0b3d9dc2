/*
 * Replaces the numeric score of the shared player board with a life indicator for the killer game,
 * plus a small "K" badge and a dark dead mask over the upper area. The constructor builds these
 * three views once, hides the base score view and places the life view with a ConstraintSet.
 * update calls the base update first, then refreshes the life view, badge and mask from
 * GameContext arrays, each read at index flag - 1, so flag is 1-based. The badge bounces in when
 * the player becomes a killer, its label is tinted for the current player, and the mask shows only
 * while the player is dead.
 */
package com.obvodor.dartsmind.gamePage

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.obvodor.dartsmind.appSupport.darker
import com.obvodor.dartsmind.appSupport.dpToPx
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.intToDartString
import com.obvodor.dartsmind.appSupport.withAlpha
import com.obvodor.dartsmind.gameLogic.logicHelper.GameContext
import com.obvodor.dartsmind.gameLogic.logicHelper.LogicSignal
import com.obvodor.dartsmind.views.KillerLifeView
import com.obvodor.dartsmind.zlSupport.BetterBounceInterpolator
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.ZLDevice
import com.obvodor.dartsmind.zlSupport.setMainFont

class PlayerBoardKiller(
    context: Context,
    boardH: Int,
    gameContext: GameContext,
    flag: Int,
    simplified: Boolean
) :
    PlayerBoard(context, boardH, gameContext, flag, false, simplified) {

    /**
     * Built from this player's initial and current score, so both arrays need an entry at flag - 1
     * and sectionMode must be non-null when the board is created, or the !! throws.
     */
    private val killerLifeView = KillerLifeView(
        context,
        gameContext.initialScores[flag - 1].toInt(),
        gameContext.scores[flag - 1].toInt(),
        gameContext.sectionMode!!
    )

    private val killerStatusView = ConstraintLayout(context)

    private val killerStatusLabel = TextView(context)

    private val deadMask = ConstraintLayout(context)

    init {

        // INVISIBLE rather than GONE, so the base score view keeps its place in the layout while
        // the life view shows the amount instead.
        scoreView.visibility = ConstraintLayout.INVISIBLE

        // A 0x0 size means match-constraints: the actual size comes from the 1:1 ratio, the four
        // parent edges and the max height set below.
        killerLifeView.layoutParams = ConstraintLayout.LayoutParams(0, 0)
        killerLifeView.id = ConstraintLayout.generateViewId()
        upperLayout.addView(killerLifeView)
        val set = ConstraintSet()
        set.clone(upperLayout)
        set.setDimensionRatio(killerLifeView.id, "1:1")
        set.connect(
            killerLifeView.id,
            ConstraintSet.LEFT,
            ConstraintSet.PARENT_ID,
            ConstraintSet.LEFT
        )
        set.connect(
            killerLifeView.id,
            ConstraintSet.RIGHT,
            ConstraintSet.PARENT_ID,
            ConstraintSet.RIGHT
        )
        set.connect(
            killerLifeView.id,
            ConstraintSet.TOP,
            ConstraintSet.PARENT_ID,
            ConstraintSet.TOP
        )
        set.connect(
            killerLifeView.id,
            ConstraintSet.BOTTOM,
            ConstraintSet.PARENT_ID,
            ConstraintSet.BOTTOM
        )
        // Height is capped at 54% of the board. For example, boardH 400 gives a 216 px cap, and
        // the 1:1 ratio keeps the width equal to the height.
        set.constrainMaxHeight(killerLifeView.id, (boardH * 0.54f).toInt())
        // Constrained to both side edges, so the view is centred horizontally; the vertical bias
        // lifts it by an amount chosen from orientation and pad size.
        if (ZLDevice.orientation == Configuration.ORIENTATION_PORTRAIT) {
            set.setVerticalBias(killerLifeView.id, if (ZLDevice.isPadSize) 0.2f else 0.26f)
        } else {
            set.setVerticalBias(killerLifeView.id, if (ZLDevice.isPadSize) 0.18f else 0.16f)
        }
        set.applyTo(upperLayout)

        // Killer Indicator
        val iconSize = dpToPxS(18)
        val iconHeight = dpToPxS(22)
        killerStatusView.layoutParams = ConstraintLayout.LayoutParams(
            iconSize,
            iconHeight
        )
        killerStatusView.id = ConstraintLayout.generateViewId()
        // The badge has no constraints, so it sits at the parent's top-left corner, and x/y shift
        // it 4 dp in from there.
        killerStatusView.x = dpToPxS(4).toFloat()
        killerStatusView.y = dpToPxS(4).toFloat()

        val bgDrawable = GradientDrawable().apply {
            setColor(Color.WHITE.withAlpha(0.5f))
            cornerRadius = dpToPxS(3).toFloat()
        }
        killerStatusView.background = bgDrawable
        upperLayout.addView(killerStatusView)
        // Add killer label
        killerStatusLabel.apply {
            // The label is 22x26 dp, larger than the 18x22 dp badge, and offset by -2 dp on both
            // axes. Its centre is then (-2+11, -2+13) = (9, 11), which matches the badge's centre.
            val killerLabelWidth = dpToPxS(22)
            val killerLabelHeight = dpToPxS(26)
            layoutParams = ConstraintLayout.LayoutParams(killerLabelWidth, killerLabelHeight)
            id = ConstraintLayout.generateViewId()
            setPadding(0, dpToPx(1), 0, 0)
            x = -dpToPxS(2).toFloat()
            y = -dpToPxS(2).toFloat()
            setTextColor(ZLColor.blackDeep)
            setMainFont(22f, bold = true)
            gravity = Gravity.CENTER
            text = "K"
        }
        killerStatusView.addView(killerStatusLabel)

        // Dead Mask
        deadMask.apply {
            layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT
            )
            id = ConstraintLayout.generateViewId()
            setBackgroundColor(ZLColor.blackDeep.withAlpha(0.75f))
            clipChildren = true
            clipToOutline = true
            visibility = ConstraintLayout.INVISIBLE
        }
        upperLayout.addView(deadMask)
    }

    override fun update(
        gameContext: GameContext,
        signal: LogicSignal,
        needBlinkCurrent: Boolean
    ) {
        // The base update runs first; the killer views below are refreshed afterwards.
        super.update(gameContext, signal, needBlinkCurrent)
        // This player's selected number. selectedNumbers must be non-null in a killer game, or the
        // !! throws.
        val originalNumber = gameContext.selectedNumbers!![flag - 1].toInt()
        killerLifeView.numberLabel.text = intToDartString(originalNumber)

        val currentAmount = gameContext.scores[flag - 1]
        killerLifeView.updateCurrentLifeAmount(currentAmount.toInt())

        // Update killer status
        if (flag == gameContext.playerFlag) {
            killerStatusLabel.setTextColor(ZLColor.redSoft.darker())
        } else {
            killerStatusLabel.setTextColor(ZLColor.blackDeep)
        }
        if (gameContext.isKillerArray!![flag - 1]) {
            // Only a badge that was INVISIBLE bounces in. A badge already visible is simply set to
            // its final alpha and scale.
            if (killerStatusView.visibility == ConstraintLayout.INVISIBLE) {
                killerStatusView.apply {
                    this.alpha = 0f
                    this.scaleX = 2f
                    this.scaleY = 2f
                    this.visibility = ConstraintLayout.VISIBLE
                    animate()
                        .setDuration(400)
                        .setInterpolator(
                            BetterBounceInterpolator()
                        )
                        .setStartDelay(100)
                        .alpha(1f)
                        .scaleX(1f)
                        .scaleY(1f)
                        .start()
                }
            } else {
                killerStatusView.apply {
                    this.alpha = 1f
                    this.scaleX = 1f
                    this.scaleY = 1f
                }
            }

        } else {
            killerStatusView.visibility = ConstraintLayout.INVISIBLE
        }

        // Dead Mask
        if(gameContext.isDeadArray[flag - 1]) {
            deadMask.visibility = ConstraintLayout.VISIBLE
        } else {
            deadMask.visibility =  ConstraintLayout.INVISIBLE
        }
    }
}
