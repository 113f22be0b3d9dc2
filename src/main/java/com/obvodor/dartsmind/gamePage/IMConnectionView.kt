/*
 * Shows a pill-shaped badge that reports the state of imManager's IM connection. updateStatus
 * hides the badge when there is no client. When the status is opened, it shows green "connected"
 * text and fades the badge out 1200 ms later if the status is still opened. Otherwise, and only
 * while the app is in the foreground, it turns the badge red with an error 1200 ms later if the
 * status is still not opened. The view starts at alpha 0, and init calls updateStatus once.
 */
package com.obvodor.dartsmind.gamePage

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import cn.leancloud.im.v2.LCIMClient
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.MyApp
import com.obvodor.dartsmind.appSupport.delay
import com.obvodor.dartsmind.appSupport.dpToPx
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.onlineGame.imManager
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.fadeOutView
import com.obvodor.dartsmind.zlSupport.setMainFont

class IMConnectionView(context: Context) : ConstraintLayout(context) {
    val statusButton = TextView(context)

    private val viewH = dpToPxS(32)

    companion object
    {
        private fun fadeOutIfConnected(view: IMConnectionView)
        {
            // The status is checked again after the delay, so a connection lost in those 1200 ms
            // leaves the badge visible.
            if (imManager.imStatus.value == LCIMClient.LCIMClientStatus.LCIMClientStatusOpened)
            {
                fadeOutView(view)
            }
        }

        private fun showConnectionError(view: IMConnectionView)
        {
            // The status is checked again after the delay, so a connection that opened during the
            // wait does not get the error styling.
            if (imManager.imStatus.value != LCIMClient.LCIMClientStatus.LCIMClientStatusOpened)
            {
                // Alpha is reset because the badge may still be at its initial 0 or may have faded
                // out earlier.
                view.alpha = 1f
                view.statusButton.text = view.context.getString(R.string.cannotConnectToIMServer).uppercase()
                val drawable = GradientDrawable()
                drawable.setColor(ZLColor.redSoft)
                // A radius of half the height gives rounded capsule ends; with viewH at 32dp, the
                // radius is 16dp.
                drawable.cornerRadius = view.viewH * 0.5f

                view.background = drawable
            }
        }
    }

    init {
        // self setup
        // params
        layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, viewH)

        // style
        background = GradientDrawable().also {
            it.setColor(ZLColor.greenSoft)
            it.cornerRadius = viewH * 0.5f
        }

        clipChildren = true
        // Clipping to the outline keeps the children inside the rounded background.
        clipToOutline = true


        // status button
        statusButton.apply {
            // params
            layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, viewH)

            // id
            id = generateViewId()

            // style
            gravity = Gravity.CENTER
            setTextColor(Color.WHITE)
            setMainFont(16f)
            setPadding(dpToPxS(16), dpToPx(1), dpToPxS(16), 0)
        }
        addView(statusButton)

        // updating status
        alpha = 0f
        updateStatus()
    }

    fun updateStatus()
    {
        if (imManager.imClient == null)
        {
            // Without a client there is nothing to report, so the badge stays invisible.
            alpha = 0f
            return
        }

        if (imManager.imStatus.value == LCIMClient.LCIMClientStatus.LCIMClientStatusOpened)
        {
            statusButton.text = context.getString(R.string.imServerConnected).uppercase()
            val drawable = GradientDrawable()
            drawable.setColor(ZLColor.greenSoft)
            drawable.cornerRadius = viewH * 0.5f

            background = drawable
            delay(1200L) { fadeOutIfConnected(this) }
        }
        else if (MyApp.isInForeground)
        {
            // This branch changes nothing right away; the text and colour stay as they were until
            // the delayed check runs.
            delay(1200L) { showConnectionError(this) }
        }

    }

}
