/*
 * Forwards a two-int Kotlin callback to one of four static selection handlers on SettingsKiller,
 * chosen by the id stored at construction, and returns the handler's result.
 */
package app.gamesettings.callbacks;

import com.obvodor.dartsmind.gameSettingsPage.SettingsKiller;

import kotlin.jvm.functions.Function2;

public final class SettingsKillerInvoker implements Function2 {
    // Selects which of the settings' handlers this invoker forwards to
    public final int callbackId;
    public final SettingsKiller settings;

    public SettingsKillerInvoker(SettingsKiller settingsKiller, int callbackId) {
        this.callbackId = callbackId;
        this.settings = settingsKiller;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object p1, Object p2) {
        int first = (Integer) p1;
        int second = (Integer) p2;
        // Ids 0, 1 and 2 pick the life amount, number mode and killer mode handlers; any other id,
        // such as 3 or -1, picks the option handler.
        switch (this.callbackId) {
            case 0:
                return SettingsKiller.handleLifeAmountSelected(this.settings, first, second);
            case 1:
                return SettingsKiller.handleNumberModeSelected(this.settings, first, second);
            case 2:
                return SettingsKiller.handleKillerModeSelected(this.settings, first, second);
            default:
                return SettingsKiller.handleOptionSelected(this.settings, first, second);
        }
    }
}
