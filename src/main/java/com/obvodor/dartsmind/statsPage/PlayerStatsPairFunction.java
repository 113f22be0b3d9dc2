/*
 * Adapts a two-argument Kotlin callback to PlayerStatsFragment, either a popup-menu selection or a
 * navigation-segment tap. The first argument is always an int; the type expected for the second
 * depends on the mode.
 */
package com.obvodor.dartsmind.statsPage;

import kotlin.jvm.functions.Function2;

public final class PlayerStatsPairFunction implements Function2 {

    // Selects which of the merged lambda bodies invoke runs.
    public final int mode;

    public final PlayerStatsFragment fragment;

    public PlayerStatsPairFunction(PlayerStatsFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object p1, Object p2) {
        int i = this.mode;
        // The first argument is unboxed before the branch, so it must be a non-null Integer in
        // both modes.
        int first = ((Integer) p1).intValue();
        switch (i) {
            case 0:
                // In mode 0 the second argument must be a String, such as a menu item title; any
                // other type throws ClassCastException here.
                return PlayerStatsFragment.onPopMenuItemSelected(fragment, first, (String) p2);
            default:
                // For every mode other than 0 the second argument must be a non-null Integer
                // instead.
                int second = ((Integer) p2).intValue();
                return PlayerStatsFragment.onNavSegmentTapped(fragment, first, second);
        }
    }
}
