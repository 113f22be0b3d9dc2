/*
 * Turns a one-argument Kotlin function call into a BluetoothHomeFragment state or UI-flag callback
 * and returns that method's result unchanged.
 */
package com.obvodor.dartsmind.bluetoothConnect;

import com.obvodor.dartsmind.gameLogic.logicHelper.UIFlagInfo;

import kotlin.jvm.functions.Function1;

/**
 * Lambda class.
 */
public final class HomeFragmentFunction implements Function1 {
    public final int selector;
    public final BluetoothHomeFragment fragment;

    public HomeFragmentFunction(BluetoothHomeFragment bluetoothHomeFragment, int i) {
        this.selector = i;
        this.fragment = bluetoothHomeFragment;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (selector){
            case 0 :
                // Selector 0 needs a non-null Integer; null throws NullPointerException on
                // unboxing.
                int intValue = ((Integer) obj).intValue();
                return BluetoothHomeFragment.onStateChanged(fragment, intValue);
            default:
                // Every other selector casts to UIFlagInfo, so an Integer here throws
                // ClassCastException.
                UIFlagInfo uIFlagInfo = (UIFlagInfo) obj;
                return BluetoothHomeFragment.onUIFlagChanged(fragment, uIFlagInfo);

        }
    }
}
