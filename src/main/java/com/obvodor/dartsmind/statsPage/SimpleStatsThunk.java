/*
 * Wraps one of three SimpleStatsView actions as a no-argument Kotlin function bound to one view,
 * returning the action's result unchanged.
 */
package com.obvodor.dartsmind.statsPage;

import kotlin.jvm.functions.Function0;

public final class SimpleStatsThunk implements Function0 {

    // Selects which of the merged lambda bodies invoke runs.
    public final int mode;

    public final SimpleStatsView view;

    public SimpleStatsThunk(SimpleStatsView view, int mode) {
        this.mode = mode;
        this.view = view;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        int i = this.mode;
        SimpleStatsView simpleStatsView = view;
        // Mode 0 disables scrolling, mode 1 enables it, and any other value shows the help
        // description.
        switch (i) {
            case 0:
                return SimpleStatsView.disableScrolling(simpleStatsView);
            case 1:
                return SimpleStatsView.enableScrolling(simpleStatsView);
            default:
                return SimpleStatsView.showHelpDescription(simpleStatsView);
        }
    }
}
