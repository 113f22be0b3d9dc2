/*
 * Wraps one of two static pulse actions on a BluetoothCircle as a Runnable, so either can be
 * handed to anything that accepts one.
 */
package com.obvodor.dartsmind.bluetoothConnect;

/**
 * Lambda class.
 */
public final class BluetoothCircleRunnable implements Runnable {
    public final int selector;
    public final BluetoothCircle circle;

    public BluetoothCircleRunnable(BluetoothCircle bluetoothCircle, int i) {
        this.selector = i;
        this.circle = bluetoothCircle;
    }

    @Override
    public final void run() {
        // 0 starts the pulse; every other value ends it.
        switch (selector){
            case 0 :
                BluetoothCircle.startPulse(circle);
                return;
            default:
                BluetoothCircle.endPulse(circle);
                return;

        }

    }
}
