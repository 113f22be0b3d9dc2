/*
 * Callback that, when invoked, opens the circle's kick-player dialog.
 */
package com.obvodor.dartsmind.lobby

internal class ShowKickPlayerDialogAction(private val floatingCircle: FloatingCircle) : () -> Unit{
        override fun invoke() {
            floatingCircle.showKickPlayerDialog()
        }
}
