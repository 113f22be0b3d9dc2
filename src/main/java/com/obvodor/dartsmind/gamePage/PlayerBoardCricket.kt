/*
 * Extends the shared player board for cricket with a full-size red "OVERKILL" overlay, shown when
 * the game logic raises the Overkill UI flag. The overlay is built on first use and then reused.
 * showUIFlag makes it visible, plays a bounce-in on its label and schedules a hide, stamping a
 * fresh code into currentAnimationCode so that only the latest showing's hide takes effect. update
 * clears any overlay still on screen and cancels its label animation before handing off to the
 * base board's update, so new game state is never drawn under the banner.
 */
package com.obvodor.dartsmind.gamePage

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.obvodor.dartsmind.appSupport.delay
import com.obvodor.dartsmind.appSupport.dpToPx
import com.obvodor.dartsmind.gameLogic.logicHelper.GameContext
import com.obvodor.dartsmind.gameLogic.logicHelper.LogicSignal
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlag
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo
import com.obvodor.dartsmind.zlSupport.BetterBounceInterpolator
import com.obvodor.dartsmind.zlSupport.ShortUID
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.setMainFont

class PlayerBoardCricket(
    context: Context,
    boardH: Int,
    gameContext: GameContext,
    flag: Int,
    simplified: Boolean
) :
    PlayerBoard(context, boardH, gameContext, flag, false, simplified) {

    /**
     * Container for the overlay; it stays null until the first Overkill flag and is reused for
     * every later one.
     */
    private var overkillView: FrameLayout? = null

    private var overkillText: TextView? = null

    /**
     * Token of the most recent showing; the delayed hide compares against it so an older showing
     * cannot hide a newer one.
     */
    private var currentAnimationCode = ""

    override fun showUIFlag(uiFlagInfo: UIFlagInfo, signal: LogicSignal) {
        if (uiFlagInfo.flag == UIFlag.Overkill) {
            // Built only once; it starts GONE and is added to upperLayout with match-parent size,
            // so it covers the board's upper area.
            if (overkillView == null) {
                overkillView = FrameLayout(context).apply {
                    layoutParams = ConstraintLayout.LayoutParams(
                        ConstraintLayout.LayoutParams.MATCH_PARENT,
                        ConstraintLayout.LayoutParams.MATCH_PARENT
                    )
                    setBackgroundColor(ZLColor.redDeep)
                    clipChildren = true
                    clipToOutline = true
                    visibility = ConstraintLayout.GONE
                }
                upperLayout.addView(overkillView)

                overkillText = TextView(context).apply {
                    layoutParams = ConstraintLayout.LayoutParams(
                        ConstraintLayout.LayoutParams.MATCH_PARENT,
                        ConstraintLayout.LayoutParams.MATCH_PARENT
                    )
                    setPadding(dpToPx(6), 0, dpToPx(6), 0)
                    setMainFont(30f, bold = true)
                    gravity = Gravity.CENTER
                    setTextColor(Color.WHITE)
                    text = "OVERKILL"
                    maxLines = 1
                }
                overkillView!!.addView(overkillText)
            }

            overkillView!!.visibility = ConstraintLayout.VISIBLE

            // A new code stops any hide still pending from an earlier showing. For example, a flag
            // stamps code A and schedules a hide, and a second flag stamps B; when A's delayed
            // check runs, A no longer matches and nothing is hidden.
            currentAnimationCode = ShortUID.uidString()
            val thisCode = currentAnimationCode
            overkillText!!.apply {
                // Reset to transparent at 1.8x scale so each showing replays the full
                // shrink-and-fade-in from the start.
                this.alpha = 0f
                this.scaleX = 1.8f
                this.scaleY = 1.8f
                animate()
                    .setDuration(420)
                    .setInterpolator(
                        BetterBounceInterpolator()
                    )
                    .setStartDelay(100)
                    .alpha(1f)
                    .scaleX(1f)
                    .scaleY(1f)
                    .withEndAction {
                        // Hide layer
                        delay(600) {
                            if (thisCode == currentAnimationCode) {
                                overkillView!!.visibility = ConstraintLayout.GONE
                            }
                        }
                    }
                    .start()
            }

            // Other UI flags fall through here and have no effect on this board.
            return
        }

        // Nothing for other ui flag
    }

    override fun update(
        gameContext: GameContext,
        signal: LogicSignal,
        needBlinkCurrent: Boolean
    ) {
        // Acts only once the overlay exists. Cancelling the label animation also skips its
        // withEndAction, because ViewPropertyAnimator does not run end actions on cancel, so no
        // new hide is scheduled from it.
        if (overkillView != null) {
            // Hide layer
            if (overkillView!!.visibility != ConstraintLayout.GONE) {
                overkillText?.animate()?.cancel()
                overkillView?.visibility = ConstraintLayout.GONE
            }
        }

        // The base update runs only after the overlay has been hidden.
        super.update(gameContext, signal, needBlinkCurrent)
    }
}
