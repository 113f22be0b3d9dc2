/*
 * Bundles a ZLBluetoothManager and a PlayerInfo into a Runnable that, when run, passes both to
 * notifyPlayerInfo on either ZLBluetoothManager$gattCallback$1 or
 * ZLBluetoothManager$gattServerCallback$1.
 */
package com.obvodor.dartsmind.bluetoothConnect;

import com.obvodor.dartsmind.gameLogic.logicHelper.PlayerInfo;

/**
 * Lambda class.
 */
public final class BluetoothManagerRunnable implements Runnable {
    public final int selector;
    public final ZLBluetoothManager manager;
    public final PlayerInfo info;

    public BluetoothManagerRunnable(ZLBluetoothManager zLBluetoothManager, PlayerInfo playerInfo, int i) {
        this.selector = i;
        this.manager = zLBluetoothManager;
        // The field holds a reference, so run passes the object given here, including any later
        // changes made to that same object.
        this.info = playerInfo;
    }

    @Override
    public final void run() {
        switch (selector){
            case 0 :
                ZLBluetoothManager$gattCallback$1.notifyPlayerInfo(manager, info);
                return;
            default:
                ZLBluetoothManager$gattServerCallback$1.notifyPlayerInfo(manager, info);
                return;
        }

    }
}
