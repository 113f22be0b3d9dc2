/*
 * Says whether play stays in the current leg or moves to a new leg, set or match.
 */
package com.obvodor.dartsmind.gameLogic.logicHelper

enum class ProgressIndicator {
    InCurrentLeg, ShouldToNewLeg, ShouldToNewSet, ShouldToNewMatch,
}
