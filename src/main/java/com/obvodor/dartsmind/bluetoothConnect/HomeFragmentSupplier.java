/*
 * Runs one of seven no-argument BluetoothHomeFragment provider methods per invoke call, chosen by
 * the selector: ones named for the store, creation extras and factory of the home and shared view
 * model scopes, plus the Bluetooth manager. Nothing is cached, so each call reaches the fragment
 * again.
 */
package com.obvodor.dartsmind.bluetoothConnect;

import kotlin.jvm.functions.Function0;

/**
 * Lambda class.
 */
public final class HomeFragmentSupplier implements Function0 {
    public final int selector;
    public final BluetoothHomeFragment fragment;

    public HomeFragmentSupplier(BluetoothHomeFragment bluetoothHomeFragment, int i) {
        this.selector = i;
        this.fragment = bluetoothHomeFragment;
    }

    @Override
    public final Object invoke() {
        // 0 to 2 are the home set and 3 to 5 the shared set; 6 and any value outside 0 to 5 return
        // provideBluetoothManager.
        switch (selector){
            case 0 :
                return BluetoothHomeFragment.provideHomeViewModelStore(fragment);
            case 1 :
                return BluetoothHomeFragment.provideHomeCreationExtras(fragment);

            case 2 :
                return BluetoothHomeFragment.provideHomeViewModelFactory(fragment);
            case 3 :
                return BluetoothHomeFragment.provideSharedViewModelStore(fragment);
            case 4 :
                return BluetoothHomeFragment.provideSharedCreationExtras(fragment);
            case 5:
                return BluetoothHomeFragment.provideSharedViewModelFactory(fragment);
            default:
                return BluetoothHomeFragment.provideBluetoothManager(fragment);

        }
    }
}
