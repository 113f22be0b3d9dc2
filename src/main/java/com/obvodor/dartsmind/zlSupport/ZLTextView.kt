/*
 * Extends a text view with a counting animation between two integers and a repeating colour blink.
 * animateText posts a runnable on the main looper every 16 ms. Each run calls updateNumber, which
 * closes part of the remaining gap until the target is reached and then stops the handler.
 * Blinking drives one ObjectAnimator on the text colour, guarded by isBlinking, and is torn down
 * on detach or clearAnimation.
 */
package com.obvodor.dartsmind.zlSupport

import android.animation.Animator
import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.content.Context
import android.os.Handler
import android.os.Looper

import androidx.appcompat.widget.AppCompatTextView

class ZLTextView(context: Context): AppCompatTextView(context) {

    /**
     * Divisor for each step: a quarter of the remaining distance, giving a fast start that slows
     * near the target.
     */
    private val easeDegree = 4
    private var fromValue: Int? = null
    private var toValue: Int? = null
    private var timer: Handler? = null
    private var isBlinking = false
    private var textBlinkAnimator: ObjectAnimator? = null

    private fun updateNumber() {
        if ((toValue == null) || (fromValue == null)) {
            stopTimer()
            return
        }
        val diff = toValue!! - fromValue!!
        // Squaring tests |diff| ≤ 1 in either direction; both fields are cleared, so the next
        // check sees null and stops.
        if (diff*diff <= 1) {
            stopTimer()
            text = "$toValue"
            fromValue = null
            toValue = null
            return
        }

        // From 0 to 100 the steps are 25, 18, 14, 10…; once the gap drops below 4 the quotient is
        // 0 and the value moves by 1. Integer division truncates toward zero, so downward counts
        // shrink the same way.
        val deltaDepth = diff / easeDegree
        fromValue = fromValue!! + if (deltaDepth == 0) {
            if (diff < 0) {
                -1
            } else {
                1
            }
        } else {
            deltaDepth
        }
        text = "$fromValue"
    }

    fun animateText(from: Int, to: Int) {
        fromValue = from
        toValue = to

        if (fromValue == toValue) {
            stopTimer()
            text = "$toValue"
            fromValue = null
            toValue = null
            return
        }
        // Cancels any running count first, so two loops never write into the same view.
        stopTimer()
        timer = Handler(Looper.getMainLooper()).apply {
            val runnable = object : Runnable {
                override fun run() {
                    updateNumber()
                    // Reads the timer field, not the handler, so once updateNumber calls stopTimer
                    // and nulls it the loop ends without reposting.
                    timer?.postDelayed(this, 16)
                }
            }
            this.postDelayed(runnable, 0)
        }
    }

    override fun clearAnimation() {
        stopBlink()
        textBlinkAnimator = null
        super.clearAnimation()
    }

    public override fun onDetachedFromWindow() {
        stopBlink()
        textBlinkAnimator = null
        super.onDetachedFromWindow()
    }

    fun startBlink(colorFrom: Int, colorTo: Int, time: Long = 600L) {
        if (isBlinking) return

        stopBlink()

        if (textBlinkAnimator == null) {
            // Built only when none exists, so later calls reuse its first colours and duration
            // until clearAnimation or onDetachedFromWindow nulls it; ArgbEvaluator blends colour
            // channels instead of raw ints.
            textBlinkAnimator = ObjectAnimator.ofInt(this, "textColor", colorFrom, colorTo).apply {
                repeatCount = ObjectAnimator.INFINITE
                repeatMode = ObjectAnimator.REVERSE
                duration = time // milliseconds
                setEvaluator(ArgbEvaluator())
            }
        }
        textBlinkAnimator?.start()
        isBlinking = true
    }

    fun stopBlink() {
        if (!isBlinking) return

        textBlinkAnimator?.apply {
            end()
            cancel()
        }
        isBlinking = false
    }

    fun stopTimer() {
        timer?.removeCallbacksAndMessages(null)
        timer = null
    }

}
