/*
 * Supplies one of two values computed by DartSectionFor9Darts for a fixed index. invoke() hands
 * the stored section and index to the static method chosen by the case number and returns its
 * result.
 */
package com.obvodor.dartsmind.gamePage;

import kotlin.jvm.functions.Function0;

public final class DartSectionFor9DartsSupplier implements Function0 {
    // Selects which DartSectionFor9Darts function invoke() forwards to
    public final int caseIndex;
    public final int index;
    public final DartSectionFor9Darts section;

    public DartSectionFor9DartsSupplier(DartSectionFor9Darts dartSectionFor9Darts, int index, int i) {
        this.caseIndex = i;
        this.section = dartSectionFor9Darts;
        this.index = index;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        int i = this.caseIndex;
        int index = this.index;
        DartSectionFor9Darts dartSectionFor9Darts = this.section;
        switch (i) {
            case 0:
                return DartSectionFor9Darts.supplyFirstValue(dartSectionFor9Darts, index);
            // Every case number except 0, negatives included, reaches this second function.
            default:
                return DartSectionFor9Darts.supplySecondValue(dartSectionFor9Darts, index);
        }
    }
}
