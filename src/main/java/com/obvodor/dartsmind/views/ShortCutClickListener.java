/*
 * Routes a click in an EditShortCutDialog to its confirm or cancel handler, passing the dialog, a
 * Function0 callback and the clicked view.
 */
package com.obvodor.dartsmind.views;

import android.view.View;

import kotlin.jvm.functions.Function0;

public final class ShortCutClickListener implements View.OnClickListener {
    // Selects which dialog handler this listener forwards to.
    public final int variant;
    public final EditShortCutDialog dialog;
    /**
     * Passed to whichever handler runs, confirm or cancel alike.
     */
    public final Function0 callback;

    @Override
    public final void onClick(View view) {
        // Only 0 confirms; every other value cancels.
        switch (this.variant){
            case 0:
                EditShortCutDialog.onConfirmClick(this.dialog, this.callback, view);
                return;
            default:
                EditShortCutDialog.onCancelClick(this.dialog, this.callback, view);
                return;
        }
    }

    public ShortCutClickListener(EditShortCutDialog editShortCutDialog, Function0 function0, int variant) {
        this.variant = variant;
        this.dialog = editShortCutDialog;
        this.callback = function0;
    }
}
