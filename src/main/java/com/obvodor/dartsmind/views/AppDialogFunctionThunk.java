/*
 * Wraps the result step of an AppDialogCreator dialog as a no-argument Kotlin function, carrying
 * the dialog, a one-argument callback and an item index to the companion. invoke returns whatever
 * the chosen companion method returns.
 */
package com.obvodor.dartsmind.views;

import androidx.appcompat.app.AlertDialog;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class AppDialogFunctionThunk implements Function0 {

    // Selects which of the merged lambda bodies invoke runs.
    public final int mode;

    public final AlertDialog dialog;

    public final Function1 function;

    public final int index;

    public AppDialogFunctionThunk(AlertDialog dialog, Function1 function, int index, int mode) {
        this.mode = mode;
        this.dialog = dialog;
        this.function = function;
        this.index = index;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        int i = this.mode;
        AlertDialog alertDialog = dialog;
        // Mode numbers belong to each class: here 0 is the normal-alert path and any other value
        // the sheet path, while AppDialogClickListener uses 0 for the sheet path.
        switch (i) {
            case 0:
                AppDialogCreator.Companion companion = AppDialogCreator.Companion;
                Function1 callback = function;
                int itemIndex = index;
                return companion.onNormalAlertResult(alertDialog, callback, itemIndex);
            default:
                AppDialogCreator.Companion sheetCompanion = AppDialogCreator.Companion;
                Function1 sheetCallback = function;
                int sheetIndex = index;
                return sheetCompanion.onSheetItemResult(alertDialog, sheetCallback, sheetIndex);
        }
    }
}
