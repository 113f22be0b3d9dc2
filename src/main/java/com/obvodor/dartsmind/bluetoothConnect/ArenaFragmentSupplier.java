/*
 * Runs one of nine no-argument BluetoothArenaFragment provider methods each time invoke is called,
 * named for the store, creation extras and factory of three view model scopes: arena, shared and
 * connection. Nothing is cached here, so every call asks the fragment again, and the selector set
 * at construction fixes which provider runs.
 */
package com.obvodor.dartsmind.bluetoothConnect;

import kotlin.jvm.functions.Function0;

/**
 * Lambda class.
 */
public final class ArenaFragmentSupplier implements Function0 {
    public final int selector;
    public final BluetoothArenaFragment fragment;

    public ArenaFragmentSupplier(BluetoothArenaFragment bluetoothArenaFragment, int i) {
        this.selector = i;
        this.fragment = bluetoothArenaFragment;
    }

    @Override
    public final Object invoke() {

        // Selectors come in groups of three, store then extras then factory: 0 to 2 arena, 3 to 5
        // shared, 6 to 8 connection; 8, like any unlisted value such as 9 or -1, reaches the
        // default branch.
        switch (selector){
            case 0 :
               return BluetoothArenaFragment.provideArenaViewModelStore(fragment);



            case 1 :
               return BluetoothArenaFragment.provideArenaCreationExtras(fragment);

            case 2 :
                return BluetoothArenaFragment.provideArenaViewModelFactory(fragment);



            case 3 :
                return BluetoothArenaFragment.provideSharedViewModelStore(fragment);
            case 4 :
                return BluetoothArenaFragment.provideSharedCreationExtras(fragment);

            case 5 :
                return BluetoothArenaFragment.provideSharedViewModelFactory(fragment);

            case 6:
                return BluetoothArenaFragment.provideConnectionViewModelStore(fragment);

            case 7 :
                return BluetoothArenaFragment.provideConnectionCreationExtras(fragment);

            default:
                return BluetoothArenaFragment.provideConnectionViewModelFactory(fragment);

        }
    }
}
