/*
 * Click listener that passes the clicked view to one of three handlers: the note or close button
 * of a DartsVisionVideo, or the background of a ConfirmVisionDartsDialog.
 */
package com.obvodor.dartsmind.dartsVision;

import android.view.View;

public final class DartsVisionClickListener implements View.OnClickListener {

    public final int kind;
    public final Object target;

    public DartsVisionClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        int kind = this.kind;
        Object target = this.target;
        // Kinds 0 and 1 need a DartsVisionVideo target; any other kind casts target to
        // ConfirmVisionDartsDialog, and a mismatch fails only on click.
        switch (kind) {
            case 0:
                DartsVisionVideo.onNoteButtonClicked((DartsVisionVideo) target, v);
                return;
            case 1:
                DartsVisionVideo.onCloseButtonClicked((DartsVisionVideo) target, v);
                return;
            default:
                ConfirmVisionDartsDialog.onBackgroundClicked((ConfirmVisionDartsDialog) target, v);
                return;
        }
    }
}
