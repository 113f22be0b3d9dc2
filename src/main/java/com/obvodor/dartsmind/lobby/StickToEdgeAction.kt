/*
 * Animates a circle from a given position to a target, then restores drag handling. It resizes the
 * circle to a square, places it at currentX/currentY fully opaque, and runs a 280 ms decelerating
 * translation. Only after the animation ends is dragListener reattached to shadowBox.
 */
package com.obvodor.dartsmind.lobby

import android.view.animation.DecelerateInterpolator

import androidx.constraintlayout.widget.ConstraintLayout

internal class StickToEdgeAction(
    private val floatingCircle: FloatingCircle,
    private val currentX: Float,
    private val currentY: Float,
    private val finalX: Float,
    private val finalY: Float
) : () -> Unit {
    override fun invoke() {
        // Returns early, skipping layout and animation, when lobbyManager holds no circle.
        if (lobbyManager.floatingCircle == null) return
        // 布局设为边长为外径的正方形
        floatingCircle.layoutParams = ConstraintLayout.LayoutParams(
            floatingCircle.squareOuterD,
            floatingCircle.squareOuterD
        )
        floatingCircle.x = currentX
        floatingCircle.y = currentY
        floatingCircle.alpha = 1f
        floatingCircle.animate().setDuration(280).setInterpolator(DecelerateInterpolator(2f))
            .translationX(finalX)
            // 必须注意 translation 虽然是相对于一个 view 初始位置产生的【增量】，但是 x 却是【绝对】值
            .translationY(finalY)
            .withEndAction {
                restoreDragListener(floatingCircle)
            }.start()
    }

    companion object {
        private fun restoreDragListener(floatingCircle: FloatingCircle) {
            floatingCircle.shadowBox.setOnTouchListener(floatingCircle.dragListener)
        }
    }


}
