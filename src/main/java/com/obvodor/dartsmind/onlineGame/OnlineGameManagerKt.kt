/*
 * Holds the shared online game manager instance and the version thresholds that gate which games
 * and video features a peer's app build can use.
 */
@file:JvmName("OnlineGameManagerKt")

package com.obvodor.dartsmind.onlineGame

import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.zlSupport.isVersionEqualOrNewerThan

val onlineGameManager = OnlineGameManager()

// Whether a peer running the given app version supports the given game.
internal fun isHisVersionSafeToPlay(gameName: GameName, versionString: String): Boolean {
    // Each branch gates one game, and the branches are checked in order; a peer on 3.5.0 fails
    // only for Killer and GameX01.
    if (!isVersionEqualOrNewerThan(versionString, "3.3.0") && gameName == GameName.Gotcha) {
        return false
    } else if (!isVersionEqualOrNewerThan(versionString, "3.1.7") && gameName == GameName.Tactic) {
        return false
    } else if (!isVersionEqualOrNewerThan(versionString, "3.8.0") && gameName == GameName.Killer) {
        return false
    } else if (!isVersionEqualOrNewerThan(versionString, "3.8.8") && gameName == GameName.GameX01) {
        return false
    } else {
        return true
    }
}

fun isNewVideoVersion(versionString: String): Boolean {
    return isVersionEqualOrNewerThan(versionString, "4.2.0")
}

/**
 * Shares the 3.8.0 threshold with the Killer branch above, so the two must change together.
 */
internal fun isVersionOutdatedForKiller(versionString: String): Boolean {
    return !isVersionEqualOrNewerThan(versionString, "3.8.0")
}
