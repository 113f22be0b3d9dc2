/*
 * Dialog cancel listener that clears the shared global UI flag info by setting its value to null.
 */
package com.obvodor.dartsmind.appSupport;

import android.content.DialogInterface;

public final class DialogCancelListener implements DialogInterface.OnCancelListener {
    public final int mode;

    public DialogCancelListener(int mode) {
        this.mode = mode;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // Modes 1, 2 and 3 clear the global UI flag info by setting it to null.
        switch (this.mode) {
            // Every mode reaches one of these three identical branches, so mode 0 and values above
            // 2 clear the flag exactly as 1 and 2 do; the mode never changes the outcome.
            default: {
                AppVars.Companion.getGlobalUIFlagInfo().setValue(null);
                return;
            }
            case 2: {
                AppVars.Companion.getGlobalUIFlagInfo().setValue(null);
                return;
            }
            case 1: {
                AppVars.Companion.getGlobalUIFlagInfo().setValue(null);
                return;
            }
        }
    }
}
