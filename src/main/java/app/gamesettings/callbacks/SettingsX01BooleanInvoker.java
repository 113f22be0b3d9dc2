/*
 * Turns a one-argument Kotlin callback carrying a Boolean into a call on one of SettingsX01's two
 * static toggle handlers, chosen by the id fixed at construction.
 */
package app.gamesettings.callbacks;

import com.obvodor.dartsmind.gameSettingsPage.SettingsX01;

import kotlin.jvm.functions.Function1;

public final class SettingsX01BooleanInvoker implements Function1 {
    // Selects which of the settings' handlers this invoker forwards to
    public final int callbackId;
    public final SettingsX01 settings;

    public SettingsX01BooleanInvoker(SettingsX01 settingsX01, int callbackId) {
        this.callbackId = callbackId;
        this.settings = settingsX01;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object p1) {
        boolean checked = (Boolean) p1;
        // Id 0 toggles the checkout-guide option; any other id reaches the general option toggle.
        switch (this.callbackId) {
            case 0:
                return SettingsX01.onShowCheckoutGuideToggled(this.settings, checked);
            default:
                return SettingsX01.onOptionToggled(this.settings, checked);
        }
    }
}
