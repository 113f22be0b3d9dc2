/*
 * Binds an EditDartResultPage and one ZoneButton to a click listener that reports a zone, modifier
 * or clear press to the page, with the action fixed by kind.
 */
package com.obvodor.dartsmind.dartsVision;

import android.view.View;

import com.obvodor.dartsmind.virtualBoard.ZoneButton;

public final class EditDartResultButtonListener implements View.OnClickListener {

    public final int kind;
    public final EditDartResultPage page;
    public final ZoneButton button;

    public EditDartResultButtonListener(EditDartResultPage page, ZoneButton button, int kind) {
        this.kind = kind;
        this.page = page;
        this.button = button;
    }

    @Override
    public final void onClick(View v) {
        // Kind 0 is a zone press, 1 a modifier press and any other value a clear press. All three
        // receive the same page, button and clicked view.
        switch (kind) {
            case 0:
                EditDartResultPage.onZoneButtonPress(page, button, v);
                return;
            case 1:
                EditDartResultPage.onModifierButtonPress(page, button, v);
                return;
            default:
                EditDartResultPage.onClearButtonPress(page, button, v);
                return;
        }
    }
}
