/*
 * Bridges a NumberPicker value-change event to one of three static handlers on SettingsMatch,
 * chosen by the id given at construction. The picker and both the old and new values are forwarded
 * unchanged, so each handler knows which picker fired and can compare the two values.
 */
package app.gamesettings.callbacks;

import android.widget.NumberPicker;

import com.obvodor.dartsmind.gameSettingsPage.SettingsMatch;

public final class SettingsMatchValueListener implements NumberPicker.OnValueChangeListener {
    // Selects which of the settings' handlers this listener forwards to
    public final int callbackId;
    public final SettingsMatch settings;

    public SettingsMatchValueListener(SettingsMatch settingsMatch, int callbackId) {
        this.callbackId = callbackId;
        this.settings = settingsMatch;
    }

    @Override // android.widget.NumberPicker.OnValueChangeListener
    public final void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
        // Id 0 is legs-only, 1 is sets, and any other id is legs.
        switch (this.callbackId) {
            case 0:
                SettingsMatch.onLegsOnlyValueChanged(this.settings, numberPicker, oldVal, newVal);
                return;
            case 1:
                SettingsMatch.onSetsValueChanged(this.settings, numberPicker, oldVal, newVal);
                return;
            default:
                SettingsMatch.onLegsValueChanged(this.settings, numberPicker, oldVal, newVal);
                return;
        }
    }
}
