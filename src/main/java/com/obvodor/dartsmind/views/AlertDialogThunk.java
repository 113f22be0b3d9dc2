/*
 * Wraps the cancel step of one of three dialog helpers as a no-argument Kotlin function bound to a
 * single AlertDialog. Each helper receives the same dialog instance.
 */
package com.obvodor.dartsmind.views;

import androidx.appcompat.app.AlertDialog;

import kotlin.jvm.functions.Function0;

public final class AlertDialogThunk implements Function0 {

    // Selects which of the merged lambda bodies invoke runs.
    public final int mode;

    public final AlertDialog dialog;

    public AlertDialogThunk(AlertDialog alertDialog, int i) {
        mode = i;
        dialog = alertDialog;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        int i = this.mode;
        AlertDialog alertDialog = dialog;
        // Mode 0 uses AppDialogCreator's companion, mode 1 ChangeEmailDialog, and any other value
        // ChangeUsernameDialog.
        switch (i) {
            case 0:
                return AppDialogCreator.Companion.cancelDialog(alertDialog);
            case 1:
                return ChangeEmailDialog.cancelDialog(alertDialog);
            default:
                return ChangeUsernameDialog.cancelDialog(alertDialog);
        }
    }
}
