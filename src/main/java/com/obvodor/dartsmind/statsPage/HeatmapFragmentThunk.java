/*
 * Wraps one of three HeatmapFragment actions as a no-argument Kotlin function bound to one
 * fragment. invoke hands back whatever the chosen action returns.
 */
package com.obvodor.dartsmind.statsPage;

import kotlin.jvm.functions.Function0;

public final class HeatmapFragmentThunk implements Function0 {

    // Selects which of the merged lambda bodies invoke runs.
    public final int mode;

    public final HeatmapFragment fragment;

    public HeatmapFragmentThunk(HeatmapFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        int i = this.mode;
        HeatmapFragment heatmapFragment = fragment;
        // Mode 0 shows help, mode 1 requests help only through requestHelpIfPageActive, and any
        // other value returns the result of createViewModelFactory.
        switch (i) {
            case 0:
                return HeatmapFragment.showHelpDescription(heatmapFragment);
            case 1:
                return HeatmapFragment.requestHelpIfPageActive(heatmapFragment);
            default:
                return HeatmapFragment.createViewModelFactory(heatmapFragment);
        }
    }
}
