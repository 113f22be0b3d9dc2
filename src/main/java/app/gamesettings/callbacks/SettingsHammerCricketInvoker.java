/*
 * Forwards a two-int Kotlin callback to SettingsHammerCricket's section or mode handler, passing
 * along both the settings object and a segmented control captured at construction. There is no id
 * parameter: the constructor used fixes which handler runs.
 */
package app.gamesettings.callbacks;

import com.obvodor.dartsmind.gameSettingsPage.SettingsHammerCricket;
import com.obvodor.dartsmind.zlSupport.ZLSegmentedControl;

import kotlin.jvm.functions.Function2;

public final class SettingsHammerCricketInvoker implements Function2 {
    // Selects which of the settings' handlers this invoker forwards to
    public final int callbackId;
    public final SettingsHammerCricket settings;
    public final ZLSegmentedControl control;

    /**
     * Settings first, then control, sets id 1 and so routes to the mode handler.
     */
    public SettingsHammerCricketInvoker(SettingsHammerCricket settings, ZLSegmentedControl control) {
        this.callbackId = 1;
        this.settings = settings;
        this.control = control;
    }

    /**
     * Control first, then settings, sets id 0 and so routes to the section handler.
     */
    public SettingsHammerCricketInvoker(ZLSegmentedControl control, SettingsHammerCricket settings) {
        this.callbackId = 0;
        this.control = control;
        this.settings = settings;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object p1, Object p2) {
        int first = (Integer) p1;
        int second = (Integer) p2;
        switch (this.callbackId) {
            case 0:
                return SettingsHammerCricket.handleSectionSelected(this.settings, this.control, first, second);
            default:
                return SettingsHammerCricket.handleModeSelected(this.settings, this.control, first, second);
        }
    }
}
