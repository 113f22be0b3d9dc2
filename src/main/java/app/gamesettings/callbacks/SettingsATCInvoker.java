/*
 * Forwards a two-int Kotlin callback to SettingsATC's order-mode or segment-mode static handler,
 * according to the id fixed at construction, and returns that handler's result.
 */
package app.gamesettings.callbacks;

import com.obvodor.dartsmind.gameSettingsPage.SettingsATC;

import kotlin.jvm.functions.Function2;

public final class SettingsATCInvoker implements Function2 {
    // Selects which of the settings' handlers this invoker forwards to
    public final int callbackId;
    public final SettingsATC settings;

    public SettingsATCInvoker(SettingsATC settingsATC, int callbackId) {
        this.callbackId = callbackId;
        this.settings = settingsATC;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object p1, Object p2) {
        int first = (Integer) p1;
        int second = (Integer) p2;
        // Id 0 picks the order mode; any other value, not only 1, picks the segment mode.
        switch (this.callbackId) {
            case 0:
                return SettingsATC.selectOrderMode(this.settings, first, second);
            default:
                return SettingsATC.selectSegmentMode(this.settings, first, second);
        }
    }
}
