/*
 * Shows a translucent dark panel with a heading and one green tile per entry of shootGuideArray,
 * plays an entrance and exit animation, then takes itself off screen. The constructor only builds
 * and positions the views, and startAnimation runs the whole sequence. The background and each
 * tile fade out on their own timers. When the tile with the highest index finishes fading, the
 * view removes itself from its parent. The tiles are kept in guideLabels so that the exit chain
 * can tell which one is last.
 */
package com.obvodor.dartsmind.gamePage

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.ViewGroup
import android.view.animation.AnticipateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.delay
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.withAlpha
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.setMainFont

class BigCheckoutGuideView (
    context: Context,
    private val shootGuideArray: List<String>
) : ConstraintLayout(context) {

    private val bgView = ConstraintLayout(context)
    private val guideLabels = mutableListOf<TextView>()
    private val labelH = dpToPxS(86)
    private val labelW: Int
        get() = when (shootGuideArray.size) {
            1 -> dpToPxS(200)
            2 -> dpToPxS(130)
            else -> dpToPxS(110)
        }
    private val space = dpToPxS( 8 )

    init {
        // There is a gap before each tile plus one trailing gap. For example, three entries give
        // 3*110 + 4*8 = 362dp. The height of 130dp covers the 36dp heading and the 86dp tiles.
        val width = shootGuideArray.size * labelW + (shootGuideArray.size + 1) * space
        layoutParams = LayoutParams(width, dpToPxS(130))

        bgView.apply {
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
            id = generateViewId()
            background = GradientDrawable().apply {
                setColor(ZLColor.blackSoft.withAlpha(0.85f))
                cornerRadius = dpToPxS(6).toFloat()
            }
            // bgView is added first, so it draws under the tiles. The tiles are added to this
            // view, not to bgView, so the background can scale and fade without moving them.
            this@BigCheckoutGuideView.addView(this)
        }

        val checkoutGuideLabel = TextView(context).apply {
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, dpToPxS(36))
            id = generateViewId()
            setTextColor(Color.WHITE)
            gravity = Gravity.CENTER
            text = context.getString(R.string.checkoutGuide).uppercase()
            maxLines = 1
            setMainFont(24f, bold = true)
            bgView.addView(this)
        }

        for (i in shootGuideArray.indices) {
            val label = TextView(context).apply {
                layoutParams = LayoutParams(labelW, labelH)
                id = generateViewId()
                background = GradientDrawable().apply {
                    setColor(ZLColor.greenSoft.withAlpha(0.8f))
                    cornerRadius = dpToPxS(6).toFloat()
                }
                setTextColor(Color.WHITE)
                gravity = Gravity.CENTER
                text = shootGuideArray[i].uppercase()
                setMainFont(48f)
                maxLines = 1
                // Tile i sits at space + i*(labelW+space). With two entries the tiles start at 8dp
                // and 146dp. The y offset puts them just under the 36dp heading.
                x = i * (labelW + space).toFloat() + space
                y = dpToPxS(36).toFloat()
            }
            guideLabels.add(label)
            addView(label)
        }
    }

    fun startAnimation() {
        bgView.alpha = 0f
        bgView.scaleX = 2f
        bgView.scaleY = 2f
        bgView.animate().apply {
            duration = 400
            interpolator = DecelerateInterpolator(2f)
            alpha(1f)
            scaleX(1f)
            scaleY(1f)
            // The background's exit timer starts only after its 400ms entrance: it holds for
            // 1400ms, then runs a 200ms fade-out.
            withEndAction {
                scheduleBackgroundFadeOut(this@BigCheckoutGuideView)
            }
        }.start()

        for (i in guideLabels.indices) {
            val label = guideLabels[i]
            label.alpha = 0f
            label.scaleX = 2f
            label.scaleY = 2f
            label.animate().apply {
                duration = 400
                interpolator = DecelerateInterpolator(2f)
                alpha(0.9f)
                scaleX(1f)
                scaleY(1f)
                // The entrances are staggered: tile 0 starts at 100ms, tile 1 at 180ms and tile 2
                // at 260ms.
                startDelay = 100 + 80L * i
                withEndAction {
                    // Each tile starts its own fade-out timer only when its entrance ends. Because
                    // the durations are equal, the tile with the highest index finishes last.
                    scheduleLabelFadeOut(label, i, this@BigCheckoutGuideView)
                }
            }.start()
        }
    }

    companion object {
        private fun scheduleBackgroundFadeOut(guideView: BigCheckoutGuideView) {
            delay(1400) {
                fadeOutBackground(guideView)
            }
        }

        private fun fadeOutBackground(guideView: BigCheckoutGuideView) {
            guideView.bgView.animate().apply {
                duration = 200
                interpolator = DecelerateInterpolator(2f)
                alpha(0f)
                scaleX(2f)
                scaleY(2f)
            }
        }

        private fun scheduleLabelFadeOut(label: TextView, index: Int, guideView: BigCheckoutGuideView) {
            delay(1200) {
                fadeOutLabel(label, index, guideView)
            }
        }

        private fun fadeOutLabel(label: TextView, index: Int, guideView: BigCheckoutGuideView) {
            label.animate().apply {
                duration = 300
                interpolator = AnticipateInterpolator(2f)
                alpha(0f)
                // AnticipateInterpolator makes the tile shrink slightly before it grows to three
                // times its size while fading.
                scaleX(3f)
                scaleY(3f)
                withEndAction {
                    removeViewIfLast(index, guideView)
                }
            }
        }

        private fun removeViewIfLast(index: Int, guideView: BigCheckoutGuideView) {
            // Removal depends on the last index alone. With an empty list no tile exists, so the
            // view never removes itself. If the view is already detached, the null-safe parent
            // lookup does nothing.
            if (index == guideView.guideLabels.size - 1) {
                (guideView.parent as ViewGroup?)?.removeView(guideView)
            }
        }
    }
}
