/*
 * Bridges a NumberPicker value-change event to SettingsRandomCheckout's start-picker or end-picker
 * handler, chosen by the id fixed at construction. Nothing is returned, and the picker and its old
 * and new values are passed through unchanged.
 */
package app.gamesettings.callbacks;

import android.widget.NumberPicker;

import com.obvodor.dartsmind.gameSettingsPage.SettingsRandomCheckout;

public final class SettingsRandomCheckoutValueListener implements NumberPicker.OnValueChangeListener {
    // Selects which of the settings' handlers this listener forwards to
    public final int callbackId;
    public final SettingsRandomCheckout settings;

    public SettingsRandomCheckoutValueListener(SettingsRandomCheckout settingsRandomCheckout, int callbackId) {
        this.callbackId = callbackId;
        this.settings = settingsRandomCheckout;
    }

    @Override // android.widget.NumberPicker.OnValueChangeListener
    public final void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
        // Id 0 marks the start picker; any other id is treated as the end picker.
        switch (this.callbackId) {
            case 0:
                SettingsRandomCheckout.onStartPickerChanged(this.settings, numberPicker, oldVal, newVal);
                return;
            default:
                SettingsRandomCheckout.onEndPickerChanged(this.settings, numberPicker, oldVal, newVal);
                return;
        }
    }
}
