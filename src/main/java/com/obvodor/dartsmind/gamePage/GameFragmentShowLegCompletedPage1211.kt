/*
 * Callback that asks the fragment to show its quit-game dialog.
 */
package com.obvodor.dartsmind.gamePage

class GameFragmentShowLegCompletedPage1211(private val fragment: GameFragment) : () -> Unit {
    override fun invoke() {
        fragment.showQuitGameDialog()
    }
}
