/*
 * Forwards clicks from BluetoothHomeFragment views to its back, host or join handler, passing the
 * fragment and the clicked view.
 */
package com.obvodor.dartsmind.bluetoothConnect;

import android.view.View;

/**
 * Lambda class.
 */
public final class HomeClickListener implements View.OnClickListener {
    public final int selector;

    public final BluetoothHomeFragment fragment;

    public HomeClickListener(BluetoothHomeFragment bluetoothHomeFragment, int i) {
        this.selector = i;
        this.fragment = bluetoothHomeFragment;
    }

    @Override
    public final void onClick(View view) {

        // 0 is back and 1 is host; 2 and any other value, such as -1, go to onJoinClicked.
        switch (selector){
            case 0 :
                BluetoothHomeFragment.onBackClicked(fragment, view);
                return;
            case 1 :
                BluetoothHomeFragment.onHostClicked(fragment, view);
                return;
            default:
                BluetoothHomeFragment.onJoinClicked(fragment, view);
                return;

        }

    }
}
