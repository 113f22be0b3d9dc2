/*
 * Callbacks and the sent-to-server flag that the end-of-leg page relies on.
 */
package com.obvodor.dartsmind.gamePage

interface LegCompletedPageDelegate {
    fun newLegTapped()
    fun legCompletedPageMenuTapped()
    fun quitGameTapped()
    val isLegInfoSentToServer: Boolean
}
