/*
 * Forwards a two-int Kotlin callback to SettingsCutThroat's max-round or mode-selection save
 * handler, picked by the id fixed at construction, and returns what that handler returns.
 */
package app.gamesettings.callbacks;

import com.obvodor.dartsmind.gameSettingsPage.SettingsCutThroat;

import kotlin.jvm.functions.Function2;

public final class SettingsCutThroatInvoker implements Function2 {
    // Selects which of the settings' handlers this invoker forwards to
    public final int callbackId;
    public final SettingsCutThroat settings;

    public SettingsCutThroatInvoker(SettingsCutThroat settingsCutThroat, int callbackId) {
        this.callbackId = callbackId;
        this.settings = settingsCutThroat;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object p1, Object p2) {
        int first = (Integer) p1;
        int second = (Integer) p2;
        // Id 0 saves the max round; every other id saves the mode selection, with both ints passed
        // through in order.
        switch (this.callbackId) {
            case 0:
                return SettingsCutThroat.saveMaxRound(this.settings, first, second);
            default:
                return SettingsCutThroat.saveModeSelection(this.settings, first, second);
        }
    }
}
