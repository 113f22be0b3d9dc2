/*
 * Static bridges to newer Android APIs: hour-cycle constants, a resolve-flags object,
 * back-callback casting and registration, and reading a Messenger extra.
 */
package app.platform;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.icu.text.DateFormat;
import android.os.Messenger;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import androidx.appcompat.app.c;

public abstract class PlatformCompat {

    public static int hourCycle11() {
        // ordinal() gives the constant's position in the enum declaration, not a clock value, so
        // HOUR_CYCLE_11 yields its index rather than 11.
        return DateFormat.HourCycle.HOUR_CYCLE_11.ordinal();
    }

    public static int hourCycle12() {
        return DateFormat.HourCycle.HOUR_CYCLE_12.ordinal();
    }

    public static int hourCycle23() {
        return DateFormat.HourCycle.HOUR_CYCLE_23.ordinal();
    }

    public static int hourCycle24() {
        return DateFormat.HourCycle.HOUR_CYCLE_24.ordinal();
    }

    public static PackageManager.ResolveInfoFlags emptyFlags() {
        // Wraps the fixed flag value into the typed object that PackageManager resolve queries
        // take.
        return PackageManager.ResolveInfoFlags.of(65536L);
    }

    public static OnBackInvokedCallback asOnBackInvokedCallback(Object callback) {
        return (OnBackInvokedCallback) callback;
    }

    public static Object clientCallbackMessengerOrNull(Intent intent) {
        // Returns null when the extra is absent or is not a Messenger.
        return intent.getParcelableExtra("ClientCallbackMessenger", Messenger.class);
    }

    public static void registerOnBackInvokedCallback(OnBackInvokedDispatcher dispatcher, c callback) {
        // Overlay priority puts this callback ahead of default-priority ones when a back event is
        // dispatched.
        dispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_OVERLAY, callback);
    }
}
