/*
 * Callbacks from a draggable avatar: long-press progress and end, taps, and updates.
 */
package com.obvodor.dartsmind.views

public interface DraggableAvatarDelegate {
    fun avatarLongPressInProgress()
    fun avatarLongPressFinished()
    fun onScreenAvatarTapped(playerId: String)
    fun onScreenAvatarUpdated()
}
