/*
 * Callback that forwards a tap to the fragment's dvPrevButtonTapped handler.
 */
package com.obvodor.dartsmind.gamePage

internal class DvPrevButtonAction(private val fragment: GameFragment) : Function0<Unit> {
    override fun invoke() {
        fragment.dvPrevButtonTapped()
    }
}
