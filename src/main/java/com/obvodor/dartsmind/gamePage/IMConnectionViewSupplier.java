/*
 * Binds an IMConnectionView to a case number so one Function0 can supply either of two view
 * values, returned unchanged from the chosen static method.
 */
package com.obvodor.dartsmind.gamePage;

import kotlin.jvm.functions.Function0;

public final class IMConnectionViewSupplier implements Function0 {
    // Selects which IMConnectionView function invoke() forwards to
    public final int caseIndex;
    public final IMConnectionView connectionView;

    public IMConnectionViewSupplier(IMConnectionView connectionView, int i) {
        this.caseIndex = i;
        this.connectionView = connectionView;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        int i = this.caseIndex;
        IMConnectionView connectionView = this.connectionView;
        switch (i) {
            case 0:
                return IMConnectionView.supplyFirstValue(connectionView);
            // Any number other than 0, including negatives, selects the second value.
            default:
                return IMConnectionView.supplySecondValue(connectionView);
        }
    }
}
