/*
 * Runs the fragment's auto pause-or-resume check for any string it receives, including null.
 */
package com.obvodor.dartsmind.gamePage

internal class AutoPauseOnStringAction(private val fragment: GameFragment) : Function1<String?, Unit> {
    override fun invoke(id: String?) {
        fragment.autoPauseOrResumeDetect()
    }
}
