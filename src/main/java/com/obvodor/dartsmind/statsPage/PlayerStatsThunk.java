/*
 * Wraps one of three PlayerStatsFragment actions as a no-argument Kotlin function bound to one
 * fragment, returning the action's result as is.
 */
package com.obvodor.dartsmind.statsPage;

import kotlin.jvm.functions.Function0;

public final class PlayerStatsThunk implements Function0 {

    // Selects which of the merged lambda bodies invoke runs.
    public final int mode;

    public final PlayerStatsFragment fragment;

    public PlayerStatsThunk(PlayerStatsFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        int i = this.mode;
        PlayerStatsFragment playerStatsFragment = fragment;
        // Mode 0 clears the rename flag, mode 1 restores scroll positions, and any other value
        // returns the fragment's view-model factory.
        switch (i) {
            case 0:
                return PlayerStatsFragment.clearRenameUIFlag(playerStatsFragment);
            case 1:
                return PlayerStatsFragment.restoreScrollPositions(playerStatsFragment);
            default:
                return PlayerStatsFragment.createViewModelFactory(playerStatsFragment);
        }
    }
}
