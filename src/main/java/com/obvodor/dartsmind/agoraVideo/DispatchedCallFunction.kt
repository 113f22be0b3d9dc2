/*
 * Packs an index, a target, an argument and a kind code into a no-argument function, so a call can
 * be built now and run later. On invoke, kind selects one of seven static routines, and the
 * untyped target and argument are cast to the types that routine takes. The casts only run at
 * invoke time, so a target or argument of the wrong type raises ClassCastException then, not at
 * construction.
 */
package com.obvodor.dartsmind.agoraVideo

import android.widget.TextView
import com.obvodor.dartsmind.appSupport.fetchUserAt
import com.obvodor.dartsmind.gameHistory.DetailMatchStatsView
import com.obvodor.dartsmind.gameLogic.RemotePlayManager
import com.obvodor.dartsmind.gamePage.BigCheckoutGuideView
import com.obvodor.dartsmind.statsPage.Practice99StatsView
import kotlin.jvm.internal.Ref
import kotlinx.serialization.internal.EnumDescriptor

@Suppress("UNCHECKED_CAST")
class DispatchedCallFunction(index:Int, target:Any?, kind:Int, argument:Any?) : kotlin.jvm.functions.Function0<Any?>{
    private val index:Int = index
    private val target:Any? = target
    private val kind:Int = kind
    private val argument:Any? = argument

    /**
     * Kinds 0 to 5 map to fixed routines; any other value, including the 6 set by the last
     * constructor, falls through to EnumDescriptor.e.
     */
    override fun invoke(): Any? = when(kind) {
        0 -> AgoraRenderView.applyDeferredUpdate(target as AgoraRenderView, argument as String, index)
        1 -> fetchUserAt(target as ArrayList<Any>, index, argument as Function1<ArrayList<Any>, Unit>)
        2 -> DetailMatchStatsView.renderSavedImage(target as DetailMatchStatsView, index, argument as Ref.ObjectRef<Any>)
        3 -> RemotePlayManager.automaticallyShootStep(target as Ref.ObjectRef<Any>, index, argument as RemotePlayManager)
        4 -> BigCheckoutGuideView.fadeOutLabel(target as TextView, index, argument as BigCheckoutGuideView)
        5 -> Practice99StatsView.showDeferredValue(target as Practice99StatsView, index, argument as String)
        else -> EnumDescriptor.e(index, argument as String, target as EnumDescriptor)
    }

    /**
     * Builds a kind-0 call, e.g. (view, "x", 3) invokes applyDeferredUpdate(view, "x", 3).
     */
    constructor(target:AgoraRenderView, argument:String, index:Int) : this(index, target, 0, argument)
    /**
     * Reorders its parameters into the primary constructor with kind 6.
     */
    constructor(index:Int, argument:String, target:EnumDescriptor) : this(index, target, 6, argument)
}
