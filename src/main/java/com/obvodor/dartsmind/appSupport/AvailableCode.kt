/*
 * Holds three string constants, "0" to "2", shared across the app.
 */
package com.obvodor.dartsmind.appSupport

class AvailableCode {
    companion object {
        const val playingOnlineGames = "0"
        const val ok = "1"
        const val focusOn = "2"
    }
}
