/*
 * Calls one of three ZLBluetoothManager factory methods, named for the adapter, LE scanner and LE
 * advertiser, each time invoke runs, and returns the result as Object.
 */
package com.obvodor.dartsmind.bluetoothConnect;

import kotlin.jvm.functions.Function0;

/**
 * Lambda class.
 */
public final class BluetoothManagerSupplier implements Function0 {
    public final int selector;
    public final ZLBluetoothManager manager;

    public BluetoothManagerSupplier(ZLBluetoothManager zLBluetoothManager, int i) {
        this.selector = i;
        this.manager = zLBluetoothManager;
    }

    @Override
    public final Object invoke() {
        // 0 yields the adapter, 1 the scanner, and 2 or any other value the advertiser.
        switch (selector){
            case 0 :
                return ZLBluetoothManager.createBluetoothAdapter(manager);

            case 1 :
                return ZLBluetoothManager.createLeScanner(manager);

            default:
                return ZLBluetoothManager.createLeAdvertiser(manager);
        }
    }

}
