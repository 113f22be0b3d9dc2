/*
 * Tracks USB devices that match a fixed filter, asks for permission to use them and reports status
 * changes to registered listeners through a single shared instance. start sets up the UsbManager,
 * the permission broadcast receiver and a background poll handler, and destroy undoes all of them.
 * Attach, permission and detach broadcasts, and the poller's periodic events, all lead to
 * processAttach, processConnect, processCancel or processDetach. These methods change the
 * ConcurrentHashMap from UsbDevice to UsbDeviceController and the controller's status. Callers
 * then find a controller by uniqueId to open or close its UsbDeviceConnection and get the file
 * descriptor.
 */
package com.belrozo.uvc;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belrozo.nydus.DeviceFilter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import us.zoom.core.helper.ZMLog;
import us.zoom.libtools.utils.ZmOsUtils;
import us.zoom.video_sdk.o1;

public final class USBMonitor {
    private static final String USB_PERMISSION_PREFIX = "us.zoom.sdk.USB_PERMISSION.";
    private static final String TAG = "USBMonitor";
    /**
     * volatile, so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile USBMonitor instance;

    /**
     * The instance's hash code is appended, so the broadcast action string belongs to this object;
     * the receiver compares incoming actions with it.
     */
    private final String permissionAction = USB_PERMISSION_PREFIX + hashCode();
    /**
     * Keys are the UsbDevice objects from the system or from broadcasts, so lookups depend on
     * UsbDevice equality. Entries are added only by processAttach and removed by processDetach or
     * destroy.
     */
    private final ConcurrentHashMap<UsbDevice, UsbDeviceController> devices = new ConcurrentHashMap<>();
    private DeviceFilter deviceFilter;
    @Nullable
    private PendingIntent permissionIntent;
    @Nullable
    private List<DeviceListener> listeners = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    // 用于处理 USB 相关事件的 Handler
    @Nullable
    private Handler pollHandler;
    @Nullable
    private UsbManager usbManager;
    /**
     * Every process* method and the receiver check this first, so events that arrive before start
     * finishes or after destroy are dropped.
     */
    private volatile boolean started;
    private CameraApiProbe cameraProbe;
    private final Runnable pollTask = new DevicePoller(this);

    private USBMonitor() {}

    private void initialize(@NonNull Context context) {
        this.usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        // The filter is built from fixed arguments; processAttach tracks only devices it matches.
        this.deviceFilter = new DeviceFilter(-1, -1, 239, 2, -1, null, null, null, false);
    }

    @NonNull
    public static USBMonitor getInstance() {
        // The first unsynchronized check skips the lock once the instance exists; the second check
        // inside the lock stops two threads from each creating one.
        if (instance == null) {
            synchronized (USBMonitor.class) {
                if (instance == null) {
                    instance = new USBMonitor();
                }
            }
        }

        return instance;
    }

