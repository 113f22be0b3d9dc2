/*
 * Callback that forwards an invocation to the circle's start-game tap handler.
 */
package com.obvodor.dartsmind.lobby

internal class StartGameTappedAction(private val floatingCircle: FloatingCircle) : () -> Unit{
    override fun invoke() {
        floatingCircle.startGameTapped()
    }
}
