/*
 * Holds one point's flag, position, squareness, confidence and dart presence.
 */
package com.obvodor.dartsmind.dartsVision

internal data class CPInfo (
    val flag: Int,
    val x: Float,
    val y: Float,
    val squareness: Float,
    val cnf: Float,
    val hasDart: Boolean,
)
