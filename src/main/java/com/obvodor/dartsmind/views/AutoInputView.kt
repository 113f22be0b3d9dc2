/*
 * Shows either a prompt naming the player who should enter a score, or the score just entered. The
 * two are full-size TextViews stacked in one ConstraintLayout and switched by alpha. update drives
 * both views: a null score shows the prompt, and any other string hides it and plays a
 * shrink-and-fade-in animation on the score text.
 */
package com.obvodor.dartsmind.views

import android.content.Context
import android.view.Gravity
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.zlSupport.BetterBounceInterpolator
import com.obvodor.dartsmind.zlSupport.LanguageManager
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.setMainFont

class AutoInputView(context: Context): ConstraintLayout(context) {
    init {
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
    }

    /**
     * Added first, so the score view covers the same area above it; its text stays empty until
     * update runs.
     */
    private val tipView = TextView(context).apply {
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        id = generateViewId()
        setTextColor(ZLColor.grayDeep)
        setMainFont(24f, bold = true)
        gravity = Gravity.CENTER
    }.also { addView(it) }

    private val inputScoreView = TextView(context).apply {
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        id = generateViewId()
        setTextColor(ZLColor.blackSoft)
        setMainFont(72f, bold = true)
        gravity = Gravity.CENTER
        text = "0"
        setPadding(0, dpToPxS(2), 0, 0)
        // Starts hidden so that only the prompt shows until a score arrives.
        alpha = 0f
    }.also { addView(it) }

    fun update(inputScoreString: String?, playerName: String) {
        // The prompt is refreshed on every call, even while a score is shown, and uppercased with
        // the app's selected locale.
        tipView.text = context.getString(R.string.waitingForXToInputScore, playerName).uppercase(LanguageManager.locale)

        if (inputScoreString == null) {
            tipView.alpha = 1f
            inputScoreView.alpha = 0f
            return
        } else {
            tipView.alpha = 0f

            inputScoreView.text = inputScoreString
            // Alpha and scale are reset before animating, so each new score starts again from
            // double size and fully transparent.
            inputScoreView.alpha = 0f
            inputScoreView.scaleX = 2f
            inputScoreView.scaleY = 2f
            // Over 460 ms the text shrinks back to normal size and fades in, with
            // BetterBounceInterpolator shaping the timing.
            inputScoreView.animate()
                .scaleX(1f)
                .scaleY(1f)
                .alpha(1f)
                .setDuration(460)
                .setInterpolator(BetterBounceInterpolator())
                .start()
        }
    }
}
