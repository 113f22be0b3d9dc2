/*
 * Captures a DartGroup and a string so one Function0 can supply either of two group values.
 * invoke() passes both to the static method picked by the case number and returns its result.
 */
package com.obvodor.dartsmind.gamePage;

import kotlin.jvm.functions.Function0;

public final class DartGroupSupplier implements Function0 {
    // Selects which DartGroup function invoke() forwards to
    public final int caseIndex;
    public final DartGroup group;
    public final String text;

    public DartGroupSupplier(DartGroup dartGroup, String str, int i) {
        this.caseIndex = i;
        this.group = dartGroup;
        this.text = str;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        int i = this.caseIndex;
        DartGroup dartGroup = this.group;
        String str = this.text;
        switch (i) {
            case 0:
                return DartGroup.supplyFirstValue(dartGroup, str);
            // Any case other than 0 takes this branch.
            default:
                return DartGroup.supplySecondValue(dartGroup, str);
        }
    }
}
