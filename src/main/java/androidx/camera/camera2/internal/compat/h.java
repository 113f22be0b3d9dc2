/*
 * Static wrappers around platform APIs: one sets the background activity start mode on
 * ActivityOptions, one returns a new ad selection config builder, and one casts an object to
 * AdSelectionManager.
 */
package androidx.camera.camera2.internal.compat;

import android.adservices.adselection.AdSelectionConfig;
import android.adservices.adselection.AdSelectionManager;
import android.app.ActivityOptions;

public abstract class h {

    public static void y(ActivityOptions options, int mode) {
        options.setPendingIntentBackgroundActivityStartMode(mode);
    }

    public static AdSelectionConfig.Builder f() {
        return new AdSelectionConfig.Builder();
    }

    // Only casts; fails with ClassCastException if the object is not an AdSelectionManager.
    public static void z(Object obj) {
        AdSelectionManager adSelectionManager = (AdSelectionManager) obj;
    }
}
