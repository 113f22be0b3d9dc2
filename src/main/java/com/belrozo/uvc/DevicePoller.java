/*
 * Periodically compares the monitor's tracked devices with the system USB device list on the poll
 * handler's thread, and turns each difference into a PollEventTask posted to the main handler.
 * Each run snapshots the tracked keys and the current system list. It posts a task for every
 * tracked device that disappeared, every tracked device that now has permission but is still
 * ATTACHED, and every system device not yet tracked, then schedules itself again. The static
 * dispatch methods forward a device to the monitor's attach, connect or detach processing.
 */
package com.belrozo.uvc;

import android.hardware.usb.UsbDevice;

import java.util.HashSet;

class DevicePoller implements Runnable {
    final USBMonitor monitor;

    public DevicePoller(USBMonitor monitor) {
        this.monitor = monitor;
    }

    public static void dispatchDetach(DevicePoller poller, UsbDevice device) {
        poller.notifyDetach(device);
    }

    public static void dispatchConnect(DevicePoller poller, UsbDevice device) {
        poller.notifyConnect(device);
    }

    public static void dispatchAttach(DevicePoller poller, UsbDevice device) {
        poller.notifyAttach(device);
    }

    @Override
    public void run() {
        // If the monitor is stopped, the run returns before rescheduling itself, which ends the
        // polling loop.
        if (!USBMonitor.isMonitorStarted(monitor)) return;
        // Copying the keys into a set makes the loop below walk a snapshot, even if the main
        // thread changes the map in the meantime.
        HashSet oldDevices = new HashSet(
            USBMonitor.getDevices(monitor).keySet());
        HashSet newDevices =
            new HashSet(
                USBMonitor.getUsbManagerOf(monitor).getDeviceList().values());

        // Handle devices that are still present but may need connection
        for (Object devObj : oldDevices) {
            UsbDevice device = (UsbDevice) devObj;
            USBMonitor.UsbDeviceController controller =
                (USBMonitor.UsbDeviceController) USBMonitor.getDevices(monitor)
                                              .get(device);
            if (controller == null) continue;

            if (!newDevices.contains(device)) {
                // Device removed
                USBMonitor.getMainHandler(monitor).post(
                    new PollEventTask(this, device, 0));
            } else {
                // Device present - check connection status
                if (USBMonitor.getUsbManagerOf(monitor).hasPermission(device) &&
                    USBMonitor.UsbDeviceController.statusOf(controller) == USBMonitor.UsbDeviceStatus.ATTACHED) {
                    USBMonitor.getMainHandler(monitor).post(
                        new PollEventTask(this, device, 1));
                }
            }
        }

        // Handle new devices
        for (Object devObj : newDevices) {
            UsbDevice device = (UsbDevice) devObj;
            // processAttach never puts a device it rejected into the map, so such a device is
            // posted again on every poll.
            if (!oldDevices.contains(device)) {
                USBMonitor.getMainHandler(monitor).post(
                    new PollEventTask(this, device, 2));
            }
        }

        // Runs again 2000 ms later on the same handler; destroy removes this callback before it
        // quits the looper.
        USBMonitor.getPollHandler(monitor).postDelayed(this, 2000L);
    }

    private void notifyAttach(UsbDevice device) {
        USBMonitor.attachDevice(monitor, device);
    }

    private void notifyConnect(UsbDevice device) {
        USBMonitor.connectDevice(monitor, device);
    }

    private void notifyDetach(UsbDevice device) {
        USBMonitor.detachDevice(monitor, device);
    }
}
