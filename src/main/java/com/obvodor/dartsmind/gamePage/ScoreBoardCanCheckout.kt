/*
 * Provides the bust overlay for scoreboards whose modes allow a checkout. On the first UIFlag.Bust
 * it lazily builds a frame holding a crack image and a white mask of the same size, then reuses
 * them for later busts. A bust makes the frame visible and either slides the mask down over 240ms
 * to reveal the crack or, for ArrangeInterface and FromUserTap, places the mask out of view at
 * once. The next update cancels any running mask animation and hides the frame before the base
 * board updates.
 */
package com.obvodor.dartsmind.gamePage

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.res.ResourcesCompat
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.gameLogic.logicHelper.GameContext
import com.obvodor.dartsmind.gameLogic.logicHelper.LogicSignal
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlag
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo

open class ScoreBoardCanCheckout(context: Context, gameContext: GameContext) : ScoreBoard(context, gameContext) {
    /**
     * All three stay null until the first bust and are then created together, so crackMask is
     * non-null whenever bustView is.
     */
    private var bustView: FrameLayout? = null
    private var bustCrack: ImageView? = null
    private var crackMask: View? = null

    override fun showUIFlag(uiFlagInfo: UIFlagInfo, signal: LogicSignal) {
        if (uiFlagInfo.flag == UIFlag.Bust) {
            // Each overlay view is twice ScoreSection.sectionH wide and sectionH tall.
            val blockedHeight = ScoreSection.sectionH

            if (bustView == null) {
                bustView = FrameLayout(context)
                bustView!!.layoutParams = ConstraintLayout.LayoutParams(blockedHeight * 2, blockedHeight)
                bustView!!.id = View.generateViewId()
                bustView!!.clipChildren = true
                bustView!!.clipToOutline = true
                bustView!!.visibility = View.GONE
                // Adding the frame at index 0 draws it beneath every other child of the board.
                addView(bustView, 0)

                val cls1 = ConstraintSet()
                cls1.clone(this)
                // Only horizontal constraints are set, so the frame is centered across the board
                // and, with no vertical constraint, rests at the top.
                cls1.connect(bustView!!.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
                cls1.connect(bustView!!.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
                cls1.applyTo(this)

                bustCrack = ImageView(context)
                bustCrack!!.layoutParams = ConstraintLayout.LayoutParams(blockedHeight * 2, blockedHeight)
                bustCrack!!.id = View.generateViewId()
                bustCrack!!.setImageDrawable(ResourcesCompat.getDrawable(bustCrack!!.resources, R.drawable.bust_crack_white, bustCrack!!.context.theme))
                bustCrack!!.adjustViewBounds = true
                bustCrack!!.scaleType = ImageView.ScaleType.CENTER_INSIDE
                bustView!!.addView(bustCrack)

                crackMask = View(context)
                crackMask!!.layoutParams = ConstraintLayout.LayoutParams(blockedHeight * 2, blockedHeight)
                crackMask!!.id = View.generateViewId()
                crackMask!!.setBackgroundColor(Color.WHITE)
                // The mask is added after the crack image, so it draws on top and hides the crack
                // until it moves.
                bustView!!.addView(crackMask)
            }

            bustView?.visibility = View.VISIBLE

            // For other signals the mask starts over the crack and slides down by its own height,
            // uncovering it. For the two listed signals the mask is placed below at once, so the
            // crack is already shown without animation.
            if (signal !in listOf(LogicSignal.ArrangeInterface, LogicSignal.FromUserTap)) {
                crackMask!!.y = 0.0f
                crackMask!!.animate().setDuration(240).y(blockedHeight.toFloat()).start()
            } else {
                crackMask!!.y = blockedHeight.toFloat()
            }
        }
    }

    override fun update(gameContext: GameContext, signal: LogicSignal) {
        // The animation is cancelled before hiding, so a slide still in progress does not keep
        // moving the mask; the next bust resets its y anyway.
        if (bustView != null && bustView?.visibility != View.GONE) {
            crackMask?.animate()?.cancel()
            bustView?.visibility = View.GONE
        }

        super.update(gameContext, signal)
    }
}
