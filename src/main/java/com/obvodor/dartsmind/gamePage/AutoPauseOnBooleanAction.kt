/*
 * Runs the fragment's auto pause-or-resume check for any Boolean it receives, including null.
 */
package com.obvodor.dartsmind.gamePage

internal class AutoPauseOnBooleanAction(private val fragment: GameFragment) : Function1<Boolean?, Unit> {
    override fun invoke(created: Boolean?) {
        fragment.autoPauseOrResumeDetect()
    }
}
