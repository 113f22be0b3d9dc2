/*
 * Supplies one of two DartSectionGeneral values for a fixed index. invoke() forwards the stored
 * section and index to the static function chosen by the case number and returns the result
 * unchanged.
 */
package com.obvodor.dartsmind.gamePage;

import kotlin.jvm.functions.Function0;

public final class DartSectionGeneralSupplier implements Function0 {
    // Selects which DartSectionGeneral function invoke() forwards to
    public final int caseIndex;
    public final int index;
    public final DartSectionGeneral section;

    public DartSectionGeneralSupplier(DartSectionGeneral dartSectionGeneral, int index, int i) {
        this.caseIndex = i;
        this.section = dartSectionGeneral;
        this.index = index;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        int i = this.caseIndex;
        int index = this.index;
        DartSectionGeneral dartSectionGeneral = this.section;
        switch (i) {
            case 0:
                return DartSectionGeneral.supplyFirstValue(dartSectionGeneral, index);
            // Any case other than 0 lands here, so an out-of-range number yields the second value
            // without an error.
            default:
                return DartSectionGeneral.supplySecondValue(dartSectionGeneral, index);
        }
    }
}
