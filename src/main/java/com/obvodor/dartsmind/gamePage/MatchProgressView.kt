/*
 * Shows a full-screen translucent overlay with a rounded board announcing the leg, or leg and set,
 * read once from the JudgeBook at construction. Both start transparent, and nothing shows until
 * startAnimation fades the overlay in, bounces the board in, holds it, blows it back out and calls
 * fadeOutSelf. fadeOutSelf fades the overlay and then calls boardAnimationDoneLambda, so a caller
 * that must react has to assign that lambda before the sequence ends.
 */
package com.obvodor.dartsmind.gamePage

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.AnticipateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.obvodor.dartsmind.appSupport.delay
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.preventTouchPenetrate
import com.obvodor.dartsmind.appSupport.withAlpha
import com.obvodor.dartsmind.gameLogic.JudgeBook
import com.obvodor.dartsmind.gameLogic.logicHelper.MatchModeType
import com.obvodor.dartsmind.zlSupport.BetterBounceInterpolator
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.setMainFont

// ============================================MatchProgressView============================================
// ============================================MatchProgressView============================================
// ============================================MatchProgressView============================================

//===============================================================================================================
@SuppressLint("ViewConstructor")
class MatchProgressView(context: Context, judgeBook: JudgeBook): ConstraintLayout(context) {

    /**
     * Fixed 320 by 140 dp panel holding the label; startAnimation drives its alpha and scale.
     */
    private val board: ConstraintLayout

    //===============================================================================================================
    init{
        this.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        this.id = View.generateViewId()
        this.setBackgroundColor( withAlpha(ZLColor.grayLight, 0.5f) )
        preventTouchPenetrate(this)

        // Stays invisible until startAnimation fades it in, so adding the view shows nothing by
        // itself.
        this.alpha = 0.0f


        this.board = ConstraintLayout(context).apply {
            layoutParams = LayoutParams(dpToPxS(320), dpToPxS(140))
            id = View.generateViewId()
            background = GradientDrawable().apply {
                setCornerRadius(dpToPxS(10).toFloat())
                setColor(ZLColor.grayDeep)
                setStroke(dpToPxS(5), ZLColor.blackSoft)
            }
            this.alpha = 0.0f
            clipChildren = true
            clipToOutline = true
        }
        addView(board)

        // Tying all four board edges to this layout centres it both ways; the clone must follow
        // addView so it sees the board's id.
        val thisSet = ConstraintSet()
        thisSet.clone(this)
        thisSet.connect(board.id, LayoutParams.TOP, this.id, LayoutParams.TOP)
        thisSet.connect(board.id, LayoutParams.LEFT, this.id, LayoutParams.LEFT)
        thisSet.connect(board.id, LayoutParams.RIGHT, this.id, LayoutParams.RIGHT)
        thisSet.connect(board.id, LayoutParams.BOTTOM, this.id, LayoutParams.BOTTOM)
        thisSet.applyTo(this)

        //===============================================================================================================
        // textview
        val label = TextView(context).apply {
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
            id = View.generateViewId()
            setTextColor(Color.WHITE)
            setPadding(dpToPxS(20), dpToPxS(2), dpToPxS(20), 0)
            setMainFont(60f, bold = true)
            maxLines = 1
            gravity = Gravity.CENTER
        }
        board.addView(label)

        //===============================================================================================================
        when(judgeBook.matchMode.type){
            MatchModeType.LegsFormat -> {
                label.text = "LEG ${judgeBook.legFlag}"
            }

            MatchModeType.SetsFormat -> {
                label.text = "LEG ${judgeBook.legFlag} / SET ${judgeBook.setFlag}"
            }

            else -> {}
        }

        //===============================================================================================================
    }

    fun startAnimation(){
        // If delay counts milliseconds, the overlay fades in over 0 to 240, the board pops in from
        // 260 to 600, holds until 1700, shrinks away until 2060, and the overlay fades out until
        // 2260, when the callback fires.
        animate()
            .setDuration(240)
            .setInterpolator(DecelerateInterpolator())
            .alpha(1.0f)

        // board popup
        delay(260L){
            board.apply{
                // The start values are set again here, so each run begins three times enlarged and
                // transparent and shrinks into place.
                alpha = 0f
                scaleX = 3.0f
                scaleY = 3.0f
                animate()
                    .setDuration(340)
                    .setInterpolator(BetterBounceInterpolator(0.8, 0.24))
                    .alpha(1f)
                    .scaleX(1f)
                    .scaleY(1f)
                    .withEndAction{
                        // The hold is measured from the end of the bounce, not from the
                        // startAnimation call.
                        delay(1100L){
                            // AnticipateInterpolator briefly pulls the values back before the
                            // board grows to triple size and vanishes.
                            board.animate()
                                .setDuration(360L)
                                .setInterpolator(AnticipateInterpolator(2.2f))
                                .alpha(0.0f)
                                .scaleX(3.0f)
                                .scaleY(3.0f)

                            // Waits the same 360 as the exit animation, so the overlay fade begins
                            // once the board is gone.
                            delay(360L){
                                fadeOutSelf()
                            }
                        }
                    }
                    .start()
            }
        }
    }

    /**
     * Called after the overlay fade ends; it defaults to doing nothing.
     */
    var boardAnimationDoneLambda: ()->Unit = {}

    //===============================================================================================================
    private fun fadeOutSelf(){
        animate()
            .setDuration(200)
            .setInterpolator(AccelerateInterpolator())
            .alpha(0.0f)
            .withEndAction( Runnable{
                boardAnimationDoneLambda()
            } )
    }

    //===============================================================================================================
}
