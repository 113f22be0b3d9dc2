/*
 * A deferred action bound to a dialog, a number callback and a zone. On invoke it either confirms
 * or changes that zone through a static ConfirmVisionDartsDialog method.
 */
package com.obvodor.dartsmind.dartsVision;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class ConfirmDialogSupplier implements Function0 {

    public final int kind;
    public final ConfirmVisionDartsDialog dialog;
    public final Function1 numberCallback;
    /**
     * Captured at construction and passed through unchanged, so every invoke on one instance acts
     * on the same zone.
     */
    public final int zone;

    public ConfirmDialogSupplier(ConfirmVisionDartsDialog dialog, Function1 numberCallback, int zone, int kind) {
        this.kind = kind;
        this.dialog = dialog;
        this.numberCallback = numberCallback;
        this.zone = zone;
    }

    @Override
    public final Object invoke() {
        // Kind 0 confirms and any other kind changes the zone. Both branches hand over the same
        // callback and zone and differ only in the method they call.
        switch (kind) {
            case 0:
                {
                    Function1 numberCallback = this.numberCallback;
                    int zone = this.zone;
                    return ConfirmVisionDartsDialog.onConfirmZone(dialog, numberCallback, zone);
                }
            default:
                {
                    Function1 numberCallback = this.numberCallback;
                    int zone = this.zone;
                    return ConfirmVisionDartsDialog.onChangeZone(dialog, numberCallback, zone);
                }
        }
    }
}
