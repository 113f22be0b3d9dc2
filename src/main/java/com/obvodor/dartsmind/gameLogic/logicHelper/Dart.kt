/*
 * Counts shots thrown, capped at three until reset.
 */
package com.obvodor.dartsmind.gameLogic.logicHelper

class Dart {
    var shootAmount: Int = 0

    fun reset() {
        shootAmount = 0
    }
    val canShoot: Boolean
        get() = shootAmount < 3
    fun shootDart() {
        // Calls after the third shot are ignored, so shootAmount stays at 3.
        if (canShoot) {
            shootAmount++
        }
    }
}
