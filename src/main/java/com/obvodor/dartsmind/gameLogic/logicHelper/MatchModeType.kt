/*
 * Lists the three match formats, each with a fixed integer code.
 */
package com.obvodor.dartsmind.gameLogic.logicHelper

enum class MatchModeType(val intValue: Int) {
    NoMatch(0), LegsFormat(1), SetsFormat(2)
}
