package com.obvodor.dartsmind.gameLogic.logicHelper

/**
 * Copies the context and clears the token and the per-shoot detail fields
 * (extra, speed, token, vision data, cnf, code) for the watch room.
 */
fun smallerGameContextForWatchRoom(gameContext: GameContext): GameContext? {
    // Serialising and parsing back gives a separate object, so the clearing below leaves the
    // caller's context untouched; a null parse result is returned as is.
    val result = GameContext.fromJsonString(gameContext.toJsonString())
    result?.run {
        this.token = ""
        for (i in 0 until shootsThisRoundArray.size) {
            // Each entry must be a List of Shoot, or the casts throw ClassCastException.
            for (j in 0 until (shootsThisRoundArray[i] as List<*>).size) {
                val shoot = (shootsThisRoundArray[i] as List<*>)[j] as Shoot
                shoot.extra = null
                shoot.shootSpeed = null
                shoot.token = null
                shoot.visionPriority = null
                shoot.cnf = null
                shoot.visionId = null
                shoot.code = null
            }
        }
    }
    return result
}
