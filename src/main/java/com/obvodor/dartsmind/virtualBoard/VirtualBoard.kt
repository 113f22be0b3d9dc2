/*
 * Provides the base board that game boards extend: a ConstraintLayout that reports to a weakly
 * held delegate, finds its sections by tag and can show a bouncing arrow above the
 * next-player-or-round button. Subclasses fill in nextPlayerOrRoundButton and override update,
 * calling super so the arrow is hidden on each update. The arrow and its animator are built on the
 * first showSwitchPlayerAnimation call, then reused; stopAnimation and the private stop helper end
 * and cancel that animator.
 */
package com.obvodor.dartsmind.virtualBoard

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.gameLogic.logicHelper.LogicSignal
import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo

import java.lang.ref.WeakReference

abstract class VirtualBoard(context: Context) : ConstraintLayout(context) {
    /**
     * Held weakly so the board does not keep its delegate alive.
     */
    var delegate: WeakReference<VirtualBoardDelegate>? = null
    var nextPlayerOrRoundButton: ZoneButton? = null

    init {
        // Lets children draw outside their own bounds.
        this.clipChildren = false
    }

    /**
     * The cast fails if no view has the tag "section" plus mark, or if that view is not a
     * ConstraintLayout.
     */
    fun section(mark: Int): ConstraintLayout {
        return findViewWithTag<View>("section$mark") as ConstraintLayout
    }

    open fun update(uiFlagInfoSet: Set<UIFlagInfo>, signal: LogicSignal, extraInfo: Any?) {
        // Hides the arrow but leaves its animator running.
        arrow?.visibility = GONE
    }

    open fun receiveErrorMessage(errorMessage: String) {
    }

    private var arrow: ImageView? = null
    private var switchPlayerAnimator: ObjectAnimator? = null

    /**
     * end() first moves the arrow to the animator's final value, then cancel() stops it.
     */
    private fun stopSwitchPlayerAnimation() {
        if (switchPlayerAnimator != null) {
            switchPlayerAnimator!!.end()
        }
        if (switchPlayerAnimator != null) {
            switchPlayerAnimator!!.cancel()
        }
    }

    fun showSwitchPlayerAnimation() {
        // If the button is null or has no parent, the method does nothing.
        val parent = nextPlayerOrRoundButton?.parent as ViewGroup?
        if (parent != null) {
            // The button must already be laid out, since its position and width are read here only
            // once.
            if (arrow == null) {
                val arrow = ImageView(context)
                val width = dpToPxS(45)
                // Height is 1.6 times the width, rounded: a 90 px width gives 144.5, stored as
                // 144.
                val height = (width * 1.6 + 0.5).toInt()
                val lp = LayoutParams(width, height)
                arrow.setLayoutParams(lp)
                arrow.setId(generateViewId())
                arrow.setBackgroundResource(R.drawable.ic_switch_player_arrow)
                // Centres the arrow over the button: it starts at the button's x plus half the
                // width left over.
                arrow.setX(nextPlayerOrRoundButton!!.getX() + ((nextPlayerOrRoundButton!!.getWidth() - width) * 0.5f))
                // Puts the arrow's bottom 16 dp above the top of the button's main text;
                // mainTextView must not be null.
                arrow.setY(
                    nextPlayerOrRoundButton!!.getY() + nextPlayerOrRoundButton!!.mainTextView!!.getY()
                            - height
                            - dpToPxS(16)
                )
                arrow.alpha = 0.8f
                this.arrow = arrow
                parent.addView(arrow)
                // Moves translationY from the arrow's current y down by 20 dp.
                switchPlayerAnimator = ObjectAnimator.ofFloat(
                    this.arrow!!, "translationY", this.arrow!!.getY(),
                    this.arrow!!.getY() + dpToPxS(20)
                )
            }
            // Stops any running cycle so that start() begins again from the first value.
            stopSwitchPlayerAnimation()
            arrow!!.visibility = VISIBLE
            if (switchPlayerAnimator != null) {
                // Bounces down and back forever, 400 ms each way.
                switchPlayerAnimator!!.setRepeatCount(ValueAnimator.INFINITE)
                switchPlayerAnimator!!.repeatMode = ValueAnimator.REVERSE
                switchPlayerAnimator!!.duration = 400L
                switchPlayerAnimator!!.start()
            }
        }
    }

    open fun stopAnimation() {
        stopSwitchPlayerAnimation()
    }
}
