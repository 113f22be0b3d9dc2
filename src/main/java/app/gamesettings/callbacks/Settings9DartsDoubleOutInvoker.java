/*
 * Forwards a two-int Kotlin callback to one of two static handlers on Settings9DartsDoubleOut,
 * chosen by the id given at construction, and returns the handler's result.
 */
package app.gamesettings.callbacks;

import com.obvodor.dartsmind.gameSettingsPage.Settings9DartsDoubleOut;

import kotlin.jvm.functions.Function2;

public final class Settings9DartsDoubleOutInvoker implements Function2 {
    // Selects which of the settings' handlers this invoker forwards to
    public final int callbackId;
    public final Settings9DartsDoubleOut settings;

    public Settings9DartsDoubleOutInvoker(Settings9DartsDoubleOut settings9DartsDoubleOut, int callbackId) {
        this.callbackId = callbackId;
        this.settings = settings9DartsDoubleOut;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object p1, Object p2) {
        // Unboxing here rejects null or non-Integer arguments with an exception before dispatch.
        int first = (Integer) p1;
        int second = (Integer) p2;
        // Only id 0 selects the initial base number handler; every other id goes to the mode
        // handler.
        switch (this.callbackId) {
            case 0:
                return Settings9DartsDoubleOut.onInitialBaseNumberSelected(this.settings, first, second);
            default:
                return Settings9DartsDoubleOut.onModeSelected(this.settings, first, second);
        }
    }
}
