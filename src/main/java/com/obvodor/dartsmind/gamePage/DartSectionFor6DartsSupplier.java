/*
 * Supplies one of two values computed by DartSectionFor6Darts for a fixed index. invoke() forwards
 * the stored section and index to the static method chosen by the case number.
 */
package com.obvodor.dartsmind.gamePage;

import kotlin.jvm.functions.Function0;

public final class DartSectionFor6DartsSupplier implements Function0 {
    // Selects which DartSectionFor6Darts function invoke() forwards to
    public final int caseIndex;
    public final int index;
    public final DartSectionFor6Darts section;

    /**
     * The index is fixed here, so every later invoke() uses the same one.
     */
    public DartSectionFor6DartsSupplier(DartSectionFor6Darts dartSectionFor6Darts, int index, int i) {
        this.caseIndex = i;
        this.section = dartSectionFor6Darts;
        this.index = index;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        int i = this.caseIndex;
        int index = this.index;
        DartSectionFor6Darts dartSectionFor6Darts = this.section;
        switch (i) {
            case 0:
                return DartSectionFor6Darts.supplyFirstValue(dartSectionFor6Darts, index);
            default:
                return DartSectionFor6Darts.supplySecondValue(dartSectionFor6Darts, index);
        }
    }
}
