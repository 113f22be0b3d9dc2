/*
 * Holds the mutable state of whole-round score entry in a ViewModel: view alpha, remaining mode,
 * the submit button's text and error text, and the chosen checkout chance. update copies all five
 * fields from another instance.
 */
package com.obvodor.dartsmind.virtualBoard

import androidx.lifecycle.ViewModel

class VirtualBoardInputWholeRoundModel: ViewModel() {
    var scoreViewAlpha: Float = 1f
    var isRemainingMode: Boolean = false
    var submitScoreButtonText: String = "0"
    var submitScoreButtonErrorText:String?=null
    var userSelectedCheckoutChanceIndex:Int?=null

    fun reset(isRemainingMode: Boolean, playerScore: Int) {
        this.isRemainingMode = isRemainingMode
        // In remaining mode the button starts at the player's score, so 501 shows "501"; otherwise
        // it shows "0". scoreViewAlpha is left unchanged.
        submitScoreButtonText = if (isRemainingMode) playerScore.toString() else "0"
        submitScoreButtonErrorText = null
        userSelectedCheckoutChanceIndex = null
    }

    fun update(newModel:VirtualBoardInputWholeRoundModel) {
        scoreViewAlpha = newModel.scoreViewAlpha
        isRemainingMode = newModel.isRemainingMode
        submitScoreButtonText = newModel.submitScoreButtonText
        submitScoreButtonErrorText = newModel.submitScoreButtonErrorText
        userSelectedCheckoutChanceIndex = newModel.userSelectedCheckoutChanceIndex
    }
}
