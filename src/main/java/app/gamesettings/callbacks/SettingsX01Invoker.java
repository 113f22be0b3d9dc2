/*
 * Forwards a two-int Kotlin callback to one of four static selection handlers on SettingsX01,
 * chosen by the id stored at construction. It serves the integer-pair events, while
 * SettingsX01BooleanInvoker serves the Boolean toggles.
 */
package app.gamesettings.callbacks;

import com.obvodor.dartsmind.gameSettingsPage.SettingsX01;

import kotlin.jvm.functions.Function2;

public final class SettingsX01Invoker implements Function2 {
    // Selects which of the settings' handlers this invoker forwards to
    public final int callbackId;
    public final SettingsX01 settings;

    public SettingsX01Invoker(SettingsX01 settingsX01, int callbackId) {
        this.callbackId = callbackId;
        this.settings = settingsX01;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object p1, Object p2) {
        int first = (Integer) p1;
        int second = (Integer) p2;
        // Ids 0 to 2 pick in mode, out mode and start score, and any other id picks max round, so
        // the last two are swapped compared with Settings170Invoker.
        switch (this.callbackId) {
            case 0:
                return SettingsX01.onInModeSelected(this.settings, first, second);
            case 1:
                return SettingsX01.onOutModeSelected(this.settings, first, second);
            case 2:
                return SettingsX01.onStartScoreSelected(this.settings, first, second);
            default:
                return SettingsX01.onMaxRoundSelected(this.settings, first, second);
        }
    }
}
