/*
 * Forwards clicks on BluetoothArenaFragment views to one of five static handlers on that fragment,
 * passing the fragment and the clicked view; the selector fixed at construction picks which
 * handler runs.
 */
package com.obvodor.dartsmind.bluetoothConnect;

import android.view.View;

/**
 * Lambda class.
 */
public final class ArenaClickListener implements View.OnClickListener {
    public final int selector;

    public final BluetoothArenaFragment fragment;

    public ArenaClickListener(BluetoothArenaFragment bluetoothArenaFragment , int i) {
        this.selector = i;
        this.fragment = bluetoothArenaFragment;
    }

    @Override
    public final void onClick(View view) {
        // Values 0 to 3 map to back, start, settings and invite; 4 and any value outside 0 to 3,
        // like 7, fall to onLeaveClicked.
        switch (selector){
            case 0 :
                BluetoothArenaFragment.onBackClicked(fragment, view);
                return;
            case 1 :
                BluetoothArenaFragment.onStartClicked(fragment, view);
                return;

            case 2 :
                BluetoothArenaFragment.onSettingsClicked(fragment, view);
                return;
            case 3 :
                BluetoothArenaFragment.onInviteClicked(fragment, view);
                return;
            default:
                BluetoothArenaFragment.onLeaveClicked(fragment, view);
                return;
        }
    }
}
