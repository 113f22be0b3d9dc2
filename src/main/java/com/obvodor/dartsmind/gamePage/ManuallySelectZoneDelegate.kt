/*
 * Receives the picked numbers once every player has chosen, plus menu taps.
 */
package com.obvodor.dartsmind.gamePage

interface ManuallySelectZoneDelegate {
    fun allPlayersHaveSelectedNumbers(numbers: List<Int>)
    fun menuButtonTapped()
}