    private final BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (!started) {
                return;
            }
            final String action = intent.getAction();
            ZMLog.i(TAG, "onReceive action: " + action);
            // The permission result runs under the monitor's lock, the same lock that
            // requestPermission, register and unregister use.
            if (permissionAction.equals(action)) {
                synchronized (USBMonitor.this) {
                    final UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        if (device != null) {
                            ZMLog.i(TAG, "request permission result: granted");
                            processConnect(device);
                        }
                    } else { // 权限授权失败
                        ZMLog.i(TAG, "request permission result: denied");
                        // Denial is reported even when the extra device is null; processCancel
                        // then returns without doing anything.
                        processCancel(device);
                    }
                }
            } else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                final UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                processAttach(device);
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                final UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                if (device == null) {
                    return;
                }
                final UsbDeviceController controller = devices.get(device);
                // Only devices already tracked are passed on, so detaching an untracked or
                // filtered-out device produces no callback.
                if (controller == null) {
                    return;
                }
                processDetach(device);
            }
        }
    };

    /**
     * Scans the controllers and closes the connection of the first one whose uniqueId matches;
     * returns false for an empty id or when nothing matches.
     */
    public boolean closeByUniqueId(String uniqueId) {
        if (TextUtils.isEmpty(uniqueId)) {
            return false;
        }
        for (UsbDeviceController controller : devices.values()) {
            if (controller == null) {
                continue;
            }
            DeviceInfo deviceInfo = controller.getInfo();
            if (deviceInfo != null && uniqueId.equals(deviceInfo.uniqueId)) {
                controller.closeConnection();
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the file descriptor from the matching controller's open, or -1 for an empty id or an
     * unknown device. An id has the form deviceId:vendorId:productId, as built in
     * createDeviceInfo.
     */
    public int openDevice(String uniqueId) {
        if (TextUtils.isEmpty(uniqueId)) {
            return -1;
        }
        for (UsbDeviceController controller : devices.values()) {
            if (controller == null) {
                continue;
            }
            DeviceInfo deviceInfo = controller.getInfo();
            if (deviceInfo != null && uniqueId.equals(deviceInfo.uniqueId)) {
                return controller.open();
            }
        }
        ZMLog.i(TAG, "openDevice not found. uniqueId: " + uniqueId);
        return -1;
    }

    @MainThread
    public void destroy(@Nullable Context context) {
        ZMLog.i(TAG, "destroy isStarted: " + started);
        if (context == null) {
            return;
        }
        // A null context or a monitor that never started leaves everything untouched.
        if (!started) {
            return;
        }
        pollHandler.removeCallbacks(pollTask);
        unregister(context);
        // Detaching goes through a copy of the keys because processDetach removes entries from the
        // map while the loop runs. It has to happen before started is cleared, since processDetach
        // returns early once started is false.
        final HashSet<UsbDevice> keys = new HashSet<>(devices.keySet());
        try {
            for (final UsbDevice device : keys) {
                final UsbDeviceController controller = devices.get(device);
                if (controller != null) {
                    processDetach(device);
                }
            }
        } catch (Exception e) {
            ZMLog.e(TAG, e, "close error");
        }

        // Clears any entries left by a failed detach, so a later start begins with an empty map.
        devices.clear();
        try {
            // Quitting the looper ends the HandlerThread that createBackgroundHandler started.
            pollHandler.getLooper().quit();
        } catch (Exception e) {
            ZMLog.e(TAG, e, "quit error");
        }
        started = false;
    }

    @SuppressLint("MutableImplicitPendingIntent")
    private synchronized void register(@NonNull Context context) {
        // A second call while already registered does nothing, which keeps one PendingIntent and
        // one receiver per start.
        if (permissionIntent != null) {
            return;
        }
        ZMLog.i(TAG, "register");
        try {
            if (ZmOsUtils.isAtLeastU()) {
                // This branch sets the app's package on the intent. FLAG_MUTABLE lets UsbManager
                // fill in the device and grant extras that the receiver reads.
                permissionIntent = PendingIntent.getBroadcast(context, 0, new Intent(permissionAction).setPackage(context.getPackageName()), PendingIntent.FLAG_MUTABLE);
            } else if (ZmOsUtils.isAtLeastS()) {
                permissionIntent = PendingIntent.getBroadcast(context, 0, new Intent(permissionAction), PendingIntent.FLAG_MUTABLE);
            } else {
                permissionIntent = PendingIntent.getBroadcast(context, 0, new Intent(permissionAction), 0);
            }

            final IntentFilter filter = new IntentFilter(permissionAction);
            filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
            filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
            o1.a(context, usbReceiver, filter, false);
        } catch (Exception e) {
            // On failure permissionIntent may be left set or null; requestPermission later falls
            // back to cancel only when it is null.
            ZMLog.i(TAG, "register fail: mPermissionIntent: " + (permissionIntent == null) + e);
        }
    }

    private synchronized void unregister(@NonNull Context context) {
        if (permissionIntent == null) {
            return;
        }
        try {
            context.unregisterReceiver(usbReceiver);
        } catch (Exception e) {
            ZMLog.i(TAG, e, "unregisterReceiver error");
        }
        permissionIntent = null;
    }

    public void startDefault(@Nullable Context context) {
        start(context, null);
    }

    /**
     * Steps run in a set order: stop on TV devices, get the UsbManager, register the receiver,
     * store the probe, create the poll thread and schedule the first poll after 1000 ms. started
     * is set last, and the start is given up if the context or the UsbManager is missing.
     */
    public void start(@Nullable Context context, @Nullable CameraApiProbe cameraProbe) {
        ZMLog.i(TAG, "start isStarted: " + started);
        if (started) {
            return;
        }
        if (context == null) {
            ZMLog.i(TAG, "start, context is null");
            return;
        }
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEVISION)) {
            return;
        }
        initialize(context);
        if (usbManager == null) {
            return;
        }
        register(context);
        this.cameraProbe = cameraProbe;
        pollHandler = createBackgroundHandler(TAG);
        pollHandler.postDelayed(pollTask, 1000L);
        started = true;
    }

    public synchronized boolean isStarted() {
        return started;
    }

    /**
     * Each call starts a new HandlerThread; the caller has to quit its looper to end the thread.
     */
    public static Handler createBackgroundHandler(final String name) {
        final HandlerThread thread = new HandlerThread(name);
        thread.start();
        return new Handler(thread.getLooper());
    }

    public UsbManager getUsbManager() {
        return usbManager;
    }

    public boolean hasPermission(UsbDevice device) {
        if (!started) {
            return false;
        }
        // Gives false before start or for a null device, instead of asking the UsbManager.
        return device != null && usbManager.hasPermission(device);
    }

    @NonNull
    public List<DeviceInfo> getDeviceList() {
        final List<DeviceInfo> result = new ArrayList<>();
        if (!started) {
            return result;
        }
        // Works on a copy of the controllers so the loop isn't affected by concurrent map changes;
        // the returned list has no defined order.
        final HashSet<UsbDeviceController> values = new HashSet<>(devices.values());
        for (UsbDeviceController controller : values) {
            if (controller == null) {
                continue;
            }
            final DeviceInfo info = controller.getInfo();
            result.add(info);
        }

        return result;
    }

    @NonNull
    public HashSet<String> getConnectedDeviceIds() {
        final HashSet<String> result = new HashSet<>();
        if (!started) {
            return result;
        }
        final HashSet<UsbDeviceController> values = new HashSet<>(devices.values());
        for (UsbDeviceController controller : values) {
            if (controller == null) {
                continue;
            }
            final DeviceInfo info = controller.getInfo();
            // Only controllers in CONNECTED status are counted, that is, devices whose permission
            // was granted.
            if (info != null && controller.getStatus() == UsbDeviceStatus.CONNECTED) {
                result.add(String.valueOf(info.uniqueId));
            }
        }
        return result;
    }

    /**
     * Fills the given DeviceInfo, or a new one when info is null, from the device and connection.
     * For example, deviceId 1002, vendorId 1133 and productId 2085 give the uniqueId
     * "1002:1133:2085". The name "/dev/bus/usb/001/002" with product "Cam" gives the devicePath
     * "/dev/bus/usb/001/002,Cam". With an empty name and product the path is "/dev/bus/usb,USB
     * Camera". fileDescriptor changes only when a connection is given.
     */
    public static DeviceInfo createDeviceInfo(final UsbDevice device, final UsbDeviceConnection connection, DeviceInfo info) {
        if (info == null) {
            info = new DeviceInfo();
        }
        DeviceInfo.reset(info);
        if (device == null) {
            return info;
        }

        info.deviceId = device.getDeviceId();
        info.vendorId = device.getVendorId();
        info.productId = device.getProductId();
        info.uniqueId = info.deviceId + ":" + info.vendorId + ":" + info.productId;
        info.productName = device.getProductName();
        if (TextUtils.isEmpty(info.productName)) {
            info.productName = "USB Camera";
        }
        info.devicePath = device.getDeviceName();
        if (TextUtils.isEmpty(info.devicePath) || !info.devicePath.contains("/dev/bus/usb")) {
            info.devicePath = "/dev/bus/usb";
        }
        info.devicePath += "," + info.productName;
        if (connection != null) {
            info.fileDescriptor = connection.getFileDescriptor();
        }
        return info;
    }

    @MainThread
    private void processConnect(UsbDevice device) {
        if (!started) {
            return;
        }
        ZMLog.i(TAG, "processConnect device=" + device.getProductId());
        final UsbDeviceController controller = devices.get(device);
        if (controller == null) {
            return;
        }
        // Repeated grants or poll events for a device that is already connected produce no second
        // callback.
        if (controller.getStatus() == UsbDeviceStatus.CONNECTED) {
            return;
        }
        UsbDeviceController.setStatus(controller, UsbDeviceStatus.CONNECTED);
        for (final DeviceListener listener : listeners) {
            // Listener callbacks are posted to the main handler as CallbackTask with code 1, not
            // called directly.
            mainHandler.post(new CallbackTask(listener, controller, 1));
        }
    }

    @MainThread
    private void processDetach(UsbDevice device) {
        if (!started) {
            return;
        }
        ZMLog.i(TAG, "processDetach device=" + device.getProductId());
        // The controller is removed from the map before the status check, so the device stops
        // being tracked even if it was already DETACHED.
        final UsbDeviceController controller = devices.remove(device);
        if (controller == null) {
            return;
        }
        if (controller.getStatus() == UsbDeviceStatus.DETACHED) {
            return;
        }
        UsbDeviceController.setStatus(controller, UsbDeviceStatus.DETACHED);
        for (final DeviceListener listener : listeners) {
            // Unlike the connect and cancel paths, onDetach is called right away on the current
            // thread.
            listener.onDetach(controller);
        }
    }

    private void processCancel(UsbDevice device) {
        if (!started) {
            return;
        }
        if (device == null) {
            return;
        }
        ZMLog.i(TAG, "processCancel device=" + device.getProductId());
        final UsbDeviceController controller = devices.get(device);
        if (controller == null) {
            return;
        }
        // Status becomes CANCELED even when the device was CONNECTED, and each listener gets a
        // CallbackTask with code 0 on the main handler.
        UsbDeviceController.setStatus(controller, UsbDeviceStatus.CANCELED);
        for (final DeviceListener listener : listeners) {
            mainHandler.post(new CallbackTask(listener, controller, 0));
        }
    }

    @MainThread
    private void processAttach(@Nullable UsbDevice device) {
        if (!started) {
            return;
        }
        ZMLog.i(TAG, "processAttach device=" + (device != null ? "" + device.getProductId() : "null"));
        if (device == null) {
            return;
        }

        boolean canRecognizeUSBCameraByCameraAPI = cameraProbe != null && cameraProbe.canRecognizeByCameraApi();
        // When the probe reports that the camera API can handle the device, it is left untracked,
        // so the poller offers it again on each run.
        if (canRecognizeUSBCameraByCameraAPI) {
            ZMLog.i(TAG, "processAttach canRecognizeUSBCameraByCameraAPI");
            return;
        }

        if (!deviceFilter.matches(device)) {
            return;
        }

        final UsbDeviceController controller = new UsbDeviceController(this, device);
        // put replaces any earlier controller for an equal device key, so a repeated attach starts
        // again from ATTACHED.
        devices.put(device, controller);

        requestPermission(device);
    }

    /**
     * Returns true when permission already exists, in which case the device is connected at once,
     * or when the request was handed to UsbManager; the answer then comes back through
     * usbReceiver. Returns false when not started, when the request throws, or when no permission
     * intent is registered; the last two also cancel the device.
     */
    public synchronized boolean requestPermission(UsbDevice device) {
        ZMLog.i(TAG, "request permission device=" + device.getProductId());
        if (!started) {
            return false;
        }
        boolean result = false;
        if (permissionIntent != null) {
            boolean isPermission = usbManager.hasPermission(device);
            ZMLog.i(TAG, "request permission, has permission: " + isPermission);
            if (isPermission) {
                processConnect(device);
            } else {
                try {
                    ZMLog.i(TAG, "start request permission...");
                    usbManager.requestPermission(device, permissionIntent);
                } catch (Exception e) {
                    ZMLog.e(TAG, e, "request permission failed");
                    processCancel(device);
                    return result;
                }
            }
            result = true;
        } else {
            ZMLog.i(TAG, "request permission failed, not registered?");
            processCancel(device);
        }
        return result;
    }

    private static void dispatchAttach(final DeviceListener listener, final UsbDeviceController controller) {
        listener.onAttach(controller);
    }

    private static void dispatchCancel(final DeviceListener listener, final UsbDeviceController controller) {
        listener.onCancel(controller);
    }

    public static void invokeCancel(DeviceListener listener, UsbDeviceController controller) {
        dispatchCancel(listener, controller);
    }

    public static void invokeAttach(DeviceListener listener, UsbDeviceController controller) {
        dispatchAttach(listener, controller);
    }

    /**
     * These static accessors expose private state and process methods to DevicePoller and other
     * classes in the package.
     */
    public static String getPermissionAction(USBMonitor monitor) {
        return monitor.permissionAction;
    }

    public static ConcurrentHashMap getDevices(USBMonitor monitor) {
        return monitor.devices;
    }

    public static UsbManager getUsbManagerOf(USBMonitor monitor) {
        return monitor.usbManager;
    }

    public static Handler getPollHandler(USBMonitor monitor) {
        return monitor.pollHandler;
    }

    public static Handler getMainHandler(USBMonitor monitor) {
        return monitor.mainHandler;
    }

    public static boolean isMonitorStarted(USBMonitor monitor) {
        return monitor.started;
    }

    public static void attachDevice(USBMonitor monitor, UsbDevice device) {
        monitor.processAttach(device);
    }

    public static void cancelDevice(USBMonitor monitor, UsbDevice device) {
        monitor.processCancel(device);
    }

    public static void connectDevice(USBMonitor monitor, UsbDevice device) {
        monitor.processConnect(device);
    }

    public static void detachDevice(USBMonitor monitor, UsbDevice device) {
        monitor.processDetach(device);
    }

    public static final class UsbDeviceController implements Cloneable {
        /**
         * Weak references keep the controller from holding the monitor or the device alive, so
         * getMonitor and getDevice may return null.
         */
        private final WeakReference<USBMonitor> monitorRef;
        private final WeakReference<UsbDevice> deviceRef;
        private UsbDeviceStatus status;
        private DeviceInfo info;
        private UsbDeviceConnection connection;

        private UsbDeviceController(final USBMonitor monitor, final UsbDevice device) {
            ZMLog.i(TAG, "UsbDeviceController: constructor");
            this.monitorRef = new WeakReference<>(monitor);
            this.deviceRef = new WeakReference<>(device);
            this.status = UsbDeviceStatus.ATTACHED;
            // The info is built without a connection, so fileDescriptor starts at 0 until open
            // succeeds.
            this.info = createDeviceInfo(device, null, null);
        }

        public static DeviceInfo infoOf(UsbDeviceController controller) {
            return controller.info;
        }

        public static UsbDeviceStatus statusOf(UsbDeviceController controller) {
            return controller.status;
        }

        public static void setStatus(UsbDeviceController controller, UsbDeviceStatus status) {
            controller.status = status;
        }

        public void detach() {
            status = UsbDeviceStatus.DETACHED;
        }

        public void cancel() {
            status = UsbDeviceStatus.CANCELED;
        }

        public UsbDeviceStatus getStatus() {
            return status;
        }

        public DeviceInfo getInfo() {
            return info;
        }

        /**
         * Synchronized with getConnection so a close can't interleave with a read of the field.
         */
        public synchronized void closeConnection() {
            ZMLog.i(TAG, "UsbDeviceController: close device");
            if (connection != null) {
                connection.close();
                connection = null;
            }
        }

        public synchronized UsbDeviceConnection getConnection() {
            return (connection);
        }

        public USBMonitor getMonitor() {
            return monitorRef.get();
        }

        public UsbDevice getDevice() {
            return deviceRef.get();
        }

        /**
         * Closes any earlier connection, opens the device and tries once more right away if that
         * fails. It then rebuilds info from the result. Returns -1 if the monitor or device has
         * been collected. If both attempts fail, the new info keeps fileDescriptor at 0, and 0 is
         * returned.
         */
        public int open() {
            final USBMonitor m = monitorRef.get();
            final UsbDevice device = deviceRef.get();
            if (m == null || device == null) {
                return -1;
            }
            closeConnection();
            connection = m.getUsbManager().openDevice(device);
            if (connection == null) {
                ZMLog.e(TAG, "UsbDeviceController: openDevice failed, wait and try again");
                connection = m.getUsbManager().openDevice(device);
            }

            info = createDeviceInfo(device, connection, null);
            if (connection == null) {
                ZMLog.e(TAG, "UsbDeviceController: could not connect to device: " + info.productId);
            }
            return info.fileDescriptor;
        }

        @Override
        public boolean equals(final Object o) {
            if (o == null) {
                return false;
            }
            if (o instanceof UsbDeviceController) {
                final UsbDevice otherDevice = ((UsbDeviceController) o).deviceRef.get();
                // Two controllers are equal when their devices are equal, or when both references
                // have been cleared.
                return otherDevice == null ? deviceRef.get() == null : otherDevice.equals(deviceRef.get());
            } else if (o instanceof UsbDevice) {
                // A controller also counts as equal to its own UsbDevice; the reverse comparison
                // depends on UsbDevice.equals.
                return o.equals(deviceRef.get());
            }

            return super.equals(o);
        }
    }

    /**
     * Each status carries a fixed integer code from 0 to 3, available through getStatus.
     */
    public enum UsbDeviceStatus {
        ATTACHED(0),
        CONNECTED(1),
        DETACHED(2),
        CANCELED(3),;

        private final int status;

        UsbDeviceStatus(int status) {
            this.status = status;
        }

        public int getStatus() {
            return status;
        }
    }

    public void addListener(DeviceListener listener) {
        // Duplicates are checked with equals, so adding the same listener twice registers it once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(DeviceListener listener) {
        listeners.remove(listener);
    }

    public interface CameraApiProbe {
        boolean canRecognizeByCameraApi();
    }

    public interface DeviceListener {
        void onAttach(final @Nullable UsbDeviceController controller);

        void onDetach(final @Nullable UsbDeviceController controller);

        void onCancel(final @Nullable UsbDeviceController controller);
    }

    public static class DeviceInfo {
        public int deviceId;
        public int vendorId;
        public int productId;
        public int fileDescriptor;
        public String uniqueId;
        public String productName;
        public String devicePath;

        /**
         * Clears the ids, name and path; uniqueId and fileDescriptor are left as they were.
         */
        public static void reset(final DeviceInfo info) {
            info.clearFields();
        }

        private void clearFields() {
            productId = 0;
            vendorId = 0;
            deviceId = 0;
            devicePath = null;
            productName = null;
        }

        @Override
        public String toString() {
            // The text has only the ids and name; a missing name is shown as empty.
            return String.format("UsbDevice:deviceId=%d,vendorId=%d,productId=%d,productName=%s",
                    deviceId, vendorId, productId, productName != null ? productName : "");
        }
    }
}
