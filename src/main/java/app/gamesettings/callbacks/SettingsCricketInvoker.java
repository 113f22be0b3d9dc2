/*
 * Turns a one-argument Kotlin callback carrying a Boolean into a call on one of SettingsCricket's
 * two static save handlers, selected by the id stored at construction.
 */
package app.gamesettings.callbacks;

import com.obvodor.dartsmind.gameSettingsPage.SettingsCricket;

import kotlin.jvm.functions.Function1;

public final class SettingsCricketInvoker implements Function1 {
    // Selects which of the settings' handlers this invoker forwards to
    public final int callbackId;
    public final SettingsCricket settings;

    public SettingsCricketInvoker(SettingsCricket settingsCricket, int callbackId) {
        this.callbackId = callbackId;
        this.settings = settingsCricket;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object p1) {
        // A null argument throws NullPointerException on unboxing, so callers must always pass a
        // Boolean.
        boolean checked = (Boolean) p1;
        switch (this.callbackId) {
            case 0:
                return SettingsCricket.saveOverkill(this.settings, checked);
            default:
                return SettingsCricket.saveToggleValue(this.settings, checked);
        }
    }
}
