/*
 * Groups nullable shoots under an id with mutable counters; only id and shoots count toward
 * equality, and copy() records a fresh createdTime.
 */
package com.obvodor.dartsmind.dartsVision

import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.gameLogic.logicHelper.Shoot
import java.util.Date

internal data class ShootGroup(
    val id: String,
    var shoots: MutableList<Shoot?>
) {
    var priority: Int = 0
    var stable: Int = 0

    // Seconds elapsed since the app's anchor date
    val createdTime: Double = (Date().time - AppVars.anchorDate.time) / 1000.0
}
