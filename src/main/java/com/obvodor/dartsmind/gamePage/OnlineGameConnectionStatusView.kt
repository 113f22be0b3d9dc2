/*
 * Shows a pill-shaped banner about the online messaging connection. When the client status is
 * opened, it shows a green "established" message that fades away after a delay. Otherwise it shows
 * a red "lost" message that fades in. Callers run updateStatus whenever the status may have
 * changed, and a generation counter shared with the delayed callback stops an old fade-out from
 * hiding a newer state.
 */
package com.obvodor.dartsmind.gamePage

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import cn.leancloud.im.v2.LCIMClient

import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.onlineGame.imManager
import com.obvodor.dartsmind.appSupport.createRippleDrawable
import com.obvodor.dartsmind.appSupport.delay
import com.obvodor.dartsmind.appSupport.dpToPx
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.fadeInView
import com.obvodor.dartsmind.zlSupport.fadeOutView
import com.obvodor.dartsmind.zlSupport.setMainFont

class OnlineGameConnectionStatusView(context: Context): ConstraintLayout(context) {

    val statusButton: TextView
    private val bgView = View(context)
    /**
     * Every updateStatus call increments this, including the early return when there is no client.
     * A delayed fade-out runs only if the value it captured is still current. For example, an
     * opened status sets generation 1. If a lost update arrives before the delay ends, it becomes
     * 2, so the pending callback sees 1 != 2 and leaves the red banner showing.
     */
    private var statusGeneration = 0

    init {
        layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, dpToPxS(28))
        background = GradientDrawable().apply {
            setColor(ZLColor.greenSoft)
            // Half of the 28 dp height gives fully rounded ends, and clipToOutline below clips the
            // button's ripple to this shape.
            cornerRadius = dpToPxS(28) * 0.5f
        }
        clipChildren = true
        clipToOutline = true

        statusButton = TextView(context).apply {
            layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, dpToPxS(28))
            id = generateViewId()
            text = context.getString(R.string.connectionEstablished).uppercase()
            background = createRippleDrawable(Color.TRANSPARENT, ZLColor.grayRipple_soft)
            gravity = Gravity.CENTER
            setTextColor(Color.WHITE)
            setMainFont(16f)
            setPadding(dpToPxS(16), dpToPx(1), dpToPxS(16), 0)
        }
        addView(statusButton)

        // If the connection is already open, the view starts hidden and updateStatus is not
        // called, so no green banner appears on creation.
        if (imManager.imStatus.value == LCIMClient.LCIMClientStatus.LCIMClientStatusOpened) {
            this.alpha = 0f
        } else {
            updateStatus()
        }
    }

    fun updateStatus() {
        val generation = ++statusGeneration
        if (imManager.imClient == null) {
            this.alpha = 0f
            return
        }

        if (imManager.imStatus.value == LCIMClient.LCIMClientStatus.LCIMClientStatusOpened) {
            statusButton.text = context.getString(R.string.connectionEstablished).uppercase()
            background = GradientDrawable().apply {
                setColor(ZLColor.greenSoft)
                cornerRadius = dpToPxS(28) * 0.5f
            }
            delay(1200) {
                if (generation == statusGeneration) fadeOutView(this)
            }
        } else {
            // The view is set fully transparent before the red state is drawn and faded in.
            this.alpha = 0f
            statusButton.text = context.getString(R.string.connectionLost).uppercase()
            background = GradientDrawable().apply {
                setColor(ZLColor.redSoft)
                cornerRadius = dpToPxS(28) * 0.5f
            }
            fadeInView(this)
        }
    }
}
