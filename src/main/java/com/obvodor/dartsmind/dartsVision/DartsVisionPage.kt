/*
 * Builds the darts-vision game screen from the video view, a gray box holding the score board, and
 * a progress view laid over the video's lower-left corner. In portrait the video sits on top with
 * a computed height and the box fills the space below; in landscape both have zero width and are
 * linked left to right, so they share the width. Bottom padding follows the window insets and is
 * reapplied whenever insets are dispatched. update passes each game state change to the three
 * children.
 */
package com.obvodor.dartsmind.dartsVision

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.WindowInsets
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.ConstraintSet.BOTTOM
import androidx.constraintlayout.widget.ConstraintSet.LEFT
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import androidx.constraintlayout.widget.ConstraintSet.RIGHT
import androidx.constraintlayout.widget.ConstraintSet.TOP
import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.appSupport.addBottomLine
import com.obvodor.dartsmind.appSupport.addRightLine
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.preventTouchPenetrate
import com.obvodor.dartsmind.appSupport.withAlpha
import com.obvodor.dartsmind.coins.ViewHelpers
import com.obvodor.dartsmind.gameLogic.logicHelper.GameContext
import com.obvodor.dartsmind.gameLogic.logicHelper.GameType
import com.obvodor.dartsmind.gameLogic.logicHelper.LogicSignal
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo
import com.obvodor.dartsmind.gamePage.GameDisplayBoard
import com.obvodor.dartsmind.gamePage.GameProgressView
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.ZLDevice
import kotlin.math.min

class DartsVisionPage(context: Context, gameContext: GameContext): ConstraintLayout(context) {
    val dartsVisionVideo = DartsVisionVideo(context)
    private val gameProgressView = GameProgressView(context, gameContext.gameName, 0f)

    private val box = ConstraintLayout(context)
    val gameDisplayBoard = GameDisplayBoard(context, gameContext)
    private val gameName = gameContext.gameName

    init {
        preventTouchPenetrate(this)
        if (ZLDevice.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Phones use the full short side, or 0.88 of it for cricket games; pads take the
            // smaller of 0.72 of the short side and half the long side, for example 1000 and 1400
            // give min(720, 700) = 700.
            val h = if (!ZLDevice.isPadSize) {
                if (GameType.cricketTypes.contains(gameContext.gameName)) {
                    (ZLDevice.shortSide * 0.88).toInt()
                } else {
                    ZLDevice.shortSide
                }
            } else {
                min(ZLDevice.shortSide * 0.72, ZLDevice.longSide * 0.5).toInt()
            }
            dartsVisionVideo.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, h)
            dartsVisionVideo.addBottomLine(ZLColor.blackSoft, 1)
        }else {
            dartsVisionVideo.layoutParams = LayoutParams(0, LayoutParams.MATCH_PARENT)
            dartsVisionVideo.addRightLine(ZLColor.blackSoft, 1)
        }
        // A generated id is needed before ConstraintSet can connect to this view.
        dartsVisionVideo.id = generateViewId()
        addView(dartsVisionVideo)

        ViewHelpers.setupLayoutParams(box, if (ZLDevice.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // A height of 0 lets the constraints set the box height, from the video's bottom to
            // the parent's bottom.
            LayoutParams(LayoutParams.MATCH_PARENT, 0)
        }else {
            LayoutParams(0, LayoutParams.MATCH_PARENT)
        })
        box.setBackgroundColor(ZLColor.grayDeep)
        addView(box)

        box.addView(gameDisplayBoard)
        val set = ConstraintSet()
        // The clone happens after addView so the set already knows the board.
        set.clone(box)
        set.connect(gameDisplayBoard.id, LEFT, PARENT_ID, LEFT,
            10.dpToPxS()
        )
        set.connect(gameDisplayBoard.id, RIGHT, PARENT_ID, RIGHT,
            10.dpToPxS()
        )
        // Cricket games get a 10dp margin on every side; other games are only pinned to the top
        // and bottom, with no margin.
        if (GameType.cricketTypes.contains(gameContext.gameName)) {
            set.connect(gameDisplayBoard.id, TOP, PARENT_ID, TOP,
                10.dpToPxS()
            )
            set.connect(gameDisplayBoard.id, BOTTOM, PARENT_ID, BOTTOM,
                10.dpToPxS()
            )
        } else {
            set.connect(gameDisplayBoard.id, TOP, PARENT_ID, TOP)
            set.connect(gameDisplayBoard.id, BOTTOM, PARENT_ID, BOTTOM)
        }
        set.applyTo(box)

        gameProgressView.id = generateViewId()
        val background = GradientDrawable()
        background.cornerRadius = 6.dpToPxS().toFloat()
        background.setColor(Color.WHITE withAlpha 0.5f)
        gameProgressView.background = background
        gameProgressView.dashedLine.visibility = View.GONE
        addView(gameProgressView)

        val vSet = ConstraintSet()
        // Cloned after all three children are added, so each of them is known to the set.
        vSet.clone(this)
        if (ZLDevice.orientation == Configuration.ORIENTATION_PORTRAIT) {
            vSet.connect(box.id, TOP, dartsVisionVideo.id, BOTTOM)
            vSet.connect(box.id, BOTTOM, PARENT_ID, BOTTOM)
        }else {
            vSet.connect(dartsVisionVideo.id, LEFT, PARENT_ID, LEFT)
            vSet.connect(dartsVisionVideo.id, RIGHT, box.id, LEFT)
            vSet.connect(box.id, LEFT, dartsVisionVideo.id, RIGHT)
            vSet.connect(box.id, RIGHT, PARENT_ID, RIGHT)
        }
        // The progress view is added last, so it draws over the video, 10dp from its left edge and
        // 8dp above its bottom.
        vSet.connect(gameProgressView.id, LEFT, dartsVisionVideo.id, LEFT, 10.dpToPxS())
        vSet.connect(gameProgressView.id, BOTTOM, dartsVisionVideo.id, BOTTOM, 8.dpToPxS())

        vSet.applyTo(this)

        updateViewInsets()
    }

    /**
     * Reads ZLDevice values, not the insets passed to onApplyWindowInsets; if the bottom inset
     * reaches AppVars.dotNavH the whole page is padded, otherwise only cricket boxes get 0.6 of
     * uiInsetB, for example 50 gives 30.
     */
    private fun updateViewInsets() {
        if (ZLDevice.winInsets.bottom >= AppVars.dotNavH) {
            setPadding(0, 0, 0, ZLDevice.winInsets.bottom)
            box.setPadding(0, 0, 0, 0)
        }else {
            setPadding(0, 0, 0, 0)
            if (GameType.cricketTypes.contains(gameName)) {
                box.setPadding(0, 0, 0, (ZLDevice.uiInsetB * 0.6f).toInt())
            }else {
                box.setPadding(0, 0, 0, 0)
            }
        }
    }
    override fun onApplyWindowInsets(insets: WindowInsets): WindowInsets {
        updateViewInsets()
        return super.onApplyWindowInsets(insets)
    }
    fun stopAnimation() {
        dartsVisionVideo.stopAnimation()
    }
    /**
     * Each child gets the same state; only the board also receives the UI flags.
     */
    fun update(gameContext: GameContext, uiFlagInfoSet: Set<UIFlagInfo>, signal: LogicSignal) {
        gameProgressView.update(gameContext)
        gameDisplayBoard.update(gameContext, uiFlagInfoSet, signal)
        dartsVisionVideo.update(signal)
    }
}
