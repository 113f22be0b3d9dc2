/*
 * Records one dart throw as a multiple and zone plus optional metadata, and renders it as text.
 * Both text getters test the same cases in order: miss, bad multiple, zone 25, then plain, double
 * or treble prefix.
 */
package com.obvodor.dartsmind.gameLogic.logicHelper

data class Shoot (
    var multiple: Int,
    var zoneNumber: Int, // zone not code
    var code: Int? = null
){

/**
 * Fixed at construction from code, else zoneNumber; later changes to either don't update it, and
 * body fields stay outside equals and copy.
 */
var zoneCode: Int = code ?: zoneNumber
var soundFileName: String? = null
var token: String? = null
var extra: ShootExtra? = null
var visionId: String? = null
var visionPriority: Int? = 0
var previousVisionId: String? = null
var cnf: Double? = null // confidence
var preShootPlan: PreShootPlan? = null
var shootSpeed: ShootSpeed? = null

var hasCheckoutChance: Boolean? = null

var actualPoint: List<Double>? = null

val resultText: String get() {
    return when {
        multiple == 0 || zoneNumber == 26 -> "MISS"
        multiple > 3 -> "WrongShootData"
        // Any multiple other than 1 here, for example 3, gives D-25.
        zoneNumber == 25 -> when(multiple) {
            1 -> "25"
            else -> "D-25"
        }
        else -> when(multiple) {
            1 -> "$zoneNumber"
            2 -> "D-$zoneNumber"
            else -> "T-$zoneNumber"
        }
    }
}

val shortResultText: String get() {
    return when {
        multiple == 0 || zoneNumber == 26 -> "-"
        multiple > 3 -> "WrongShootData"
        zoneNumber == 25 -> when(multiple) {
            1 -> "25"
            else -> "D25"
        }
        else -> when(multiple) {
            1 -> "$zoneNumber"
            2 -> "D$zoneNumber"
            else -> "T$zoneNumber"
        }
    }
}

}
