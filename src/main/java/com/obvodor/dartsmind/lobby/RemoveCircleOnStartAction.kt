/*
 * Callback that removes the circle, then clears lobbyManager's leftover created-room info.
 */
package com.obvodor.dartsmind.lobby

import java.lang.ref.WeakReference

internal class RemoveCircleOnStartAction(private val floatingCircle: FloatingCircle) : () -> Unit {
    override fun invoke() {
        WeakReference(floatingCircle).get()?.apply {
            removeCircle()
            lobbyManager.clearResidualCreatedRoomInfo()
        }
    }
}
