package com.obvodor.dartsmind.dartsVision

import com.obvodor.dartsmind.appSupport.AppVars
import java.util.Date

/**
 * Groups nullable tips under an id; pass times stay null until set, and equality compares only id
 * and tips, never timing fields.
 */
internal data class TipGroup(
    val id: String,
    var tips: MutableList<CnfPoint?>
) {
    var firstPassTime: Double? = null
    var latestPassTime: Double? = null
    var priority: Int = 0

    // Seconds elapsed since the app's anchor date
    val createdTime: Double = (Date().time - AppVars.anchorDate.time) / 1000.0
}
