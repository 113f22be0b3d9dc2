/*
 * Holds an x, y point with its cnf value, compared by value.
 */
package com.obvodor.dartsmind.dartsVision

data class CnfPoint(val x:Float, val y:Float, val cnf:Float) {
}
