/*
 * Adapts a two-int Kotlin callback to one of three X01StatsPage segment handlers for the page
 * captured at construction. invoke unboxes both arguments and returns the chosen handler's result.
 */
package com.obvodor.dartsmind.statsPage;

import kotlin.jvm.functions.Function2;

public final class X01StatsPairFunction implements Function2 {

    // Selects which of the merged lambda bodies invoke runs.
    public final int mode;

    public final X01StatsPage page;

    public X01StatsPairFunction(X01StatsPage page, int mode) {
        this.mode = mode;
        this.page = page;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object p1, Object p2) {
        int i = this.mode;
        int first = ((Integer) p1).intValue();
        int second = ((Integer) p2).intValue();
        X01StatsPage x01StatsPage = page;
        // Mode 0 maps to segment 1 and mode 1 to segment 2; mode 2 and any other value map to
        // segment 3.
        switch (i) {
            case 0:
                return X01StatsPage.onSeg1Selected(x01StatsPage, first, second);
            case 1:
                return X01StatsPage.onSeg2Selected(x01StatsPage, first, second);
            default:
                return X01StatsPage.onSeg3Selected(x01StatsPage, first, second);
        }
    }
}
