/*
 * Wraps a deferred call as a no-argument function: on invoke, kind picks which routine gets the
 * stored key and reference, with kinds other than 0 and 1 releasing the player.
 */
package com.obvodor.dartsmind.agoraVideo

import com.obvodor.dartsmind.appSupport.SpeechManager
import kotlin.jvm.internal.Ref

class DeferredCallFunction(private val ref:Ref.ObjectRef<*>, private val key:String, private val kind:Int) :kotlin.jvm.functions.Function0<Any?> {
    override fun invoke() = when(kind) {
        0 -> DeductCoinIfNeed1.sendUseUpCoinsMessageToMates(key, ref)
        1 -> SpeechManager.releaseAndRemoveTaggedPlayer(key, ref)
        else -> SpeechManager.releaseAndRemovePlayer(key, ref)
    }

    /**
     * Fixes kind to 0, so invoking sends the use-up-coins message to mates.
     */
    constructor(key:String, ref:Ref.ObjectRef<*>) : this(ref, key, 0)
}
