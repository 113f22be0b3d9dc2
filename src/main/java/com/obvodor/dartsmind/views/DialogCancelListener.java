/*
 * Forwards a dialog's cancel event, together with a captured no-argument callback, to the
 * email-change or username-change dialog's cancel handler. The handler, not this class, decides
 * whether and when the callback runs.
 */
package com.obvodor.dartsmind.views;

import android.content.DialogInterface;

import kotlin.jvm.functions.Function0;

public final class DialogCancelListener implements DialogInterface.OnCancelListener {

    // Selects which of the merged lambda bodies onCancel runs.
    public final int mode;
    public final Function0 callback;

    public DialogCancelListener(int i, Function0 function0) {
        mode = i;
        callback = function0;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialogInterface) {
        int i = this.mode;
        Function0 function0 = callback;
        // Mode 0 goes to ChangeEmailDialog; any other value goes to ChangeUsernameDialog.
        switch (i) {
            case 0:
                ChangeEmailDialog.onDialogCancelled(function0, dialogInterface);
                return;
            default:
                ChangeUsernameDialog.onDialogCancelled(function0, dialogInterface);
                return;
        }
    }
}
