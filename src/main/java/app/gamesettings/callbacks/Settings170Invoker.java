/*
 * Adapts a two-int Kotlin callback to one of four static selection handlers on Settings170, chosen
 * by the id stored at construction, and passes the handler's return value back unchanged.
 */
package app.gamesettings.callbacks;

import com.obvodor.dartsmind.gameSettingsPage.Settings170;

import kotlin.jvm.functions.Function2;

public final class Settings170Invoker implements Function2 {
    // Selects which of the settings' handlers this invoker forwards to
    public final int callbackId;
    public final Settings170 settings;

    public Settings170Invoker(Settings170 settings170, int callbackId) {
        this.callbackId = callbackId;
        this.settings = settings170;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object p1, Object p2) {
        // Both arguments must be non-null Integers; anything else fails at the cast or unboxing
        // before any handler runs.
        int first = (Integer) p1;
        int second = (Integer) p2;
        // Id 2 reaches the max-round handler, while 3 or any id outside 0 to 2 reaches the
        // start-score one.
        switch (this.callbackId) {
            case 0:
                return Settings170.onInModeSelected(this.settings, first, second);
            case 1:
                return Settings170.onOutModeSelected(this.settings, first, second);
            case 2:
                return Settings170.onMaxRoundSelected(this.settings, first, second);
            default:
                return Settings170.onStartScoreSelected(this.settings, first, second);
        }
    }
}
