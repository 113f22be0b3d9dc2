/*
 * Bot-play page that places a centred dart board in a1 and keeps the darts shown on it in step
 * with the game state. On a ShootDart signal, update animates only the newest dart. On any other
 * signal, if the board is empty but darts have been thrown, it redraws them all without animation.
 * fadeInPage tilts the board into perspective. The tilt is instant when the page is already
 * visible; otherwise it animates after 100ms, and a flag blocks overlapping animations. didFadeOut
 * clears the board and straightens it again.
 */
package com.obvodor.dartsmind.gamePage

import android.content.Context
import androidx.constraintlayout.widget.ConstraintSet
import com.obvodor.dartsmind.appSupport.delay
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.dartBoard.DartBoardView
import com.obvodor.dartsmind.gameLogic.logicHelper.GameContext
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.LogicSignal
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlag
import com.obvodor.dartsmind.zlSupport.ZLDevice
import kotlin.math.min

class BotPlayingPage (
    context: Context,
    gameContext: GameContext,
) : AutoPlayingTemplate( context, gameContext ) {

    val dartBoardView: DartBoardView

    init {
        // Clipping is turned off on a1 so the board can draw outside a1's bounds.
        a1.clipChildren = false
        a1.clipToPadding = false

        // The radius is a third of the smaller of half the long side and the short side. On a
        // 2400x1080 screen: min(1200, 1080) * 0.5 * 0.66 = 356.4px.
        val radius = min(ZLDevice.longSide * 0.5f, ZLDevice.shortSide.toFloat()) * 0.5f * 0.66f

        dartBoardView = DartBoardView(context, radius ).apply {
            id = generateViewId()
            if ( gameName == GameName.StandardCricket ) {
                dartBoard.highlightedZone.isHighlightWholeNumber = true
            }
        }
        a1.addView(dartBoardView)

        ConstraintSet().apply {
            clone( a1 )
            connect( dartBoardView.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT )
            connect( dartBoardView.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT )
            connect( dartBoardView.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP )
            // Constraining all four sides to the parent centres the board, with a 2dp bottom
            // margin.
            connect( dartBoardView.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, dpToPxS(2) )
            applyTo( a1 )
        }

    }

    override fun didFadeOut() {
        dartBoardView.dartBoard.clearBoard()
        dartBoardView.setStraight()
    }

    /**
     * The result defaults to the last dart thrown. A Bust flag's info is read as a 1-based dart
     * count instead. For example, shootAmount 3 with bust info 2 gives index 1. The result is -1
     * when no darts have been thrown, which is why callers check the range.
     */
    private fun findActualShootIndex(data: GameContext): Int {
        var index = data.shootAmount - 1
        data.uiFlagInfoSet.find { it.flag == UIFlag.Bust }
            ?.info
            ?.let { info ->
                index = info.toInt() - 1
            }
        return index
    }

    override fun fadeInPage(signal: LogicSignal, isVisibleInGamePage:Boolean) {
        super.fadeInPage(signal, isVisibleInGamePage)

        if ( dartBoardAnimationInProgress ) return
        if ( isVisibleInGamePage ) {
            dartBoardView.setPerspective()
            return
        }

        // The flag is set before the 100ms delay, so calls made during the wait also return early.
        dartBoardAnimationInProgress = true
        delay(100) {
            dartBoardView.animatePerspective {
                dartBoardAnimationInProgress = false
            }
        }

    }

    private var dartBoardAnimationInProgress = false
    override fun update( gameContext: GameContext, signal: LogicSignal, isVisibleInGamePage: Boolean ) {
        if ( signal == LogicSignal.ShootDart ) {
            // playerFlag is 1-based.
            val shootArray = gameContext.shootsThisRoundArray[gameContext.playerFlag - 1]
            val actualIndex = findActualShootIndex(gameContext)
            if (actualIndex >= 0 && actualIndex < shootArray.size) {
                dartBoardView.dartBoard.addDartToBoard(shootArray[actualIndex], gameContext, true)
            }
        } else if (dartBoardView.dartBoard.onBoardDartPointArray.isEmpty() && gameContext.shootAmount != 0) {
            dartBoardView.dartBoard.clearBoard()

            val shootArray = gameContext.shootsThisRoundArray[gameContext.playerFlag - 1]
            val actualIndex = findActualShootIndex(gameContext)
            if (actualIndex >= 0 && actualIndex < shootArray.size) {
                for (i in 0..actualIndex) {
                    dartBoardView.dartBoard.addDartToBoard(shootArray[i], gameContext, false)
                }
            }
        }

        // The parent update runs after the board has been updated.
        super.update(gameContext, signal, isVisibleInGamePage )
    }

}
