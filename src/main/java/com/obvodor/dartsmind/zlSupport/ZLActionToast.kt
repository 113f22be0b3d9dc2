/*
 * Builds a rounded, colored card holding a message, a thin divider and one full-width action
 * button, stacked vertically with a ConstraintSet. The constructor leaves the card transparent and
 * pushed above its position, so show() must be called to slide and fade it in. Tapping the button
 * runs actionFunc at once, fades the button out, and clears AppVars.actionToastInfoFlag only when
 * that fade ends.
 */
package com.obvodor.dartsmind.zlSupport

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.appSupport.createRippleDrawable
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.preventTouchPenetrate
import com.obvodor.dartsmind.appSupport.withAlpha
import com.obvodor.dartsmind.coins.ViewHelpers

class ZLActionToast(context: Context, message: String, color:Int, actionText: String,  actionFunc:() -> Unit = {}): ConstraintLayout(context) {
    // Fallback with a "-" message, the Warn color, the OK string as action text and a no-op
    // action.
    constructor(context: Context): this(context, "-", ToastColor.Warn.color, context.getString(R.string.btn_ok))

    init {
        layoutParams = LayoutParams(AppVars.cardWidth, LayoutParams.WRAP_CONTENT)
        id = generateViewId()
        tag = "actionToastTag"

        background = GradientDrawable().apply {
            cornerRadius = dpToPxS(6).toFloat()
            setColor(color)
        }

        // Starts 120dp above its slot and invisible; show() animates translationY from this offset
        // down to its resting place.
        y = -dpToPxS(120).toFloat()
        alpha = 0f
        elevation = dpToPxS(15).toFloat()
        outlineAmbientShadowColor = withAlpha(Color.BLACK, 0.9f)
        outlineSpotShadowColor = withAlpha(Color.BLACK, 0.9f)
        clipChildren = true
        clipToOutline = true

        preventTouchPenetrate(this)


        val text = TextView(context).apply {
            ViewHelpers.setupTextView(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, this)
            setTextColor(ZLColor.blackSoft)
            setPadding(dpToPxS(12), dpToPxS(24), dpToPxS(12), dpToPxS(24))
            setMainFont(18f)
            gravity = Gravity.CENTER
            minHeight = dpToPxS(88)
            this.text = message
        }
        addView(text)

        val divider = View(context).apply {
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, dpToPxS(1))
            id = generateViewId()
            setBackgroundColor(withAlpha(ZLColor.blackSoft, 0.25f))
        }
        addView(divider)

        val okButton = TextView(context).apply {
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, dpToPxS(48))
            id = generateViewId()
            background = createRippleDrawable(Color.TRANSPARENT, ZLColor.grayRipple_soft)
            setTextColor(ZLColor.blackSoft)
            gravity = Gravity.CENTER
            setMainFont(18f)
            this.text = actionText.uppercase()

            // Only the button fades, not the card; the flag is cleared in the end action, after
            // the 200ms fade.
            this.setOnClickListener {
                it.animate().alpha(0f).setDuration(200).withEndAction {
                    AppVars.actionToastInfoFlag.value = null
                }.start()
                // Runs right away, before the fade and the flag reset complete.
                actionFunc()
            }
        }
        addView(okButton)


        // Cloning after all children are added lets the set copy their current layout params
        // before the vertical links are added.
        val toastSet = ConstraintSet()
        toastSet.clone(this)

        toastSet.connect(divider.id, ConstraintSet.TOP, text.id, ConstraintSet.BOTTOM)
        toastSet.connect(okButton.id, ConstraintSet.TOP, divider.id, ConstraintSet.BOTTOM)
        // Pinning the button to the parent bottom completes the chain from message to divider to
        // button, so the wrap-content card grows to fit the message.
        toastSet.connect(okButton.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
        toastSet.applyTo(this)
    }

    // Slides down to 10dp below the top, plus the top window inset except for a phone in
    // landscape. For example, in portrait with a 24px top inset, the target is dpToPxS(10) + 24.
    fun show() {
        this.animate()
            .translationY((dpToPxS(10) + if (ZLDevice.isPhoneInLandscapeMode) 0 else ZLDevice.winInsets.top).toFloat())
            .alpha(1f)
            .setInterpolator(DecelerateInterpolator(1.2f))
            .setDuration(200)
            .start()
    }
}
