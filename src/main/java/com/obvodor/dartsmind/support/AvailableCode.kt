/*
 * Defines three string status codes as compile-time constants for comparison.
 */
package com.obvodor.dartsmind.support

class AvailableCode() {
    companion object {
        const val ok = "1"
        const val playingOnlineGames = "0"
        const val focusOn = "2"
    }
}
