/*
 * Wraps one of three CricketStatsPage actions as a no-argument Kotlin function bound to a single
 * page, and returns the action's result unchanged.
 */
package com.obvodor.dartsmind.statsPage;

import kotlin.jvm.functions.Function0;

public final class CricketStatsThunk implements Function0 {

    // Selects which of the merged lambda bodies invoke runs.
    public final int mode;

    public final CricketStatsPage page;

    public CricketStatsThunk(CricketStatsPage page, int mode) {
        this.mode = mode;
        this.page = page;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        int i = this.mode;
        CricketStatsPage cricketStatsPage = page;
        // Mode 0 disables scrolling, mode 1 enables it, and any other value shows the help
        // description, so an out-of-range mode still does something.
        switch (i) {
            case 0:
                return CricketStatsPage.disableScrolling(cricketStatsPage);
            case 1:
                return CricketStatsPage.enableScrolling(cricketStatsPage);
            default:
                return CricketStatsPage.showHelpDescription(cricketStatsPage);
        }
    }
}
