/*
 * Animates concentric rings spreading out from the view's center. startRadar schedules a
 * main-thread runnable that moves each radius outward, adds a ring at minR once the innermost ring
 * has travelled delta, drops the outermost ring at maxR, and invalidates the view so onDraw
 * repaints. stopRadar clears pending callbacks and the handler, which ends the chain.
 */
package com.obvodor.dartsmind.bluetoothConnect

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Handler
import android.os.Looper

import androidx.constraintlayout.widget.ConstraintLayout

import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.withAlpha
import com.obvodor.dartsmind.zlSupport.ZLColor

class RadarView(
    context: Context,
    private val minR: Float
) : ConstraintLayout(context) {

    private val delta: Float = dpToPxS(72).toFloat() //点间距离
    /**
     * Rings travel five spacings before removal, which limits how many rings exist at once.
     */
    private val maxR: Float = minR + delta * 5
    private var timerHandler: Handler? = null

    init {
        // Background color with alpha of 0
        setBackgroundColor(Color.TRANSPARENT)
    }
    /**
     * The list is kept innermost first: rings enter at index 0 and leave from the end. It is never
     * empty when run reads it, because a new ring enters after every delta of travel and rings
     * leave only at maxR.
     */
    private var rArray = mutableListOf<Float>()
    init {
        rArray.add(minR) // First circle
    }
    private val paint = Paint().apply {
        color = ZLColor.greenSoft
        strokeWidth = dpToPxS(1).toFloat()
        isAntiAlias = true
        style = Paint.Style.STROKE
    }


    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        for (r in rArray){

            // With maxR = minR + 5·delta, the alpha in the last branch is (minR + 3.5·delta − r) /
            // (2.5·delta). That gives 1 at r = minR + delta and 0 at r = minR + 3.5·delta, where
            // the third branch takes over.
            if(r <= minR){
                paint.color = withAlpha(ZLColor.greenSoft, 0.0f)
            }
            else if (r <= minR + delta){
                // 透明度 = 1
                paint.color = ZLColor.greenSoft
            }
            else if(maxR - r <= delta * 1.5f){
                paint.color = withAlpha(ZLColor.greenSoft, 0.0f)
            }
            else{
                // fade linearly from 1 at the inner band to 0 before the outer band
                paint.color = withAlpha(ZLColor.greenSoft, (maxR - 1.5f * delta - r) / (maxR - 1.5f * delta - minR - delta))
            }
            canvas.drawCircle(width * 0.5f, height * 0.5f, r, paint)
        }
    }

    fun startRadar(){
        // Stopping first means only one runnable chain keeps running, even after repeated starts.
        stopRadar()
        timerHandler = Handler(Looper.getMainLooper())
        timerHandler!!.postDelayed(MyRunnable(), 10)
    }

    fun stopRadar(){
        timerHandler?.removeCallbacksAndMessages(null)
        timerHandler = null
    }
    inner class MyRunnable() : Runnable {
        override fun run() {
            val boundaryR = delta
            for (i in rArray.indices){
                rArray[i] += dpToPxS(3) * 0.5f
            }

            if(rArray[0] >= minR + boundaryR){
                rArray.add(0, minR)
            }
            if(rArray.last() >= maxR){
                rArray.removeAt(rArray.lastIndex)
            }
            invalidate()
            // Each tick posts a fresh runnable 16 ms later; once stopRadar sets timerHandler to
            // null, no further tick is posted.
            timerHandler?.postDelayed(MyRunnable(), 16)
        }
    }
}
