/*
 * Binds a MatchProgressView to a case number so one Function0 can supply either of two view
 * values. invoke() returns the chosen static method's result unchanged.
 */
package com.obvodor.dartsmind.gamePage;

import kotlin.jvm.functions.Function0;

public final class MatchProgressViewSupplier implements Function0 {
    // Selects which MatchProgressView function invoke() forwards to
    public final int caseIndex;
    public final MatchProgressView progressView;

    public MatchProgressViewSupplier(MatchProgressView matchProgressView, int i) {
        this.caseIndex = i;
        this.progressView = matchProgressView;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        int i = this.caseIndex;
        MatchProgressView matchProgressView = this.progressView;
        switch (i) {
            case 0:
                return MatchProgressView.supplyFirstValue(matchProgressView);
            // Any number other than 0, negatives included, selects the second value.
            default:
                return MatchProgressView.supplySecondValue(matchProgressView);
        }
    }
}
