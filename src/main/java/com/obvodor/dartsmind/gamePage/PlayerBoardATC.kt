/*
 * Replaces a PlayerBoard's score with an ATCProgressView built from the zones, hit count and
 * section mode in GameContext. The init sizes and places that view according to player count and
 * the simplified flag. update dims it for players not on turn and passes each player's zone
 * progress, marking which signals count as shots and which are undos.
 */
package com.obvodor.dartsmind.gamePage

import android.content.Context
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.gameLogic.logicHelper.GameContext
import com.obvodor.dartsmind.gameLogic.logicHelper.LogicSignal
import com.obvodor.dartsmind.views.ATCProgressView
import com.obvodor.dartsmind.zlSupport.ZLDevice

// ============================================PlayerBoardATC============================================
// ============================================PlayerBoardATC============================================
// ============================================PlayerBoardATC============================================

class PlayerBoardATC(context: Context, boardH: Int, gameContext: GameContext, flag: Int, simplified: Boolean)
    : PlayerBoard(context, boardH, gameContext, flag, true, simplified ) {

    private val progressView: ATCProgressView

    //===============================================================================================================
    init {
        // amountShouldHit and sectionMode must be non-null for this board, or construction throws.
        progressView = ATCProgressView(context, gameContext.changeableCommonZones,
            gameContext.amountShouldHit!!, gameContext.sectionMode!!)
        // INVISIBLE rather than GONE keeps scoreView in the layout, so its edges can still anchor
        // the progress view in the two-player case.
        scoreView.visibility = View.INVISIBLE

        // With zero sizes the constraints decide; the 1:1 ratio makes a square whose side comes
        // from the height limit.
        progressView.layoutParams = LayoutParams(0, 0)
        progressView.id = View.generateViewId()
        upperLayout.addView(progressView)

        // layout progressView
        val localSet = ConstraintSet()
        localSet.clone(upperLayout)
        localSet.setDimensionRatio(progressView.id, "1:1")

        if( playerAmount > 2 || simplified ){
            // The height is capped at 56 percent of the board above the bottom bar; e.g. boardH
            // 500 px and bottomBarH 100 px give at most a 224 px square between the top and the
            // name label.
            localSet.constrainMaxHeight(progressView.id, ((boardH - bottomBarH).toFloat()*0.56f).toInt() )

            localSet.connect(progressView.id, LayoutParams.TOP, ConstraintSet.PARENT_ID, LayoutParams.TOP,
                dpToPxS( if(ZLDevice.isPadSize) 14 else 8 )
            )
            localSet.connect(progressView.id, LayoutParams.BOTTOM, nameView.id, LayoutParams.TOP)
        }
        else{
            // Otherwise the square takes 75 percent of upperLayout's height, centred vertically.
            localSet.constrainPercentHeight(progressView.id, 0.75f)

            localSet.connect(progressView.id, LayoutParams.TOP, ConstraintSet.PARENT_ID, LayoutParams.TOP)
            localSet.connect(progressView.id, LayoutParams.BOTTOM, ConstraintSet.PARENT_ID, LayoutParams.BOTTOM)
        }

        if( playerAmount == 2 && !simplified ){
            // With two full boards, player 1's square lines up with its hidden score's right edge
            // and player 2's with the left edge; every other case centres it horizontally.
            if( flag == 1 ){
                localSet.connect(progressView.id, LayoutParams.RIGHT, scoreView.id, LayoutParams.RIGHT )
            }
            else{
                localSet.connect(progressView.id, LayoutParams.LEFT, scoreView.id, LayoutParams.LEFT )
            }
        }
        else{
            localSet.connect(progressView.id, LayoutParams.LEFT, ConstraintSet.PARENT_ID, LayoutParams.LEFT )
            localSet.connect(progressView.id, LayoutParams.RIGHT, ConstraintSet.PARENT_ID, LayoutParams.RIGHT )
        }

        localSet.applyTo(upperLayout)
    }

    //===============================================================================================================
    override fun update(gameContext: GameContext, signal: LogicSignal , needBlinkCurrent: Boolean){
        super.update(gameContext, signal, needBlinkCurrent)

        progressView.boardImage.alpha = if( flag == gameContext.playerFlag ) 1f else lowAlpha

        // Only a dart or an undo on the board of the player on turn counts as a shot; isNotUndo
        // lets the view tell a new dart from one taken back.
        val isShotSignal = ( signal == LogicSignal.ShootDart || signal == LogicSignal.BackToPreviousDart ) && flag == gameContext.playerFlag
        val isNotUndo = signal != LogicSignal.BackToPreviousDart
        progressView.updateProgress( gameContext.zoneProgressArray!![flag - 1], isShotSignal, isNotUndo )
    }

    //===============================================================================================================
}
