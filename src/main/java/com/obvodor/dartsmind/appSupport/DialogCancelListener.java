package com.obvodor.dartsmind.appSupport;

import android.content.DialogInterface;

import com.obvodor.dartsmind.MainActivity;

public final class DialogCancelListener implements DialogInterface.OnCancelListener {
    public final int mode;

    public DialogCancelListener(int mode) {
        this.mode = mode;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // Modes 1 and 2, and every mode other than 0, clear the global UI flag info by setting it
        // to null. Only mode 0 passes the cancelled dialog on.
        switch (this.mode) {
            default: {
                int mainDefaultPrefValue = MainActivity.DEFAULT_VALUE;
                AppVars.Companion.getGlobalUIFlagInfo().setValue(null);
                return;
            }
            case 2: {
                int mainDefaultPrefValue = MainActivity.DEFAULT_VALUE;
                AppVars.Companion.getGlobalUIFlagInfo().setValue(null);
                return;
            }
            case 1: {
                int mainDefaultPrefValue = MainActivity.DEFAULT_VALUE;
                AppVars.Companion.getGlobalUIFlagInfo().setValue(null);
                return;
            }
            case 0: 
        }
        // Reached only for mode 0, which falls out of its empty case.
        AppHelperFunctionsKt.onDialogCancelled(dialogInterface);
    }
}
