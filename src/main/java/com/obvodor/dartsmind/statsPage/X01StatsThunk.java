/*
 * Wraps one of four X01StatsPage actions as a no-argument Kotlin function bound to one page,
 * returning the action's result.
 */
package com.obvodor.dartsmind.statsPage;

import kotlin.jvm.functions.Function0;

public final class X01StatsThunk implements Function0 {

    // Selects which of the merged lambda bodies invoke runs.
    public final int mode;

    public final X01StatsPage page;

    public X01StatsThunk(X01StatsPage x01StatsPage, int i) {
        mode = i;
        page = x01StatsPage;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        int i = this.mode;
        X01StatsPage x01StatsPage = page;
        // Modes 0 and 1 disable and enable scrolling, mode 2 always shows help, and any other
        // value shows help only through requestHelpIfPageActive.
        switch (i) {
            case 0:
                return X01StatsPage.disableScrolling(x01StatsPage);
            case 1:
                return X01StatsPage.enableScrolling(x01StatsPage);
            case 2:
                return X01StatsPage.showHelpDescription(x01StatsPage);
            default:
                return X01StatsPage.requestHelpIfPageActive(x01StatsPage);
        }
    }
}
