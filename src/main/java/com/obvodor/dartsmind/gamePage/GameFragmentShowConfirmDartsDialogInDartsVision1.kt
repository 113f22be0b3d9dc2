/*
 * Plays the "action_alert" sound through playSound each time this stateless singleton is invoked.
 */
package com.obvodor.dartsmind.gamePage

import com.obvodor.dartsmind.appSupport.playSound

object GameFragmentShowConfirmDartsDialogInDartsVision1 : () -> Unit {
    override fun invoke() {
        playSound("action_alert", true)
    }
}
