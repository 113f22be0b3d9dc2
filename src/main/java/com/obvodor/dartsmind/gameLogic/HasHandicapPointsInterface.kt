/*
 * Holds mutable handicap points for a game that supports handicaps.
 */
package com.obvodor.dartsmind.gameLogic

interface HasHandicapPointsInterface {
    var handicapPoints:Int
}
