/*
 * Transition listener bound to one FloatingCircle, whose blurView it switches on and never off.
 */
package com.obvodor.dartsmind.lobby

import androidx.transition.Transition

class BlurEnableTransitionListener(private val floatingCircle: FloatingCircle) : Transition.TransitionListener {
    // The BlurView is only enabled once the transition has ended
    override fun onTransitionStart(transition: Transition) {}

    override fun onTransitionEnd(transition: Transition) {
        floatingCircle.blurView.isEnabled = true
    }

    /**
     * A cancelled transition leaves blurView unchanged, since only the end event enables it.
     */
    override fun onTransitionCancel(transition: Transition) {}

    override fun onTransitionPause(transition: Transition) {}

    override fun onTransitionResume(transition: Transition) {}
}
