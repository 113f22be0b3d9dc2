/*
 * Forwards a two-int Kotlin callback to one of SettingsGotcha's two static selection handlers,
 * chosen by the id given at construction, and returns the handler's result unchanged.
 */
package app.gamesettings.callbacks;

import com.obvodor.dartsmind.gameSettingsPage.SettingsGotcha;

import kotlin.jvm.functions.Function2;

public final class SettingsGotchaInvoker implements Function2 {
    // Selects which of the settings' handlers this invoker forwards to
    public final int callbackId;
    public final SettingsGotcha settings;

    public SettingsGotchaInvoker(SettingsGotcha settingsGotcha, int callbackId) {
        this.callbackId = callbackId;
        this.settings = settingsGotcha;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object p1, Object p2) {
        int first = (Integer) p1;
        int second = (Integer) p2;
        // Id 0 reaches the out-mode handler; any other id reaches the target-score handler, with
        // the two ints passed in the order received.
        switch (this.callbackId) {
            case 0:
                return SettingsGotcha.onOutModeSelected(this.settings, first, second);
            default:
                return SettingsGotcha.onTargetScoreSelected(this.settings, first, second);
        }
    }
}
