/*
 * Serves as a predicate over TipGroup values and leaves the actual comparison to DVMind. The held
 * group value must have the runtime type that its selector expects, or the cast throws
 * ClassCastException.
 */
package com.obvodor.dartsmind.dartsVision

import java.io.Serializable

import kotlin.jvm.internal.Ref

// Selector 0 matches against a reference holder, any other value matches by group id
class TipGroupFilter(
    val group: Serializable,
    val selector: Int
) : (TipGroup) -> Boolean {
    override fun invoke(tipGroup: TipGroup): Boolean {
        return when (selector) {
            0 -> {
                @Suppress("UNCHECKED_CAST")
                val refPs = group as Ref.ObjectRef<TipPlot>
                return DVMind.isTipGroupRefMatch(refPs, tipGroup)
            }
            else -> {
                val groupId = group as String
                return DVMind.isTipGroupIdMatch(groupId, tipGroup)
            }
        }
    }
}
