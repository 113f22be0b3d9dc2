/*
 * Callback that removes the fragment's in-game stats page when invoked.
 */
package com.obvodor.dartsmind.gamePage

class GameFragmentShowInGameStatsPage1111(private val fragment: GameFragment) : () -> Unit {
    override fun invoke() {
        fragment.removeInGameStatsPage()
    }
}
