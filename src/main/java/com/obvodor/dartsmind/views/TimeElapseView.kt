/*
 * Draws a countdown: a filled wedge grows clockwise from the top as currentTTL falls from sumTTL
 * to zero, over a background that is green until the final 15% and red after. startElapse starts a
 * main-thread Handler loop in which MyRunnable subtracts 0.2 every 200ms, recolours and
 * invalidates. TTL therefore counts down in seconds. stopElapse clears the Handler and its pending
 * callbacks.
 */
package com.obvodor.dartsmind.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.os.Handler
import android.os.Looper
import androidx.constraintlayout.widget.ConstraintLayout
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.zlSupport.ZLColor
import kotlin.math.max

class TimeElapseView(
    context: Context,
    var sumTTL: Float,
    var currentTTL: Float
) : ConstraintLayout(context) {
    private val interval = 0.2F
    private val rect = RectF(0F, 0F, 0F, 0F)
    private val paint: Paint = Paint().apply {
        color = ZLColor.grayLight
        strokeWidth = 1.dpToPxS().toFloat()
        isAntiAlias = true
        style = Paint.Style.FILL
    }
    private var timerHandler: Handler? = null // 计时器Handler

    init {
        setBackgroundColor(ZLColor.greenSoft)
    }

    override fun onDraw(canvas: Canvas) {
        // 根据 currentTTL 决定绘制内容
        when {
            // At 0.5 or below, a circle with a radius of twice the enlarged rect's height covers
            // the whole view.
            currentTTL <= 0.5f -> {
                // 绘制固定圆形
                canvas.drawCircle(
                    rect.width() * 0.5f,
                    rect.height() * 0.5f,
                    rect.height() * 2,
                    paint
                )
            }

            else -> {
                // 绘制动态扇形（基于剩余 currentTTL 和 sumTTL）
                val angle = (360.0f * (sumTTL - currentTTL)) / sumTTL
                // The angle is the elapsed share of a full turn, drawn from -90 degrees (the top)
                // with the centre included, e.g. sumTTL 10 and currentTTL 7.5 give 360 * 2.5 / 10
                // = 90 degrees.
                canvas.drawArc(rect, -90f, angle, true, paint)
            }
        }

        // 调用父类方法
        super.onDraw(canvas)
    }

    /**
     * Makes a square one view-width wide, centred vertically, then grows it by one width on each
     * side, so the arc's curved edge falls outside the view. E.g. 100x40 gives 0,-30,100,70, then
     * -100,-130,200,170.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        rect.left = 0f
        rect.top = -(width - height).toFloat() / 2
        rect.right = width.toFloat()
        rect.bottom = height.toFloat() + (width - height) / 2f
        rect.left -= width.toFloat()
        rect.top -= width.toFloat()
        rect.right += width.toFloat()
        rect.bottom += width.toFloat()
    }

    fun startElapse(sumTTL: Float, currentTTL: Float? = null) {
        this.sumTTL = sumTTL
        if (currentTTL != null) this.currentTTL = currentTTL

        // Only one loop runs: repeat calls just update the values while a Handler exists. The
        // first tick comes after 10ms.
        if (timerHandler == null) {
            timerHandler = Handler(Looper.getMainLooper())
            timerHandler!!.postDelayed(MyRunnable(), 10)
        }
    }

    // 停止计时的方法
    fun stopElapse() {
        timerHandler?.removeCallbacksAndMessages(null)
        // set timerHandler to null to prevent it be added new times
        timerHandler = null
    }

    inner class MyRunnable : Runnable {
        override fun run() {
            currentTTL = max(currentTTL - interval, 0F)
            // 时间为0，停止计时
            if (currentTTL <= 0.5F) {
                currentTTL = 0f
                stopElapse()
            }

            // setBackgroundColor
            if (currentTTL <= sumTTL * 0.15f) {
                setBackgroundColor(ZLColor.redSoft)
            } else {
                setBackgroundColor(ZLColor.greenSoft)
            }

            invalidate()

            // 间隔后再次执行 Runnable
            timerHandler?.postDelayed(MyRunnable(), (interval * 1000).toLong())
        }
    }
}
