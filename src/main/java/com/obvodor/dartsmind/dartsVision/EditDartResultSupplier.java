/*
 * A Function0 that lazily yields either the zone buttons or the done button of an
 * EditDartResultPage.
 */
package com.obvodor.dartsmind.dartsVision;

import kotlin.jvm.functions.Function0;

public final class EditDartResultSupplier implements Function0 {

    public final int kind;
    public final EditDartResultPage page;

    public EditDartResultSupplier(EditDartResultPage page, int kind) {
        this.kind = kind;
        this.page = page;
    }

    @Override
    public final Object invoke() {
        int kind = this.kind;
        EditDartResultPage page = this.page;
        // Kind 0 returns the zone buttons; every other kind returns the done button.
        switch (kind) {
            case 0:
                return EditDartResultPage.lazyZoneButtons(page);
            default:
                return EditDartResultPage.lazyDoneButton(page);
        }
    }
}
