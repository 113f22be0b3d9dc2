/*
 * Wraps the scrolling toggle of an X01CricketStatsTemplate as a no-argument Kotlin function, so a
 * disable and an enable callback can share one class.
 */
package com.obvodor.dartsmind.statsPage;

import kotlin.jvm.functions.Function0;

public final class X01CricketStatsThunk implements Function0 {

    // Selects which of the merged lambda bodies invoke runs.
    public final int mode;

    public final X01CricketStatsTemplate template;

    public X01CricketStatsThunk(X01CricketStatsTemplate x01CricketStatsTemplate, int i) {
        mode = i;
        template = x01CricketStatsTemplate;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        int i = this.mode;
        X01CricketStatsTemplate x01CricketStatsTemplate = template;
        // Mode 0 disables scrolling; any other value, including negative ones, enables it.
        switch (i) {
            case 0:
                return X01CricketStatsTemplate.disableScrolling(x01CricketStatsTemplate);
            default:
                return X01CricketStatsTemplate.enableScrolling(x01CricketStatsTemplate);
        }
    }
}
