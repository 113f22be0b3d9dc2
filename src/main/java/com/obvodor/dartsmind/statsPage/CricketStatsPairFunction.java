/*
 * Adapts a two-int Kotlin callback to one of two CricketStatsPage segment handlers for the page
 * captured at construction. invoke unboxes both arguments and passes them on with the page, and it
 * returns whatever the chosen handler returns.
 */
package com.obvodor.dartsmind.statsPage;

import kotlin.jvm.functions.Function2;

public final class CricketStatsPairFunction implements Function2 {

    // Selects which of the merged lambda bodies invoke runs.
    public final int mode;

    public final CricketStatsPage page;

    public CricketStatsPairFunction(CricketStatsPage page, int mode) {
        this.mode = mode;
        this.page = page;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object p1, Object p2) {
        int i = this.mode;
        int first = ((Integer) p1).intValue();
        int second = ((Integer) p2).intValue();
        CricketStatsPage cricketStatsPage = page;
        // Mode 0 selects onSeg1Selected; every other mode value goes to onSeg2Selected.
        switch (i) {
            case 0:
                return CricketStatsPage.onSeg1Selected(cricketStatsPage, first, second);
            default:
                return CricketStatsPage.onSeg2Selected(cricketStatsPage, first, second);
        }
    }
}
