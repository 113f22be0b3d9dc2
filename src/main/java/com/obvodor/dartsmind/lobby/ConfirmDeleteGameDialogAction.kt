/*
 * Callback that, when invoked, opens the circle's delete-game confirmation dialog.
 */
package com.obvodor.dartsmind.lobby

internal class ConfirmDeleteGameDialogAction(private val floatingCircle: FloatingCircle) : () -> Unit{
    override fun invoke() {
        floatingCircle.showConfirmDeleteGameDialog()
    }
}
