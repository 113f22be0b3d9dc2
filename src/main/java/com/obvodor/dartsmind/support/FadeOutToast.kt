/*
 * Animates the layout's alpha to zero over 300 milliseconds, fading it out without removing it.
 */
package com.obvodor.dartsmind.support

import androidx.constraintlayout.widget.ConstraintLayout

class FadeOutToast(private val layout: ConstraintLayout) : () -> Unit {
    override fun invoke() {
        layout.animate().setDuration(300).alpha(0f)
    }
}
