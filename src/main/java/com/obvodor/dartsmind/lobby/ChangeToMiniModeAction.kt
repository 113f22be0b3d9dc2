/*
 * Callback that switches the held circle to mini mode, passing true.
 */
package com.obvodor.dartsmind.lobby

internal class ChangeToMiniModeAction(private val floatingCircle: FloatingCircle) : () -> Unit{
    override fun invoke() {
        floatingCircle.changeToMiniMode(true)
    }
}
