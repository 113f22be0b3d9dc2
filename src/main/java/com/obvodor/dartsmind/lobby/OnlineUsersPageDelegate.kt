/*
 * Callbacks for a tap on an online user or on its cell's right button.
 */
package com.obvodor.dartsmind.lobby

interface OnlineUsersPageDelegate {
    fun onlineUserTapped(playerId: String, playerName: String, isPro: Boolean)
    fun cellRightButtonTapped(playerId: String)
}
