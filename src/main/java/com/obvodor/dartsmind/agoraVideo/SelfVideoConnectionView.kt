/*
 * Shows a pill-shaped status badge for agoraManager.selfConnection. Each updateStatus call reads
 * that state. State 3 shows the connected label in green and schedules a fade-out. State 5 shows
 * the error label in red at once. States 2 and 4 wait 1200 ms before showing the connecting label
 * in yellow, and any other state hides the view. The delayed companion helpers re-read the state
 * when they run, so a delayed label or fade only happens if the state still matches. The view
 * starts transparent and calls updateStatus once from init; later state changes need another call.
 */
package com.obvodor.dartsmind.agoraVideo

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.createRippleDrawable
import com.obvodor.dartsmind.appSupport.delay
import com.obvodor.dartsmind.appSupport.dpToPx
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.fadeOutView
import com.obvodor.dartsmind.zlSupport.setMainFont

class SelfVideoConnectionView(context: Context) : ConstraintLayout(context) {
    private val statusButton: TextView = TextView(context)
    /**
     * Badge height from dpToPxS(32); container and label share it, and half of it is the corner
     * radius, so the ends are fully round.
     */
    private val viewH: Int = dpToPxS(32)

    init {
        layoutParams = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            viewH

        )
        background = GradientDrawable().apply {
            setColor(ZLColor.greenSoft)
            cornerRadius = viewH * 0.5f
        }
        clipChildren = true
        clipToOutline = true

        statusButton.apply {
            layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, viewH)
            id = View.generateViewId()
            background = createRippleDrawable(0, ZLColor.grayRipple_soft)
            gravity = Gravity.CENTER
            setTextColor(Color.WHITE)
            setMainFont(this, 16f)
            setPadding(dpToPxS(16), dpToPx(1), dpToPxS(16), 0)
            // Disabled, so the label takes no clicks and serves only as a display.
            isEnabled = false
        }
        addView(statusButton)

        // Starts invisible; updateStatus decides whether and when the badge shows.
        alpha = 0f
        updateStatus()
    }



    fun updateStatus() {
        when(agoraManager.selfConnection) {
            2 -> {
                // Waits 1200 ms, so a short connecting phase never shows the yellow label;
                // updateWorkOverTime re-checks the state then.
                delay(1200) { updateWorkOverTime(this) }
            }
            3 -> {
                // Alpha is left unchanged here, so the green label is only seen if the badge was
                // already visible from an earlier state.
                statusButton.text = context.getString(R.string.videoServerConnected).uppercase()
                background = GradientDrawable().apply {
                    setColor(ZLColor.greenSoft)
                    cornerRadius = viewH * 0.5f
                }

                // After 1200 ms, fades out only if the state is still 3.
                delay(1200) { fadeOutIfConnected(this) }
            }
            4 -> {
                delay(1200) { updateWorkOverTime(this) }
            }
            5//errro
            -> {
                // The error label appears without delay and stays until another updateStatus call
                // changes it.
                alpha = 1f
                statusButton.text = context.getString(R.string.cannotConnectToVideoServer).uppercase()
                background = GradientDrawable().apply {
                    setColor(ZLColor.redSoft)
                    cornerRadius = viewH * 0.5f
                }
            }
            else -> {
                // Pending delayed callbacks still run later, but they act only if the state has
                // become 2, 3 or 4 by then.
                alpha = 0f
            }
        }
    }

    companion object {
        // Hides the view once the connection is still established after the delay.
        private fun fadeOutIfConnected(view: SelfVideoConnectionView) {
            if (agoraManager.selfConnection != 3) {
                return
            }
            fadeOutView(view)
        }

        // Shows the "connecting" state if the connection is still pending after the delay.
        private fun updateWorkOverTime(view: SelfVideoConnectionView) {
            // Example: if the state is 2 at the call and 4 after 1200 ms, the badge still shows
            // connecting; if it is 3 by then, the badge is left untouched.
            if (agoraManager.selfConnection == 2 || agoraManager.selfConnection == 4) {
                view.apply {
                    alpha = 1f
                    statusButton.text = context.getString(R.string.connectingVideoServer).uppercase()
                    background = GradientDrawable().apply {
                        setColor(ZLColor.yellowSoft)
                        cornerRadius = viewH * 0.5f
                    }
                }
            }
        }
    }
}
