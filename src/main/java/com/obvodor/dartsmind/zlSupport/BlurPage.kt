/*
 * Provides a full-screen blur overlay with a ConstraintLayout container that callers fill with
 * content. Closing goes through tryToDismiss, which subclasses may override, then
 * fadeOutAndDismiss. That call fades the page out, detaches it from its parent and runs
 * dismissLambda last.
 */
package com.obvodor.dartsmind.zlSupport

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.obvodor.dartsmind.appSupport.preventTouchPenetrate
import eightbitlab.com.blurview.BlurView

open class BlurPage(context: Context): BlurView(context) {
    val container = ConstraintLayout(context)
    /**
     * Callback set by the owner; it runs only after the page has left its parent.
     */
    var dismissLambda: () -> Unit = ::emptyDismissAction

    private companion object {
        fun dismissFromParent(v: BlurPage) {
            (v.parent as? ViewGroup)?.removeView(v)
            // Runs after removeView, so the callback sees the page already detached; a page with
            // no ViewGroup parent still runs it.
            v.dismissLambda()
        }
        fun emptyDismissAction(){}
    }

    init {
        this.layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT
        )
        this.preventTouchPenetrate()

        container.layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT
        )
        // A generated id never clashes with ids from resources, so code can refer to the container
        // by id.
        container.id = View.generateViewId()

        this.addView(container)
    }

    /**
     * Subclasses can override this to veto or delay closing; by default it just fades out.
     */
    open fun tryToDismiss() {
        fadeOutAndDismiss()
    }

    fun fadeOutAndDismiss() {
        this.animate().apply {
            alpha(0f)
            // Fades alpha from its current value to 0 over 240 ms before the end action fires.
            setDuration(240)
            withEndAction { dismissFromParent(this@BlurPage) }
        }.start()
    }
}
