/*
 * Routes a click on a dialog button either to AppDialogCreator's sheet-cancel handler or to
 * SetBotLeveDialog's done handler. Both receive the captured AlertDialog and the clicked view.
 */
package com.obvodor.dartsmind.views;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.obvodor.dartsmind.botAI.SetBotLeveDialog;

public final class BotLevelDialogClickListener implements View.OnClickListener {

    // Selects which of the merged lambda bodies onClick runs.
    public final int mode;
    public final AlertDialog dialog;

    public BotLevelDialogClickListener(AlertDialog dialog, int mode) {
        this.mode = mode;
        this.dialog = dialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.mode;
        AlertDialog alertDialog = dialog;
        // Mode 0 treats the click as a sheet cancel; any other value treats it as the bot-level
        // done button.
        switch (i) {
            case 0:
                AppDialogCreator.Companion.onSheetCancelClick(alertDialog, view);
                return;
            default:
                SetBotLeveDialog.onDoneClicked(alertDialog, view);
                return;
        }
    }
}
