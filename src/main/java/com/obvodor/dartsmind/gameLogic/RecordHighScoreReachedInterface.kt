/*
 * Requires implementers to expose a mutable nested list of integer dart scores.
 */
package com.obvodor.dartsmind.gameLogic

interface RecordHighScoreReachedInterface {
    var scoreAtEachDart: MutableList<MutableList<Int>>
}
