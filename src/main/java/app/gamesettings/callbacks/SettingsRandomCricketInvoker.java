/*
 * Forwards a two-int Kotlin callback to one of SettingsRandomCricket's two static selection
 * handlers, picked by the id stored at construction, and returns that handler's result.
 */
package app.gamesettings.callbacks;

import com.obvodor.dartsmind.gameSettingsPage.SettingsRandomCricket;

import kotlin.jvm.functions.Function2;

public final class SettingsRandomCricketInvoker implements Function2 {
    // Selects which of the settings' handlers this invoker forwards to
    public final int callbackId;
    public final SettingsRandomCricket settings;

    public SettingsRandomCricketInvoker(SettingsRandomCricket settingsRandomCricket, int callbackId) {
        this.callbackId = callbackId;
        this.settings = settingsRandomCricket;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object p1, Object p2) {
        // Both arguments are unboxed up front; null or non-Integer values throw before dispatch.
        int first = (Integer) p1;
        int second = (Integer) p2;
        // Id 0 is max round; every other id is mode.
        switch (this.callbackId) {
            case 0:
                return SettingsRandomCricket.onMaxRoundSelected(this.settings, first, second);
            default:
                return SettingsRandomCricket.onModeSelected(this.settings, first, second);
        }
    }
}
