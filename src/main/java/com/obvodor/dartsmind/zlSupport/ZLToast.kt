/*
 * Builds a full-width coloured banner that starts above its resting place, slides down when show
 * is called, waits for duration and fades out. Construction stores a fresh id in
 * AppVars.toastCode, so the newest toast owns that slot. The fade's end action clears
 * AppVars.toastInfoFlag only while this toast's id is still the current one. The banner holds a
 * message label and a 1 dp divider whose colour follows the background colour.
 */
package com.obvodor.dartsmind.zlSupport

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.appSupport.darker
import com.obvodor.dartsmind.appSupport.delay
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.preventTouchPenetrate

class ZLToast(
    context: Context,
    message: String ,
    private val duration: Long,
    color: Int
): ConstraintLayout(context) {

    private var code: String = ""

    /**
     * Convenience constructor with a placeholder message, the normal duration and the dangerous
     * colour.
     */
    constructor(context: Context): this(
        context,
        "-",
        ToastDuration.Normal.duration,
        ToastColor.Dangerous.color
    )

    init {
        // Height covers the nav bar plus the top window inset, so the colour also fills the inset
        // area.
        layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            ZLNavBar.navBarH + ZLDevice.winInsets.top
        )
        id = generateViewId()
        tag = ZLTag.toastTag
        // Starts shifted 60 dp upward; show slides it back by animating translationY to 0.
        y = -dpToPxS(60).toFloat()
        setBackgroundColor(color)
        preventTouchPenetrate(this)

        TextView(context).apply {
              layoutParams = LayoutParams(
                  LayoutParams.MATCH_PARENT,
                  ZLNavBar.navBarH
              )
            id = generateViewId()
            setPadding(dpToPxS(8), dpToPxS(1), dpToPxS(8), 0)
            setTextColor(Color.WHITE)
            setMainFont(18f, bold = true)
            gravity = Gravity.CENTER
            text = message
        }.let {
            addView(it)
        }

        View(context).apply {
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, dpToPxS(1))
            id = generateViewId()
            setBackgroundColor(
                if (color == ToastColor.Positive.color) {
                    ZLColor.greenDeep.darker()
                } else if (color == ToastColor.Warn.color) {
                    ZLColor.yellowDeep
                } else if (color == ToastColor.Neutral.color) {
                    ZLColor.grayDeep.darker()
                } else {
                    ZLColor.redDeep
                }
            )
        }.let {
            addView(it)
        }

        /* set constraint */
        ConstraintSet().let { cs ->
            cs.clone(this)
            // Both children are pinned to the bottom, so the label fills the nav-bar-high band
            // under the inset and the divider lies over its lower edge.
            cs.connect(getChildAt(0).id, ConstraintSet.BOTTOM, 0, ConstraintSet.BOTTOM)
            cs.connect(getChildAt(1).id, ConstraintSet.BOTTOM, 0, ConstraintSet.BOTTOM)
            cs.applyTo(this)
        }

        /* set generated uid */
        code = ShortUID.uidString().also {
            AppVars.toastCode = it
        }
    }

    fun show() {
        animate()
            .translationY(0f)
            .setInterpolator(DecelerateInterpolator(1.2f))
            .setDuration(200)
            .withEndAction {
                // Waits duration ms after the 200 ms slide-in, then fades over 600 ms.
                delay(duration) {
                    animate()
                        .alpha(0f)
                        .setDuration(600)
                        .withEndAction {
                            // only clear the flag if no newer toast replaced this one
                            if (code == AppVars.toastCode) {
                                AppVars.toastInfoFlag.value = null
                            }
                        }
                }
            }
            .start()
    }

}
