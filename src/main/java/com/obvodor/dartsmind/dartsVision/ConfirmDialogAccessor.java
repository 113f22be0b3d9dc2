/*
 * A Function0 that returns one of two views of a ConfirmVisionDartsDialog: the confirm view for
 * kind 0 and the cancel view for every other kind.
 */
package com.obvodor.dartsmind.dartsVision;

import kotlin.jvm.functions.Function0;

public final class ConfirmDialogAccessor implements Function0 {

    public final int kind;
    public final ConfirmVisionDartsDialog dialog;

    public ConfirmDialogAccessor(ConfirmVisionDartsDialog dialog, int kind) {
        this.kind = kind;
        this.dialog = dialog;
    }

    @Override
    public final Object invoke() {
        int kind = this.kind;
        ConfirmVisionDartsDialog dialog = this.dialog;
        // The helper's result is returned unchanged, so each call yields whatever the dialog's
        // static lazy helper returns at that moment.
        switch (kind) {
            case 0:
                return ConfirmVisionDartsDialog.lazyConfirmView(dialog);
            default:
                return ConfirmVisionDartsDialog.lazyCancelView(dialog);
        }
    }
}
