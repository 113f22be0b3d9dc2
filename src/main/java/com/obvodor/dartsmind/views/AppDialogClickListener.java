/*
 * Relays a click on a dialog item to AppDialogCreator's companion, passing the dialog, a
 * one-argument callback, the item index and the clicked view. Mode 0 selects the sheet-item
 * handler and any other mode the normal-item handler. All four values are fixed at construction,
 * so one instance always reports the same item.
 */
package com.obvodor.dartsmind.views;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import kotlin.jvm.functions.Function1;

public final class AppDialogClickListener implements View.OnClickListener {

    // Selects which of the merged lambda bodies onClick runs.
    public final int mode;

    public final AlertDialog dialog;

    /**
     * Callback handed through to the item handler; this class never calls it directly.
     */
    public final Function1 function;

    /**
     * Position of the item this listener was built for; it is passed unchanged, so each item needs
     * its own listener instance.
     */
    public final int index;

    public AppDialogClickListener(AlertDialog dialog, Function1 function, int index, int mode) {
        this.mode = mode;
        this.dialog = dialog;
        this.function = function;
        this.index = index;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.mode;
        AlertDialog alertDialog = dialog;
        switch (i) {
            case 0:
                AppDialogCreator.Companion companion = null;
                Function1 callback = function;
                int itemIndex = index;
                companion.onSheetItemClick(alertDialog, callback, itemIndex, view);
                return;
            default:
                AppDialogCreator.Companion normalCompanion = null;
                Function1 normalCallback = function;
                int normalIndex = index;
                normalCompanion.onNormalItemClick(alertDialog, normalCallback, normalIndex, view);
                return;
        }
    }
}
