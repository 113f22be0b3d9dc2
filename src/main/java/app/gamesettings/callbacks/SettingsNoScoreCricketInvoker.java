/*
 * Forwards a two-int Kotlin callback to SettingsNoScoreCricket's max-round or mode handler,
 * according to the id fixed at construction, and returns that handler's result unchanged.
 */
package app.gamesettings.callbacks;

import com.obvodor.dartsmind.gameSettingsPage.SettingsNoScoreCricket;

import kotlin.jvm.functions.Function2;

public final class SettingsNoScoreCricketInvoker implements Function2 {
    // Selects which of the settings' handlers this invoker forwards to
    public final int callbackId;
    public final SettingsNoScoreCricket settings;

    public SettingsNoScoreCricketInvoker(SettingsNoScoreCricket settingsNoScoreCricket, int callbackId) {
        this.callbackId = callbackId;
        this.settings = settingsNoScoreCricket;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object p1, Object p2) {
        // Casting and unboxing both arguments first means a null or non-Integer argument fails
        // before either handler is reached.
        int first = (Integer) p1;
        int second = (Integer) p2;
        // Only id 0 reaches the max-round handler; every other id reaches the mode handler.
        switch (this.callbackId) {
            case 0:
                return SettingsNoScoreCricket.handleMaxRoundSelected(this.settings, first, second);
            default:
                return SettingsNoScoreCricket.handleModeSelected(this.settings, first, second);
        }
    }
}
