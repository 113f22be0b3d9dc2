/*
 * Forwards a two-int Kotlin callback to SettingsTactic's through-to or mode handler, selected by
 * the id given at construction, and returns whatever the handler returns.
 */
package app.gamesettings.callbacks;

import com.obvodor.dartsmind.gameSettingsPage.SettingsTactic;

import kotlin.jvm.functions.Function2;

public final class SettingsTacticInvoker implements Function2 {
    // Selects which of the settings' handlers this invoker forwards to
    public final int callbackId;
    public final SettingsTactic settings;

    public SettingsTacticInvoker(SettingsTactic settingsTactic, int callbackId) {
        this.callbackId = callbackId;
        this.settings = settingsTactic;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object p1, Object p2) {
        int first = (Integer) p1;
        int second = (Integer) p2;
        // Id 0 picks the through-to handler; any other id, not only 1, falls to the mode handler.
        switch (this.callbackId) {
            case 0:
                return SettingsTactic.onThroughToSelected(this.settings, first, second);
            default:
                return SettingsTactic.onModeSelected(this.settings, first, second);
        }
    }
}
