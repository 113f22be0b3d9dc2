/*
 * Overlays the board with a blinking outline. Setting outlinePoints passes them on to the inner
 * OutlineView. blinkOutline(0) sets dvMind.outlinePointsAmount to 100, dims the background, and
 * fades the layer in after 100 ms. Every call then fades the outline in and out over 200 ms each
 * and recurses with the next flag. After flag 4 the layer fades out over 600 ms, the background
 * goes transparent and the amount is set to 8.
 */
package com.obvodor.dartsmind.dartsVision

import android.content.Context
import android.graphics.Color
import android.graphics.PointF
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.obvodor.dartsmind.appSupport.delay
import com.obvodor.dartsmind.appSupport.playSound
import com.obvodor.dartsmind.appSupport.withAlpha
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.fadeInView
import com.obvodor.dartsmind.zlSupport.fadeOutView

class BoardOutlineView (context: Context) : ConstraintLayout(context) {
    private val outlineView = OutlineView(context)
    /**
     * Makes the success sound play only on the first blink sequence of this view.
     */
    private var soundEffectPlayedBefore = false

    init {
        alpha = 0f
        setBackgroundColor(Color.TRANSPARENT)
        outlineView.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        outlineView.id = View.generateViewId()
        addView(outlineView)
    }

    var outlinePoints : List<PointF> = listOf()
        set(value) {
            field = value
            outlineView.outlinePoints = value
        }

    fun blinkOutline(animationFlag: Int = 0) {
        if (animationFlag == 0) {
            dvMind.outlinePointsAmount = 100
            alpha = 0f
            setBackgroundColor(ZLColor.blackDeep.withAlpha(0.75f))
            delay(100) {
                fadeInView(this)
                outlineView.alpha = 0f
                if (!soundEffectPlayedBefore) run { playSound("success_ding", true); soundEffectPlayedBefore = true }
            }
        }
        outlineView.animate().alpha(1f).setDuration(200).withEndAction {
            // Flags 0 to 4 each blink once, five blinks in total, and only the call with flag 4
            // ends in the fade-out.
            outlineView.animate().alpha(0f).setDuration(200).withEndAction { if (animationFlag <= 3) blinkOutline(animationFlag + 1)
                else fadeOutView(this, 600) { setBackgroundColor(Color.TRANSPARENT); dvMind.outlinePointsAmount = 8 }
            }
        }.start()
    }
}
