/*
 * Callbacks for reporting a found player, a reached maximum count, and a player shown on the
 * central device.
 */
package com.obvodor.dartsmind.bluetoothConnect

import com.obvodor.dartsmind.gameLogic.logicHelper.PlayerInfo

interface ZLBluetoothDelegate {
    fun didFindPlayer(playerInfo: PlayerInfo)
    fun didReachMaxAmount()
    fun didDisplayOnCentralDevice(playerInfo: PlayerInfo)
}
