// Stand-in for BlurView (com.github.Dimezis:BlurView, package eightbitlab.com.blurview), which is
// not served by Maven Central. This stand-in draws no blur: once set up and enabled it only fills
// its bounds with the overlay colour, under its background and children.
package eightbitlab.com.blurview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout

/**
 * The settings chain returned by BlurView.setupWith; each call returns the facade.
 */
interface BlurViewFacade {
    fun setBlurEnabled(enabled: Boolean): BlurViewFacade
    fun setBlurAutoUpdate(enabled: Boolean): BlurViewFacade
    fun setFrameClearDrawable(frameClearDrawable: Drawable?): BlurViewFacade
    fun setBlurRadius(radius: Float): BlurViewFacade
    fun setOverlayColor(overlayColor: Int): BlurViewFacade
}

open class BlurView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var rootView: ViewGroup? = null
    private var blurEnabled = true
    private var autoUpdate = true
    private var frameClearDrawable: Drawable? = null
    private var blurRadius = 16f
    private var overlayColor = Color.TRANSPARENT

    private val facade = object : BlurViewFacade {
        override fun setBlurEnabled(enabled: Boolean) = this@BlurView.setBlurEnabled(enabled)
        override fun setBlurAutoUpdate(enabled: Boolean) = this@BlurView.setBlurAutoUpdate(enabled)
        override fun setFrameClearDrawable(frameClearDrawable: Drawable?): BlurViewFacade {
            this@BlurView.frameClearDrawable = frameClearDrawable
            return this
        }
        override fun setBlurRadius(radius: Float) = this@BlurView.setBlurRadius(radius)
        override fun setOverlayColor(overlayColor: Int) = this@BlurView.setOverlayColor(overlayColor)
    }

    init {
        setWillNotDraw(false)
    }

    /**
     * Starts blurring what rootView draws behind this view (here: the overlay colour only).
     */
    fun setupWith(rootView: ViewGroup): BlurViewFacade {
        this.rootView = rootView
        invalidate()
        return facade
    }

    fun setBlurEnabled(enabled: Boolean): BlurViewFacade {
        blurEnabled = enabled
        invalidate()
        return facade
    }

    fun setBlurAutoUpdate(enabled: Boolean): BlurViewFacade {
        autoUpdate = enabled
        return facade
    }

    fun setBlurRadius(radius: Float): BlurViewFacade {
        blurRadius = radius
        invalidate()
        return facade
    }

    fun setOverlayColor(overlayColor: Int): BlurViewFacade {
        this.overlayColor = overlayColor
        invalidate()
        return facade
    }

    override fun draw(canvas: Canvas) {
        if (rootView != null && blurEnabled) {
            canvas.drawColor(overlayColor)
        }
        super.draw(canvas)
    }
}
