/*
 * Adds a bust overlay to the player board: a clipped frame holding a crack image and a mask view.
 * The overlay is built the first time showUIFlag receives UIFlag.Bust and is reused afterwards.
 * The three nullable fields are set together, so once bustView exists the other two do as well.
 * Showing a bust either reveals the crack at once or slides a board-coloured mask down to uncover
 * it. Every update hides a visible overlay before the base board refreshes.
 */
package com.obvodor.dartsmind.gamePage

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.obvodor.dartsmind.gameLogic.logicHelper.GameContext
import com.obvodor.dartsmind.gameLogic.logicHelper.LogicSignal
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlag
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo
import com.obvodor.dartsmind.zlSupport.ZLDevice
import kotlin.math.max

@SuppressLint("ViewConstructor")
open class PlayerBoardCanCheckout(
    context: Context,
    boardH: Int,
    gameContext: GameContext,
    flag: Int,
    special2PLayout: Boolean = false,
    simplified: Boolean,
) : PlayerBoard(
    context,
    boardH,
    gameContext,
    flag,
    special2PLayout = special2PLayout,
    simplified = simplified
) {

    //////////////////////// Bust view and its crack animation (created on first bust) ////////////////////////
    private var bustView: FrameLayout? = null
    private var bustCrack: ImageView? = null
    private var crackMask: View? = null


    /**
     * Only UIFlag.Bust is handled, and super is not called, so any other flag does nothing here.
     */
    override fun showUIFlag(uiFlagInfo: UIFlagInfo, signal: LogicSignal) {
        if (uiFlagInfo.flag == UIFlag.Bust) {

            if (bustView == null) {
                // Landscape uses the full height above the bottom bar. Portrait shrinks it by 15 %
                // for each player beyond three; for example, 400 px with five players gives 400 *
                // 0.7 = 280 px high. The width is always twice the height, here 560 px.
                val bustViewH: Int = if (ZLDevice.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    boardH - bottomBarH
                } else {
                    val boardAlignCircleD = (boardH - bottomBarH) * (1.0F - 0.15F * max(playerAmount - 3, 0))
                    boardAlignCircleD.toInt()
                }
                val bustViewW = bustViewH * 2

                bustView = FrameLayout(context).apply {
                    layoutParams = ConstraintLayout.LayoutParams(bustViewW, bustViewH)
                    id = View.generateViewId()

                    // mask
                    clipChildren = true
                    clipToOutline = true
                    visibility = View.GONE
                }
                // Index 0 makes the overlay the first child, so the board's other views draw over
                // it.
                bustView!!.let { upperLayout.addView(it, 0) }
                // position
                val set = ConstraintSet()
                set.clone(upperLayout)
                // With only left and right links the frame is centred horizontally, and with no
                // vertical link it sits at the top.
                set.connect(
                    bustView!!.id, ConstraintSet.LEFT,
                    upperLayout.id, ConstraintSet.LEFT,
                )
                set.connect(
                    bustView!!.id, ConstraintSet.RIGHT,
                    upperLayout.id, ConstraintSet.RIGHT
                )
                set.applyTo(upperLayout)

                // Content
                bustCrack = ImageView(context).apply {
                    layoutParams = ConstraintLayout.LayoutParams(bustViewW, bustViewH)
                    id = View.generateViewId()
                    adjustViewBounds = true
                    scaleType = ImageView.ScaleType.CENTER_INSIDE
                }
                bustView!!.addView(bustCrack)

                // SlideView
                crackMask = View(context).apply {
                    layoutParams = ConstraintLayout.LayoutParams(bustViewW, bustViewH)
                    id = View.generateViewId()
                }
                // Added after the crack, the mask draws on top of it and hides it while at y = 0.
                bustView!!.addView(crackMask)
            }


            bustView!!.visibility = View.VISIBLE

            // The colour is read from the board's grandparent. A missing parent or a background
            // that is not a plain colour yields null, which selects the gray-background artwork.
            val boardBackgroundColor =
                ((parent?.parent.let { it as? ViewGroup })?.background as? ColorDrawable)?.color

            // Solo play uses the black crack, multiplayer the default one, each with a white and a
            // gray-background variant.
            if (playerAmount == 1) {
                if (boardBackgroundColor != null && boardBackgroundColor == Color.WHITE) {
                    bustCrack!!.setImageDrawable(PlayerSection.bust_crack_black)

                } else {
                    bustCrack!!.setImageDrawable(PlayerSection.bust_crack_black_graybg)
                }
            } else {
                if (boardBackgroundColor != null && boardBackgroundColor == Color.WHITE) {
                    bustCrack!!.setImageDrawable(PlayerSection.bust_crack)
                } else {
                    bustCrack!!.setImageDrawable(PlayerSection.bust_crack_graybg)
                }
            }

            // Layout rebuilds and user taps show the crack straight away, with the mask parked
            // boardH pixels down, below the frame.
            val logicSignalIntended =
                listOf(
                    LogicSignal.ArrangeInterface,
                    LogicSignal.FromUserTap
                ).contains(signal)

            if (logicSignalIntended) {
                crackMask!!.y = boardH.toFloat()

            } else {
                crackMask!!.y = 0F
                // The hard cast requires upperLayout's background to be a ColorDrawable. The mask,
                // painted that colour, blends with the board while it covers the crack, then the
                // 300 ms slide uncovers it.
                val boardBackground = upperLayout.background as ColorDrawable
                crackMask!!.setBackgroundColor(boardBackground.color)
                crackMask!!
                    .animate()
                    .setDuration(300)
                    .y(boardH.toFloat())
                    .start()
            }
        }
    }


    /**
     * Cancelling the slide stops the animator moving the mask on a hidden view; the next bust
     * resets y anyway.
     */
    override fun update(gameContext: GameContext, signal: LogicSignal, needBlinkCurrent: Boolean) {

        // clean UIFlag
        bustView?.let {
            if (it.visibility != View.GONE) {
                crackMask?.animate()?.cancel()

                bustView?.visibility = View.GONE
            }
        }

        super.update(gameContext, signal, needBlinkCurrent)
    }
}
