/*
 * Adapts a one-argument Kotlin callback that receives a Boolean into a call on one of five
 * settings views' static switch handlers, picked by the id given at construction. The same stored
 * GameSettingsView is cast to the concrete type that id implies, so the id and the view passed in
 * must match.
 */
package app.gamesettings.callbacks;

import com.obvodor.dartsmind.gameSettingsPage.GameSettingsView;
import com.obvodor.dartsmind.gameSettingsPage.SettingsCutThroat;
import com.obvodor.dartsmind.gameSettingsPage.SettingsGotcha;
import com.obvodor.dartsmind.gameSettingsPage.SettingsRandomCheckout;
import com.obvodor.dartsmind.gameSettingsPage.SettingsRandomCricket;
import com.obvodor.dartsmind.gameSettingsPage.SettingsTactic;

import kotlin.jvm.functions.Function1;

public final class GameSettingsViewInvoker implements Function1 {
    // Selects which settings view type and handler this invoker forwards to
    public final int callbackId;
    public final GameSettingsView settingsView;

    public GameSettingsViewInvoker(GameSettingsView gameSettingsView, int callbackId) {
        this.callbackId = callbackId;
        this.settingsView = gameSettingsView;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object p1) {
        // A view of the wrong type for the chosen id throws ClassCastException at the cast, and a
        // null argument throws NullPointerException when unboxed.
        switch (this.callbackId) {
            case 0:
                return SettingsCutThroat.saveOverkill((SettingsCutThroat) this.settingsView, ((Boolean) p1).booleanValue());
            case 1:
                return SettingsGotcha.saveSwitchValue((SettingsGotcha) this.settingsView, ((Boolean) p1).booleanValue());
            case 2:
                return SettingsRandomCheckout.onSwitchToggled((SettingsRandomCheckout) this.settingsView, ((Boolean) p1).booleanValue());
            case 3:
                return SettingsRandomCricket.onSwitchToggled((SettingsRandomCricket) this.settingsView, ((Boolean) p1).booleanValue());
            // Ids 4 and above, and negative ids, all route to the tactic handler.
            default:
                return SettingsTactic.onSwitchToggled((SettingsTactic) this.settingsView, ((Boolean) p1).booleanValue());
        }
    }
}
