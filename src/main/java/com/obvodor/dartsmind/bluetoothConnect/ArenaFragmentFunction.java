/*
 * Adapts a one-argument Kotlin function to BluetoothArenaFragment callbacks, unpacking either an
 * Integer state or a UIFlagInfo and returning whatever the chosen fragment method returns.
 */
package com.obvodor.dartsmind.bluetoothConnect;

import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo;

import kotlin.jvm.functions.Function1;

/**
 * Lambda class.
 */
public final class ArenaFragmentFunction implements Function1 {
    public final int selector;
    public final BluetoothArenaFragment fragment;

    public ArenaFragmentFunction(BluetoothArenaFragment bluetoothArenaFragment , int i) {
        this.selector = i;
        this.fragment = bluetoothArenaFragment;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (selector){
            case 0 :
                // Unboxing means a null or non-Integer argument throws here, before the fragment
                // is reached.
                int intValue = ((Integer) obj).intValue();
                    return BluetoothArenaFragment.onStateChanged(fragment, intValue);

            default:
                // Any selector other than 0 expects a UIFlagInfo; another type throws
                // ClassCastException.
                UIFlagInfo uIFlagInfo = (UIFlagInfo) obj;
                return BluetoothArenaFragment.onUIFlagChanged(fragment, uIFlagInfo);


        }
    }
}
