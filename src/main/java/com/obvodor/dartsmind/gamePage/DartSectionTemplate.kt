/*
 * Provides an abstract ConstraintLayout base for per-game dart input sections, where subclasses
 * override update and hideGuide and report taps through onDartTapped. Guide animations that
 * subclasses store in guideAnimatorSetArray are ended and discarded together by stopAnimation.
 * doIfViewActive is a debounce shared by all subclasses: one accepted call locks the view for
 * viewCDTime before any later call can run.
 */
package com.obvodor.dartsmind.gamePage

import android.animation.AnimatorSet
import android.annotation.SuppressLint
import android.content.Context
import androidx.constraintlayout.widget.ConstraintLayout
import com.obvodor.dartsmind.appSupport.delay
import com.obvodor.dartsmind.gameLogic.logicHelper.GameContext
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.LogicSignal

@SuppressLint("ViewConstructor")
abstract class DartSectionTemplate(context: Context, val gameName: GameName) :
    ConstraintLayout(context) {
    var onDartTapped: (Int) -> Unit = {}
    val dartGroups = mutableListOf<DartGroup>()
    var inDartsVisionPage = false
    var centerShift = 0
    var noNeedToShowCheckoutGuide = false
    var guideAnimatorSetArray = mutableListOf<AnimatorSet?>()
    private var isViewActive = true
    private val viewCDTime = 300L

    open fun update(gameContext: GameContext, signal: LogicSignal) {}

    open fun hideGuide() {}

    /**
     * Clears the flag before running the lambda, so calls landing inside the 300 ms cooldown are
     * dropped; for example, taps at 0 ms and 100 ms run once, and a tap at 350 ms runs again.
     */
    fun doIfViewActive(lambda: () -> Unit) {
        if (isViewActive) {
            stopViewShortly()
            lambda()
        }
    }

    private fun stopViewShortly() {
        isViewActive = false
        delay(viewCDTime) {
            isViewActive = true
        }
    }

    open fun stopAnimation() {
        if (guideAnimatorSetArray.isEmpty()) return
        for (index in guideAnimatorSetArray.indices) {
            // end() jumps each animator to its final values before cancel(), and the slot is
            // nulled so the old set is no longer referenced.
            guideAnimatorSetArray[index]?.end()
            guideAnimatorSetArray[index]?.cancel()
            guideAnimatorSetArray[index] = null
        }
        guideAnimatorSetArray = mutableListOf()
    }

}
