/*
 * Holds one detected box: its edges, center, size, confidence and class name.
 */
package com.obvodor.dartsmind.dartsVision

data class BBox(
    val minX: Float,
    val minY: Float,
    val maxX: Float,
    val maxY: Float,
    val cx: Float,
    val cy: Float,
    val w: Float,
    val h: Float,
    val cnf: Float,
    val clsName: String
)
