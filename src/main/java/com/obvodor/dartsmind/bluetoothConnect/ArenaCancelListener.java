/*
 * Routes a cancelled dialog from a BluetoothArenaFragment to one of two static handlers on that
 * fragment, chosen by the integer given at construction.
 */
package com.obvodor.dartsmind.bluetoothConnect;

import android.content.DialogInterface;

/**
 * Lambda class.
 */
public final class ArenaCancelListener implements DialogInterface.OnCancelListener {
    public final int selector;
    public final BluetoothArenaFragment fragment;

    public ArenaCancelListener(BluetoothArenaFragment bluetoothArenaFragment, int i) {
        this.selector = i;
        this.fragment = bluetoothArenaFragment;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {


        // Only 0 picks onDialogCancelled; any other value, such as 1 or -1, falls to
        // onLeaveDialogCancelled.
        switch (selector){
            case 0:
                BluetoothArenaFragment.onDialogCancelled(fragment, dialogInterface);
                return;
            default:
                BluetoothArenaFragment.onLeaveDialogCancelled(fragment, dialogInterface);
                return;
        }
    }
}
